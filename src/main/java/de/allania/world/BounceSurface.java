/*
 * Plane-split region that bounces a ball and redirects its gravity when the ball crosses the
 * plane. A crossing toward the front grounds the ball on face sideA, and a crossing toward the
 * back grounds it on sideB. In both cases gravity is set to point into that face, and applyBounce
 * reflects the scaled velocity about the surface normal. canBounce filters crossings by angle and
 * ground. A reversed surface fires at most once between entering and leaving the region.
 */
package de.allania.world;

import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;

import de.allania.block.grid.Face;
import de.allania.world.ball.Ball;

public class BounceSurface extends PlaneSplitBox {
    public final static int NONE = 0;
    private Face sideA, sideB;
    private static Vector3 tmpVector = new Vector3();
    private boolean reversed = false;
    private Vector3 normal;
    private static Vector3 tmpVector2 = new Vector3();
    private static float restitution = 0.8f;
    private boolean triggered = false;
    private static float minImpulse = 0.5f;


    private static Vector3 negatedNormal(Face side) {
        return side.getNormal().toVector(new Vector3()).nor().scl(-1);
    }

    /**
     * Example with normal (0,1,0) and velocity (2,-5,0): impulse is (0.72,-1.8,0) and its
     * reflection is (0.72,1.8,0). The first applied impulse (-0.72,1.8,0) cancels the scaled
     * velocity, and because 1.94*0.8 exceeds 0.5 the reflection is scaled to (0.576,1.44,0).
     */
    private void applyBounce(PhysicsObject object) {
        btRigidBody body = object.getBody();
        Vector3 impulse = body.getLinearVelocity().scl(0.36f);
        Vector3 n = normal.cpy();
        if (reversed) {
            n.scl(-1);
        }
        tmpVector.set(n).scl(-impulse.dot(n) * 2).add(impulse);
        // The reflection has to be computed before this line, because scl(-1) negates impulse in
        // place; its length stays the same for the check below.
        body.applyCentralImpulse(impulse.scl(-1));
        if (impulse.len() * restitution > minImpulse || reversed) {
            tmpVector.scl(restitution);
        } else {
            // If object gets stuck on plane, we still need to push it away.
            tmpVector.nor().scl(minImpulse);
        }
        body.applyCentralImpulse(tmpVector);
    }


    public BounceSurface(Vector3 bbMin, Vector3 bbMax, Plane plane, Face a, Face b, Vector3 v, boolean reverse) {
        super(bbMin, bbMax, plane, negatedNormal(a), negatedNormal(b));
        sideA = a;
        sideB = b;
        this.normal = v.cpy().nor();
        this.reversed = reverse;
        // The wider band makes the side classification treat positions within 0.05 of the plane as
        // OnPlane.
        if (reverse) {
            epsilon = 0.05f;
        }
    }

    private boolean canBounce(Ball ball) {
        Vector3 v = ball.getBody().getLinearVelocity();
        v.nor();
        // Must be exact enough angle to bounce.
        float dot = v.dot(normal);
        // Non-reversed surfaces reject velocities that point more than slightly against the
        // normal, while reversed ones reject any component along it.
        if (dot < -0.13f && !reversed) {
            return false;
        }
        if (dot > 0 && reversed) {
            return false;
        }
        Face ground = ball.getGround();
        if (ground != null) {
            // Requires that ball already lands on surface to bounce.
            Vector3 n = normal;
            ground.getNormal().toVector(tmpVector2);
            // A ball grounded on a face whose normal is nearly perpendicular or opposite to this
            // normal is not bounced.
            if (n.dot(tmpVector2) < 0.02f) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onEnter(PhysicsObject object) {
        triggered = false;
        super.onEnter(object);
        // The ball stays frozen through setFrozen while it is inside, and onLeave releases it.
        if (object instanceof Ball) {
            ((Ball) object).setFrozen(true);
        }
    }

    @Override
    public void onLeave(PhysicsObject object) {
        // Reset before the base class classifies with reporting on, so a crossing detected on
        // leaving can still bounce.
        triggered = false;
        super.onLeave(object);
        if (object instanceof Ball) {
            ((Ball) object).setFrozen(false);
        }
    }

    @Override
    protected void onBackCrossed(PhysicsObject object) {
        if (triggered) {
            return;
        }
        if (object instanceof Ball) {
            Ball ball = ((Ball) object);
            if (!canBounce(ball)) {
                return;
            }
            ball.setGround(sideB, true);
            // Only reversed surfaces latch, which blocks further crossings until onEnter or
            // onLeave clears the flag.
            triggered = reversed;
            sideB.getNormal().toVector(tmpVector);
            object.setGravityDirection(tmpVector.nor().scl(-1));
            applyBounce(object);
        }

    }

    @Override
    protected void onFrontCrossed(PhysicsObject object) {
        if (triggered) {
            return;
        }
        if (object instanceof Ball) {
            Ball ball = ((Ball) object);
            if (!canBounce(ball)) {
                return;
            }
            ball.setGround(sideA, true);
            triggered = reversed;
            sideA.getNormal().toVector(tmpVector);
            object.setGravityDirection(tmpVector.nor().scl(-1));
            applyBounce(object);

        }
    }

    public boolean isReversed() {
        return reversed;
    }
}
