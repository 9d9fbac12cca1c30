/*
 * Base for objects the ball collects. initHitbox builds a cubic trigger region and registers this
 * object as its listener. When a Ball enters, onEnter marks the pickup collected, which hides it
 * and disables the hitbox, and then calls the subclass's collect. reset and setCollected switch
 * between the collected and uncollected states.
 */
package de.allania.world.pickup;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import de.allania.block.grid.Face;
import de.allania.world.AttachedObject;
import de.allania.world.GameWorld;
import de.allania.world.PhysicsObject;
import de.allania.world.Resettable;
import de.allania.world.TriggerListener;
import de.allania.world.TriggerRegion;
import de.allania.world.ball.Ball;

public abstract class Pickup extends AttachedObject implements TriggerListener, Resettable {

    private boolean collected;
    private TriggerRegion hitbox;

    @Override
    public void reset() {
        collected = false;
        // Null check because reset can run before onAdded has created the hitbox.
        if (hitbox != null) {
            hitbox.enable();
        }
        visible = true;
    }

    public void markCollected() {
        visible = false;
        collected = true;
        // Dereferenced without a check, so initHitbox must have run first.
        hitbox.disable();
    }

    public Pickup(Face parent) {
        super(parent);
        active = false;
    }

    @Override
    public void onEnter(PhysicsObject object) {
        if (object instanceof Ball) {
            final Ball ball = (Ball) object;
            markCollected();
            collect(ball);
        }
    }

    @Override
    public void onLeave(PhysicsObject object) {
    }

    @Override
    protected void onRemoved(GameWorld world) {
    }

    public boolean isCollected() {
        return collected;
    }

    public abstract void collect(Ball b);

    public void setCollected(boolean collected) {
        // When the requested state is already set, nothing changes, so no extra reset or disable
        // happens.
        if (this.collected == collected) {
            return;
        }
        if (collected) {
            markCollected();
        } else {
            reset();
        }
    }

    public void initHitbox(float width, float height) {
        // The half extent is the width plus 0.3744; for example, a width of 0.3 gives 0.6744, a
        // cube spanning -0.6744 to 0.6744 on each axis.
        final float e = width + 0.3744f;
        final float n = -e;
        hitbox = new TriggerRegion(new Vector3(e, e, e), new Vector3(n, n, n));
        hitbox.addListener(this);
        // Offset
        Matrix4 mat = anchor.getTransform().cpy();
        mat.translate(0, height, 0);
        hitbox.mul(mat);
        setParent(hitbox);
    }
}
