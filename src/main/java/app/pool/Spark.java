/*
 * An image actor for a spark in a 2D burst, drawn from an ObjectPool. spawnBurst places each spark
 * on a ring around a point and gives it a random outward speed. Each frame, act applies gravity
 * and damping, stretches the image along its motion and shrinks it over its lifetime. Once a spark
 * has lived out its lifetime or dropped below y = -30, it takes itself off the stage and goes back
 * to the pool's free list.
 */
package app.pool;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public class Spark extends Image {

    private Vector2 velocity = new Vector2();
    private float lifetime;
    private float remaining;
    private ObjectPool<Spark> pool;

    /**
     * The first null from an exhausted pool ends the burst early, so fewer than amount sparks may
     * appear.
     */
    public static void spawnBurst(ObjectPool pool, Vector2 position, int amount, float speed, float lifetime, float spread){
        Vector2 vel = new Vector2();
        Vector2 start = new Vector2();
        for (int i=0; i<amount; i++){
            Spark spark = (Spark) pool.obtain();
            if (spark == null) return;
            // A random unit direction is used twice: scaled by spread it moves the start point out
            // onto a ring around position, and scaled by a random speed between 0.3 times speed
            // and speed it becomes the velocity. With speed 500 that range is 150 to 500.
            vel.set(1, 0).rotate(MathUtils.random(0, 360));
            start.set(vel).scl(spread).add(position);
            vel.scl(MathUtils.random(speed * 0.3f, speed));

            spark.lifetime = lifetime;
            spark.remaining = lifetime;
            spark.velocity.set(vel);
            spark.setX(start.x);
            spark.setY(start.y);
            spark.setSize(10, 10);
            spark.setColor(1, 0.86f, 0.1f, 1);
            spark.setOrigin(Align.center);

            // Index 0 moves the spark to the bottom of its parent's children, so it draws behind
            // the others.
            spark.setZIndex(0);
        }
    }

    public Spark(Drawable drawable, ObjectPool<Spark> pool){
        super(drawable);
        this.pool = pool;
    }

    @Override
    public boolean remove() {
        boolean result = super.remove();
        // only return to the pool once, when actually taken off the stage
        if (result) {
            pool.active.remove(this);
            pool.free.add(this);
        }
        return result;
    }

    @Override
    public void act(float delta) {
        // act keeps running for the rest of this frame after remove, but the spark is no longer on
        // the stage and is skipped after that.
        remaining = remaining - delta;
        if (remaining <= 0){
            remove();
        }

        // Gravity takes 1000 units per second off the vertical speed, then 1.5% of the whole
        // velocity is lost each frame.
        velocity.y = velocity.y - 1000.0f * delta;
        velocity.scl(0.985f);

        setPosition(getX() + velocity.x * delta,
                getY() + velocity.y * delta);

        // The scale falls from 1.2 at birth to 0.2 at the end of its lifetime. X is also stretched
        // by the speed: at half life and speed 200, scale is 0.7 and scaleX is 200 × 0.01 × 0.7 =
        // 1.4.
        float scale = remaining / lifetime + 0.2f;

        setScaleX(velocity.len() * 0.01f * scale);
        setScaleY(scale);
        setRotation(velocity.angle());

        if (getY() < -30) remove();
    }
}
