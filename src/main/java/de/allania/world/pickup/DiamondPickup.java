/*
 * A collectable diamond that spins about the vertical axis; when the ball reaches it, it
 * dispatches a COLLECT_DIAMOND event and makes the ball glow blue, without playing any particle
 * effect.
 */
package de.allania.world.pickup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.math.Vector3;

import app.event.EventBus;
import de.allania.block.grid.Face;
import de.allania.world.GameWorld;
import de.allania.world.Updatable;
import de.allania.world.ball.Ball;
import de.allania.world.event.GameEvent;

public class DiamondPickup extends Pickup implements Updatable {

    private static Vector3 upAxis = new Vector3(0, 1, 0);

    private Model model;

    @Override
    protected void onAdded(GameWorld world) {
        // Create and add a hitbox
        initHitbox(0.5f, 0.4f);
        needsUpdate = true;
        setModel(model);
    }

    public DiamondPickup(Face parent, Model model) {
        super(parent);
        this.model = model;
    }

    @Override
    public void update(float delta) {
        // Rotate every +frame slightly around an axis
        // Default: 30 degrees per second
        transform.rotate(upAxis, delta * 30f);
    }

    @Override
    public void updateTransform() {
        super.updateTransform();
        transform.translate(0f, anchor.offset + 0.4f, 0f);
        // Scale the model
        transform.scale(0.55f, 0.55f, 0.55f);
    }

    @Override
    public void collect(Ball ball) {
        // Raise a new event
        EventBus.getInstance().dispatch(new GameEvent(GameEvent.EventType.COLLECT_DIAMOND));
        // Raise a visual response
        ball.setGlow(new Color(.2f, .2f, 1f, 1f), 10);
    }
}
