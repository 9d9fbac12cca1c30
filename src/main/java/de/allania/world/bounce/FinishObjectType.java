/*
 * Registers the finish as a single-surface object type limited to one instance. It loads the
 * finish model, material and light region, and builds FinishObject instances. The open particle
 * effect is copied on the first create and shared by every finish made after that. trigger removes
 * that shared copy from the particle manager.
 */
package de.allania.world.bounce;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffectLoader;

import app.input.ParticleManager;
import de.allania.GameAssets;
import de.allania.GameUtils;
import de.allania.block.grid.Face;
import de.allania.world.AttachedObjectType;
import de.allania.world.GameWorld;
import de.allania.world.ObjectCategory;
import de.allania.world.Triggerable;
import de.allania.world.WorldObject;

public class FinishObjectType extends AttachedObjectType implements Triggerable {

	private Model model;
	private TextureAtlas.AtlasRegion lightRegion;
	private ParticleEffect openEffect;
	
	public FinishObjectType() {
		super("Finish", "fin", FinishObject.class, ObjectCategory.SINGLE_SURFACEOBJECT);
		// Count and limit of 1 allow only one finish.
		setCount(1);
		setLimit(1);		
	}
	
	@Override
	public void queueAssets() {
		GameAssets.getInstance().load("data/models/finish.obj", Model.class);
		// The effect is loaded with the particle manager's batches so those batches can draw it.
		ParticleEffectLoader.ParticleEffectLoadParameter par = new ParticleEffectLoader.ParticleEffectLoadParameter(ParticleManager.getInstance().getBatches());
		GameAssets.getInstance().load("data/particles/finishOpen.pfx", ParticleEffect.class, par);
	}
	
	@Override
	public void loadAssets(TextureAtlas atlas) {
		lightRegion = atlas.findRegion("small_light");
		GameUtils.fixBleeding(lightRegion);
		TextureAttribute std_ta = new TextureAttribute(TextureAttribute.Diffuse, atlas.findRegion("finish"));
		Material mat = new Material();
		mat.set(std_ta);
		mat.set(ColorAttribute.createSpecular(0.6f, 0.6f, 0.6f, 1));
		// Only valid after queueAssets has queued the model and GameAssets has finished loading
		// it.
		model = GameAssets.getInstance().get("data/models/finish.obj", Model.class);
		GameUtils.applyMaterial(model, mat);
	}
	
	@Override
	public WorldObject create(Face surfaceHook, GameWorld world) {
		if(openEffect == null) {
			// Copied and initialised once, then reused by later calls.
			openEffect = ((ParticleEffect) GameAssets.getInstance().get("data/particles/finishOpen.pfx")).copy();
			openEffect.init();
		}
		FinishObject so = new FinishObject(surfaceHook, model, lightRegion);
		// Set before the object is added to the world, because FinishObject.onAdded reaches
		// particles through setClosed.
		so.particles = openEffect;
		world.addEntity(so);		
		return so;
	}

	@Override
	public Class getModelClass() {
		return FinishObject.class;
	}

	public void trigger() {
		ParticleManager.getInstance().removeEffect(openEffect);		
	}
}
