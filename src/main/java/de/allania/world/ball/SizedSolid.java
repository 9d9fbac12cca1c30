/*
 * Physics object that stores box dimensions for subclasses; subclasses must override onAdded,
 * which throws here, while removal needs no cleanup.
 */
package de.allania.world.ball;

import com.badlogic.gdx.graphics.g3d.Material;

import de.allania.world.GameWorld;
import de.allania.world.PhysicsObject;

public class SizedSolid extends PhysicsObject {

	protected float width;
	protected float height;
	protected float depth;
	
	protected void onAdded(GameWorld levelWorld) {
		throw new AbstractMethodError();
	}

	/**
	 * Parameters come in the order width, depth, height, which differs from the field order.
	 */
	public SizedSolid(float width, float depth, float height, Material material, float mass,
			boolean tracked) {
		super(mass, tracked);
		this.width = width;
		this.height = height;
		this.depth = depth;
	}

	@Override
	protected void onRemoved(GameWorld world) {}
	
	
}
