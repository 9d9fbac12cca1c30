/*
 * Represents one side of a cell as a square patch in world space, with its centre, axis, plane and
 * four edge slots that EdgeBuilder fills. Point queries first map a world position into the face's
 * own 2D frame through intersect, which rejects points on the wrong side of the plane or outside
 * the square; projectTo2D, isOccluded and cornerOffset build on that. Linked edges that are not
 * boundaries let a point be pushed back or measured past the face border, and cornerUv turns the
 * pattern of missing or boundary edges into a UV offset. The static scratch vectors are shared by
 * all faces, so values held in them are overwritten by the next call.
 */
package de.allania.block.grid;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import de.allania.GameUtils;

public class Face {
	private static Vector3 tmpVec3 = new Vector3();
	private static Vector2 tmpUv = new Vector2();
	private static Vector2 tmpUv2 = new Vector2();
	private static Vector3 tmpVec3b = new Vector3();
	private boolean covered;

	/**
	 * Writes the centre's coordinate on the face axis into the matching component of out and
	 * leaves the other two; e.g. centre (3,5,7) on axis Y sets out.y to 5.
	 */
	public Vector3 withAxisValue(Vector3 out) {
		Axis axis = this.axis;
		GridPos center = this.center;
		Vector3 vec = tmpVec3;
		center.toVector(vec);
		float val = GameUtils.getAxisComponent(axis, vec);
		if (Axis.X.equals(axis))
			out.x = val;
		if (Axis.Y.equals(axis))
			out.y = val;
		if (Axis.Z.equals(axis))
			out.z = val;

		return out;
	}

	public void cornerUv(Vector2 out) {
		// E.g. edges 0 and 3 empty give 8 + 1 = 9, so out becomes (0.5, 0.25).
		int uvIndex = 0;
		int mask = 8;
		for (int i = 0; i < 4; i++) {
			Edge edge = edges[i];
			boolean empty = edge == null || edge.isBoundary() ? true : false;
			// edge is missing or a boundary
			if (empty)
				uvIndex += mask;

			mask = mask / 2;
		}
		// each missing or boundary edge sets one bit; the mask selects a tile of a 4x4 grid
		out.set((uvIndex / 4) * 0.25f, (uvIndex % 4) * 0.25f);
	}

	/*
	 * a face is considered exposed when: - the corresponding side of cell is
	 * solid - the neighbor adjacent to the side is not solid
	 */
	public boolean isExposed() {
		// With no neighbour on that side the face counts as not exposed.
		Cell neighbor = cell.getNeighbor(side);
		return neighbor != null && cell.getState().solid && !neighbor.getState().solid;
	}

	private GridPos[] corners = new GridPos[4];
	/**
	 * Slots 0 to 3, written by Edge through setEdge and null until EdgeBuilder links an edge.
	 */
	private Edge[] edges = new Edge[4];
	public float offset = 0;
	public Vector2[] uv;
	private Cell cell;
	private int side;
	private Axis axis;
	private GridPos center;
	private Vector3 centerVec;
	/**
	 * Centre's coordinate on the face axis; intersect measures depth from it.
	 */
	private float planeOffset;
	/**
	 * Sign from Cell.getNormalSign, telling which side of planeOffset counts as in front.
	 */
	private float depth;
	private Matrix4 transform;
	private Plane plane;

	public Face(Cell cell, int side, GridPos center, GridPos c1, GridPos c2, GridPos c3, GridPos c4) {
		this.cell = cell;
		this.side = side;
		this.axis = Cell.getFaceAxis(side);
		this.center = center;
		this.centerVec = center.toVector(new Vector3());
		this.planeOffset = GameUtils.getAxisComponent(axis, center.toVector(tmpVec3));
		this.depth = Cell.getNormalSign(side);
		// tmpVec3 still holds the centre from the line above; the shared transform is copied
		// before translating so other faces keep it unchanged.
		this.transform = Cell.getFaceTransform(side).cpy().trn(tmpVec3);
		corners[0] = c1;
		corners[1] = c2;
		corners[2] = c3;
		corners[3] = c4;
		// Built last because it overwrites tmpVec3, which the transform had just read.
		plane = new Plane(getNormal().toVector(tmpVec3), center.toVector(tmpVec3b));
		
	}

	public GridPos getTangent() {
		return Cell.getTangent(side);
	}

	public Cell getCell() {
		return cell;
	}

