/*
 * A rolling physics sphere that is steered by torque relative to the chase camera. It follows a
 * scripted arc while jumping, and its scale, colors, glow light and sprite follow a heat value.
 * Each frame, update advances the jump mover, rebuilds the render transform, eases heat toward its
 * target and recolors the ball; unless it is jumping or frozen, it then applies torque and
 * advances the bounce and fall timers. BallContactListener feeds addContact, removeContact and
 * setGround, and the contact list drives the State changes. The static scratch vectors are shared
 * by every Ball and by these methods, so a call can overwrite a caller's scratch.
 */
package de.allania.world.ball;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.environment.PointLight;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.physics.bullet.collision.btSphereShape;
import com.badlogic.gdx.utils.TimeUtils;

import de.allania.GameUtils;
import de.allania.block.grid.Cell;
import de.allania.block.grid.Face;
import de.allania.block.grid.GridPos;
import de.allania.game.ChaseCamera;
import de.allania.game.properties.GameProperties;
import de.allania.game.properties.JProperties;
import de.allania.movement.PlatformMover;
import de.allania.world.GameWorld;
import de.allania.world.Resettable;
import de.allania.world.Updatable;
import de.allania.world.event.GameEvent;
import app.decal.SpriteDecal;
import app.event.EventBus;
import app.util.ValueUtil;

import java.util.LinkedList;
import java.util.List;

public class Ball extends TexturedSolid implements Updatable, Resettable {

	/**
	 * The shown transitions are: onBodyAdded starts in FALLING; addContact turns FALLING or
	 * JUMPING into BOUNCING; BOUNCING turns into ROLLING after 0.1 s of contact; ROLLING turns
	 * into FALLING after 0.3 s without contact; launchJump sets JUMPING.
	 */
	public static enum State {
		ROLLING, FALLING, BOUNCING, JUMPING
	};
	/**
	 * While the mover is active, update skips all torque and the bounce and fall timers.
	 */
	private PlatformMover jumpController;

	private float bounceTime = 0;
	private boolean bouncing = false;

	private float airTime = 0;

	private boolean fallPending;

	/**
	 * Ids of the other bodies touching the ball. The same id can appear more than once, and jump
	 * and landOn act directly only when the size is exactly 1.
	 */
	private List<Integer> contactIds = new LinkedList<>();
	// temporary
	private static Vector3 tempVectorA = new Vector3();
	private static Vector3 tempVectorB = new Vector3();
	private static Vector3 tempVectorC = new Vector3();
	private static Vector3 tempVectorD = new Vector3();
	private static Vector3 tempVectorE = new Vector3();
	private static Vector3 tempVectorF = new Vector3();
	private Face ground;
	private float animTime;
	private float boostForce;
	private boolean canGrill;
	private ParticleEffect effect;
	private float heat;
	private float targetHeat;
	private ColorAttribute diffuseAttr;
	private ColorAttribute emissiveAttr;
	public float radiusScale;
	public float rotationAngle;
	private Vector3 offset;
	private SpriteDecal sprite;
	private Color baseColor;
	private Color tintColor;
	/**
	 * Set in alignUp to the negated gravity direction, so it points away from the current ground;
	 * it is also the axis for rotationAngle.
	 */
	private Vector3 normal;
	private PointLight glowLight;
	private Color hotColor;
	private float lightLevel = 3;
	private DirectionalLight sunLight;
	private Matrix4 offsetTransform;
	private Matrix4 worldTransform;
	private Quaternion rotation;
	private float shadowTarget;
	private Ray groundRay;
	private float scale;
	private float heatFactor;
	private ColorAttribute specularAttr;
	private ChaseCamera chaseCamera;

	private boolean damaged;
	private boolean groundContact;
	private boolean boosting;
	private boolean jumpWindowOpen;
	/**
	 * Time in milliseconds when the window opened; isJumpWindowOpen treats the window as closed
	 * 300 ms later.
	 */
	private long jumpWindowStart;

	private boolean frozen;
	/**
	 * Index of the cell face opposite the one that matches the current up direction; the contact
	 * listener uses it to choose the face of a box it hits.
	 */
	private int faceIndex;
	private State state;
	private BallContactListener contacts;
	private float shadowLevel;

	private GameWorld world;

