package app.ui.transition;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.viewport.Viewport;

public interface ViewTransition {
    /**
     * Shared stateless instances; each apply call sets every property it uses, so one instance can
     * serve any number of transitions.
     */
    ViewTransition zoom = new ZoomTransition();
    ViewTransition slide = new SlideTransition();
    ViewTransition slideFade = new FadeSlideTransition();

    /**
     * @param drawGroupA Group that depicts the current view that is to be replaced
     * @param drawGroupB Group that depicts the view that replaces the current view
     * @param value A value in the range [0, 1], which describes the transition's progress
     */
    void apply(Viewport vp, Group drawGroupA, Group drawGroupB, float value);
}
