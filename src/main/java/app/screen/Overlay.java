/*
 * A stage shown over a StageScreen; close asks its owner to remove it and restore input, and does
 * nothing if no owner was set.
 */
package app.screen;

import com.badlogic.gdx.scenes.scene2d.Stage;

public class Overlay extends Stage {

    private StageScreen owner;
    private boolean blocking;

    public Overlay() {
        super();
    }

    public void close() {
        if (owner != null) {
            owner.closeOverlay();
        }
    }

    public boolean isBlocking() {
        return blocking;
    }

    public void setOwner(StageScreen owner) {
        this.owner = owner;
    }

    /**
     * Set to true when shown and cleared when replaced or closed.
     */
    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }
}
