/*
 * Implemented by objects that respond to a single parameterless trigger call.
 */
package de.allania.world;

public interface Triggerable {
    public void trigger();
}
