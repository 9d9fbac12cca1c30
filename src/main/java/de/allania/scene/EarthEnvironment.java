/*
 * Sets up the earth skybox. loadAssets picks a mid or high environment map from the GPU's maximum
 * texture size and the quality level, then queues that map and the sun flare texture in
 * GameAssets. initialize sets ambient light and two directional lights, hands both textures to
 * Skybox, and places the flare. Both textures must be loaded before initialize runs, because
 * initialize reads them back through the path chosen in loadAssets.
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

public class EarthEnvironment extends Skybox {

	private String envMapPath;

	@Override
	public void loadAssets(QualityLevel quality) {
		IntBuffer buffer = BufferUtils.newIntBuffer(16);
		Gdx.gl20.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, buffer);
		int texSize = buffer.get(0);
		envMapPath = "data/envmap/earth_mid.jpg";
		// The high map is used only when the GPU accepts textures of at least 4096 and quality is
		// HIGH. Otherwise the mid map stays.
		if(texSize>=4096 && quality == QualityLevel.HIGH) {
			envMapPath = "data/envmap/earth_high.jpg";						
		}
		GameAssets.getInstance().loadTexture(envMapPath);
		GameAssets.getInstance().loadTexture("data/effects/sunFlare.jpg");
	}


	public EarthEnvironment(ModelBuilder modelBuilder) {
		super(modelBuilder, "earth");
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
		set(new ColorAttribute(ColorAttribute.AmbientLight, 0.36f, 0.36f, 0.36f, 1f));

		Vector3 sunDir = new Vector3(-5.67138f, -0.07797f, -6.14912f).nor();
		// Being the first directional light added, this one becomes the main light. It shines
		// along the negated sun direction, so light arrives from where the sun decal sits.
		addDirectionalLight(new DirectionalLight().set(0.61200005f, 0.61200005f, 0.57600003f, -sunDir.x, -sunDir.y, -sunDir.z));
		addDirectionalLight(new DirectionalLight().set(.28f, .28f, 0.308f, -1f, 0f, 0));

		setSunTexture(GameAssets.getInstance().get("data/effects/sunFlare.jpg", Texture.class));
		setTexture(GameAssets.getInstance().get(envMapPath, Texture.class));
		
		super.initialize();
		setupFlare(sunDir, 0.007f);
		updateTransform(transform);
	}

}
