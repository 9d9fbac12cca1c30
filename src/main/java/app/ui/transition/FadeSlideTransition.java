/*
 * Slides both groups right by progress times world width while fading and narrowing them: the old
 * group disappears over the first half and the new one appears over the second.
 */
package app.ui.transition;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.viewport.Viewport;

public class FadeSlideTransition implements ViewTransition {
    @Override
    public void apply(Viewport vp, Group a, Group b, float v) {
        if (a != null) {
            float alpha = (1 - v - 0.5f) * 2;
            a.getColor().a = 0 < alpha ? alpha : 0;
            a.setScale(1 - 2 * v, 1);
            a.setPosition(vp.getWorldWidth() * v, 0);
        }

        if (b != null) {
            // At v=0.75 the new group has alpha 0.5 and x scale 0.5 and sits a quarter of the
            // width from the left.
            float alpha = 2 * v - 1;
            b.getColor().a = alpha > 0 ? alpha : 0;
            b.setScale(alpha, 1);
            b.setPosition(vp.getWorldWidth() * (1 - v), 0);
        }
    }
}
