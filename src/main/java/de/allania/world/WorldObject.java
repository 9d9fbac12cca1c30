/*
 * Base for objects in the game world, holding a transform matrix, an optional model instance, a
 * parent region, and visibility and update flags. Position is read from the translation column of
 * transform. Subclasses receive onAdded and onRemoved for a GameWorld.
 */
package de.allania.world;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;

public abstract class WorldObject implements Disposable {
    public boolean active;
    private Region parent;
    public ModelInstance instance = null;
    public boolean visible = true;
    public boolean needsUpdate = false;
    protected Matrix4 transform = new Matrix4();

    public void assignModel(Model model, boolean continuousTransform) {

        instance = new ModelInstance(model);
        if (continuousTransform) {
            // Copies the current pose into the instance and then makes transform that same matrix,
            // so later moves also move the model. A MatrixMotionState created before this still
            // holds the old matrix.
            transform = instance.transform.set(transform);
        }
    }

    @Override
    public void dispose() {
    }

    public Vector3 getPosition(Vector3 out) {
        out.x = transform.val[Matrix4.M03];
        out.y = transform.val[Matrix4.M13];
        out.z = transform.val[Matrix4.M23];
        return out;
    }

    public WorldObject() {
        active = true;
    }

    public Region getParent() {
        return parent;
    }


    protected abstract void onAdded(GameWorld gw);


    public void setParent(Region parent) {
        this.parent = parent;
    }

    protected abstract void onRemoved(GameWorld gameWorld);

    public void setModel(Model modelForType) {
        // Always links transform to the new instance, the same as assignModel with
        // continuousTransform set to true.
        instance = new ModelInstance(modelForType);
        transform = instance.transform.set(transform);
    }
}
