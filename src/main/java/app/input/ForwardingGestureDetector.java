/*
 * A GestureDetector that does its normal touch-up processing first and then also passes each
 * release to the listener's checkDoubleTap. It returns the base detector's result unchanged.
 */
package app.input;

import com.badlogic.gdx.input.GestureDetector;

import de.allania.game.TouchController;

public class ForwardingGestureDetector extends GestureDetector {

    private GestureHandler listener;

    public ForwardingGestureDetector(float halfTapSquareSize, float tapCountInterval, float longPressDuration, float maxFlingDelay, GestureHandler listener) {
        super(halfTapSquareSize, tapCountInterval, longPressDuration, maxFlingDelay, listener);
        this.listener = listener;
    }

    @Override
    public boolean touchUp(float x, float y, int pointer, int button) {
        boolean result = super.touchUp(x, y, pointer, button);
        // The listener must be a TouchController, or this cast throws on every release.
        TouchController touchController = (TouchController)listener;
        touchController.checkDoubleTap(x, y, pointer, button);
        return result;
    }
}
