/*
 * Models one cube cell of a block grid: its corners and edge midpoints on a doubled-resolution
 * grid, its six neighbours and the faces it shows toward them. Static tables built in the static
 * initializer describe each side (normal, tangent, bitangent, opposite side, local transform) and
 * each of the twelve edges. A cell joins a BlockWorld through setWorld, setNeighbor and register,
 * which enter its corners, edges and faces into the world's indexes. unregister removes them
 * again, and faces are created or dropped as neighbours change, following showsFaceTowards.
 */
package de.allania.block.grid;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

import de.allania.render.MaterialTile;

public class Cell {
	/**
	 * Sides are numbered 0 +Y, 1 +X, 2 +Z, 3 -X, 4 -Z, 5 -Y. Every per-side table and the
	 * neighbors and faces arrays use this order.
	 */
	private static int[] oppositeFace;
	private static float[] normalSigns;
	private static GridPos[] normals;
	private static GridPos[] tangents;
	private static GridPos[] bitangents;
	private static Axis[] edgeAxes;
	private static Axis[] faceAxes;
	public static BoundingBox[] faceBounds;
	/**
	 * For each edge, the two sides whose faces meet along it.
	 */
	private static int[][] edgeVertices;
	private static Integer[][] vertexTable;
	private static Matrix4[] faceTransforms;
	private BlockWorld world;
	/**
	 * Eight corners at the doubled centre plus or minus 1 on each axis, equal as keys to the
	 * matching corners of adjacent cells.
	 */
	private GridPos[] corners;
	private GridPos[] edgePoints;
	private Face[] faces;
	/**
	 * Indexed by side, with null where no cell adjoins.
	 */
	private Cell[] neighbors;
	private SideRef[] edges;
	/**
	 * Number of non-null entries in neighbors, kept current by setNeighbor.
	 */
	private int neighborCount;
	private GridPos position;
	private Kind state;

	// a face is shown towards empty space, and where a solid cell meets a non-solid one
	private boolean showsFaceTowards(Cell neighbor) {
		if(neighbor == null) return true;
		// A non-solid cell never shows a face toward an existing neighbour, and two solid cells
		// hide theirs, so a solid/non-solid boundary is drawn once, by the solid side.
		if(state.solid && !neighbor.state.solid) return true;
		return false;
	}

	/**
	 * Indexes the corners and edges and creates faces only where showsFaceTowards allows. The
	 * neighbours must already be set before this is called, or faces toward them appear.
	 */
	public void register() {
		// Each corner maps to this cell in the world's cell index, so one corner key finds every
		// cell sharing it.
		ObservableMultiMap<GridPos, Cell> index = world.getCellIndex();
		GridPos[] cornerArray = corners;
		int cornerCount = cornerArray.length;
		for(int c = 0; c < cornerCount; c++) {
			GridPos corner = cornerArray[c];
			index.add(corner, this);
		}
		for(int i=0; i<6; i++) {
			if(showsFaceTowards(neighbors[i])) {
				faces[i] = createFace(i);
				world.addFace(faces[i]);
			}
		}
		// Each edge is filed under its midpoint, so cells sharing an edge meet under the same key.
		for(int i=0; i<12; i++) {
			world.getFaceIndex().add(edgePoints[i], edges[i]);
		}
	}

	/**
	 * Reverses register using the given world rather than the stored one. Faces are removed and
	 * cleared so that a later register creates them anew.
	 */
	public void unregister(BlockWorld world) {
		ObservableMultiMap<GridPos, Cell> index = world.getCellIndex();
		GridPos[] cornerArray = corners;
		int cornerCount = cornerArray.length;
		int idx = 0;
		for(idx = 0; idx < cornerCount; idx++) {
			GridPos corner = cornerArray[idx];
			index.remove(corner, this);
		}
		for(idx = 0; idx < 12; idx++) {
			world.getFaceIndex().remove(edgePoints[idx], edges[idx]);
		}
		for(idx = 0; idx < 6; idx++) {
			if(faces[idx] != null) {
				world.removeFace(faces[idx]);
				faces[idx] = null;
			}
		}
	}

