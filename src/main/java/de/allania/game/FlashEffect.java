/*
 * Animates an icon inside a table as a damped oscillation that flies it out along a direction,
 * scales and rotates it, then settles it back. act advances the animation only between show() and
 * the end of the pulse. It tells a FlashListener once when the start delay has passed and once
 * when the pulse first swings negative. At that negative swing it also swaps in the flash
 * background. configure sets the motion and timing, and show() must follow to run it. hide(),
 * reset() and restoreBackground put the default background back.
 */
package de.allania.game;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public class FlashEffect extends Table {
	private Image image;
	private boolean animating = false;
	private Vector2 direction = new Vector2(1, 1);
	private float distance = 400;
	private float scaleAmount = 5;
	private float rotationAmount = 180;
	private float speed = 1;
	private Vector2 position = new Vector2();
	private float elapsed = 0;
	private float startTime = 0;
	private FlashListener listener;
	boolean notified = false;
	private int pulseId;
	private Drawable defaultBackground;
	private Drawable flashBackground;
	/**
	 * True while the default background is in place; cleared at the first negative pulse so the
	 * swap and onSlotEmptied happen once per run.
	 */
	private boolean bgSwapped = true;

	@Override
	public void act(float delta) {
		if (!animating) {
			return;
		}
		// speed is 1/animationDuration, so elapsed and startTime count in durations. With a
		// duration of 2 and a delta of 0.5, elapsed grows by 0.25.
		elapsed += delta * speed;

		if (elapsed > startTime) {
			float local = elapsed - startTime;

			if (!notified) {
				notified = true;
				if (listener != null) {
					listener.onSlotFilled(pulseId);
				}
			}

			// Ends the run after 6 durations past the start. Forcing local to 1 leaves a final
			// frame with pulse = exp(-2)·cos(π/2) ≈ 0, so the icon rests at the origin with scale
			// ≈1 and alpha 1.
			if (local >= 6) {
				animating = false;
				local = 1;
			}

			// damped oscillation
			float factor = (float) Math.exp(-local * 2);
			// The exponential shrinks the swing while the cosine turns negative once local passes
			// 1. At local 0.5, factor is e^-1 ≈ 0.37 and cos(π/4) ≈ 0.71, giving a pulse of ≈
			// 0.26.
			float pulse = factor * MathUtils.cos(MathUtils.PI * local * 0.5f);
			if (pulse < 0 && bgSwapped) {
				bgSwapped = false;
				setBackground(flashBackground);
				listener.onSlotEmptied(pulseId);
			}
			position.set(direction).scl(distance * pulse);
			image.setPosition(position.x, position.y);
			image.setScale(1 + scaleAmount * pulse);
			image.setRotation(pulse * rotationAmount);
			// Alpha follows local, so the icon fades in over the first duration after the delay.
			image.setColor(1, 1, 1, local);
		}
	}

	public FlashEffect(Drawable flashIcon, Drawable bgDrawable, Drawable flashBackground, float size) {
		super();
		image = new Image(flashIcon);
		image.setVisible(false);
		image.setSize(size, size);
		image.setOrigin(Align.center);

		this.defaultBackground = bgDrawable;
		// The flash background is only kept when there is a default background. Without one, the
		// swap at the negative pulse sets a null background.
		if (bgDrawable != null) {
			setBackground(bgDrawable);
			this.flashBackground = flashBackground;
		}
		addActor(image);
	}

	public void hide() {
		image.setVisible(false);
		restoreBackground();
	}

	public void show() {
		image.setVisible(true);
		// Starts invisible (alpha 0) and rewinds elapsed so the start delay runs again and
		// onSlotFilled can fire again.
		image.setColor(1, 1, 1, 0);
		animating = true;
		notified = false;
		elapsed = 0f;
		restoreBackground();
	}

	public void configure(Vector2 direction, float distance, float scaleAmount, float rotationAmount, float animationDuration,
			float startTime, int pulseId) {
		this.direction.set(direction);
		this.distance = distance;
		this.scaleAmount = scaleAmount;
		this.rotationAmount = rotationAmount;
		this.speed = 1 / animationDuration;
		this.startTime = startTime;
		this.pulseId = pulseId;
		// Stops any running pulse; show() has to be called to start the newly configured one.
		animating = false;
	}

	public void setListener(FlashListener listener) {
		this.listener = listener;
	}

	public void restoreBackground() {
		bgSwapped = true;
		if (defaultBackground != null) {
			setBackground(defaultBackground);
		}
	}

	public void reset() {
		image.setVisible(true);
		image.setPosition(0, 0);
		image.setScale(1);
		image.setRotation(0);
		image.setColor(1, 1, 1, 1);
		animating = false;
		restoreBackground();
	}
}