	/**
	 * Starts a jump off the given face. Returns false, with no effect, when ground is null or when
	 * the ball is not ROLLING and airSupport is false. The target is the face center, moved
	 * speed*2 along the input direction and 0.35 along the face normal.
	 */
	private boolean launchJump(Vector2 direction, int speed, boolean airSupport, Face ground) {
		if ((!airSupport && !State.ROLLING.equals(state)) || ground == null) {		
			return false;
		}
		// Worked example: jump passes direction (0,1) and speed 2, so the move direction is the
		// camera's right and the target lies 4 units along it from the face center, plus 0.35
		// along the normal; landOn uses speed 3, which gives 6 units.
		GridPos faceNormal = ground.getNormal();
		Vector3 normal = tempVectorA;
		faceNormal.toVector(normal);
		// The face normal is negated before it is passed to alignUp, so gravity is pointed
		// into the face.
		normal.scl(-1);
		this.alignUp(normal, false);
		this.jumpController.setActive(false);
		// tempVectorA is reused here, so the negated normal from above is replaced by the ball's
		// own normal.
		Vector3 cameraUp = tempVectorA.set(this.normal);
		Vector3 right = tempVectorB.set(this.chaseCamera.getRight()).nor();
		Vector3 forward = tempVectorC.set(cameraUp).crs(right).nor();

		// right.scl and forward.scl change tempVectorB and tempVectorC in place, so moveDirection
		// is tempVectorB, and tempVectorC can be reused for the face normal below.
		Vector3 moveDirection = right.scl(direction.y).add(forward.scl(direction.x));
		ground.getCenter().toVector(tempVectorE);

		ground.getNormal().toVector(tempVectorC);
		tempVectorE.add(tempVectorD.set(moveDirection).scl(speed * 2));
		tempVectorE.add(tempVectorC.scl(0.35f));

		this.getPosition(tempVectorF);
		// The mover is given a unit direction and the straight-line distance from the ball to the
		// target.
		moveDirection.set(tempVectorE.sub(tempVectorF));
		float distance = moveDirection.len();
		moveDirection.nor();

		this.getPosition(tempVectorE);
		this.jumpController.start(tempVectorE, cameraUp, moveDirection, distance);
		this.state = State.JUMPING;
		return true;
	}

	/**
	 * With exactly one contact, or with airSupport, the jump starts now, and JUMP is sent only if
	 * launchJump succeeds. Otherwise the 300 ms jump window opens, and the contact listener calls
	 * jump(true) if the next ground contact comes while it is open.
	 */
	public void jump(boolean airSupport) {
		Face ground = this.ground;

		if (airSupport || this.contactIds.size()==1) {
			this.setJumpWindow(false);
			if (launchJump(new Vector2(0, 1), 2, airSupport, ground)) {

				EventBus.getInstance().dispatch(new GameEvent(GameEvent.EventType.JUMP));
			}
		} else {
			this.setJumpWindow(true);
		}
	}

	/**
	 * Without airSupport, this only acts in ROLLING or BOUNCING. The loop takes the first of the
	 * six face normals whose dot product with up is above 0.5; if none matches, faceIndex stays 0.
	 */
	public void alignUp(Vector3 up, boolean airSupport) {
		if (!airSupport) {
			if (!State.ROLLING.equals(state) && !State.BOUNCING.equals(state)) {
				return;
			}
		}
		int oppositeSide = 0;
		int faceOrientation = 0;
		Vector3 normal;
		GridPos normalGrid;
		// find the face whose normal points along the new up direction
		while (faceOrientation < 6) {

			normalGrid = Cell.getNormal(faceOrientation);

			normal = tempVectorE;
			normalGrid.toVector(normal);

			if (normal.dot(up) > 0.5) {
				oppositeSide = Cell.getOpposite(faceOrientation);
				break;
			}
			faceOrientation++;
		}
		this.faceIndex = oppositeSide;
		Vector3 currentGrav = getGravityDirection();
		// Returns before the camera turns when gravity already matches up within 0.005.
		if (currentGrav.epsilonEquals(up, 0.005f)) {
			return;
		}

		Vector3 axis = currentGrav.cpy().crs(up);
		// Example: current gravity (0,-1,0) and up (1,0,0) give the axis (0,0,1) and acos(0),
		// which is a quarter turn in radians; the camera snaps through the same turn.
		float angle = (float) Math.acos(up.dot(currentGrav));

		ChaseCamera chaseCamera = this.chaseCamera;
		if (chaseCamera != null) {
			chaseCamera.snapRotate(axis, angle);
		}
		this.normal.set(up).scl(-1);

		// Calls the superclass directly, because this class's setGravityDirection override would
		// route back into alignUp.
		super.setGravityDirection(up);
	}

