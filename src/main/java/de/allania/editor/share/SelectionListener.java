package de.allania.editor.share;

import de.allania.render.MaterialTile;

/**
 * Gets notified about selection changes in the item palette
 */
public interface SelectionListener {
    /**
     * Called with the newly selected material, which may be null.
     */
    void onSelectionChanged(MaterialTile material);
}
