/*
 * Registers spikes as a single-surface object type. It gives the loaded spike model a textured
 * material with grey specular, and each create call builds a SpikeObject and adds it to the world.
 */
package de.allania.world.bounce;

import com.badlogic.gdx.graphics.Color;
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

public class SpikeType extends AttachedObjectType {
	
	private Model model;
	private Material material;

	public SpikeType() {
		super("Spikes", "spike", SpikeObject.class, ObjectCategory.SINGLE_SURFACEOBJECT);	
	}

	@Override
	public void queueAssets() {
		GameAssets.getInstance().load("data/models/Spikes.obj", Model.class);
	}

	@Override
	public void loadAssets(TextureAtlas atlas) {	

        TextureAttribute texAttr = new TextureAttribute(TextureAttribute.Diffuse, atlas.findRegion("spikes"));
               
		material = new Material();  
        material.set(texAttr); 
        // Grey specular highlight on top of the spike texture.
        material.set(ColorAttribute.createSpecular(Color.GRAY));

        // Only valid after queueAssets has queued the model and GameAssets has finished loading
        // it.
        model = GameAssets.getInstance().get("data/models/Spikes.obj", Model.class);
    	GameUtils.applyMaterial(model, material);
	}

	@Override
	public WorldObject create(Face surfaceHook, GameWorld world) {
		// Every spike object shares the one model prepared in loadAssets.
		SpikeObject so = new SpikeObject(surfaceHook, model);
		world.addEntity(so);
		return so;
	}
}
