/*
 * World object backed by a Bullet rigid body whose motion state wraps the object's own transform
 * matrix, so simulation results land directly in transform. Callers set a shape and then call
 * createBody. After that, setPosition and rotateBy move body and transform together, and the
 * gravity methods act on the body. dispose frees the motion state, the body and the shape.
 */
package de.allania.world;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btCollisionShape;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;

public abstract class PhysicsObject extends WorldObject {
    private btRigidBody body;
    private btCollisionShape shape = null;
    private float mass;

    private boolean tracked;
    /**
     * Multiplies every normalized gravity direction, so gravity always has magnitude 10 unless the
     * direction is zero.
     */
    private float gravityScale = 10;
    private Integer groupId;


    /**
     * Clears forces and velocities so the object resumes from rest at pos. setToTranslation also
     * replaces the rotation of both matrices with identity.
     */
    public void setPosition(Vector3 pos) {
        if (body != null) {
            body.clearForces();
            body.setLinearVelocity(new Vector3());
            body.setAngularVelocity(new Vector3());
            Matrix4 trans = body.getWorldTransform();
            trans.setToTranslation(pos);
            body.setWorldTransform(trans);
        }
        transform.setToTranslation(pos);
    }

    public void rotateBy(Vector3 axis, float angle) {
        Matrix4 rot;
        if (body != null) {
            // Remove current velocity / rotation

            body.clearForces();
            body.setLinearVelocity(new Vector3());
            body.setAngularVelocity(new Vector3());
            // The inverse of a rotation by angle is multiplied on the right, which is a turn by
            // -angle in the object's local frame.
            rot = new Matrix4();
            rot.rotate(axis, angle);
            rot.inv();
            Matrix4 trans = body.getWorldTransform();
            trans.mul(rot);
            body.setWorldTransform(trans);
            // A fresh matrix, so the shared steps below build the same rotation for transform
            // instead of rotating the already inverted matrix again.
            rot = new Matrix4();
        } else {
            rot = new Matrix4();
        }
        rot.rotate(axis, angle);
        rot.inv();
        transform.mul(rot);


    }


    public PhysicsObject(float mass, boolean tracked) {
        this.mass = mass;
        this.tracked = tracked;
    }

    @Override
    public void dispose() {
        if (body != null) {
            body.getMotionState().dispose();
            body.dispose();
        }
        if (shape != null) {
            shape.dispose();
        }
    }

    public void disableContactResponse() {
        if (body == null) {
            return;
        }
        // The no-contact-response flag (4) is ORed in with the kinematic flag (2), which keeps the
        // body where it is until a respawn clears the flags; the other flags are kept.
        body.setCollisionFlags(body.getCollisionFlags() | btCollisionObject.CollisionFlags.CF_KINEMATIC_OBJECT
                | btCollisionObject.CollisionFlags.CF_NO_CONTACT_RESPONSE);
    }

    public void setShape(btCollisionShape shape) {
        this.shape = shape;
    }


    public btRigidBody getBody() {
        return body;
    }

    public Vector3 getGravityDirection() {
        // Requires createBody to have run, and returns a normalized copy of the body's gravity.
        return body.getGravity().cpy().nor();
    }

    public Integer getGroupId() {
        return groupId;
    }

    public boolean isTracked() {
        return tracked;
    }

    public void createBody() {
        final MatrixMotionState motionState = new MatrixMotionState(transform);
        // Mass 0 builds a static body with zero inertia and skips the inertia calculation. Any
        // other mass needs shape set first, because inertia is computed from it.
        if (mass == 0) {
            Vector3 localInertia = Vector3.Zero;
            btRigidBody.btRigidBodyConstructionInfo ground =
                new btRigidBody.btRigidBodyConstructionInfo(mass, motionState, shape, localInertia);
            body = new btRigidBody(ground);
            // The construction info is no longer needed once the body exists, so its native memory
            // is released right away.
            ground.dispose();

        } else {
            Vector3 localInertia = new Vector3();
            shape.calculateLocalInertia(mass, localInertia);
            btRigidBody.btRigidBodyConstructionInfo ball =
                new btRigidBody.btRigidBodyConstructionInfo(mass, motionState, shape, localInertia);
            ball.setRestitution(1);
            body = new btRigidBody(ball);
            ball.dispose();
        }


        // Filter and flag are both 2, so bodies created here match each other for contact
        // callbacks.
        body.setContactCallbackFilter(2);
        body.setContactCallbackFlag(2);

    }


    protected void onBodyAdded(GameWorld gameWorld) {

    }

    public void setGravityDirection(Vector3 vector3) {
        // The direction is copied, normalized and scaled, so (0,-3,0) gives gravity (0,-10,0) and
        // leaves the caller's vector unchanged; a zero vector stays zero.
        body.setGravity(vector3.cpy().nor().scl(gravityScale));
    }


    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }
}