	public Cell(GridPos p, Kind s) {
		corners = new GridPos[8];
		edgePoints = new GridPos[12];
		faces = new Face[6];
		neighbors = new Cell[6];
		edges = new SideRef[12];
		neighborCount = 0;
		int i;
		position = p;
		state = s;
		// corners and edge midpoints live on a grid of twice the cell resolution
		GridPos scaled = p.scaled(2);
		// Example: p = (1,0,0) scales to (2,0,0), so corners[0] is (3,1,-1) and edgePoints[0] is
		// (3,1,0).
		corners[0] = new GridPos(scaled.x + 1, scaled.y + 1, scaled.z - 1);
		corners[1] = new GridPos(scaled.x + 1, scaled.y + 1, scaled.z + 1);
		corners[2] = new GridPos(scaled.x - 1, scaled.y + 1, scaled.z + 1);
		corners[3] = new GridPos(scaled.x - 1, scaled.y + 1, scaled.z - 1);
		corners[4] = new GridPos(scaled.x + 1, scaled.y - 1, scaled.z - 1);
		corners[5] = new GridPos(scaled.x + 1, scaled.y - 1, scaled.z + 1);
		corners[6] = new GridPos(scaled.x - 1, scaled.y - 1, scaled.z + 1);
		corners[7] = new GridPos(scaled.x - 1, scaled.y - 1, scaled.z - 1);
		// Each edge midpoint keeps the centre value on one coordinate, the axis the edge runs
		// along.
		edgePoints[0] = new GridPos(scaled.x + 1, scaled.y + 1, scaled.z + 0);
		edgePoints[1] = new GridPos(scaled.x + 0, scaled.y + 1, scaled.z + 1);
		edgePoints[2] = new GridPos(scaled.x - 1, scaled.y + 1, scaled.z + 0);
		edgePoints[3] = new GridPos(scaled.x + 0, scaled.y + 1, scaled.z - 1);
		edgePoints[4] = new GridPos(scaled.x + 1, scaled.y + 0, scaled.z - 1);
		edgePoints[5] = new GridPos(scaled.x + 1, scaled.y + 0, scaled.z + 1);
		edgePoints[6] = new GridPos(scaled.x - 1, scaled.y + 0, scaled.z + 1);
		edgePoints[7] = new GridPos(scaled.x - 1, scaled.y + 0, scaled.z - 1);
		edgePoints[8] = new GridPos(scaled.x + 1, scaled.y - 1, scaled.z + 0);
		edgePoints[9] = new GridPos(scaled.x + 0, scaled.y - 1, scaled.z + 1);
		edgePoints[10] = new GridPos(scaled.x - 1, scaled.y - 1, scaled.z + 0);
		edgePoints[11] = new GridPos(scaled.x + 0, scaled.y - 1, scaled.z - 1);
		for(i = 0; i < 12; i++) edges[i] = new SideRef(this, i);
	}

	public MaterialTile getType() {
		return (MaterialTile) state;
	}

	public Kind getState() {
		return state;
	}

	public Cell getNeighbor(int index) {
		return neighbors[index];
	}
	
	public int getNeighborCount() {
		return neighborCount;
	}

	public GridPos getPosition() {
		return position;
	}

	public Face getFace(int index) {
		return faces[index];
	}

	public boolean hasNeighbor(Cell n) {
		// Compares by reference; passing null reports whether any side is empty.
		for(int i=0; i<6; i++) if(neighbors[i] == n) return true;
		return false;
	}

	public void setWorld(BlockWorld world) {
		this.world = world;
	}

	public void setState(MaterialTile newState) {
		// Only the state changes; faces are re-evaluated only when setNeighbor or register runs
		// again.
		state = newState;
	}

	public void setNeighbor(int sideIndex, Cell newNeighbor) {
		// Without a world a face can be dropped but not created, so a cell wired up before
		// setWorld gets its faces from register.
		boolean hasFace = faces[sideIndex] != null;
		boolean showsFace = showsFaceTowards(newNeighbor);
		if(hasFace && !showsFace) {
			if(world != null) world.removeFace(faces[sideIndex]);
			faces[sideIndex] = null;
		}
		if(!hasFace && showsFace) {
			if(world != null) {
				faces[sideIndex] = createFace(sideIndex);
				world.addFace(faces[sideIndex]);
			}
		}
		// Counts only changes between empty and filled, so swapping one neighbour for another
		// keeps the count.
		if(neighbors[sideIndex] == null && newNeighbor != null) neighborCount += 1;
		if(neighbors[sideIndex] != null && newNeighbor == null) neighborCount -= 1;
		neighbors[sideIndex] = newNeighbor;
	}


