package de.allania.editor.share;

import de.allania.world.ObjectType;

/**
 * Checked when a dragged, counted thumb is dropped.
 * Returning false cancels the drop.
 */
public interface DropTarget {

    /**
     * Coordinates are screen coordinates, converted by the caller from stage space.
     */
    boolean allowsPlacement(float x, float y, ObjectType<?> type);
}
