/*
 * Region that forwards every enter and leave event to its listeners in the order they were added.
 */
package de.allania.world;

import com.badlogic.gdx.math.Vector3;

import java.util.LinkedList;
import java.util.List;

public class TriggerRegion extends Region {
    private List<TriggerListener> listeners;

    public TriggerRegion(Vector3 bbMin, Vector3 bbMax) {
        super(bbMin, bbMax);
        listeners = new LinkedList<TriggerListener>();
    }

    @Override
    public void onEnter(PhysicsObject object) {
        for (TriggerListener listener : listeners) {
            listener.onEnter(object);
        }
    }

    @Override
    public void onLeave(PhysicsObject object) {
        for (TriggerListener listener : listeners) {
            listener.onLeave(object);
        }
    }

    public void addListener(TriggerListener tl) {
        // A listener added twice is called twice, and there is no way to remove one.
        listeners.add(tl);
    }
}
