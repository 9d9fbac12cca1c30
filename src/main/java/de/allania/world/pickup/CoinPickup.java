package de.allania.world.pickup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import de.allania.block.grid.Face;
import de.allania.world.GameWorld;
import de.allania.world.Updatable;
import de.allania.world.ball.Ball;
import de.allania.world.event.CoinEvent;
import de.allania.world.event.GameEvent;
import app.event.EventBus;

/**
 * Pickup worth the coin of the given index; spins in place and plays a shared collect effect when
 * the ball touches it.
 */
public class CoinPickup extends Pickup implements Updatable {

    public ParticleEffect effect;

    // Coin index, the star it records
    private short index = 0;

    private Model model;

    @Override
    protected void onAdded(GameWorld world) {
        // Create and add a hitbox
        initHitbox(0.225f, 0.56159997f);
        needsUpdate = true;
        setModel(model);
        setOffset(0.28079998f);
    }

    @Override
    public void updateTransform() {
        super.updateTransform();
        // The lift matches the hitbox height so the star sits at the centre of its trigger region.
        transform.translate(0f, anchor.offset + 0.56159997f, 0f);
        // Scale the model
        transform.scale(0.5f, 0.5f, 0.5f);
        // Starting rotation
        float rand = MathUtils.random(0, 100);
        // Random starting angle (0 to 9000 degrees in 90 degree steps) keeps neighbouring coins
        // from spinning in sync.
        transform.rotate(new Vector3(1, 2, 3), rand * 90f);
    }

    public CoinPickup(Face parent, Model model) {
        super(parent);
        this.model = model;
    }

    @Override
    public void update(float delta) {
        // Rotate every +frame slightly around an axis
        // Default: 90 degrees per second
        transform.rotate(new Vector3(1, 2, 3), delta * 90f);
    }

    @Override
    public void collect(Ball ball) {
        // Raise a new event
        EventBus.getInstance().dispatchAs(new CoinEvent(this, index), GameEvent.class);

        // Raise a visual response
        ball.setGlow(new Color(1f, .8f, 0f, 1f), 1.6f);
        // The effect object is shared by all coins, so it is restarted at this coin's position
        // rather than created anew.
        effect.end();
        effect.setTransform(new Matrix4().translate(this.getPosition(new Vector3())));
        effect.start();
    }

    // Getters and setters

    public short getIndex() {
        return index;
    }

    public void setIndex(short index) {
        this.index = index;
    }
}
