/*
 * Names the six axis-aligned grid directions, each carrying a side index that picks its unit
 * vector from a shared table; that index differs from the enum order.
 */
package de.allania.block.grid;

import com.badlogic.gdx.math.Vector3;

import java.util.HashMap;
import java.util.Map;

public enum Direction {
	NegX(3), X(1), NegY(5), Y(0), NegZ(4), Z(2);

	private static HashMap<Integer, Vector3> vectors = new HashMap<Integer, Vector3>();
	static {
		vectors.put(0, new Vector3(0, 1, 0));
		vectors.put(1, new Vector3(1, 0, 0));
		vectors.put(2, new Vector3(0, 0, 1));
		vectors.put(3, new Vector3(-1, 0, 0));
		vectors.put(4, new Vector3(0, 0, -1));
		vectors.put(5, new Vector3(0, -1, 0));
	}

	private int index;

	public int getIndex() {
		return index;
	}

	/**
	 * Returns the table's shared vector, so callers must copy it before changing it.
	 */
	public Vector3 getVector() {
		return vectors.get(index);
	}

	/**
	 * Picks the table entry with the largest positive dot product; if none is positive, as for a
	 * zero vector, index 0 stays and Y is returned.
	 */
	public static Direction nearest(Vector3 vec) {
		float nearestDot = 0;
		int nearestIndex = 0;
		Vector3 tmp = new Vector3();
		for (Map.Entry<Integer, Vector3> entry : vectors.entrySet()) {
			float dot = tmp.set(entry.getValue()).dot(vec);
			if (dot > nearestDot) {
				nearestIndex = entry.getKey();
				nearestDot = dot;
			}
		}
		return (nearestIndex) == 0 ? Y : (nearestIndex == 1 ? X : (nearestIndex == 2 ? Z : (nearestIndex == 3 ? NegX: (nearestIndex == 4 ? NegZ : (nearestIndex == 5 ? NegY : null)))));
	}
	Direction(int index) {
		this.index = index;
	}
}
