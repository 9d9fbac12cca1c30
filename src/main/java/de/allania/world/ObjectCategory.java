/*
 * The four categories an ObjectType can be assigned to.
 */
package de.allania.world;

public enum ObjectCategory {
    ITEM,
    SURFACEOBJECT,
    SINGLE_SURFACEOBJECT,
    INFO
}
