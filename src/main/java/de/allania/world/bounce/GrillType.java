/*
 * Registers the grill as a surface object type. It loads the grill model with a textured, specular
 * material, and gives each GrillObject it creates the heater frame and glow regions.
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

public class GrillType extends AttachedObjectType {
	
	private Model model;
	private TextureAtlas.AtlasRegion heaterGlowRegion;
	private TextureAtlas.AtlasRegion heaterRegion;

	public GrillType() {
		super("Grill", "grill", GrillObject.class, ObjectCategory.SURFACEOBJECT);
	}

	@Override
	public void queueAssets() {
		GameAssets.getInstance().load("data/models/grill.obj", Model.class);
	}

	@Override
	public void loadAssets(TextureAtlas atlas) {
		heaterRegion = atlas.findRegion("grill_heater");
		heaterGlowRegion = atlas.findRegion("grill_heater_glow");
		
		Material mat  = new Material();
		TextureAttribute std_ta = new TextureAttribute(TextureAttribute.Diffuse, atlas.findRegion("grill"));
		mat.set(std_ta);
		// Sets the specular highlight colour on the textured grill material.
		mat.set(ColorAttribute.createSpecular(0.4f, 0.4f, 0.4f, 1));
		// Only valid after queueAssets has queued the model and GameAssets has finished loading
		// it.
		model = GameAssets.getInstance().get("data/models/grill.obj", Model.class);
		GameUtils.applyMaterial(model, mat);
	}

	@Override
	public WorldObject create(Face surfaceHook, GameWorld world) {
		// The heater region is passed as the frame and the glow region as the glow, in the
		// constructor's order.
		GrillObject so = new GrillObject(surfaceHook, model, heaterRegion, heaterGlowRegion);
		world.addEntity(so);
		return so;
	}
}
