/*
 * Keeps at most one overlay stage over a screen. showOverlay installs it with its own input
 * processor and saves the global processor it replaces; closeOverlay drops it and restores the
 * saved one. The active flag records whether the screen is shown: input only switches while
 * active, and resumeOverlay applies the stored overlay again after the screen is shown. Subclasses
 * must call updateOverlay each frame after their own drawing; it runs the optional fade-in, then
 * updates and draws the overlay.
 */
package app.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.viewport.Viewport;

public abstract class StageScreen extends GameScreen {

    private Overlay overlay;
    // overlay
    private Viewport overlayViewport;
    private InputProcessor overlayInput;
    private InputProcessor previousInput;
    /**
     * Set by resumeOverlay and cleared by hide; while false, showOverlay stores the overlay but
     * leaves the input alone.
     */
    private boolean active = false;
    private boolean fadingIn = false;
    private float fadeProgress = 0;

    private SpriteBatch batch = new SpriteBatch();
    private OrthographicCamera camera = new OrthographicCamera();

    public StageScreen() {

    }

    public void resumeOverlay() {
        active = true;
        if (overlay != null) {
            overlay.setViewport(overlayViewport);
            showOverlay(overlay, overlayInput, false);
        }
    }

    public void closeOverlay() {
        if (overlay != null) {
            overlay.setBlocking(false);
            overlay = null;
            overlayInput = null;
            // Restores whatever processor was current before the first overlay in a chain of
            // replacements.
            Gdx.input.setInputProcessor(previousInput);
        }
    }

    protected void updateOverlay(float delta) {
        if (overlay != null) {
            if (fadingIn) {
                // Grows by twice the delta, so the fade-in lasts half a second.
                fadeProgress += delta * 2f;

                Actor a = overlay.getRoot();
                a.getColor().a = 1 - fadeProgress;
                a.setScale(1 - (fadeProgress / 2));
                a.setPosition((overlayViewport.getWorldWidth() / 4f) * fadeProgress, (overlayViewport.getWorldHeight() / 4f) * fadeProgress);

                a.getColor().a = fadeProgress;
                // Scale grows from 0.3 to 1 along a curve: at progress 0.5 it is 0.7 times 0.25
                // plus 0.3, which is 0.475.
                float s = fadeProgress * fadeProgress * 0.7f + 0.3f;
                a.setScale(s);

                float x = overlayViewport.getWorldWidth() / 2f;
                float y = overlayViewport.getWorldHeight() / 2f;
                // Keeps the scaled root centred: in an 800-unit-wide world at scale 0.5, x is 400
                // minus 200, so 200.
                a.setPosition(x - (x * s), y - (y * s));

                // Progress can pass 1 (0.98 plus 0.04 is 1.02), so the root is snapped to its
                // exact resting state at the end.
                if (fadeProgress >= 1) {
                    fadingIn = false;

                    a.getColor().a = 1;
                    a.setScale(1);
                    a.setPosition(0, 0);

                    a.getColor().a = 1;
                    a.setScale(1);
                    a.setPosition(0, 0);
                }
            }

            // The no-argument act uses the frame's delta time from the graphics module.
            overlay.act();
            overlay.draw();
        }
    }

    public void setOverlayViewport(Viewport overlayViewport) {
        this.overlayViewport = overlayViewport;
    }

    public void showOverlay(Overlay menu, InputProcessor p, boolean fadeIn) {

        if (overlay != null) {
            // A replaced overlay stops blocking, though it keeps its owner.
            overlay.setBlocking(false);
        }

        this.fadingIn = fadeIn;
        // Resets the fade, so a fade-in always starts from nothing.
        fadeProgress = 0;

        overlay = menu;
        overlay.setBlocking(true);
        overlay.setOwner(this);
        overlay.setViewport(overlayViewport);

        // While the replaced overlay has the input, the input saved before it is kept.
        if (Gdx.input.getInputProcessor() != overlayInput) previousInput = Gdx.input.getInputProcessor();
        overlayInput = p;

        // Input switches only when active, otherwise it waits for resumeOverlay.
        if (active) Gdx.input.setInputProcessor(overlayInput);
    }

    @Override
    public void hide() {
        // The overlay is kept while hidden; resumeOverlay brings it and its input back when the
        // screen is shown again.
        active = false;
    }
}
