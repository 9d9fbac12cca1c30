package app.input;

import com.badlogic.gdx.InputAdapter;

/**
 * Calls onAction when any key is pressed. Touches return false, so the next processor handles
 * them.
 */
public abstract class ActionInputAdapter extends InputAdapter {

    /**
     * Returns true when the key press was handled.
     */
    public abstract boolean onAction();

    @Override
    public boolean keyDown(int keycode) {
        // Every key counts, including Back and Escape; the key code is ignored.
        return onAction();
    }
}