	/**
	 * The decal is added or removed only when visibility changes, so repeated calls with the same
	 * value do nothing.
	 */
	public void setRendered(boolean rendered) {
		if (!this.visible && rendered) {
			this.world.addDecal(this.sprite, true);
		}
		if (this.visible && !rendered) {
			this.world.removeDecal(this.sprite);
		}

		this.visible = rendered;
	}

	@Override
	public void update(float dt) {

		// While paused, nothing advances, not even the animation time or the heat.
		if (world.getPaused()) {
			return;
		}

		this.animTime += dt;

		if (jumpController.isActive()) {
			jumpController.update(dt);
		}
		Vector3 axis = tempVectorC.set(chaseCamera.getBlendedUp()).nor();
		// 0.3744 matches the sphere's physics radius, so the pivot sits on the ball's underside.
		offset.set(axis).scl(-0.3744f);
		// Example: with a sine term of 0, heat 100 and radiusScale 1, the scale is 1 + 0.3 = 1.3;
		// the pulse adds at most ±0.025.
		scale = 1;
		scale += (float) (Math.sin(animTime * 3) * 0.025f);
		scale += heat * 0.3 * 0.01f;
		scale *= radiusScale;
		this.updateTransforms(); // Update model transform
		// Cooking process
		float factor = targetHeat - heat;
		if (targetHeat < heat) {
			factor *= 0.8f;
		} else {
			factor *= 3f;
		}
		heat += factor * dt;
		heatFactor = MathUtils.clamp(heat / 100f, 0, 1);
		// The diffuse color reaches black at heatFactor 2/3, which is heat of about 66.7.
		float diffuseColor = 1 - heatFactor * 1.5f;
		diffuseColor = MathUtils.clamp(diffuseColor, 0, 1);
		this.diffuseAttr.color.set(diffuseColor, diffuseColor, diffuseColor, 1);
		// The emissive attribute exists only with lightmapping and no shadow mapping; its red
		// channel carries the eased shadow level.
		if (emissiveAttr != null) {
			if (sunLight != null) {
				this.getPosition(groundRay.origin);
				groundRay.direction.set(this.sunLight.direction).scl(-50);
				// A hit on the ray cast against the sun's direction means shade (0); a clear ray
				// means lit (1). shadowLevel then closes its gap at 10 times per second.
				shadowTarget = world.rayTestRay(groundRay, null) == null ? 1 : 0f;

			}

			shadowLevel += (shadowTarget - shadowLevel) * 10 * dt;
			emissiveAttr.color.r = shadowLevel;
		}
		specularAttr.color.set(diffuseAttr.color);

		// canGrill is cleared here, so GRILLED is sent once until reset sets it again; a damaged
		// ball never sends it.
		if (this.heat > 96 && this.canGrill && !this.damaged) {
			this.canGrill = false;
			EventBus.getInstance().dispatch(new GameEvent(GameEvent.EventType.GRILLED));
		}

		// The sprite reaches the full hot color at heatFactor 0.2, which is heat 20.
		float t = MathUtils.clamp(heatFactor * 5f, 0f, 1f);
		tintColor.r = ValueUtil.scaleAndOffset(hotColor.r, baseColor.r, t, baseColor.r);
		tintColor.g = ValueUtil.scaleAndOffset(hotColor.g, baseColor.g, t, baseColor.g);
		tintColor.b = ValueUtil.scaleAndOffset(hotColor.b, baseColor.b, t, baseColor.b);
		tintColor.a = ValueUtil.scaleAndOffset(hotColor.a, baseColor.a, t, baseColor.a);
		// The alpha comes from heat and glow, for example heatFactor 0.2 and lightLevel 0.5 give
		// 0.8.
		tintColor.a = MathUtils.clamp(heatFactor * 1.5f + lightLevel, 0, 1);
		tintColor.clamp();
		sprite.setColor(tintColor);

		if (glowLight != null) {
			// tempVectorF still holds the rendered position that updateTransforms wrote earlier in
			// this frame.
			glowLight.position.set(tempVectorF);
			glowLight.intensity = computeLightIntensity();
			glowLight.color.set(tintColor);
		}

		lightLevel *= GameUtils.powByFrameScale(0.97f, dt);
		// The visuals above keep running during a jump or a freeze; only the steering below is
		// skipped.
		if (jumpController.isActive()) {
			return;
		}
		if (frozen) {
			return;
		}
		Vector3 right = chaseCamera.getRight();
		Vector3 gravity = getGravityDirection();
		Vector3 linearVelocity = tempVectorA.set(this.getBody().getLinearVelocity());
		Vector3 angularVelocity = tempVectorB.set(this.getBody().getAngularVelocity());
		Vector3 torque = tempVectorC;

		if (State.ROLLING.equals(state) || State.BOUNCING.equals(state)) {
			// The base torque damps half of the spin around the camera's right axis.
			torque.set(GameUtils.projectOnto(angularVelocity, right, tempVectorD).scl(-0.5f));
			if (ground != null) {
				this.getPosition(tempVectorE);
				Vector3 offset = ground.cornerOffset(tempVectorE, tempVectorF);
				if (offset != null) {
					offset = offset.crs(gravity).scl(8f);
					torque.add(offset);
				}
				// When the ground reports occlusion within 0.05 along the velocity's right-axis
				// direction, a boost of force 1 starts.
				if (!boosting) {
					offset = GameUtils.projectOnto(linearVelocity, right, tempVectorF);
					offset.nor();
					if (ground.isOccluded(tempVectorE, offset, 0.05f)) {
						this.startBoost(1);
						if (!groundContact) {
							groundContact = true;
						}
					}
				}
			}
		}

		// The boost torque opposes the current spin and is scaled by boostForce; it uses
		// tempVectorB in place, after the projection above has already read it.
		if (boosting && this.hasContacts()) {

			Vector3 boost = angularVelocity;
			boost.scl(this.boostForce * -1);
			torque.add(boost);
		}

		// The angular velocity is read again because tempVectorB was scaled by the boost.
		angularVelocity = tempVectorF.set(this.getBody().getAngularVelocity());

		// Torque is applied only in ROLLING; in BOUNCING it is computed and then dropped.
		if (State.ROLLING.equals(state)) {
			torque.add(angularVelocity.scl(-0.02f));
			// Acts for the frame's time, but at most one fixed 1/60 s physics step, however many
			// steps this frame takes.
			this.getBody().applyTorqueImpulse(torque.scl(Math.min(dt, 1f / 60f)));
		}

		// The bouncing and fallPending flags change only on contact changes. Example: a ball that
		// lands enters BOUNCING and becomes ROLLING on the first frame past 0.1 s, unless it loses
		// contact first.
		if (bouncing) {
			this.bounceTime += dt;
			if (this.bounceTime > 0.1f) {
				this.state = State.ROLLING;
				this.bouncing = false;
			}
		} else {
			this.bounceTime = 0;
		}
		if (fallPending) {
			this.airTime += dt;
			if (this.airTime > 0.3f) {
				this.state = State.FALLING;
				this.fallPending = false;
			}

		} else {
			this.airTime = 0;
		}

	}

