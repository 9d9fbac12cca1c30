/*
 * Registers the trampoline type, with up to 20 allowed, and each create wraps a TrampolineBehavior
 * around one shared model. The calls must come in order: queueAssets queues the model file, then
 * loadAssets fetches the loaded model and applies the trampoline texture with a grey specular,
 * then create may run.
 */
package de.allania.world.bounce;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;

import de.allania.GameAssets;
import de.allania.GameUtils;
import de.allania.block.grid.Face;
import de.allania.world.AttachedObjectType;
import de.allania.world.GameWorld;
import de.allania.world.ObjectCategory;
import de.allania.world.WorldObject;

public class TrampolineType extends AttachedObjectType {

	private Model model;

	public TrampolineType() {
		super("Trampoline", "tramp", TrampolineBehavior.class, ObjectCategory.SURFACEOBJECT);

		setLimit(20);
	}

	@Override
	public WorldObject create(Face anchor, GameWorld world) {
		// Every trampoline receives the same Model object. It is null if loadAssets has not run.
		return (TrampolineBehavior) world.addEntity(new TrampolineBehavior(anchor, model));
	}

	@Override
	public void loadAssets(TextureAtlas textureAtlas) {
		TextureAttribute diffuse = new TextureAttribute(TextureAttribute.Diffuse, textureAtlas.findRegion("trampolin"));
		Material material = new Material();
		material.set(diffuse);
		material.set(ColorAttribute.createSpecular(0.6f, 0.6f, 0.6f, 1f));

		// get requires the load queued in queueAssets to have finished.
		model = GameAssets.getInstance().get("data/models/trampolin.obj", Model.class);
		GameUtils.applyMaterial(model, material);
	}

	@Override
	public void queueAssets() {
		GameAssets.getInstance().load("data/models/trampolin.obj", Model.class);
	}
}
