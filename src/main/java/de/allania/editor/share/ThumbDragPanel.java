/*
 * Panel of draggable object-type thumbs built from a world registry, each showing how many of that
 * type may still be placed. rebuild creates the thumbs, taking each limit from the type or from
 * the game database. setLevel and onTypeCountChanged keep amounts and warnings in step with the
 * counting world, and layoutVisible re-adds only the active thumbs. ThumbDragListener drives a
 * drag through startDrag, moveDragImage and releaseDrag. The thumb's amount rises by one at the
 * start and drops back if the drop lands low on the stage or a drop target refuses it.
 */
package de.allania.editor.share;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.util.ValueUtil;
import de.allania.WorldRegistry;
import de.allania.economy.GameDatabase;
import de.allania.economy.ProgressData;
import de.allania.editor.CountListener;
import de.allania.editor.CountingWorld;
import de.allania.render.MaterialTile;
import de.allania.world.ObjectType;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class ThumbDragPanel extends Table implements CountListener {

    private LinkedList<DropTarget> dropTargets = new LinkedList<DropTarget>();

    /**
     * Insertion-ordered, so thumbs keep the registry order whenever they are laid out again.
     */
    private LinkedHashMap<ObjectType<?>, CountedThumb> thumbs = new LinkedHashMap<ObjectType<?>, CountedThumb>();

    private Skin skin;

    private CountingWorld level;

    private Image dragImage;

    /**
     * Thumb of the current drag; set by startDrag and read by releaseDrag, which relies on a drag
     * having been started.
     */
    private CountedThumb draggedThumb;

    public ThumbDragPanel(Skin skin) {
        super();
        this.skin = skin;
        dragImage = new Image();
        dragImage.setSize(128, 128);
        dragImage.setPosition(100, 100);
        dragImage.clearListeners();
    }

    public void rebuild(WorldRegistry registry) {
        clearChildren();
        if (registry == null) {
            return;
        }

        for (final ObjectType type : registry.getEntries()) {
            // Desktop-only types are skipped on other platforms
            if (type.isDesktopOnly() && Gdx.app.getType() != Application.ApplicationType.Desktop) {
                continue;
            }

            CountedThumb thumb = new CountedThumb(skin, ValueUtil.newBuilder("thumb-").append(type.getName()).toString());
            thumbs.put(type, thumb);

            // First time use count to "full"
            Integer count = 0;
            if (level != null) {
                count = level.getTypeCount(type);
            }
            // A database limit keyed by the type's description replaces the type's own limit when
            // one exists.
            Integer limit = type.getLimit();
            ProgressData data = GameDatabase.getInstance().getData();
            if (data.hasItemLimit(type.getDescription())) {
                limit = data.getItemLimit(type.getDescription());
            }
            thumb.setTotal(limit);
            thumb.updateAmount(count);

            // Show the warning while the placed count is below type.getCount()
            boolean warning = false;
            // Example: a type with count 2 and nothing placed yet (count 0) shows the warning.
            if (type.getCount() > count) {
                warning = true;
            }
            thumb.setWarningVisible(warning);
            thumb.addListener(new ThumbDragListener(this, thumb, type));

            // Runs once per type inside the loop; each call resets the table and re-adds every
            // active thumb built so far.
            layoutVisible();
        }
    }

    public void setLevel(CountingWorld level) {
        // Moves the listener registration from the previous world to the new one, which must be
        // non-null.
        if (this.level != null) {
            this.level.listeners.remove(this);
        }
        this.level = level;
        level.listeners.add(this);
        for (Map.Entry<ObjectType<?>, CountedThumb> entry : thumbs.entrySet()) {
            Integer count = level.getTypeCount(entry.getKey());
            entry.getValue().updateAmount(count);
            entry.getValue().setWarningVisible(entry.getKey().getCount() > count);
        }
        layoutVisible();
    }

    private void layoutVisible() {
        // reset drops all cells; active thumbs are then re-added in map order, all on one row
        // because row() is never called.
        reset();
        for (Map.Entry<ObjectType<?>, CountedThumb> entry : thumbs.entrySet()) {
            if (entry.getValue().isActive()) {
                add(entry.getValue()).pad(4);
            }
        }
    }

    // Listen to global count changes
    @Override
    public void onBoxCountChanged(MaterialTile material, Integer i) {}

    @Override
    public void onTypeCountChanged(ObjectType type, int i) {
        // Every reported type needs a thumb created by rebuild.
        CountedThumb thumb = thumbs.get(type);
        if (thumb.updateAmount(i)) {
            layoutVisible();
        }
        // The warning is updated on every change, even when visibility did not flip.
        thumb.setWarningVisible(type.getCount() > i);
    }

    public void addDropTarget(DropTarget target) {
        dropTargets.add(target);
    }

    protected void moveDragImage(float x, float y) {
        // The 64 offset centers the 128x128 image on the touch point.
        dragImage.setPosition(x - 64, y - 64);
    }

    protected void releaseDrag(float x, float y, ObjectType type) {
        dragImage.setVisible(false);
        // A drop below stage y 100 counts as cancelled: the amount goes back down by one, undoing
        // startDrag's increment.
        if (y < 100) {
            if (draggedThumb.updateAmount(draggedThumb.getAmount() - 1)) {
                layoutVisible();
            }
            return;
        }

        // Drop targets are checked in screen coordinates, where libGDX puts the origin at the top
        // left.
        Vector2 c = getStage().stageToScreenCoordinates(new Vector2(x, y));
        for (DropTarget target : dropTargets) {
            // Accepting targets are skipped. The first target that refuses undoes the increment
            // and ends the loop, so with no targets at all the drop stays counted.
            if (target.allowsPlacement(c.x, c.y, type)) {
                continue;
            }
            // Revert if a target rejects the drop
            if (draggedThumb.updateAmount(draggedThumb.getAmount() - 1)) {
                layoutVisible();
            }
            break;
        }
    }

    /**
     * Returns the drag image.
     */
    public Image getDragImage() {
        return dragImage;
    }

    protected void startDrag(CountedThumb thumb, float x, float y, final String icon) {
        draggedThumb = thumb;
        // The amount goes up by one as the drag starts. Example: total 3 and amount 2 leaves one;
        // adding one leaves none, so the thumb hides, changed is true and the layout is rebuilt.
        if (thumb.updateAmount(thumb.getAmount() + 1)) {
            layoutVisible();
        }
        dragImage.setDrawable(skin.getDrawable(icon));
        dragImage.setVisible(true);
        dragImage.setPosition(x - 64, y - 64);
    }
}