	/**
	 * Returns false when pos does not land on the face.
	 */
	public boolean isOccluded(Vector3 pos, Vector3 facing, float size) {
		if (!projectTo2D(pos, 1, tmpUv))
			return false;
		// separate uv var for factoring in neighbor-bounds
		Vector2 hit = tmpUv2.set(tmpUv);
		// tmpUv is cleared for reuse here, which is why the hit was copied out first.
		Vector2 norm = tmpUv.setZero();

		Edge[] edges = this.edges;
		// Each linked, non-boundary edge pushes back by one unit when the hit lies past it; e.g.
		// hit.x 0.8 with size 0.5 past edge 1 gives norm.x -1.
		if (edges[0] != null && !edges[0].isBoundary() && hit.y < -size)
			norm.y = 1;
		if (edges[1] != null && !edges[1].isBoundary() && hit.x > size)
			norm.x = -1;
		if (edges[2] != null && !edges[2].isBoundary() && hit.y > size)
			norm.y = -1;
		if (edges[3] != null && !edges[3].isBoundary() && hit.x < -size)
			norm.x = 1;

		// map the 2d offset onto the face's tangent and bitangent
		Cell.getTangent(side).toVector(tmpVec3);
		Vector3 offset = tmpVec3.scl(norm.x);
		Cell.getBitangent(side).toVector(tmpVec3b);

		// With norm.x -1 and facing equal to the tangent the dot is -1, so the point counts as
		// occluded.
		return offset.add(tmpVec3b.scl(norm.y)).dot(facing) <= -0.05f;
	}

	public float distanceTo(Vector3 pos) {
		return plane.distance(pos);
	}

	public Edge getEdge(int index) {
		return edges[index];
	}

	public GridPos getNormal() {
		return Cell.getNormal(side);
	}

	public Plane getPlane() {
		return plane;
	}

	public GridPos[] getCorners() {
		return corners;
	}

	public GridPos getCenter() {
		return center;
	}

	/**
	 * Keeps intersect's x and z, the in-face coordinates, and drops the depth held in y.
	 */
	public boolean projectTo2D(Vector3 pos, float size, Vector2 dst) {
		if (!intersect(pos, size, tmpVec3))
			return false;
		dst.set(tmpVec3.x, tmpVec3.z);
		return true;
	}

	/**
	 * Points exactly on the plane are rejected as well.
	 */
	public boolean intersect(Vector3 pos, float size, Vector3 dst) {
		float val = GameUtils.getAxisComponent(axis, pos);
		// ist position ausserhalb der face
		if (depth > 0 && val <= planeOffset)
			return false;
		if (depth < 0 && val >= planeOffset)
			return false;

		float x = 0, y = 0;

		// relative x, y of the point within the face, depending on the side
		if (side == 0) {
			x = pos.z - centerVec.z;
			y = centerVec.x - pos.x;
		}
		if (side == 1) {
			x = pos.z - centerVec.z;
			y = pos.y - centerVec.y;
		}
		if (side == 2) {
			x = centerVec.x - pos.x;
			y = pos.y - centerVec.y;
		}
		if (side == 3) {
			x = centerVec.z - pos.z;
			y = pos.y - centerVec.y;
		}
		if (side == 4) {
			x = pos.x - centerVec.x;
			y = pos.y - centerVec.y;
		}
		if (side == 5) {
			x = centerVec.x - pos.x;
			y = pos.z - centerVec.z;
		}

		// The square spans -size to size on both in-face axes; e.g. side 1 with centre (1,0,0)
		// maps pos (1.5,0.2,-0.3) to x -0.3 and y 0.2, inside for size 1.
		if (x < -size || x > size || y < -size || y > size)
			return false;

		dst.set(x, val - planeOffset, y); // this is depth

		return true;
	}

	public int getSide() {
		return side;
	}

	/*
	 * point is in worldSpace
	 */
	public Vector3 cornerOffset(Vector3 point, Vector3 dst) {
		// Returns null when the point does not land on the face.
		if (!projectTo2D(point, 1, tmpUv))
			return null;

		Vector2 hit = tmpUv;
		Vector2 norm = new Vector2();

		Edge[] edges = this.edges;
		// Beyond a 0.05 margin past a linked, non-boundary edge the excess is added; e.g. hit.x
		// 0.3 past edge 1 adds 0.25 to norm.x.
		if (edges[0] != null && !edges[0].isBoundary() && hit.y < -0.05f)
			norm.y += hit.y + 0.05f;
		if (edges[1] != null && !edges[1].isBoundary() && hit.x > 0.05f)
			norm.x += hit.x - 0.05f;
		if (edges[2] != null && !edges[2].isBoundary() && hit.y > 0.05f)
			norm.y += hit.y - 0.05f;
		if (edges[3] != null && !edges[3].isBoundary() && hit.x < -0.05f)
			norm.x += hit.x + 0.05f;

		// map the 2d offset onto the face's tangent and bitangent
		Cell.getTangent(side).toVector(dst);
		dst.scl(norm.x);
		Cell.getBitangent(side).toVector(tmpVec3b);
		tmpVec3b.scl(norm.y);
		dst.add(tmpVec3b);
		// The sum is negated, so the result points back against the overshoot.
		dst.scl(-1);

		return dst;

	}



	public Matrix4 getTransform() {
		return transform;
	}

	public boolean isCovered() {
		return covered;
	}

	public boolean isBehind(Vector3 cameraPos) {
		return Plane.PlaneSide.Back.equals(plane.testPoint(cameraPos));
	}

	public void setEdge(Integer index, Edge edge) {
		edges[index] = edge;
	}

	public void setCovered(boolean covered) {
		this.covered = covered;
	}
}
