/*
 * Pairs a cell with one of its side indices, the values EdgeBuilder reads from the face index.
 */
package de.allania.block.grid;

public class SideRef {
	private Cell cell;
	private int side;
	public SideRef(Cell cell, int side) {
		super();
		this.cell = cell;
		this.side = side;
	}
	public Cell getCell() {
		return cell;
	}
	public int getSide() {
		return side;
	}

}
