/*
 * Names the three coordinate axes that Cell uses to tag edges and faces.
 */
package de.allania.block.grid;

public enum Axis {
	X, Y, Z
}
