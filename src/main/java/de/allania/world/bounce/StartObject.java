/*
 * Defines the start marker: a single-surface object of which one may be placed, and each one it
 * creates is a BallRespawn. The calls must come in order: queueAssets loads the particle effect,
 * then loadAssets builds the green material, then create may run. create passes that material to
 * the respawn, so it is null if loadAssets has not run yet. The particle effect is copied and
 * registered only once, and every respawn this type creates gets that same effect as its trail.
 */
package de.allania.world.bounce;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffectLoader;

import app.input.ParticleManager;
import de.allania.GameAssets;
import de.allania.block.grid.Face;
import de.allania.world.AttachedObjectType;
import de.allania.world.GameWorld;
import de.allania.world.ObjectCategory;
import de.allania.world.WorldObject;

public class StartObject extends AttachedObjectType {

	private ParticleEffect particleEffect;
	private Material material;

	public StartObject() {
		super("Start", "start", BallRespawn.class, ObjectCategory.SINGLE_SURFACEOBJECT);

		setCount(1);
		setLimit(1);
	}

	@Override
	public WorldObject create(Face anchor, GameWorld world) {
		// The first create copies the loaded effect, initializes it and hands it to the
		// ParticleManager. Later calls skip this block and reuse the same instance.
		if (particleEffect == null) {
			particleEffect = ((ParticleEffect) GameAssets.getInstance().get("data/particles/ballbeam.pfx")).copy();
			particleEffect.init();

			ParticleManager.getInstance().addEffect(particleEffect);
		}

		BallRespawn respawn = (BallRespawn) world.addEntity(new BallRespawn(anchor, material));
		respawn.trail = particleEffect;
		return respawn;
	}

	@Override
	public void loadAssets(TextureAtlas textureAtlas) {
		material = new Material(
			ColorAttribute.createSpecular(Color.GRAY),
			new TextureAttribute(TextureAttribute.Diffuse, textureAtlas.findRegion("green"))
		);
	}

	@Override
	public void queueAssets() {
		// The load parameter carries the manager's batches so the loaded effect can render through
		// them.
		ParticleEffectLoader.ParticleEffectLoadParameter params = new ParticleEffectLoader.ParticleEffectLoadParameter(ParticleManager.getInstance().getBatches());
		GameAssets.getInstance().load("data/particles/ballbeam.pfx", ParticleEffect.class, params);
	}

}