	public static GridPos getTangent(int index) {
		return tangents[index];
	}

	public static Axis getEdgeAxis(int edgeIndex) {
		return edgeAxes[edgeIndex];
	}

	public static int[] getEdgeVertices(int edgeIndex) {
		return edgeVertices[edgeIndex];
	}

	public static Matrix4 getFaceTransform(int faceIndex) {
		return faceTransforms[faceIndex];
	}

	public static GridPos getNormal(int normalIndex) {
		return normals[normalIndex];
	}

	public static float getNormalSign(int index) {
		return normalSigns[index];
	}

	public static int getOpposite(int faceIndex) {
		return oppositeFace[faceIndex];
	}

	public Face createFace(int side) {
		// The face centre is the doubled position plus the unit normal. For p = (1,0,0) and side 1
		// it is (3,0,0), and corners 4, 5, 1 and 0 all have x = 3. A side outside 0 to 5 yields
		// null.
		switch(side) {
			case 0:
				return new Face(this, side, (position.scaled(2)).add(normals[side]), corners[0], corners[1], corners[2], corners[3]);
			case 1:
				return new Face(this, side, (position.scaled(2)).add(normals[side]), corners[4], corners[5], corners[1], corners[0]);
			case 2:
				return new Face(this, side, (position.scaled(2)).add(normals[side]), corners[5], corners[6], corners[2], corners[1]);
			case 3:
				return new Face(this, side, (position.scaled(2)).add(normals[side]), corners[6], corners[7], corners[3], corners[2]);
			case 4:
				return new Face(this, side, (position.scaled(2)).add(normals[side]), corners[7], corners[4], corners[0], corners[3]);
			case 5:
				return new Face(this, side, (position.scaled(2)).add(normals[side]), corners[4], corners[7], corners[6], corners[5]);
		}
		return null;
	}

	public static Axis getFaceAxis(int index) {
		return faceAxes[index];
	}

	public static GridPos getBitangent(int index) {
		return bitangents[index];
	}

	public static Integer getVertexIndex(int i, int f) {
		// The first argument picks the vertexTable row, the second the column.
		return vertexTable[i][f];
	}

