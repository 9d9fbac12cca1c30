/*
 * Invisible zero-mass 2-unit box standing in for one grid cell, added to the world on
 * construction, with friction and restitution taken from the cell's TileSource state.
 */
package de.allania.world.ball;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.btBoxShape;

import de.allania.block.grid.Cell;
import de.allania.block.grid.GridPos;
import de.allania.render.TileSource;
import de.allania.world.GameWorld;

public class PhysicsBox extends SizedSolid {

	/**
	 * Shared scratch vector, so construction and onAdded are not reentrant across threads.
	 */
	private static Vector3 tmpVector = new Vector3();
	private TileSource material;
	
	Cell cell;
	
	public PhysicsBox(Cell cell, GameWorld gw) {
		super(2f, 2f, 2f, null, 0, false);
		
		this.cell = cell;
		
		GridPos position = cell.getPosition();
		position.toVector(tmpVector);
		// Cells are 2 units apart, so grid position (1, 0, 3) becomes translation (2, 0, 6).
		transform.trn(tmpVector.scl(2));
		
		gw.addEntity(this);
		
		setMaterial((TileSource) cell.getState());
		visible = false;
		
	}
	
	@Override
	protected void onAdded(GameWorld levelWorld) {
		// btBoxShape takes half extents, so the 2-unit sides become 1.
		setShape(new btBoxShape(tmpVector.set(width*0.5f, height*0.5f, depth*0.5f)));
	}

	public TileSource getMaterial() {
		return material;
	}

	public void setMaterial(TileSource material) {
		this.material = material;
		// Before a body exists, the material is only stored.
		if (getBody() != null) {
			getBody().setFriction(material.getFriction());
			getBody().setRestitution(material.getRestitution());
		}
	}
	 

}
