/*
 * Axis-aligned box that holds a list of physics objects and an enabled flag, and declares the
 * enter and leave callbacks that subclasses implement.
 */
package de.allania.world;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

import java.util.LinkedList;
import java.util.List;

public abstract class Region extends BoundingBox {
    private List<PhysicsObject> objects;
    private boolean enabled;

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    /**
     * Returns the live list itself, so changes made by callers affect the region.
     */
    public List<PhysicsObject> getObjects() {
        return objects;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Region(Vector3 bbMin, Vector3 bbMax) {
        super(bbMin, bbMax);
        objects = new LinkedList<PhysicsObject>();
        // A new region starts enabled with an empty list.
        enabled = true;
    }


    public abstract void onEnter(PhysicsObject object);

    public abstract void onLeave(PhysicsObject object);
}
