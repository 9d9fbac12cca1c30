/*
 * Moves both groups right together by progress times world width, so the old group leaves to the
 * right while the new one enters from the left.
 */
package app.ui.transition;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.viewport.Viewport;

public class SlideTransition implements ViewTransition {
    @Override
    public void apply(Viewport vp, Group a, Group b, float v) {
        if (a != null)
            a.setPosition(vp.getWorldWidth() * v, 0);

        if (b != null)
            b.setPosition(vp.getWorldWidth() * (v - 1), 0);
    }
}
