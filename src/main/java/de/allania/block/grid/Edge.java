/*
 * Joins two faces along one grid line: each side records its face, the slot in that face's
 * four-entry edge array, and one end position. EdgeBuilder creates an edge, links both faces, and
 * calls unlink before discarding it, while isBoundary decides how faces treat the border along it.
 */
package de.allania.block.grid;

import com.badlogic.gdx.math.Vector3;

public class Edge {
	private Face faceA;
	private Face faceB;
	private Integer indexA;
	private Integer indexB;
	private GridPos posA;
	private GridPos posB;
	public Edge(GridPos posA, GridPos posB) {
		super();
		this.posA = posA;
		this.posB = posB;
	}
	public void unlink() {
		faceB.setEdge(indexB, null);
		faceA.setEdge(indexA, null);
	}
	private static Vector3 a = new Vector3();
	private static Vector3 b = new Vector3();
	private static Vector3 am = new Vector3();
	private static Vector3 bm = new Vector3();
	/**
	 * Sum of both face normals; e.g. (1,0,0) plus (0,1,0) gives (1,1,0).
	 */
	public GridPos getOutwardDirection() {
		return faceA.getNormal().add(faceB.getNormal());
	}
	public GridPos getPosA() {
		return posA;
	}

	public GridPos getPosB() {
		return posB;
	}

	public Face getFaceA() {
		return faceA;
	}

	public Face getFaceB() {
		return faceB;
	}

	public boolean isMismatched() {
		return faceA.getCell() != faceB.getCell();
	}

	/**
	 * True when the faces belong to different cells or to a cell with no neighbours. For a single
	 * cell it is true with one neighbour when exactly one face has a neighbour at Cell.getOpposite
	 * of its side, and with two neighbours only when both do; three or more neighbours give false.
	 */
	public boolean isBoundary() {
		Cell other = faceA.getCell();
		Cell current = faceB.getCell();
		if (current != other)
			return true;
		// both faces belong to the same cell
		current = faceA.getCell();
		if (current.getNeighborCount() == 0)
			return true;
		boolean aBounds = current.getNeighbor(Cell.getOpposite(faceA.getSide())) != null;
		boolean bBounds = current.getNeighbor(Cell.getOpposite(faceB.getSide())) != null;
		if (current.getNeighborCount() == 1) {
			if (aBounds && !bBounds)
				return true;
			else if (bBounds && !aBounds)
				return true;
			else
				return false;
		} else if (current.getNeighborCount() == 2) {
			if (aBounds && bBounds)
				return true;
			else
				return false;
		} else
			return false;

	}

	/**
	 * The face is stored even when Cell.getVertexIndex yields null, but only a non-null slot is
	 * written into the face's edge array.
	 */
	public void linkA(Face face, Integer vertIndex) {
		this.faceA = face;
		vertIndex = Cell.getVertexIndex(face.getSide(), vertIndex);
		if (vertIndex == null)
			return;
		
		this.indexA = vertIndex;
		face.setEdge(vertIndex, this);
	}

	public void linkB(Face face, Integer vertIndex ) {

		this.faceB = face;
		vertIndex = Cell.getVertexIndex(face.getSide(), vertIndex);
		if (vertIndex == null)
			return;

		this.indexB = vertIndex;
		face.setEdge(indexB, this);
	}
}
