/*
 * Receives cells picked on the grid; GridGizmo ignores the returned boolean.
 */
package de.allania.editor;

import de.allania.block.grid.GridPos;

public interface PickListener {
    public boolean onPick(GridPos pos);
}
