/*
 * Holds a grid of cells keyed by integer position and keeps their six-way neighbour links, the
 * face list and the derived edge list in step. Adding or removing a cell links or unlinks it with
 * each occupied adjacent position, lets the cell register or unregister itself, and then notifies
 * every WorldListener. Edges are not built here: the constructor attaches an EdgeBuilder to
 * faceIndex, which rebuilds the edges at a key whenever that key's side list changes and writes
 * them into the live edge list. raycast walks the grid from a ray's origin to the first occupied
 * position.
 */
package de.allania.block.grid;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BlockWorld {
	/**
	 * At most one cell per position, since addCell ignores a second cell at a taken position.
	 */
	private HashMap<GridPos, Cell> cellsByPos = new HashMap<GridPos, Cell>();
	private LinkedList<Face> faces = new LinkedList<Face>();
	private List<Edge> edges = new LinkedList<Edge>();
	private ObservableMultiMap<GridPos, Cell> cellIndex = new ObservableMultiMap<GridPos, Cell>();
	private ObservableMultiMap<GridPos, SideRef> faceIndex = new ObservableMultiMap<GridPos, SideRef>();
	private LinkedList<WorldListener> listeners = new LinkedList<WorldListener>();
	/**
	 * Shared scratch ray; raycast copies the caller's ray into it, so the argument itself is left
	 * unchanged.
	 */
	private static Ray tmpRay = new Ray(Vector3.Zero, Vector3.Zero);
	/**
	 * Steps through at most count grid positions and returns a face of the first occupied position
	 * reached, or null. E.g. direction (2,0,0) leaves only X as a candidate, so each step raises x
	 * by one for as long as that neighbour still lies ahead of the origin.
	 */
	public Face raycast(Ray ray, int count) {

		tmpRay.set(ray);
		// Origin and direction are halved before rounding, so grid positions are at half the ray's
		// scale; e.g. origin (3,0,0) starts at position (2,0,0), because Math.round(1.5) is 2.
		tmpRay.origin.scl(.5f);
		tmpRay.direction.scl(.5f);

		Direction nearest = Direction.NegX;
		LinkedList<Direction> dirs = new LinkedList<Direction>();

		// Only the direction whose sign matches each non-zero component becomes a candidate, so
		// there are at most three; a zero direction leaves none and the loop stops at once.
		if (tmpRay.direction.x > 0)
			dirs.add(Direction.X);
		else if (tmpRay.direction.x < 0)
			dirs.add(Direction.NegX);
		
		if (tmpRay.direction.y > 0)
			dirs.add(Direction.Y);
		else if (tmpRay.direction.y < 0)
			dirs.add(Direction.NegY);
		
		if (tmpRay.direction.z > 0)
			dirs.add(Direction.Z);
		else if (tmpRay.direction.z < 0)
			dirs.add(Direction.NegZ);
		
		Direction[] array = dirs.toArray(new Direction[dirs.size()]);

		GridPos pos = new GridPos(tmpRay.origin);
		Vector3 tmp = new Vector3();
		Vector3 posTmp = new Vector3();
		Vector3 projTmp = new Vector3();
		
		float nearestDot;
		for (int i = 0; i < count; i++) {
			// step to the neighbouring position that lies closest to the ray direction
			pos.toVector(posTmp);
			// Only a strictly positive dot is accepted, so a neighbour whose offset from the
			// origin is perpendicular to or against the direction is never chosen.
			nearestDot = 0;
			nearest = null;
			for (Direction direction : array) {
				tmp.set(posTmp).add(direction.getVector());
				projTmp.set(tmp).sub(tmpRay.origin).nor();
				float dot = tmpRay.direction.dot(projTmp);
				if (dot > nearestDot) {
					nearest = direction;
					nearestDot = dot;
				}
			}
			if (nearest == null)
				break;
			
			if (nearest == Direction.X) pos.x++;
			if (nearest == Direction.NegX) pos.x--;
			if (nearest == Direction.Y) pos.y++;
			if (nearest == Direction.NegY) pos.y--;
			if (nearest == Direction.Z) pos.z++;
			if (nearest == Direction.NegZ) pos.z--;	
			
			Cell cell = cellsByPos.get(pos);
			if (cell != null) {
				// Returns the hit cell's face at side Cell.getOpposite of the step's index, the
				// side paired with the step the walk took to get there.
				return cell.getFace(Cell.getOpposite(nearest.getIndex()));
			}
		}

		return null;
	}

	/**
	 * Does nothing for a cell not in the world. Links are cleared on both sides before the cell
	 * unregisters, then its map entry is found by identity and dropped, and listeners run last so
	 * they see the world without it.
	 */
	public void removeCell(Cell cell) {
		if (!cellsByPos.containsValue(cell))
			return;
		for (int i = 0; i < 6; i++) {
			Cell other = cell.getNeighbor(i);
			if (other != null) {
				cell.setNeighbor(i, null);
				other.setNeighbor(Cell.getOpposite(i), null);
			}

		}
		cell.unregister(this);
		Iterator<Map.Entry<GridPos, Cell>> it = cellsByPos.entrySet().iterator();
		while (it.hasNext())
			if (it.next().getValue() == cell) {
				it.remove();
				break;
			}
		for (WorldListener listener : listeners) {
			listener.onCellRemoved(cell);
		}
	}

	/**
	 * The EdgeBuilder is attached before any face can be indexed, so it sees each key from its
	 * first add; its update and remove handlers rely on that.
	 */
	public BlockWorld() {
		faceIndex.addListener(new EdgeBuilder(this));
	}

	/**
	 * Neighbours are linked before cell.register() runs and before the cell enters the map;
	 * linkNeighbors only looks up adjacent positions, so the cell never links to itself.
	 */
	public void addCell(Cell cell) {
		if (cellsByPos.get(cell.getPosition()) != null)
			return;
		cell.setWorld(this);
		linkNeighbors(cell);
		cell.register();
		cellsByPos.put(cell.getPosition(), cell);
		for (WorldListener listener : listeners) {
			listener.onCellAdded(cell);
		}
	}

	public void addListener(WorldListener listener) {
		this.listeners.add(listener);
	}

	/**
	 * Listeners are notified even when the face was already listed.
	 */
	public void addFace(Face face) {
		if (!faces.contains(face))
			faces.add(face);
		for (WorldListener listener : listeners) {
			listener.onFaceAdded(face);
		}
	}

	public Cell getCell(GridPos pos) {
		return cellsByPos.get(pos);
	}

	/**
	 * Returns a copy, so callers can add or remove cells while iterating it.
	 */
	public List<Cell> getCells() {
		return new LinkedList<Cell>(cellsByPos.values());
	}

	/**
	 * Live list: EdgeBuilder appends to it directly and removeEdges takes from it.
	 */
	public List<Edge> getEdges() {
		return edges;
	}

	public ObservableMultiMap<GridPos, SideRef> getFaceIndex() {
		return faceIndex;
	}
	public ObservableMultiMap<GridPos, Cell> getCellIndex() {
		return cellIndex;
	}

	public LinkedList<Face> getFaces() {
		return faces;
	}

	/**
	 * Edge does not override equals, so only the same instances are removed; listeners receive the
	 * caller's list.
	 */
	public void removeEdges(List<Edge> edges) {
		this.edges.removeAll(edges);

		for (WorldListener listener : listeners) {
			listener.onEdgesRemoved(edges);
		}
	}

	/**
	 * As with addFace, listeners run whether or not the face was present.
	 */
	public void removeFace(Face face) {
		if (faces.contains(face))
			faces.remove(face);
		for (WorldListener listener : listeners) {
			listener.onFaceRemoved(face);
		}
	}

	/**
	 * For each of the six sides, looks up position plus Cell.getNormal(i) and, if occupied, sets
	 * the link on both cells so the links stay symmetric.
	 */
	public void linkNeighbors(Cell cell) {
		for (int i = 0; i < 6; i++) {
			Cell other = this.cellsByPos.get(cell.getPosition().add(Cell.getNormal(i)));
			if (other != null) {
				cell.setNeighbor(i, other);
				other.setNeighbor(Cell.getOpposite(i), cell);
			}
		}
	}
}
