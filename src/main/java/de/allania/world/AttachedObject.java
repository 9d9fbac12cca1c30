package de.allania.world;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import de.allania.block.grid.Face;
import de.allania.block.grid.GridPos;

/**
 * World object fixed to a grid face and rotated about the face's local Y axis by angle degrees.
 */
public abstract class AttachedObject extends WorldObject {
    protected Face anchor;
    private boolean coversAnchor = false;
    private float angle = 0;
    private Matrix4 rotation = new Matrix4();
    private float offset = 0.25f;
    private static Vector3 scratch = new Vector3();

    // Tangent of the anchor, rotated about the anchor's normal by the current angle.
    public Vector3 getDirection(Vector3 in) {
        GridPos pos = anchor.getTangent();
        Vector3 tangent = new Vector3();
        pos.toVector(tangent);
        in.set(tangent);
        Vector3 axis = new Vector3();
        anchor.getNormal().toVector(axis);
        // Rotates about the face normal axis, not about a point.
        in.rotate(axis, angle);
        return in;
    }

    public void updateTransform() {
        if (anchor == null) {
            return;
        }
        // Transform is the anchor transform followed by the Y rotation. A null anchor leaves
        // transform unchanged.
        rotation.idt();
        rotation.mul(anchor.getTransform());
        rotation.rotate(0, 1, 0, angle);
        transform.set(rotation);
    }

    public AttachedObject(Face anchor) {
        super();
        this.anchor = anchor;
        updateTransform();
    }

    public boolean coversAnchor() {
        return coversAnchor;
    }

    public float getAngle() {
        return angle;
    }

    public Face getAnchor() {
        return anchor;
    }


    public Vector3 getOffsetPosition(Vector3 out) {
        getPosition(out);
        anchor.getNormal().toVector(scratch);
        // Shifts the position by offset along the face normal. The shared static scratch
        // makes this unsafe to call from several threads.
        out.add(scratch.scl(offset));
        return out;
    }

    public void setCoversAnchor(boolean coversAnchor) {
        this.coversAnchor = coversAnchor;
    }


    public void setAngle(float angle) {
        // Java % keeps the sign, so -90 stays -90 and 450 becomes 90.
        this.angle = angle % 360;
        updateTransform();
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }
}
