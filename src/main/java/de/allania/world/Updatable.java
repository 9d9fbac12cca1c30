/*
 * Implemented by objects advanced by a time value passed to update.
 */
package de.allania.world;

public interface Updatable {
    public void update(float v);

}
