/*
 * Callback pair notified when a physics object enters or leaves a region.
 */
package de.allania.world;

public interface TriggerListener {
    public void onEnter(PhysicsObject po);

    public void onLeave(PhysicsObject po);
}
