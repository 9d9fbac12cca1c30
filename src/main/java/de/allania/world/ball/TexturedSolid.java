package de.allania.world.ball;

import com.badlogic.gdx.graphics.g3d.Material;

import de.allania.world.GameWorld;
import de.allania.world.PhysicsObject;

/**
 * Solid with a material and variant; height is passed to the superclass and width is not kept.
 */
public class TexturedSolid extends PhysicsObject {

	protected Material material;
	protected int variant;
	
	/**
	 * Subclasses must override; calling this base version throws.
	 */
	protected void onAdded(GameWorld levelWorld) {
		throw new AbstractMethodError();
	}

	public TexturedSolid(float width, Material material, float height, int rotateDegree, boolean tracked) {
		super(height, tracked);
		this.material = material;
		this.variant = rotateDegree;
	}

	@Override
	protected void onRemoved(GameWorld world) {}
	
	
}
