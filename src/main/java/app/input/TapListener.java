/*
 * A scene2d listener that calls onTap when a touch is released. touchDown returns true for every
 * press, which makes the stage send the matching touchUp to this listener. So onTap fires on each
 * release, wherever the pointer ends up.
 */
package app.input;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

public abstract class TapListener extends InputListener {

    public abstract void onTap();

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        return true;
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        onTap();
    }

}
