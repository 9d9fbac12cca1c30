/*
 * Implemented by things that can be returned to a starting state through reset.
 */
package de.allania.world;

public interface Resettable {
    public void reset();
}
