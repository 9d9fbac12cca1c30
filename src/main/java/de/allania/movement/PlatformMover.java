/*
 * Moves a ball along a scripted hop and records the resulting velocity. Each update places the
 * body on a path that advances from a start point along a direction while rising and falling along
 * an up axis. start sets the path and marks the mover active, and active turns false once the
 * duration has passed.
 */
package de.allania.movement;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;

import de.allania.world.Updatable;
import de.allania.world.ball.Ball;

public class PlatformMover implements Updatable {
	/**
	 * These temporary vectors are static, so every mover shares them.
	 */
	private static Vector3 tmpBase = new Vector3();
	private static Vector3 tmpUp = new Vector3();
	private static Vector3 tmpMove = new Vector3();
	private boolean active = false;
	private float distance;
	private float elapsed;
	
	private Vector3 origin = new Vector3();
	private Vector3 upAxis = new Vector3();
	private Vector3 moveAxis = new Vector3();
	private float duration = 0.7f;
	private Ball ball;
	private boolean resetPending = false;
	private Vector3 previousPosition = new Vector3();
	private Vector3 velocity = new Vector3();
	
	public Vector3 getVelocity() {
		return velocity;
	}

	public boolean isActive() {
		return active;
	}
	
	public boolean hasElapsed(float f) {
		return active && elapsed >= f;
	}
	
	public PlatformMover(Ball ball) {
		this.ball = ball;
	}
	
	@Override
	public void update(float delta) {
		elapsed += delta;
		if (elapsed >= duration) {
			active = false;
		}
		// Eases from 0 at the start to 1 when elapsed equals duration; halfway it gives -cos(3π/4)
		// ≈ 0.71.
		float progress = (float) (-Math.cos(elapsed/duration * Math.PI/2 + Math.PI/2));
		// arc factor: zero at start and end, highest at the midpoint
		float t = elapsed/duration*2 - 1;
		float parabola = (float) ((1 - t*t) * 1.2361999607086183);
        tmpBase.set(origin)
        .add(tmpUp.set(upAxis).scl(parabola))
        .add(tmpMove.set(moveAxis).scl(progress * distance));
        
		Matrix4 transform = new Matrix4();
		btRigidBody b = ball.getBody();
		b.getWorldTransform(transform);
		// Only the translation column is replaced, so the body keeps its current rotation; the
		// motion state gets the same transform so the two agree.
		transform.val[Matrix4.M03] = tmpBase.x;
		transform.val[Matrix4.M13] = tmpBase.y;
		transform.val[Matrix4.M23] = tmpBase.z;
		b.setWorldTransform(transform);
		b.getMotionState().setWorldTransform(transform);
		
		// On the first update after start when the ball touches nothing, its velocities and forces
		// are cleared once, and velocity is left unchanged for that frame.
		if(resetPending && ball.getContactCount() == 0) {
			resetPending = false;
			Vector3 zero = Vector3.Zero;
			b.setAngularVelocity(zero);
			b.setLinearVelocity(zero);
			b.clearForces();
		}else {
			velocity.set(tmpBase).sub(previousPosition).scl(1f / delta);
		}
		previousPosition.set(tmpBase);
	}

	public void start(Vector3 base, Vector3 up, Vector3 direction, float distance) {
		origin.set(base);
		upAxis.set(up);
		moveAxis.set(direction);
		elapsed = 0;
		this.distance = distance;
		active = true;
		resetPending = true;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}
}
