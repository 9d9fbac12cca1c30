/*
 * Mutable integer grid coordinate used as a hash key for cells, face sides and edges; add and
 * scaled return new instances, so a key changes only through direct field writes.
 */
package de.allania.block.grid;

import app.util.ValueUtil;
import com.badlogic.gdx.math.Vector3;

public class GridPos {
	public int x;
	public int y;
	public int z;

	public GridPos() {
		this(0, 0, 0);
	}

	public Vector3 toVector(Vector3 dst) {
		dst.x = x;
		dst.y = y;
		dst.z = z;
		return dst;
	}
	/**
	 * Rounds each component with Math.round, so 1.5 becomes 2 and -1.5 becomes -1.
	 */
	public GridPos(Vector3 vec) {
		this.x = Math.round(vec.x);
		this.y = Math.round(vec.y);
		this.z = Math.round(vec.z);
	}
	public GridPos(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public GridPos add(GridPos offset) {
		return new GridPos(this.x + offset.x, this.y + offset.y, this.z + offset.z);
	}
	public GridPos scaled(int factor) {
		return new GridPos(x * factor, y * factor, z * factor);
	}
	@Override
	public int hashCode() {
		// E.g. (1,2,3) hashes to 3002001; distinct positions can share a hash, as (1000,0,0) and
		// (0,1,0) do, and equals tells them apart.
		return x + y * 1000 + z * 1000 * 1000;
	}
	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj instanceof GridPos) {
			GridPos other = (GridPos) obj;
			if (other.x != this.x || other.y != this.y || other.z != this.z )
				return false;
			
			else return true;
		}
		
		return false;
	}
	@Override
	public String toString() {
		return ValueUtil.newBuilder("(").append(x).append(",").append(y).append(",").append(z).append(")").toString();
	}
	
}
