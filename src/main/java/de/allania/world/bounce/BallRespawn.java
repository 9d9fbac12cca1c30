/*
 * Puts a ball back onto the face this object is attached to and restarts play. respawnBall places
 * the ball just off the face along its normal, gives it a random spin, resets its state and the
 * chase camera, and restarts the trail effect at the new spot. The body is made kinematic at once.
 * Two scheduled tasks later show the ball and return it to the simulation. RESPAWN and
 * BALL_SPAWNED are dispatched right away; START is dispatched only when the later task runs.
 */
package de.allania.world.bounce;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.CollisionConstants;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;

import app.event.EventBus;
import app.input.Scheduler;
import de.allania.block.grid.Face;
import de.allania.block.grid.GridPos;
import de.allania.game.ChaseCamera;
import de.allania.world.AttachedObject;
import de.allania.world.GameWorld;
import de.allania.world.PhysicsObject;
import de.allania.world.ball.Ball;
import de.allania.world.event.GameEvent;

public class BallRespawn extends AttachedObject {

	private Material material;
	/**
	 * Must be assigned before respawnBall runs, which ends it and starts it again on every call.
	 */
	public ParticleEffect trail;
	/**
	 * The face normal is scaled by this value. A normal of length 1 puts the ball centre 1.1 units
	 * out from the face centre.
	 */
	float offsetScale = 1.1f;

	public BallRespawn(Face surfaceHook, Material mat) {
		super(surfaceHook);
		needsUpdate = true;
		visible = false;
		material = mat;
		setOffset(1.1f);
		active = false;
	}

	public void respawnBall(Ball ball) {
		// Spawn point is face centre plus normal times offsetScale. For example, centre (2,0,3)
		// with normal (0,1,0) gives (2,1.1,3).
		Face hook = getAnchor();
		GridPos pos = hook.getCenter();
		Vector3 cpos = new Vector3();
		pos.toVector(cpos);
		pos = hook.getNormal();
		Vector3 offset = new Vector3();
		pos.toVector(offset);
		offset.scl(offsetScale);
		cpos.add(offset);
		pos = hook.getNormal();
		Vector3 up = new Vector3();
		pos.toVector(up);
		// Jump and damage state from before the respawn must not carry over into the new life.
		ball.cancelJump();
		ball.setDamaged(false);
		ball.setPosition(cpos);
		ball.updateTransforms();
		// A random axis with components in -1..1 and a random angle of 0..360 give each respawn a
		// different starting orientation.
		Vector3 rVector = new Vector3(MathUtils.random(-1, 1), MathUtils.random(-1, 1), MathUtils.random(-1, 1));
		ball.rotateBy(rVector.nor(), MathUtils.random(0, 360));
		// Aligns the ball's up with the flipped face normal so it lies correctly against this
		// face.
		ball.alignUp(new Vector3(up).scl(-1), true);
		ball.setState(Ball.State.FALLING);
		ChaseCamera cam = ball.getChaseCamera();
		ball.setGround(hook, true);
		cam.resume();
		// The camera takes the face normal as up and this object's direction as its heading.
		Vector3 anchor = new Vector3();
		getDirection(anchor);
		cam.setOrientation(up, anchor);
		ball.setGlow(Color.WHITE, 6);
		EventBus.getInstance().dispatch(new GameEvent(GameEvent.EventType.RESPAWN));
		// The ball stays hidden until the first scheduled task shows it again.
		ball.setRendered(false);
		ball.setJumpWindow(false);
		// The trail is ended before its transform moves and then started, so it begins fresh at
		// the spawn point.
		trail.end();
		trail.setTransform(new Matrix4().translate(cpos));
		trail.start();
		btCollisionObject body = ball.getBody();
		// kinematic flag while the ball respawns
		body.setCollisionFlags(body.getCollisionFlags() | btCollisionObject.CollisionFlags.CF_KINEMATIC_OBJECT);
		Scheduler.getInstance().schedule(new Scheduler.Task() {
			
			public void run() {
				ball.setRendered(true);
			}
		}, 1);
		
		// The later task clears every collision flag, including the kinematic one set above. It
		// keeps the body from deactivating, wakes it and then announces START.
		Scheduler.getInstance().schedule(new Scheduler.Task() {
			
			public void run() {
				PhysicsObject b = ball;
				if (b.getBody().isDisposed()) {
					// The level was left within the delay and disposed the ball's body with it.
					return;
				}
				b.getBody().setCollisionFlags(0);
				b.getBody().setActivationState(
						CollisionConstants.DISABLE_DEACTIVATION);
				b.getBody().activate(true);
				b.getBody().setContactProcessingThreshold(0);
				ball.setRendered(true);
				EventBus.getInstance().dispatch(new GameEvent(GameEvent.EventType.START));
			}
		}, 1.2f);

		// Sent before either scheduled task has run.
		EventBus.getInstance().dispatch(new GameEvent(GameEvent.EventType.BALL_SPAWNED));
	}

	protected void onRemoved(GameWorld world) {
	}

	/**
	 * Arrow model built by the world's model builder with the material given to the constructor.
	 */
	protected void onAdded(GameWorld world) {
		setModel(world.modelBuilder.createArrow(-0.5f, 0.5f, 0, 0.5f, 0.5f, 0, 0.4f, 0.5f, 24, 4, material,
				Usage.Position | Usage.Normal | Usage.TextureCoordinates));
	}
}
