/*
 * Derives edges from the face index: for each grid key it receives the list of cell sides meeting
 * there and turns it into zero, one or two edges. Each key's edges are kept in edgesByPos, so an
 * update or removal can unlink and drop exactly the edges built for that key before new ones
 * replace them. New edges go straight into the world's live edge list, while removal goes through
 * BlockWorld.removeEdges so world listeners hear about it.
 */
package de.allania.block.grid;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EdgeBuilder implements MultiMapListener<GridPos, SideRef> {

	private static HashMap<Axis, GridPos> AXIS_OFFSETS = new HashMap<>();

	static {
		// Unit offsets per axis; createEdge uses them to place an edge's two end positions.
		AXIS_OFFSETS.put(Axis.X, new GridPos(1, 0, 0));
		AXIS_OFFSETS.put(Axis.Y, new GridPos(0, 1, 0));
		AXIS_OFFSETS.put(Axis.Z, new GridPos(0, 0, 1));
	}

	/**
	 * Side lists of any size other than one, two or three give no edges.
	 */
	private List<Edge> buildEdges(GridPos pos, List<SideRef> sides) {
		LinkedList<Edge> edges = new LinkedList<Edge>();

		// single side: edge between two faces of one cell
		if (sides.size() == 1) {
			SideRef side = sides.get(0);
			Edge edge = createEdge(pos, Cell.getEdgeAxis(side.getSide()));

			int verts[] = Cell.getEdgeVertices(side.getSide());
			Cell cell = side.getCell();
			Face aFace = cell.getFace(verts[0]);
			Face bFace = cell.getFace(verts[1]);
			// If either face of the cell is absent, no edge is produced for this key.
			if (aFace == null || bFace == null) {
				edge = null;
			} else {
				edge.linkA(aFace, side.getSide());
				edge.linkB(bFace, side.getSide());
			}

			if (edge != null)
				edges.add(edge);
		}

		// Two sides share an edge
		if (sides.size() == 2) {
			SideRef sideA = sides.get(0);
			SideRef sideB = sides.get(1);

			// the two cells are neighbours, no edges occur because of it
			if (sideA.getCell().hasNeighbor(sideB.getCell()))
				return edges;

			int[] aVerts = Cell.getEdgeVertices(sideA.getSide());
			int[] bVerts = Cell.getEdgeVertices(sideB.getSide());

			Edge edge = createEdge(pos, Cell.getEdgeAxis(sideA.getSide()));
			Face aFace, bFace;

			// A face of A is never paired with bVerts[0] when their indices are opposite; it takes
			// bVerts[1] instead. The same rule picks the partner for aVerts[1] below.
			if (aVerts[0] == Cell.getOpposite(bVerts[0])) {
				aFace = sideA.getCell().getFace(aVerts[0]);
				bFace = sideB.getCell().getFace(bVerts[1]);
			} else {
				aFace = sideA.getCell().getFace(aVerts[0]);
				bFace = sideB.getCell().getFace(bVerts[0]);
			}

			edge.linkA(aFace, sideA.getSide());
			edge.linkB(bFace, sideB.getSide());

			edges.add(edge);

			// second edge
			edge = createEdge(pos, Cell.getEdgeAxis(sideA.getSide()));

			if (aVerts[1] == Cell.getOpposite(bVerts[0])) {
				aFace = sideA.getCell().getFace(aVerts[1]);
				bFace = sideB.getCell().getFace(bVerts[1]);
			} else {
				aFace = sideA.getCell().getFace(aVerts[1]);
				bFace = sideB.getCell().getFace(bVerts[0]);
			}

			edge.linkA(aFace, sideA.getSide());
			edge.linkB(bFace, sideB.getSide());

			edges.add(edge);
		}

		if (sides.size() == 3) {
			// process corner
			// collect the faces whose cell has no neighbour on that side
			Edge edge = createEdge(pos, Cell.getEdgeAxis(sides.get(0).getSide()));
			// Keyed by face, so a face reached from two sides is stored once, with the last side
			// seen.
			HashMap<Face, Integer> faces = new HashMap<Face, Integer>();
			for (SideRef side : sides) {
				Cell cell = side.getCell();
				Integer vertA = Cell.getEdgeVertices(side.getSide())[0];
				Integer vertB = Cell.getEdgeVertices(side.getSide())[1];
				if (cell.getNeighbor(vertA) == null) {
					faces.put(cell.getFace(vertA), side.getSide());
				}
				if (cell.getNeighbor(vertB) == null) {
					faces.put(cell.getFace(vertB), side.getSide());
				}

			}
			// Expects at least two entries, since fewer make next() throw; only the first two in
			// the map's iteration order are linked.
			Iterator<Map.Entry<Face, Integer>> it = faces.entrySet().iterator();
			Map.Entry<Face, Integer> entry = it.next();
			edge.linkA(entry.getKey(), entry.getValue());
			entry = it.next();
			edge.linkB(entry.getKey(), entry.getValue());

			edges.add(edge);
		}

		return edges;
	}

	@Override
	public void onAdded(GridPos key, List<SideRef> sides) {
		List<Edge> edges = buildEdges(key, sides);
		world.getEdges().addAll(edges);
		edgesByPos.put(key, edges);
	}

	@Override
	public void onUpdated(GridPos key, List<SideRef> sides) {
		removeEdges(edgesByPos.get(key));
		List<Edge> edges = buildEdges(key, sides);
		world.getEdges().addAll(edges);
		edgesByPos.put(key, edges);
	}

	@Override
	public void onRemoved(GridPos key, List<SideRef> sides) {
		removeEdges(edgesByPos.get(key));
		edgesByPos.remove(key);
	}

	private HashMap<GridPos, List<Edge>> edgesByPos = new HashMap<GridPos, List<Edge>>();

	private BlockWorld world;

	public EdgeBuilder(BlockWorld world) {
		super();
		this.world = world;
	}

	/**
	 * E.g. pos (2,4,6) on axis Y gives ends (2,5,6) and (2,3,6).
	 */
	private Edge createEdge(GridPos cellA, Axis axis) {
		return new Edge(cellA.add(AXIS_OFFSETS.get(axis)), cellA.add(AXIS_OFFSETS.get(axis).scaled(-1)));
	}

	/**
	 * Clears each edge's face slots, then removes the list from the world, which notifies its
	 * listeners.
	 */
	private void removeEdges(List<Edge> list) {
		for (Edge edge : list)
			edge.unlink();
		world.removeEdges(list);
	}
}
