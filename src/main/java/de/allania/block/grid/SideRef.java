package de.allania.block.grid;

/**
 * A cell together with one of its side indices, used as the value in the face index.
 */
public class SideRef {
	private Cell2 cell;
	private int side;
	public SideRef(Cell2 cell, int side) {
		super();
		this.cell = cell;
		this.side = side;
	}
	public Cell2 getCell() {
		return cell;
	}
	public int getSide() {
		return side;
	}

}
