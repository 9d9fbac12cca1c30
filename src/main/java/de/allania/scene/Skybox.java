/*
 * Builds and draws a textured cube spanning -1 to 1 on each axis from one texture that holds all
 * six faces in a grid of three columns and two rows. A texture must be given through setTexture
 * before initialize runs. initialize then builds the cube and places it with the inherited base
 * and scene transforms, which updateTransform reapplies whenever the transform changes.
 * renderModels draws the cube with the scene camera, and unloadAssets disposes the built model.
 */
package de.allania.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Matrix4;

public abstract class Skybox extends SceneEnvironment
{
	/**
	 * Source image for all six faces; while it is null, initialize builds no model.
	 */
	private Texture texture;
	/**
	 * Cube built by initialize; null before that and after unloadAssets.
	 */
	private ModelInstance instance;

	@Override
	public void initialize()
	{
		super.initialize();
		if (texture == null)
			return;
		Material material = new Material(ColorAttribute.createDiffuse(Color.WHITE), ColorAttribute.createSpecular(Color.WHITE));
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		material.set(new TextureAttribute(TextureAttribute.Diffuse, texture));
		ModelBuilder modelBuilder = new EnvironmentModelBuilder();
		float w = texture.getWidth(), h = texture.getHeight();
		modelBuilder.begin();
		// half a texel, used to inset the texture coordinates
		float u = 1 / w * 0.5f, u1 = 1 - u;
		// V uses the same inset as U, computed from the width. Each face takes one cell: U splits
		// at 1/3 and 2/3 and V splits at 0.5, so for example x = +1 uses U from 2/3+u to 1-u and V
		// from 0.5+u to 1-u. With a width of 1536, u is about 0.000326, so linear filtering stops
		// half a texel short of the neighbouring cell.
		float v = u, v1 = 1 - u;
		MeshPartBuilder builder;
		short c1, c2, c3, c4;
		// x = +1
		builder = modelBuilder.part("skybox", GL20.GL_TRIANGLES, Usage.Position | Usage.TextureCoordinates, material);
		c1 = builder.vertex(1, 1, 1, u1, u + 0.5f);
		c2 = builder.vertex(1, 1, -1, u + 2 / 3f, u + 0.5f);
		c3 = builder.vertex(1, -1, 1, u1, v1);
		c4 = builder.vertex(1, -1, -1, u + 2 / 3f, v1);
		// Each face is two triangles over its four corners; the index order sets the winding that
		// renderModels treats as front-facing.
		builder.index(c1, c3, c2);
		builder.index(c2, c3, c4);
		// z = +1
		c1 = builder.vertex(1, 1, 1, u + 2 / 3f, v);
		c2 = builder.vertex(-1, 1, 1, u1, v);
		c3 = builder.vertex(1, -1, 1, u + 2 / 3f, 0.5f - u);
		c4 = builder.vertex(-1, -1, 1, u1, 0.5f - u);
		builder.index(c1, c2, c3);
		builder.index(c2, c4, c3);
		// z = -1
		c1 = builder.vertex(1, 1, -1, 1 / 3f - u, v);
		c2 = builder.vertex(-1, 1, -1, u, v);
		c3 = builder.vertex(1, -1, -1, 1 / 3f - u, 0.5f - u);
		c4 = builder.vertex(-1, -1, -1, u, 0.5f - u);
		builder.index(c1, c3, c2);
		builder.index(c2, c3, c4);
		// y = -1
		c1 = builder.vertex(1, -1, 1, 1 / 3f - u, u + 0.5f);
		c2 = builder.vertex(-1, -1, 1, 1 / 3f - u, v1);
		c3 = builder.vertex(1, -1, -1, u, u + 0.5f);
		c4 = builder.vertex(-1, -1, -1, u, v1);
		builder.index(c1, c2, c3);
		builder.index(c2, c4, c3);
		// x = -1
		c1 = builder.vertex(-1, 1, 1, 1 / 3f + u, v);
		c2 = builder.vertex(-1, 1, -1, 2 / 3f - u, v);
		c3 = builder.vertex(-1, -1, 1, 1 / 3f + u, 0.5f - u);
		c4 = builder.vertex(-1, -1, -1, 2 / 3f - u, 0.5f - u);
		builder.index(c1, c2, c3);
		builder.index(c2, c4, c3);
		// y = +1
		c1 = builder.vertex(1, 1, 1, 2 / 3f - u, u1);
		c2 = builder.vertex(-1, 1, 1, 2 / 3f - u, u + 0.5f);
		c3 = builder.vertex(1, 1, -1, 1 / 3f + u, u1);
		c4 = builder.vertex(-1, 1, -1, 1 / 3f + u, u + 0.5f);
		builder.index(c1, c3, c2);
		builder.index(c2, c3, c4);
		Model model = modelBuilder.end();
		instance = new ModelInstance(model);
		// The cube's placement is the inherited base transform multiplied by the scene transform,
		// the same product that updateTransform recomputes.
		instance.transform.set(baseTransform).mul(transform);
	}

	public Skybox(ModelBuilder modelBuilder, String id)
	{
		super(modelBuilder, id);
	}

	/** Sets the texture for this skybox */
	public void setTexture(Texture texture)
	{
		this.texture = texture;
	}

	@Override
	public void renderModels(ModelBatch modelBatch)
	{
		Gdx.gl20.glClearColor(0, 0, 0, 1);
		// front faces use clockwise winding
		Gdx.gl20.glFrontFace(GL20.GL_CW);

		// After release, or with no model built, only the GL state is set and nothing is drawn.
		if (released || instance == null)
			return;

		modelBatch.begin(sceneCamera);
		modelBatch.render(instance);
		modelBatch.end();
	}

	/** Frees the model built in initialize; subclasses call this when they unload. */
	@Override
	public void unloadAssets()
	{
		// Only the built model is disposed here, not the texture given to setTexture. Nulling the
		// instance stops drawing and lets a later initialize rebuild the cube.
		if (instance != null)
			instance.model.dispose();
		instance = null;
	}

	@Override
	public void updateTransform(Matrix4 transform)
	{
		super.updateTransform(transform);
		// Before initialize or after unloadAssets there is no cube, so only the inherited
		// transform is stored.
		if (instance != null)
			instance.transform.set(baseTransform).mul(this.transform);
	}
}