	@Override
	protected void onAdded(GameWorld world) {

		{
			// The diameter of 0.7488 is twice the 0.3744 collision radius, so the mesh matches the
			// physics sphere. The mesh has twice as many divisions around as from pole to pole.
			Model ballModel = world.modelBuilder.createSphere(0.7488f, 0.7488f, 0.7488f, segments * 2, segments,
					material, Usage.Position | Usage.Normal | Usage.TextureCoordinates);
			assignModel(ballModel, false);
			// The attributes come from the instance's material, so edits in update reach what is
			// rendered. update uses diffuse and specular without null checks, so the material must
			// carry both.
			Material material = this.instance.materials.get(0);
			this.diffuseAttr = (ColorAttribute) material.get(ColorAttribute.Diffuse);
			this.specularAttr = (ColorAttribute) material.get(ColorAttribute.Specular);
			JProperties p = GameProperties.getInstance().getProperties();
			if (p.lightmapping && !p.shadowMapping) {
				this.emissiveAttr = new ColorAttribute(ColorAttribute.Emissive, 1, 1, 1, 1);
				material.set(emissiveAttr);
			}

		}
		this.setShape(new btSphereShape(0.3744f));
		// The sprite goes into the world here; setRendered adds it again only after it has been
		// hidden.
		world.addDecal(sprite, true);

	}

	@Override
	protected void onBodyAdded(GameWorld world) {

		// update and setRendered use the world stored here.
		this.world = world;

		this.contacts = new BallContactListener(this, world);
		this.state = State.FALLING;
	}

