package app.input;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;

/**
 * Calls onBack on release of the Back or Escape key. It acts on keyUp, so the release does not
 * reach a menu that onBack opens. All other input returns false.
 */
public abstract class BackHandler extends InputAdapter {

    /**
     * Returns true when the back action was handled.
     */
    public abstract boolean onBack();

    @Override
    public boolean keyUp(int keycode) {
        // Any other key returns false, so later processors in the chain still get it.
        if (keycode == Keys.BACK || keycode == Keys.ESCAPE)
            return onBack();
        return false;
    }
}
