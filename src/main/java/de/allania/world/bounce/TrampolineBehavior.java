/*
 * Makes a trampoline pad sit on a grid face and sink under the selected entity. onAdded builds two
 * trigger regions. Entering the outer triggerBounds turns tracking on. While tracking is on,
 * update turns the entity's position into a targetOffset, and updateTransform moves the model's
 * top and bottom nodes to match it. An undamaged Ball entering the inner bounds dispatches a
 * TrampolineEvent at most once per second. onAdded must run before update or updateBounds, because
 * it creates the regions, the world reference and the nodes those methods use. onRemoved sets the
 * face offset back to 0.
 */
package de.allania.world.bounce;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.TimeUtils;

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
import de.allania.world.event.TrampolineEvent;

import java.util.LinkedList;

public class TrampolineBehavior extends AttachedObject implements Updatable, TriggerListener {

	/**
	 * Radial distance from the pad centre inside which the pad follows the ball's height fully.
	 */
	private float boundsRadius = 0.6f;
	/**
	 * Offset of the pad at rest. It is also written to face.offset while the trampoline is
	 * attached.
	 */
	private float restHeight = 0.325f;

	private boolean tracking = false;
	private float targetOffset = 0f;
	/**
	 * updateTransform moves the nodes only when this differs from targetOffset, which avoids
	 * recalculating transforms every frame.
	 */
	private float appliedOffset = 0f;

	private Vector3 position = new Vector3();
	private Vector3 contactPoint = new Vector3();

	/**
	 * Time in milliseconds of the last dispatched event. It starts at 0, so the first qualifying
	 * entry always fires.
	 */
	private long lastBounceTime;

	private TriggerRegion bounds;
	private TriggerRegion triggerBounds;

	private GameWorld world;

	private Node topNode;
	private Node bottomNode;
	private Face face;
	private Model model;

	public TrampolineBehavior(Face anchor, Model model) {
		super(anchor);
		this.face = anchor;
		this.model = model;
		setCoversAnchor(true);
	}

	/**
	 * Default trigger box is 1.4 wide; each boundary edge pulls that side in to 0.4.
	 */
	public void updateBounds() {
		// Each call starts again from the full box, so an edge that is no longer a boundary gets
		// its full extent back. The edges map as: 0 to min.z, 1 to max.x, 2 to max.z and 3 to
		// min.x.
		bounds.set(new Vector3(0.7f, 0, 0.7f), new Vector3(-0.7f, 0.47439998f, -0.7f));
		Face face = getAnchor();

		if (face.getEdge(0) != null && face.getEdge(0).isBoundary()) {
			bounds.min.z = -0.4f;
		}
		if (face.getEdge(1) != null && face.getEdge(1).isBoundary()) {
			bounds.max.x = 0.4f;
		}
		if (face.getEdge(2) != null && face.getEdge(2).isBoundary()) {
			bounds.max.z = 0.4f;
		}
		if (face.getEdge(3) != null && face.getEdge(3).isBoundary()) {
			bounds.min.x = -0.4f;
		}

		bounds.set(bounds.min, bounds.max);
		bounds.mul(transform);
	}

	@Override
	public void update(float dt) {
		if (!tracking) {
			return;
		}

		// Reads the world's selected entity, which is not necessarily the entity that entered
		// triggerBounds.
		world.getSelectedEntity().getPosition(position);

		// check if we hit the top surface of the trampolin
		if (face.intersect(position, 1f, contactPoint) == false) {
			return;
		}

		// The x and z of the contact point give the radial distance from the pad centre.
		Vector2 innerPos = new Vector2(contactPoint.x, contactPoint.z);
		float dist = innerPos.len();

		float up = face.distanceTo(position) - 0.3744f;

		// Worked example for the ring case: dist 0.8 and up 0.1 give ballDiff 0.4256, coreDiff
		// 0.1744 and scale about 0.466. up then becomes about -0.051, and the target is about
		// 0.274. At dist 0.6 the scale is 1 and the target equals up.
		if (up < restHeight) {
			if (dist <= boundsRadius) {
				targetOffset = up;
			} else if (dist >= boundsRadius + 0.3744f) {
				targetOffset = restHeight;
			} else {
				float ballDiff = dist - 0.3744f;
				float coreDiff = boundsRadius - ballDiff;

				float scale = coreDiff / 0.3744f;
				up -= scale * restHeight;

				targetOffset = up + restHeight;
			}
		} else {
			targetOffset = restHeight;
		}

		updateTransform();
	}

	@Override
	public void onEnter(PhysicsObject entity) {
		if (entity instanceof Ball) {
			// Only an undamaged ball fires, and only if more than 1000 ms have passed since the
			// last event.
			if (((Ball) entity).isDamaged() == false && (TimeUtils.millis() - lastBounceTime > 1000)) {
				EventBus.getInstance().dispatchAs(new TrampolineEvent(this), GameEvent.class);
				lastBounceTime = TimeUtils.millis();
			}
		}
	}

	@Override
	public void onLeave(PhysicsObject entity) {
	}

	@Override
	protected void onRemoved(GameWorld world) {
		// Reset the face offset so that objects on this face no longer see the raised surface.
		face.offset = 0;
		world.removeRegion(triggerBounds);
	}

	@Override
	protected void onAdded(GameWorld world) {
		this.world = world;

		bounds = new TriggerRegion(new Vector3(0.7f, 0, 0.7f), new Vector3(-0.7f, 0.47439998f, -0.7f));
		bounds.addListener(this);
		bounds.mul(transform);
		setParent(bounds);

		// This outer box is 2 units wide and taller than the inner one. It only switches tracking,
		// so update does no work until an entity comes near.
		triggerBounds = new TriggerRegion(new Vector3(1f, 0, 1f), new Vector3(-1f, 1.3744f, -1f));
		triggerBounds.addListener(new TriggerListener() {
			@Override
			public void onEnter(PhysicsObject entity) {
				tracking = true;
			}

			@Override
			public void onLeave(PhysicsObject entity) {
				// Leaving snaps the pad back to rest immediately, because update stops running
				// once tracking is off.
				tracking = false;
				targetOffset = restHeight;
				updateTransform();
			}
		});
		world.addRegion(triggerBounds);
		triggerBounds.mul(transform);

		targetOffset = restHeight;
		// topNode is still null here, so this call only runs the base transform. appliedOffset
		// stays 0 until a later call.
		updateTransform();
		setModel(model);
		// Assumes the model has nodes at index 0 and index 2. Node 1 is never moved.
		topNode = instance.nodes.get(0);
		bottomNode = instance.nodes.get(2);

		// Raise the face to rest height, then let every object linked to this face recompute its
		// transform against the new offset.
		face.offset = restHeight;

		LinkedList<AttachedObject> links = world.getLinksOf(face);

		if (links != null) {
			for (AttachedObject link : links) {
				link.updateTransform();
			}
		}
	}

	@Override
	public void updateTransform() {
		super.updateTransform();

		if (topNode != null && appliedOffset != targetOffset) {
			float up = targetOffset - restHeight;
			// Worked example: a target of 0.1 gives up = -0.225. That is below -0.1625, so the top
			// node moves to -0.0625 and the bottom node to -0.225. At rest both nodes are at 0.
			topNode.translation.y = up < -restHeight / 2 ? restHeight / 2 + up : 0;
			bottomNode.translation.y = up;
			instance.calculateTransforms();

			appliedOffset = targetOffset;
		}
	}

}
