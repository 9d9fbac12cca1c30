/*
 * Callbacks BlockWorld fires after cells or faces are added or removed and after edges are
 * removed.
 */
package de.allania.block.grid;

import java.util.List;

public interface WorldListener {
	public void onCellAdded(Cell cell);
	public void onCellRemoved(Cell cell);
	public void onFaceAdded(Face face);
	public void onFaceRemoved(Face face);
	public void onEdgesRemoved(List<Edge> edges);
}
