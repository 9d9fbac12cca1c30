/*
 * Animates a tunnel of three nested copies of one model, each drawn with an additively blended,
 * scrolling texture, together with drifting coloured directional lights and a flare. loadAssets
 * queues the assets, and initialize fetches them once loaded and builds the layers, the main light
 * and two streaks. updateFlare then advances a shared clock each frame to rebuild the tunnel
 * matrix and move the camera, the main light, the streaks and the texture offsets. updateTransform
 * stores the outer transform that the next updateFlare applies. After unloadAssets marks the scene
 * released, renderModels only clears the screen.
 */
package de.allania.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import de.allania.GameAssets;
import de.allania.game.properties.QualityLevel;

public class Wormhole extends SceneEnvironment
{
	/**
	 * A moving coloured light whose position is in tunnel space, starting at x = 10 and travelling
	 * toward negative x; velocity is reused as scratch space for that position in world space.
	 */
	private static class Star extends DirectionalLight
	{
		public Vector3 position = new Vector3(10, 0, 0), velocity = new Vector3(0, 0, 0);
		public float speed = 0;
		public Color baseColor = new Color();

		public void reset()
		{
			// The integer overload of random makes y and z whole numbers from -4 to 4. At 5 to 15
			// units per second, a star crosses from x = 10 to -10 in between 4 and about 1.3
			// seconds.
			position.set(10, MathUtils.random(-4, 4), MathUtils.random(-4, 4));
			speed = MathUtils.random(5f, 15f);
			baseColor.set(MathUtils.random(0.3f, 0.7f), MathUtils.random(0.3f, 0.7f), MathUtils.random(0.3f, 0.7f), 1);
		}
	}

	/**
	 * Outer transform from updateTransform; the tunnel matrix and every streak's world position
	 * are derived from it.
	 */
	private Matrix4 worldMatrix = new Matrix4();
	private Vector3 rotationAxis = Vector3.X;
	private Matrix4 wormMatrix = new Matrix4();
	private Vector3 tempVector = new Vector3();
	private Vector3 lightOffset = new Vector3(20, 0, 20);

	private Array<ModelInstance> instances;
	private DirectionalLight light;
	private TextureAttribute layer1, layer2, starLayer;
	/**
	 * Animation clock in scaled seconds; initialize seeds it randomly so each start has a
	 * different phase.
	 */
	private float time = 0;
	private Array<Star> streaks = new Array<Star>();

	@Override
	public void updateFlare(float delta)
	{
		super.updateFlare(delta);
		// The clock runs at a fifth of real time and keeps advancing before initialize; only the
		// work below needs the instances.
		time += delta * 0.2f;
		if (instances == null)
			return;
		// s swings between 0.5 and 3.5 and stretches the tunnel along x. The camera sits |d| (at
		// most 4) from the x axis at angle de, so it drifts around inside the tunnel.
		float s = (2f + 1.5f * MathUtils.cos(time * 0.5f));
		float d = MathUtils.sin(time * 0.3f) * 4;
		float de = MathUtils.sin(time * 0.25f) * MathUtils.PI2;
		sceneCamera.position.y = d * MathUtils.sin(de);
		sceneCamera.position.z = d * MathUtils.cos(de);
		// Both trigonometric factors are bounded by 1, so the twist about X never exceeds 0.4 *
		// 2π, about 2.5 radians.
		wormMatrix.set(worldMatrix).scale(s, 1f, 1f).rotateRad(rotationAxis, MathUtils.sin(time)
			* (MathUtils.cos(time * 0.7f) * 0.4f) * MathUtils.PI2);
		wormMatrix.scl(1.2f);

		if (backgroundEffects)
		{
			// The light anchor follows the tunnel: the offset is transformed and the flare decals
			// are placed there. Only after that is the vector negated, so the light shines from
			// that point toward the origin.
			tempVector.set(lightOffset);
			tempVector.mul(wormMatrix);
			positionDecals(tempVector);
			light.direction.set(tempVector.scl(-1).nor());
		}

		// Each layer takes the current matrix, then y and z shrink by 0.9, so the three layers
		// span 1, 0.9 and 0.81 of the radius. wormMatrix is rebuilt from worldMatrix on every
		// call, so this shrinking never accumulates across frames.
		for (ModelInstance instance : instances)
		{
			instance.transform.set(wormMatrix);
			wormMatrix.scl(1, 0.9f, 0.9f);
		}

		for (Star streak : streaks)
		{
			streak.position.x -= streak.speed * delta;
			streak.velocity.set(streak.position).mul(worldMatrix);
			streak.direction.set(streak.velocity).nor().scl(-1);
			// Brightness falls off with distance from the tunnel origin: 1 at length 0, 0.5 at
			// length 5, and 0 from length 10 outward, so stars fade in and out at both ends.
			float i = MathUtils.clamp(1 - streak.position.len() / 10f, 0, 1);
			streak.color.set(streak.baseColor).mul(i * 0.7f);
			// Passing x = -10 respawns the star at x = 10 with a new speed, lateral offset and
			// colour.
			if (streak.position.x < -10)
				streak.reset();
		}

		// These offsets grow without bound; the Repeat wrap set in createLayer keeps the scrolling
		// texture tiled.
		layer1.offsetU += 0.4f * delta;
		layer1.offsetV += 0.1f * delta * MathUtils.cos(time * 0.2f);
		layer2.offsetU += 0.36f * delta;
		layer2.offsetV -= 0.06f * delta * MathUtils.cos(time * 0.3f);
		starLayer.offsetU += 0.1f * delta;
	}

