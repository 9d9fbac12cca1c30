package de.allania.world.ball;

import com.badlogic.gdx.graphics.g3d.Material;

import de.allania.world.GameWorld;
import de.allania.world.PhysicsObject;

/**
 * Solid with a material and a sphere segment count; mass is passed to the superclass and radius is
 * not kept.
 */
public class TexturedSolid extends PhysicsObject {

	protected Material material;
	protected int segments;
	
	/**
	 * Subclasses must override; calling this base version throws.
	 */
	protected void onAdded(GameWorld levelWorld) {
		throw new AbstractMethodError();
	}

	public TexturedSolid(float radius, Material material, float mass, int segments, boolean tracked) {
		super(mass, tracked);
		this.material = material;
		this.segments = segments;
	}

	@Override
	protected void onRemoved(GameWorld world) {}
	
	
}
