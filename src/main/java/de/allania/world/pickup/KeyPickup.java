/*
 * A collectable key that spins, plays a shared particle effect at its anchor when the ball reaches
 * it, dispatches COLLECT_KEY and makes the ball glow yellow. It may be linked to a FinishObject,
 * whose refreshState is called whenever the key is collected or reset.
 */
package de.allania.world.pickup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.math.Vector3;

import app.event.EventBus;
import de.allania.block.grid.Face;
import de.allania.world.GameWorld;
import de.allania.world.Updatable;
import de.allania.world.ball.Ball;
import de.allania.world.bounce.FinishObject;
import de.allania.world.event.GameEvent;

public class KeyPickup extends Pickup implements Updatable {

    private static Vector3 upAxis = new Vector3(0, 1, 0);
    private Model model;

    // Animations
    ParticleEffect effect;

    // Door connection
    private FinishObject linkedDoor;

    @Override
    protected void onAdded(GameWorld world) {
        // Create and add hitbox
        initHitbox(0.3f, 0.4f);
        needsUpdate = true;
        setModel(model);
        setOffset(0.6f);
    }

    public KeyPickup(Face parent, Model model) {
        super(parent);
        this.model = model;
    }

    @Override
    public void update(float delta) {
        // Rotate every +frame slightly around an axis
        // Default: 90 degrees per second
        transform.rotate(upAxis, delta * 90f);
    }

    @Override
    public void reset() {
        super.reset();
        // The link is optional; keys without a door skip the refresh.
        if (linkedDoor != null) {
            linkedDoor.refreshState();
        }
    }

    @Override
    public void updateTransform() {
        super.updateTransform();
        transform.translate(0f, anchor.offset + 0.1f, 0f);
        // Scale the model
        transform.scale(0.65f, 0.65f, 0.65f);
    }

    @Override
    public void collect(Ball ball) {
        // onEnter has already marked the pickup collected before calling collect; marking it again
        // here puts the state in place before the door refresh even when collect is called
        // directly.
        markCollected();
        if (linkedDoor != null) {
            linkedDoor.refreshState();
        }
        // Raise an event
        EventBus.getInstance().dispatch(new GameEvent(GameEvent.EventType.COLLECT_KEY));
        // Raise a visual response
        ball.setGlow(new Color(1f, 1f, 0f, 1f), 2.5f);
        // The effect is assigned by FinishKeyItem.create; ending it first lets an effect still
        // running from another key restart here.
        effect.end();
        // The effect is placed at the anchor's transform, not at the raised, spinning pickup
        // transform.
        effect.setTransform(getAnchor().getTransform());
        effect.start();
    }

    public void setLinkedDoor(FinishObject door) {
        this.linkedDoor = door;
    }
}