	public Wormhole(ModelBuilder modelBuilder)
	{
		super(modelBuilder, "wormhole");
	}

	@Override
	public void unloadAssets()
	{
		// Marks the scene released so renderModels stops drawing instances whose model is being
		// unloaded.
		released = true;
		GameAssets.getInstance().unload("data/envmap/wormhole/worm.obj");
		GameAssets.getInstance().unload("data/envmap/wormhole/1.jpg");
		GameAssets.getInstance().unload("data/envmap/wormhole/stars.jpg");
		GameAssets.getInstance().unload("data/effects/sunFlare.jpg");
	}

	public void addStreak()
	{
		// The light is registered through add before reset. Its grey colour is replaced at the
		// next updateFlare by the faded base colour.
		Star light = new Star();
		add(light);
		light.reset();
		light.color.set(0.5f, 0.5f, 0.5f, 1);
		streaks.add(light);
	}

	/**
	 * Every material of the instance is cleared and replaced, so the model's own materials are
	 * discarded. GL_ONE, GL_ONE blending adds the layer onto what is already drawn, and with depth
	 * testing off, the drawing order does not change the sum. The returned attribute is kept so
	 * updateFlare can scroll it.
	 */
	public TextureAttribute createLayer(Texture texture, ModelInstance instance, float alpha, Color color)
	{
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		texture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		TextureAttribute ta = new TextureAttribute(TextureAttribute.Diffuse, texture);
		BlendingAttribute ba = new BlendingAttribute(GL20.GL_ONE, GL20.GL_ONE, alpha);
		for (Material mat : instance.materials)
		{
			mat.clear();
			mat.set(ta);
			mat.set(ba);
			mat.set(ColorAttribute.createDiffuse(color));
			mat.set(new DepthTestAttribute(GL20.GL_NONE));
		}
		return ta;
	}

	/**
	 * Needs the instances array that initialize creates first; every call shares the single loaded
	 * model.
	 */
	public ModelInstance addInstance()
	{
		Model model = GameAssets.getInstance().get("data/envmap/wormhole/worm.obj", Model.class);
		ModelInstance instance = new ModelInstance(model);
		instances.add(instance);
		return instance;
	}

	@Override
	public boolean isAvailable()
	{
		return false;
	}

	@Override
	public void initialize()
	{
		// Repeated calls return here, so layers and streaks are never added twice.
		if (isInitialized())
			return;
		super.initialize();

		time = MathUtils.random(100);
		instances = new Array<ModelInstance>();
		// The star layer is created first, so it is the outermost and widest in the nesting done
		// by updateFlare.
		starLayer = createLayer(GameAssets.getInstance().get("data/envmap/wormhole/stars.jpg", Texture.class), addInstance(), 1,
			Color.GRAY);
		starLayer.scaleV = 2f;
		Texture texture = GameAssets.getInstance().get("data/envmap/wormhole/1.jpg", Texture.class);
		layer1 = createLayer(texture, addInstance(), 1, Color.WHITE);
		layer1.scaleU = layer1.scaleV = 2f;
		layer2 = createLayer(texture, addInstance(), 1, new Color(1, 1, 0.8f, 1));
		layer2.scaleU = 2;
		// The negative V scale mirrors the second layer, so sharing the texture with layer1 does
		// not repeat the same pattern.
		layer2.scaleV = -2;

		setSunTexture(GameAssets.getInstance().get("data/effects/sunFlare.jpg", Texture.class));
		setupFlare(new Vector3(lightOffset), 0.35f);

		set(new ColorAttribute(ColorAttribute.AmbientLight, 0.4f, 0.4f, 0.4f, 1f));
		light = new DirectionalLight().set(0.6f, 0.6f, 0.63750005f, 0.2f, -0.6f, -1f);

		// Runs once with zero delta so the transforms are set before the first frame; light must
		// be assigned by then because backgroundEffects may use it.
		updateFlare(0);
		addDirectionalLight(light);
		// Streaks are added after the zero-delta update, so that first update has none to move.
		addStreak();
		addStreak();
	}

	@Override
	public void loadAssets(QualityLevel quality)
	{
		// These must finish loading before initialize, which fetches them with get.
		GameAssets.getInstance().load("data/envmap/wormhole/worm.obj", Model.class);
		GameAssets.getInstance().load("data/envmap/wormhole/1.jpg", Texture.class);
		GameAssets.getInstance().load("data/envmap/wormhole/stars.jpg", Texture.class);
		GameAssets.getInstance().loadTexture("data/effects/sunFlare.jpg");
	}

	@Override
	public void renderModels(ModelBatch modelBatch)
	{
		Gdx.gl20.glClearColor(0, 0, 0, 1);
		// Colour and depth are cleared every frame, even after release.
		Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		if (released)
			return;
		modelBatch.begin(sceneCamera);
		for (ModelInstance instance : instances)
			modelBatch.render(instance);
		modelBatch.end();
	}

	@Override
	public void updateTransform(Matrix4 transform)
	{
		super.updateTransform(transform);
		// This takes effect at the next updateFlare, which rebuilds the tunnel and streak
		// positions from this matrix.
		worldMatrix.set(transform);
	}
}
