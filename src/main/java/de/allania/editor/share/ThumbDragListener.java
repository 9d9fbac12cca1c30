/*
 * Input listener that turns a touch on a thumb into a drag in the owning ThumbDragPanel. Each
 * event converts thumb-local coordinates to stage coordinates before calling startDrag,
 * moveDragImage or releaseDrag. The conversion is needed because the panel positions the drag
 * image in stage space.
 */
package de.allania.editor.share;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

import app.util.ValueUtil;
import de.allania.world.ObjectType;

class ThumbDragListener extends InputListener {

    final ThumbDragPanel panel;

    final CountedThumb thumb;

    final ObjectType type;

    ThumbDragListener(ThumbDragPanel panel, CountedThumb thumb, ObjectType type) {

        this.panel = panel;
        this.thumb = thumb;
        this.type = type;
    }

    @Override
    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
        Vector2 c = thumb.localToStageCoordinates(new Vector2(x, y));
        panel.startDrag(thumb, c.x, c.y, ValueUtil.newBuilder("thumb-").append(type.getName()).toString());
        // Returning true claims the touch, so this listener also receives the drag and up events
        // for that pointer.
        return true;
    }

    @Override
    public void touchDragged (InputEvent event, float x, float y, int pointer) {
        Vector2 c = thumb.localToStageCoordinates(new Vector2(x, y));
        panel.moveDragImage(c.x, c.y);
    }

    @Override
    public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
        Vector2 c = thumb.localToStageCoordinates(new Vector2(x, y));
        panel.releaseDrag(c.x, c.y, type);
    }
}
