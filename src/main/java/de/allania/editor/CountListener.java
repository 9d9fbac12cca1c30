/*
 * Declares the two callbacks through which a world reports each new box count and object-type
 * count.
 */
package de.allania.editor;

import de.allania.render.MaterialTile;
import de.allania.world.ObjectType;

public interface CountListener {
    void onBoxCountChanged(MaterialTile tile, Integer count);

    void onTypeCountChanged(ObjectType def, int count);
}