	/**
	 * The landing damping runs only once the mover has run more than 0.02 s. The flags are updated
	 * after the state change, so a landing sets bouncing to true.
	 */
	public void addContact(Integer id) {
		this.contactIds.add(id);
		// A landing more than 0.02 s into a jump cancels the mover and keeps 20% of its
		// velocity.
		if (jumpController.hasElapsed(0.02f)) {
			this.jumpController.setActive(false);
			this.getBody().setLinearVelocity(tempVectorA.set(jumpController.getVelocity()).scl(0.2f));
		}
		if (State.FALLING.equals(state) || State.JUMPING.equals(state)) {
			this.state = State.BOUNCING;
		}
		updateRollingFlags();
	}

	/**
	 * Acts like jump with speed 3, but sends no event and leaves the jump window alone. A null
	 * ground does not replace the stored one, yet it still reaches launchJump, which then does
	 * nothing.
	 */
	public void landOn(boolean airSupport, Face ground) {


		if (airSupport || this.contactIds.size()==1) {
			this.chaseCamera.setAutoAlign(true);
			if(ground!=null) this.ground=ground;
			launchJump(new Vector2(0, 1), 3, airSupport, ground);
		}
	}

	/**
	 * Instantiates a new ball.
	 *
	 * @param segments the sphere's segment count
	 * @param material the material
	 */
	public Ball(int segments, Material material, TextureRegion region, ParticleEffect effect) {
		// hotColor is orange, and the shadow levels start at 1, so the ball starts lit.
		super(0.3744f, material, 0.36f, segments, true);
		baseColor = Color.WHITE.cpy();
		tintColor = new Color();
		this.heat = 0f;
		this.targetHeat = 0f;
		this.canGrill = true;
		this.radiusScale = 1f;
		this.worldTransform = new Matrix4();
		this.offsetTransform = new Matrix4();
		this.rotation = new Quaternion();
		this.offset = new Vector3();
		this.normal = new Vector3();
		this.hotColor = new Color(1f, 0.5f, 0f, 1f);
		this.groundRay = new Ray();
		this.shadowTarget = 1;
		this.shadowLevel = 1;
		this.effect = effect;
		jumpController = new PlatformMover(this);

		sprite = SpriteDecal.createBlended(region, false);
		sprite.setColor(Color.WHITE);

	}

	private float computeLightIntensity() {
		// Intensity is capped at 7. For example, lightLevel 1 and heatFactor 0.5 give 9, which is
		// capped to 7.
		float intensity = (4 * lightLevel) + (10 * heatFactor);
		return intensity > 7f ? 7f : intensity;
	}

	/**
	 * Example: the last contact ends while ROLLING, which sets fallPending and starts the 0.3 s
	 * timer in update.
	 */
	private void updateRollingFlags() {
		bouncing = hasContacts() && State.BOUNCING.equals(state);
		fallPending = !hasContacts() && State.ROLLING.equals(state);
	}

	/**
	 * With no ground, the ball counts as airborne; otherwise it tests occlusion along the camera's
	 * right axis with zero tolerance.
	 */
	public boolean isAirborne() {
		if (ground == null) {
			return true;
		}
		this.getPosition(tempVectorE);
		return !ground.isOccluded(tempVectorE, this.chaseCamera.getRight(), -0f);
	}

	public int getFaceIndex() {
		return faceIndex;
	}

	public Face getGround() {
		return ground;
	}

	public int getContactCount() {
		return this.contactIds.size();
	}

	public ChaseCamera getChaseCamera() {
		return chaseCamera;
	}

	public State getState() {
		return state;
	}

	public void setGlow(Color color, float amount) {
		lightLevel = amount;
		baseColor.a = amount;
		if (glowLight != null)
			glowLight.intensity = this.computeLightIntensity();
		baseColor.r = color.r;
		baseColor.g = color.g;
		baseColor.b = color.b;
	}

	public boolean hasContacts() {
		return !contactIds.isEmpty();
	}

	public boolean isBoosting() {
		return boosting;
	}

	public boolean isDamaged() {
		return damaged;
	}

	public boolean isJumpWindowOpen() {
		// Example: a window opened at time t reads as closed from t+301 ms, even though the flag
		// is still true.
		if((jumpWindowStart+300<TimeUtils.millis())) {
			return false;
		}
		return jumpWindowOpen;
	}

