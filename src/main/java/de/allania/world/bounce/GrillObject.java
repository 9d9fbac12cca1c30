/*
 * Heating plate on a face. A trigger box raises the target heat of a ball that enters and lowers
 * it when the ball leaves. A glow sprite brightens quickly while a ball is inside and fades slowly
 * afterwards. update also treats a ball that turns invisible while inside as having left, which
 * resets its heat and sends LEAVE_GRILL. update uses glowSprite, so onAdded must run before the
 * first update.
 */
package de.allania.world.bounce;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.math.Vector3;

import app.decal.SpriteDecal;
import app.event.EventBus;
import de.allania.block.grid.Face;
import de.allania.world.AttachedObject;
import de.allania.world.GameWorld;
import de.allania.world.PhysicsObject;
import de.allania.world.TriggerListener;
import de.allania.world.TriggerRegion;
import de.allania.world.Updatable;
import de.allania.world.ball.Ball;
import de.allania.world.event.GameEvent;

public class GrillObject extends AttachedObject implements TriggerListener, Updatable {
	
	private Model model;
	private TextureRegion glowRegion;
	private TextureRegion frameRegion;
	
	private TriggerRegion bounds;
	private SpriteDecal frameSprite;
	private SpriteDecal glowSprite;
	
	private boolean spritesCreated = false;
	private float glow = 0;
	private boolean ballInside = false;
	private Ball ball;
	
	public void update(float delta) {
		// Applies the glow from the previous frame before this frame's change.
		glowSprite.setColor(1,1,1,glow);
		if (ballInside) {
			// Closes 10*delta of the gap to 1 each frame. From 0 at delta 0.016, glow reaches
			// 0.16.
			glow = glow + (1 - glow) * 10 * delta;
			if (ball != null && !ball.visible)	{
				onLeave(ball);
			}
		}
		else
			glow = glow * (1 - 0.75f * delta);
	}

	public GrillObject(Face surfaceHook, Model model, TextureRegion frameTexture, TextureRegion glowTexture) {
		super(surfaceHook);
		setCoversAnchor(true);
		this.model = model;
		this.frameRegion = frameTexture;
		this.glowRegion = glowTexture;
		// The sprites are made in onAdded; until then updateTransform leaves them alone.
		spritesCreated = false;
	}

	public void onEnter(PhysicsObject body) {
		if (body instanceof Ball) {
			ball = (Ball)body;
			ball.setTargetHeat(100);
			EventBus.getInstance().dispatch(new GameEvent(GameEvent.EventType.ENTER_GRILL));
			ballInside = true;
		}
	}

	public void onLeave(PhysicsObject body) {
		if (body instanceof Ball) {
			ball = (Ball)body;
			// The heat target is cleared before the reference is dropped.
			ball.setTargetHeat(0);
			ball = null;
			ballInside = false;
			EventBus.getInstance().dispatch(new GameEvent(GameEvent.EventType.LEAVE_GRILL));			
		}
	}

	protected void onRemoved(GameWorld world) {
		world.removeDecal(glowSprite);
		world.removeDecal(frameSprite);
	}

	protected void onAdded(GameWorld world) {
		// Local box 1.6 square and 0.4244 tall, moved into world space by the object transform.
		bounds = new TriggerRegion(new Vector3(0.8f, 0, 0.8f), new Vector3(-0.8f, 0.4244f, -0.8f));
		bounds.addListener(this);
		bounds.mul(transform);
		setParent(bounds);
		setModel(model);
		
		frameSprite = SpriteDecal.create(frameRegion);
		frameSprite.visible = false;
		frameSprite.setScale(0.005f);
		world.addDecal(frameSprite, false);
		frameSprite.setColor(0.2f, 0.2f, 0.2f, 1);
		
		glowSprite = SpriteDecal.create(glowRegion);
		glowSprite.visible = false;
		glowSprite.setScale(0.005f);
		world.addDecal(glowSprite, false);
		glowSprite.setColor(1, 1, 1, 0);
		
		spritesCreated = true;
	}	
	
	@Override
	public void updateTransform() {
		super.updateTransform();
		
		if(!spritesCreated) return;
		
		Vector3 pos = new Vector3();
		pos.set(0, -0.13f, 0).mul(transform);
		glowSprite.setPosition(pos);
		pos.set(0, -0.15f, 0).mul(transform);
		frameSprite.setPosition(pos);
		
		Vector3 dirNormal = new Vector3();
		anchor.getNormal().toVector(dirNormal);
		Vector3 dirSide = new Vector3();
		getPosition(dirSide);
		// add changes dirNormal in place, so dirTarget is that same vector: position plus normal.
		Vector3 dirTarget = dirNormal.add(dirSide);
		Vector3 dirUp = new Vector3();
		anchor.getTangent().toVector(dirUp);
		Vector3 normal = new Vector3();
		anchor.getNormal().toVector(normal);
		// The tangent is rotated about the normal by the object's angle, so both sprites turn with
		// the object.
		dirUp = dirUp.rotate(normal, getAngle());
		glowSprite.lookAt(dirTarget, dirUp);
		frameSprite.lookAt(dirTarget, dirUp);
	}
}
