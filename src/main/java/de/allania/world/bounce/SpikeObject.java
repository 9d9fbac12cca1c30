/*
 * Spike trap on a face. Its trigger box sends SPIKE when a ball that is not damaged enters;
 * leaving does nothing.
 */
package de.allania.world.bounce;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.math.Vector3;

import app.event.EventBus;
import de.allania.block.grid.Face;
import de.allania.world.AttachedObject;
import de.allania.world.GameWorld;
import de.allania.world.PhysicsObject;
import de.allania.world.TriggerListener;
import de.allania.world.TriggerRegion;
import de.allania.world.ball.Ball;
import de.allania.world.event.GameEvent;

public class SpikeObject extends AttachedObject implements TriggerListener {
	
	private Model model;
	
	private TriggerRegion bounds;

	public SpikeObject(Face surfaceHook, Model model) {
		super(surfaceHook);
		setCoversAnchor(true);
		this.model = model;
	}

	public void onEnter(PhysicsObject body) {
		// Damaged balls are skipped, such as one being drawn in by FinishObject. BallRespawn
		// clears the flag again.
		if (body instanceof Ball && !((Ball)body).isDamaged()) {
			EventBus.getInstance().dispatch(new GameEvent(GameEvent.EventType.SPIKE));
		}
	}

	public void onLeave(PhysicsObject body) {
	}

	protected void onRemoved(GameWorld world) {
	}

	protected void onAdded(GameWorld world) {
		// Local box 2 by 2 and 0.7744 tall, moved into world space by the object transform.
		bounds = new TriggerRegion(new Vector3(1, 0, 1), new Vector3(-1, 0.7744f, -1));
		bounds.addListener(this);
		bounds.mul(transform);
		setParent(bounds);
		setModel(model);
	}
}