	/**
	 * On GRILLED or SPIKE, the sprite is hidden, the particle effect plays at the rendered
	 * position and current scale, and contact response is turned off.
	 */
	public void handleEvent(GameEvent.EventType evType) {
		if (GameEvent.EventType.GRILLED == evType || GameEvent.EventType.SPIKE==evType) {
			setRendered(false);
			if(effect!=null) {
				GameUtils.getTranslation(worldTransform, tempVectorF);
				this.effect.setTransform(new Matrix4().translate(tempVectorF).scl(this.scale));
				this.effect.start();
			}

			this.disableContactResponse();
		}
	}

	public void removeContact(Integer id) {
		// The parameter is an Integer, so this removes one matching element, not the element at
		// that index.
		this.contactIds.remove(id);
		updateRollingFlags();
	}

	public void setDamaged(boolean damaged) {
		this.damaged = damaged;
	}

	public void setTargetHeat(float heat) {
		this.targetHeat = heat;
	}

	public void setFrozen(boolean frozen) {
		this.frozen = frozen;

	}

	public void setJumpWindow(boolean open) {
		this.jumpWindowOpen = open;
		if(open) {
			jumpWindowStart=TimeUtils.millis();
		}
	}

	public void setGround(Face ground, boolean autoAlign) {
		chaseCamera.setAutoAlign(autoAlign);
		if(ground!=null) {
			this.ground = ground;
		}
	}

	public void setLights(PointLight spot, DirectionalLight sunLight) {
		glowLight = spot;
		this.sunLight = sunLight;
		// The point light is dark until the next update sets its intensity.
		if (spot != null) {
			spot.intensity = 0;
		}
	}

	public void setChaseCamera(ChaseCamera chaseCamera) {
		this.chaseCamera = chaseCamera;
	}

	
	public void setState(State state) {
		this.state = state;
	}

	public void startBoost(float force) {
		boosting = true;
		this.boostForce = force;
	}

	public void stopBoost() {
		boosting = false;

	}

	/** Cancels a jump and a boost and stops the body. */
	public void stop() {
		cancelJump();
		stopBoost();
		getBody().setLinearVelocity(Vector3.Zero);
		getBody().setAngularVelocity(Vector3.Zero);
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void resetLight() {
		lightLevel = 0;
		baseColor.a = lightLevel;
		if (glowLight != null)
			glowLight.intensity = computeLightIntensity();
		baseColor.r = 0f;
		baseColor.g = 0f;
		baseColor.b = 0f;
	}

	public void updateTransforms() {

		// This builds T(offset)·S(scale)·R(normal, rotationAngle)·T(-offset), so the ball scales
		// and turns about the pivot under it, not its center.
		this.offsetTransform.idt();
		this.offsetTransform.translate(this.offset);
		this.offsetTransform.scale(scale, scale, scale);
		this.offsetTransform.rotate(normal, rotationAngle);
		// offset.scl changes the field in place, so the pivot flips sign; update resets it before
		// each call, and a second call without update would use the flipped pivot.
		this.offsetTransform.translate(this.offset.scl(-1));
		this.transform.getRotation(rotation);
		this.transform.getTranslation(tempVectorA);

		// The world transform is the body's translation, then the pivot transform, then the body's
		// rotation.
		this.worldTransform.idt();
		this.worldTransform.translate(tempVectorA);
		this.worldTransform.mul(offsetTransform);

		this.worldTransform.rotate(rotation);
		this.instance.transform.set(worldTransform);

		GameUtils.getTranslation(worldTransform, tempVectorF);
		sprite.setPosition(tempVectorF);
		sprite.setScale(this.scale * 0.0095f);

	}

	@Override
	public void reset() {
		// State, targetHeat, boost, the jump mover and the light are left as they are.
		this.ground = null;
		this.contactIds.clear();
		this.heat = 0;
		this.radiusScale = 1f;
		this.canGrill = true;

	}

	@Override
	public void setGravityDirection(Vector3 up) {

		// External gravity changes therefore take effect only in ROLLING or BOUNCING.
		this.alignUp(up, false);
	}

	public void cancelJump() {
		if(this.jumpController.isActive()) {
			this.jumpController.setActive(false);
		}
		
	}
	/**
	 * Same test as isAirborne, but along the camera's left.
	 */
	public boolean isUpsideDown() {
		if(ground==null) {
			return true;
		}
		this.getPosition(tempVectorE);
		Vector3 dir=tempVectorF.set(this.chaseCamera.getRight()).scl(-1);
		return !ground.isOccluded(tempVectorE, dir, -0f);
	}

}
