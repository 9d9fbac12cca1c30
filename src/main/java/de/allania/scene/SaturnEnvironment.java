/*
 * Sets up the Saturn skybox. loadAssets chooses a mid or high environment map from the GPU's
 * maximum texture size and the quality level, then queues it and the sun flare texture in
 * GameAssets. initialize sets ambient light and three directional lights, gives the loaded
 * textures to Skybox, and places the sun flare. unloadAssets releases the same two paths.
 */
package de.allania.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;

import de.allania.GameAssets;
import de.allania.game.properties.QualityLevel;

import java.nio.IntBuffer;

public class SaturnEnvironment extends Skybox {
	private String envMapPath;

	@Override
	public void loadAssets(QualityLevel quality) {
		IntBuffer buffer = BufferUtils.newIntBuffer(16);
		Gdx.gl20.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, buffer);
		int texSize = buffer.get(0);
		envMapPath = "data/envmap/saturn_mid.jpg";

		// The high map is used only with at least 4096 texture support and HIGH quality.
		if(texSize>=4096 && quality == QualityLevel.HIGH) {
			envMapPath = "data/envmap/saturn_high.jpg";			
		}
		GameAssets.getInstance().loadTexture(envMapPath);
		GameAssets.getInstance().loadTexture("data/effects/sunFlare.jpg");
	}

	public SaturnEnvironment(ModelBuilder modelBuilder) {
		super(modelBuilder, "saturn");
	}

	@Override
	public void unloadAssets() {
		released = true;
		super.unloadAssets();
		GameAssets.getInstance().unload(envMapPath);
		GameAssets.getInstance().unload("data/effects/sunFlare.jpg");
	}

	@Override
	public void initialize() {
		if(isInitialized()) {
			return;
		}
		// The sun direction is normalised here and used both for the main light and for placing
		// the flare decals.
		Vector3 sunDir = new Vector3(-0.17f, 0.2f, 1.0f).nor();

		// ambient light
		set(new ColorAttribute(ColorAttribute.AmbientLight, 0.3f, 0.3f, 0.3f, 1f));

		// main sun light.
		addDirectionalLight(new DirectionalLight().set(0.63f, 0.63f, 0.66499996f, -sunDir.x, -sunDir.y, -sunDir.z));

		// fill light
		addDirectionalLight(new DirectionalLight().set(0.14f, 0.14f, 0.21000001f, 1f, 0.2f, 0.6f));

		// A weak warm light from roughly the opposite side of the fill light. It is added after
		// the main light, so it never becomes the main light.
		addDirectionalLight(new DirectionalLight().set(0.22500001f, 0.141f, 0.039f, -1f, -0.2f, -0.1f));

		setSunTexture(GameAssets.getInstance().get("data/effects/sunFlare.jpg", Texture.class));
		setTexture(GameAssets.getInstance().get(envMapPath, Texture.class));

		super.initialize();

		// setupFlare uses sunTexture, which must already be set above.
		setupFlare(sunDir, 0.007f);
		updateTransform(transform);
	}

}
