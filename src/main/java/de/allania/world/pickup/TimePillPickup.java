/*
 * A collectable time pill that bobs and spins. When the ball reaches it, it dispatches
 * COLLECT_TIMEPILL, makes the ball glow green and restarts a shared particle effect at the pill's
 * current transform. Its animation is rebuilt every frame from baseTransform, which onAdded
 * captures once.
 */
package de.allania.world.pickup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import app.event.EventBus;
import de.allania.block.grid.Face;
import de.allania.world.GameWorld;
import de.allania.world.Updatable;
import de.allania.world.ball.Ball;
import de.allania.world.event.GameEvent;

public class TimePillPickup extends Pickup implements Updatable {

    public ParticleEffect effect;
    private float time;

    // Rotation axises
    private Vector3 xAxis = new Vector3(1, 0, 0);
    private Vector3 yAxis = new Vector3(0, 1, 0);

    /**
     * Pose captured in onAdded; update starts from it each frame, so bobbing and spin never
     * accumulate.
     */
    private Matrix4 baseTransform = new Matrix4();

    private Model model;

    public TimePillPickup(Face parent, Model model) {
        super(parent);
        // Store the reference to the shared model
        this.model = model;
    }

    @Override
    public void update(float delta) {
        // Floating offset
        // Spinning
        time += delta;
        // The vertical offset is 0.2·sin(3·time), giving an amplitude of 0.2 and a period of 2π/3
        // ≈ 2.09 s; the spin is 120 degrees per second about y, followed by a fixed 30 degree tilt
        // about x.
        transform.set(baseTransform)
                .translate(0, MathUtils.sin(time * 3f) * 0.2f, 0);
        transform.rotate(yAxis, time * 120f);
        transform.rotate(xAxis, 30f);
    }

    @Override
    protected void onAdded(GameWorld world) {
        initHitbox(0.3f, 0.56159997f);
        // A random start time from 0 to 100 puts pills placed together out of phase.
        time = MathUtils.random(100);
        setModel(model);
        baseTransform.set(transform);
    }

    @Override
    public void updateTransform() {
        super.updateTransform();
        transform.translate(0f, anchor.offset + 0.56159997f, 0f);
        // Scale the model
        transform.scale(0.5f, 0.5f, 0.5f);
    }

    @Override
    public void collect(Ball ball) {
        // Raise an event
        EventBus.getInstance().dispatch(new GameEvent(GameEvent.EventType.COLLECT_TIMEPILL));
        // Raise a visual response
        ball.setGlow(new Color(0, 1f, 0f, 1f), 1.5f);
        effect.end();
        effect.setTransform(this.transform);
        effect.start();
    }

}
