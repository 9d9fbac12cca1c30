package de.allania.world;

/**
 * An object told each time the world is marked modified.
 */
public interface ModificationListener {
    /**
     * Carries no details; it only signals that a modification happened.
     */
    public void onModified();
}
