/*
 * Bullet motion state backed by a caller-owned Matrix4 held by reference. Bullet reads the start
 * pose from it and writes each simulated pose back into it, so the owner's matrix follows the
 * body.
 */
package de.allania.world;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.physics.bullet.linearmath.btMotionState;

public class MatrixMotionState extends btMotionState {
    private final Matrix4 transform;

    public MatrixMotionState (final Matrix4 transform) {
        this.transform = transform;
    }

    @Override
    public void getWorldTransform (final Matrix4 worldTrans) {
        worldTrans.set(transform);
    }

    @Override
    public void setWorldTransform (final Matrix4 worldTrans) {
        transform.set(worldTrans);
    }
}
