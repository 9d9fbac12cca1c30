/*
 * Runs the level's finish pad: a trigger box that catches the ball, glowing corner and ring
 * decals, an optional point light and a shared particle effect. refreshState checks the key
 * pickups registered by addActivators and calls setClosed with the result. onEnter only accepts a
 * ball while closed is true. After a capture, update pulls the ball toward a point above the pad,
 * spins it up and ramps its glow. Once 1.2 of accumulated delta has passed, it hides the ball,
 * sets closed to false and dispatches FINISH_COMPLETE. particles must be set before onAdded runs,
 * because onAdded calls setClosed, which uses it.
 */
package de.allania.world.bounce;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.environment.PointLight;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;

import app.decal.SpriteDecal;
import app.event.EventBus;
import app.input.ParticleDirections;
import app.input.ParticleManager;
import de.allania.block.grid.Face;
import de.allania.game.ChaseCamera;
import de.allania.world.AttachedObject;
import de.allania.world.GameWorld;
import de.allania.world.PhysicsObject;
import de.allania.world.Resettable;
import de.allania.world.TriggerListener;
import de.allania.world.TriggerRegion;
import de.allania.world.Updatable;
import de.allania.world.ball.Ball;
import de.allania.world.pickup.KeyPickup;
import de.allania.world.event.GameEvent;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class FinishObject extends AttachedObject implements TriggerListener, Resettable, Updatable {
	
	private Model model;
	private TextureRegion region;
	
	public ParticleEffect particles;
	
	private SpriteDecal glowDecal;
	private TriggerRegion bounds;
	private PointLight light;
	
	/**
	 * Keys whose collected state decides the closed flag in refreshState.
	 */
	private List<KeyPickup> activators = new LinkedList<KeyPickup>();
	
	/**
	 * Starts true so the setClosed(false) call in onAdded passes the equality check and really
	 * applies the initial look.
	 */
	private boolean closed = true;
	private Color tint = Color.WHITE.cpy();
	
	private boolean spritesCreated = false;
	
	private SpriteDecal[] cornerSprites;
	private SpriteDecal[] ringSprites;
	/**
	 * Number of ring decals. They sit every 360/32 = 11.25 degrees around the pad.
	 */
	private int segments = 32;
	private Color ringColor = Color.WHITE.cpy();
	
	private float time = 0;
	/**
	 * Set on the first accepted entry. It blocks further entries until reset.
	 */
	public boolean finished = false;

	/**
	 * World-space point 1.3 units above the pad that the captured ball is pulled to. It is
	 * recomputed in updateTransform.
	 */
	private Vector3 ballOffset = new Vector3();
	private Vector3 force = new Vector3();
	private Ball ball;
	private float elapsed = 0;

	private ChaseCamera controller;

	private Vector3 lightOffset = new Vector3();
	
	public void update(float delta) {
		time += delta;
		// Sprites exist only after onAdded, so this guard keeps the loops below from touching
		// null arrays.
		if(!spritesCreated)return;		
		// mod = (sin(time*PI)+1)/2 stays in 0..1 with a period of 2. For example, time 0.5 gives 1
		// and time 1.5 gives 0.
		float mod = (MathUtils.sin(time * MathUtils.PI) + 1) * 0.5f;

		for (int i = 0; i < 4; i++) {
			tint.a = mod;
			cornerSprites[i].setColor(tint);
			// Corner scale swings between 0.002 and 0.006 with the pulse.
			cornerSprites[i].setScale(0.004f * mod + 0.002f);
		}
		if (light != null) {
			// Intensity runs from 0 to 2. The position is rebuilt each frame from the object
			// position plus lightOffset.
			light.intensity = mod * 2f;
			Vector3 pos = light.position;
			getPosition(pos);
			pos.add(lightOffset);
			light.color.set(tint);
		}
		// Two sine waves run around the ring in opposite directions at speeds 1 and 1.9, each
		// clamped to 0..1 so only their positive halves show. Where they overlap, fF reaches 2;
		// alpha is capped at 1, but scale keeps growing up to 0.004.
		if (closed) {
			for (int i = 0; i < segments; i++) {
				float f1 = MathUtils.sin(i * 2 * MathUtils.PI / segments
						+ time * 1f * MathUtils.PI);
				f1 = MathUtils.clamp(f1, 0, 1);
				float f2 = MathUtils.sin(i * 2 * MathUtils.PI / segments
						- time * 1.9f * MathUtils.PI);
				f2 = MathUtils.clamp(f2, 0, 1);

				float fF = f1 + f2;
				ringColor.a = MathUtils.clamp(fF, 0, 1);
				ringSprites[i].setColor(ringColor);
				ringSprites[i].setScale(fF * 0.0015f + 0.001f);
			}
		}
		if(ball!=null && ball.visible){
			// The spin grows exponentially and uses elapsed before this frame's increment. At
			// elapsed 0 it is 0; at elapsed 1 it is (e^3-1)*20, about 382.
			ball.rotationAngle = ((float) Math.exp(elapsed * 3) - 1) * 20;
			elapsed = elapsed + delta;
			if(elapsed < 1.2f) {
				// For the first 1.2 of elapsed time, glow flickers randomly between 0.5x and 2x
				// elapsed.
				ball.setGlow(Color.WHITE, MathUtils.random(0.5f * elapsed, elapsed * 2));
			} else{
				ball.setGlow(Color.WHITE, 6);
				ball.setRendered(false);
				ball.disableContactResponse();
				setClosed(false);
				EventBus.getInstance().dispatch(new GameEvent(GameEvent.EventType.FINISH_COMPLETE));
			}
			
			// pull the ball towards the finish centre and damp its motion
			btRigidBody body = ball.getBody();
			ball.getPosition(force);
			// Spring force is -40 times the offset from the target. A ball 0.5 below the target
			// gets 20 upward. The next two steps damp linear and angular motion.
			force.sub(ballOffset).scl(-40);
			body.applyCentralForce(force);
			force.set(body.getLinearVelocity()).scl(-1.5f);
			body.applyCentralForce(force);
			force.set(body.getAngularVelocity()).scl(-0.001f);
			body.applyTorqueImpulse(force);
		}
	}

	public FinishObject(Face surfaceHook, Model model, TextureRegion glowTexture) {
		super(surfaceHook);
		this.model = model;
		this.region = glowTexture;
	}

	public void onEnter(PhysicsObject body) {
		// Ignored unless closed is true and no ball has been caught yet. Only balls are accepted.
		if (!closed || finished) return;
		if (body instanceof Ball) {
			ball = (Ball) body;
			controller =((Ball) body).getChaseCamera();
			controller.setSmoothFollow(false);
			controller.startShake();
			finished = true;
			// Marking the ball damaged also makes SpikeObject ignore it while it is being drawn
			// in.
			ball.setDamaged(true);
			EventBus.getInstance().dispatch(new GameEvent(GameEvent.EventType.FINISH));
		}
	}

	public void onLeave(PhysicsObject body) {
	}

	protected void onAdded(GameWorld world) {
		// Local box 1.5488 square and 0.4744 tall, moved into world space by the object transform
		// before the object is parented to it.
		bounds = new TriggerRegion(new Vector3(0.7744f, 0,  0.7744f), new Vector3(-0.7744f, 0.47440f, -0.7744f));
		bounds.addListener(this);
		bounds.mul(transform);
	
		setParent(bounds);

		glowDecal = SpriteDecal.createBlended(region, true);
		glowDecal.visible = false;
		glowDecal.setScale(0.03f);
		world.addDecal(glowDecal, false);
		glowDecal.setColor(1, 1, 1, 0.2f);
		
		cornerSprites = new SpriteDecal[4];
		for (int i = 0; i < 4; i++) {
			cornerSprites[i] = SpriteDecal.createBlended(region, true);
			cornerSprites[i].setScale(0.006f);
			cornerSprites[i].setColor(tint);
			world.addDecal(cornerSprites[i], false);
		}
		// Alpha is zeroed after the corners get their colour, so the ring decals are given tint
		// with alpha 0.
		tint.a = 0;
		ringSprites = new SpriteDecal[segments];
		for (int i = 0; i < segments; i++) {
			ringSprites[i] = SpriteDecal.createBlended(region, true);
			ringSprites[i].setScale(0.005f);
			ringSprites[i].setColor(tint);
			world.addDecal(ringSprites[i], false);
		}
		setModel(model);
		spritesCreated = true;
		// With closed starting true, this runs the open branch: red-orange tint, particles ended
		// and ring cleared.
		setClosed(false);
	}

	protected void onRemoved(GameWorld world) {
		for (int i = 0; i < 4; i++) {
			world.removeDecal(cornerSprites[i]);
		}
		for (int i = 0; i < segments; i++) {
			world.removeDecal(ringSprites[i]);
		}
		world.removeDecal(glowDecal);
		ParticleManager.getInstance().removeEffect(particles);
	}

	/**
	 * Recomputes closed from the keys, then clears the capture so the pad can take a ball again.
	 */
	public void reset() {
		refreshState();
		finished = false;
		ball = null;
		elapsed = 0;
		controller = null;
	}
	
	@Override
	public void updateTransform() {
		super.updateTransform();		
		if(!spritesCreated) return;		
		Vector3 pos = new Vector3();
		// Corners sit at radius 0.8 and height 0.15, at 45, 135, 225 and 315 degrees. The ring
		// sits at radius 0.55.
		for (int i = 0; i < 4; i++) {
			pos.set(0.8f, 0.15f, 0);
			pos.rotate(Vector3.Y, 45 + i * 90);
			pos.mul(transform);
			cornerSprites[i].setPosition(pos);			
		}
		for (int i = 0; i < segments; i++) {
			pos.set(0.55f, 0.15f, 0);
			pos.rotate(Vector3.Y, 360f/segments * i);
			pos.mul(transform);
			ringSprites[i].setPosition(pos);
		}
		pos.set(0, 0.05f, 0);
		pos.mul(transform);
		glowDecal.setPosition(pos);
		// The glow decal faces along the anchor normal, aiming at position plus normal with the
		// face tangent as up.
		Vector3 target = new Vector3();
		anchor.getNormal().toVector(target);
		Vector3 position = new Vector3();
		getPosition(position);
		target.add(position);
		Vector3 up = new Vector3();
		anchor.getTangent().toVector(up);
		glowDecal.lookAt(target, up);
		if (particles != null) {
			particles.setTransform(anchor.getTransform());
			ParticleDirections.applyDirection(particles, anchor.getSide());
		}
		// Refreshed here so update always uses offsets that match the current transform. The light
		// sits 0.8 along the normal.
		ballOffset.set(0, 1.3f, 0).mul(transform);
		anchor.getNormal().toVector(lightOffset);
		lightOffset.scl(0.8f);
	}
	
	public void addActivators(Collection<KeyPickup> activators) {
		this.activators.addAll(activators);
	}

	public void clearActivators() {
		this.activators.clear();
	}

	public void setLight(PointLight light) {
		this.light = light;
	}

	public void setClosed(boolean closed) {
		// Returning early on no change keeps the particles from being started, ended or
		// re-registered twice.
		if (this.closed == closed) return;
		this.closed = closed;
		if (closed) {
			tint.set(0, 1, 0, 1);
			tint.a = 1;
			glowDecal.setColor(1, 1, 1, 1);
			glowDecal.setScale(0.008f);
			particles.start();
			ParticleManager.getInstance().addEffect(particles);
		} else {
			tint.set(1, 0.2f, 0, 1);
			tint.a = 0;
			glowDecal.setColor(1, 1, 1, 0.8f);
			glowDecal.setScale(0.005f);
			particles.end();
			ParticleManager.getInstance().removeEffect(particles);
			for (int i = 0; i < segments; i++) {
				ringSprites[i].setColor(1, 1, 1, 0);
			}
		}
	}

	public void refreshState() {
		// allCollected stays true only if every key is collected.
		boolean allCollected = true;
		// With no keys registered the loop never runs, so allCollected stays true and the pad
		// becomes closed.
		boolean hasActivators = false;
		for (KeyPickup key : activators) {
			allCollected = allCollected && key.isCollected();
			hasActivators = true;
		}
		// FINISH_OPENED needs at least one key, all of them collected, and closed still false. It
		// is sent before setClosed flips the flag.
		if (hasActivators && allCollected && !closed) {
			EventBus.getInstance().dispatch(new GameEvent(GameEvent.EventType.FINISH_OPENED));
		}
		setClosed(allCollected);
	}
}
