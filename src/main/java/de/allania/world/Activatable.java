package de.allania.world;

/**
 * An object told when the world starts running.
 */
public interface Activatable {
    public void activate();
}
