/*
 * Cross-fades two groups while scaling each one about the viewport centre: the old group shrinks
 * from full size to half, and the new one shrinks from double size to full.
 */
package app.ui.transition;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.viewport.Viewport;

public class ZoomTransition implements ViewTransition {
    private void scaleAboutCenter(Viewport vp, Group group, float scale) {
        group.setScale(scale);
        float cx = vp.getWorldWidth() * 0.5f;
        float cy = vp.getWorldHeight() * 0.5f;
        // Offsetting by centre times (1 - scale) keeps the centre fixed, so width 800 and scale
        // 0.5 give x 200 and a span from 200 to 600.
        group.setPosition(cx - cx * scale, cy - cy * scale);
    }

    @Override
    public void apply(Viewport vp, Group drawGroupA, Group drawGroupB, float value) {
        if (drawGroupA != null) {

            drawGroupA.getColor().a = 1 - value;
            scaleAboutCenter(vp, drawGroupA, 1f - value / 2f);
        }

        if (drawGroupB != null) {

            drawGroupB.getColor().a = value;
            scaleAboutCenter(vp, drawGroupB, 2f - value);
        }
    }
}