	static {
		oppositeFace = new int[6];
		normalSigns = new float[6];
		normals = new GridPos[6];
		tangents = new GridPos[6];
		bitangents = new GridPos[6];
		edgeAxes = new Axis[12];
		faceAxes = new Axis[6];
		faceBounds = new BoundingBox[6];
		edgeVertices = new int[12][2];
		// per face and edge: position of that edge within the face, or null if the edge is not on the face
		vertexTable = new Integer[][] {
			{0, 1, 2, 3, null, null, null, null, null, null, null, null}, 
			{2, null, null, null, 3, 1, null, null, 0, null, null, null}, 
			{null, 2, null, null, null, 3, 1, null, null, 0, null, null}, 
			{null, null, 2, null, null, null, 3, 1, null, null, 0, null}, 
			{null, null, null, 2, 1, null, null, 3, null, null, null, 0}, 
			{null, null, null, null, null, null, null, null, 3, 2, 1, 0}};
		// Opposite sides are those with negated normals: 0 and 5, 1 and 3, 2 and 4.
		oppositeFace[0] = 5;
		oppositeFace[1] = 3;
		oppositeFace[2] = 4;
		oppositeFace[3] = 1;
		oppositeFace[4] = 2;
		oppositeFace[5] = 0;
		// The value is +1 for sides 0 to 2, whose normals point along a positive axis, and -1 for
		// sides 3 to 5.
		normalSigns[0] = 1;
		normalSigns[1] = 1;
		normalSigns[2] = 1;
		normalSigns[3] = -1;
		normalSigns[4] = -1;
		normalSigns[5] = -1;
		normals[0] = new GridPos(0, 1, 0);
		normals[1] = new GridPos(1, 0, 0);
		normals[2] = new GridPos(0, 0, 1);
		normals[3] = new GridPos(-1, 0, 0);
		normals[4] = new GridPos(0, 0, -1);
		normals[5] = new GridPos(0, -1, 0);
		// Tangent, normal and bitangent of each side form an orthonormal frame.
		tangents[0] = new GridPos(0, 0, 1);
		tangents[1] = new GridPos(0, 0, 1);
		tangents[2] = new GridPos(-1, 0, 0);
		tangents[3] = new GridPos(0, 0, -1);
		tangents[4] = new GridPos(1, 0, 0);
		tangents[5] = new GridPos(-1, 0, 0);
		bitangents[0] = new GridPos(-1, 0, 0);
		bitangents[1] = new GridPos(0, 1, 0);
		bitangents[2] = new GridPos(0, 1, 0);
		bitangents[3] = new GridPos(0, 1, 0);
		bitangents[4] = new GridPos(0, 1, 0);
		bitangents[5] = new GridPos(0, 0, 1);
		// An edge runs along the axis on which its midpoint keeps the centre coordinate; edge 0 at
		// (+1,+1,0) runs along Z.
		edgeAxes[0] = Axis.Z;
		edgeAxes[2] = Axis.Z;
		edgeAxes[10] = Axis.Z;
		edgeAxes[8] = Axis.Z;
		edgeAxes[1] = Axis.X;
		edgeAxes[3] = Axis.X;
		edgeAxes[11] = Axis.X;
		edgeAxes[9] = Axis.X;
		edgeAxes[4] = Axis.Y;
		edgeAxes[5] = Axis.Y;
		edgeAxes[6] = Axis.Y;
		edgeAxes[7] = Axis.Y;
		// The axis each side's normal lies on.
		faceAxes[0] = Axis.Y;
		faceAxes[1] = Axis.X;
		faceAxes[2] = Axis.Z;
		faceAxes[3] = Axis.X;
		faceAxes[4] = Axis.Z;
		faceAxes[5] = Axis.Y;
		faceBounds[0] = new BoundingBox(new Vector3(1, -1, -1), new Vector3(1, 1, 1));
		faceBounds[1] = new BoundingBox(new Vector3(-1, 1, -1), new Vector3(1, 1, 1));
		faceBounds[2] = new BoundingBox(new Vector3(-1, -1, 1), new Vector3(1, 1, 1));
		faceBounds[3] = new BoundingBox(new Vector3(-1, -1, -1), new Vector3(-1, 1, 1));
		faceBounds[4] = new BoundingBox(new Vector3(-1, -1, -1), new Vector3(1, -1, 1));
		faceBounds[5] = new BoundingBox(new Vector3(-1, -1, -1), new Vector3(1, 1, -1));
		// Example: edge 1 at (0,+1,+1) joins sides 0 (+Y) and 2 (+Z).
		edgeVertices[0][0] = 0;
		edgeVertices[0][1] = 1;
		edgeVertices[1][0] = 0;
		edgeVertices[1][1] = 2;
		edgeVertices[2][0] = 0;
		edgeVertices[2][1] = 3;
		edgeVertices[3][0] = 0;
		edgeVertices[3][1] = 4;
		edgeVertices[4][0] = 1;
		edgeVertices[4][1] = 4;
		edgeVertices[5][0] = 1;
		edgeVertices[5][1] = 2;
		edgeVertices[6][0] = 2;
		edgeVertices[6][1] = 3;
		edgeVertices[7][0] = 3;
		edgeVertices[7][1] = 4;
		edgeVertices[8][0] = 5;
		edgeVertices[8][1] = 1;
		edgeVertices[9][0] = 5;
		edgeVertices[9][1] = 2;
		edgeVertices[10][0] = 5;
		edgeVertices[10][1] = 3;
		edgeVertices[11][0] = 5;
		edgeVertices[11][1] = 4;
		faceTransforms = new Matrix4[6];
		// pos stays zero, so the transforms carry no translation.
		Vector3 pos = new Vector3();
		for(int i = 0; i < 6; i++) {
			GridPos t = tangents[i];
			Matrix4 m = new Matrix4();
			Vector3 v = new Vector3();
			t.toVector(v);
			GridPos n = normals[i];
			Vector3 n1 = new Vector3();
			n.toVector(n1);
			GridPos b = bitangents[i];
			Vector3 b1 = new Vector3();
			b.toVector(b1);
			// set() puts tangent, normal and bitangent into the X, Y and Z columns. The inverse
			// therefore maps a side's normal to (0,1,0), its tangent to (1,0,0) and its bitangent
			// to (0,0,1), bringing every face into one local frame.
			m.set(v, n1, b1, pos);
			faceTransforms[i] = m.inv();
		}
	}
}
