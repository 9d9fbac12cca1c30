/*
 * Identifies a cell state by an integer index, which alone decides equality and hash; new kinds
 * start solid and not hidden.
 */
package de.allania.block.grid;

public class Kind {
	public boolean solid;
	public boolean hidden;
	private int index;

	public Integer getIndex() { return index; }

	public boolean equals(Object other) { return index == ((Kind) other).getIndex(); }

	public int hashCode() { return index; }

	public Kind(int index) {
		solid = true;
		hidden = false;
		this.index = index;
	}
}
