/*
 * Palette of material thumbs built from a material registry, each showing how many more of that
 * material may be placed. populate makes one CountedThumb per material except the empty tile,
 * makes a click on it select that material, and finally selects metal. setSelected highlights the
 * matching thumb and notifies every SelectionListener. setLevel moves this palette's registration
 * to the new counting world and refreshes the amounts. After that, onBoxCountChanged pushes new
 * counts to the thumb whose material matches by identity.
 */
package de.allania.editor.share;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import de.allania.MaterialRegistry;
import de.allania.block.MaterialType;
import de.allania.editor.CountListener;
import de.allania.editor.CountingWorld;
import de.allania.economy.GameDatabase;
import de.allania.render.MaterialTile;
import de.allania.world.ObjectType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ItemPalette extends Table implements CountListener {

    /**
     * Keyed by thumb, so finding the thumb for a material means walking every entry.
     */
    private HashMap<CountedThumb, MaterialTile> thumbItems = new HashMap<CountedThumb, MaterialTile>();

    public LinkedList<SelectionListener> listeners = new LinkedList<SelectionListener>();

    private MaterialTile selected;

    private CountingWorld level;

    public Image dragImage;

    private Skin skin;

    public void setLevel(CountingWorld level) {
        // Detaches from the previous world so it stops notifying this palette; the new level must
        // be non-null because it is dereferenced right after.
        if (this.level != null) {
            this.level.listeners.remove(this);
        }
        this.level = level;
        level.listeners.add(this);
        for (Map.Entry<CountedThumb, MaterialTile> entry : thumbItems.entrySet()) {
            Integer count = level.getBoxCount(entry.getValue());
            entry.getKey().updateAmount(count);
        }
    }

    public ItemPalette(Skin skin) {
        super();
        this.skin = skin;
        dragImage = new Image();
        dragImage.setSize(128, 128);
        dragImage.setPosition(100, 100);
        dragImage.clearListeners();
    }

    // Listen to global count changes
    @Override
    public void onBoxCountChanged(MaterialTile material, Integer i) {
        for (Map.Entry<CountedThumb, MaterialTile> entry : thumbItems.entrySet()) {
            // Identity comparison, so a count for an equal but distinct MaterialTile instance
            // updates nothing.
            if (entry.getValue() == material) {
                entry.getKey().updateAmount(i);
            }
        }
    }

    @Override
    public void onTypeCountChanged(ObjectType objectType, int i) {
    }

    /**
     * Returns the selected material.
     */
    public MaterialTile getSelected() {
        return selected;
    }

    public void populate(MaterialRegistry registry) {
        // Clearing thumbItems as well means thumbs from an earlier populate no longer receive
        // count updates.
        clearChildren();
        thumbItems.clear();
        // Add material items to the palette, skipping the "empty" tile.
        for (Map.Entry<MaterialType, MaterialTile> entry : registry.getEntries()) {
            if (entry.getKey() == MaterialType.EMPTY) {
                continue;
            }
            final MaterialTile material = entry.getValue();

            // Create thumb and assign
            CountedThumb thumb = new CountedThumb(skin, material.getLabel());
            thumb.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    setSelected(material);
                }
            });

            // First time use count to "full"
            Integer count = 0;
            // Without a world yet the amount is 0, so the thumb shows its full limit until
            // setLevel refreshes it.
            if (level != null) {
                count = level.getBoxCount(entry.getValue());
            }
            // The total is the game database's item limit, looked up by the material type's key.
            thumb.setTotal(GameDatabase.getInstance().getData().getItemLimit(material.getMaterialType().getKey()));
            thumb.updateAmount(count);
            thumbItems.put(thumb, material);
            add(thumb).pad(4);
        }
        // Ending with setSelected highlights metal and also fires every selection listener.
        setSelected(registry.getMaterial(MaterialType.METAL));
    }

    public void setSelected(MaterialTile selected) {
        this.selected = selected;

        // Unselect others
        for (Map.Entry<CountedThumb, MaterialTile> entry : thumbItems.entrySet()) {
            MaterialTile material = entry.getValue();
            // Identity comparison; a tile that is not in the palette leaves every thumb
            // unselected, yet listeners are still notified.
            entry.getKey().setSelected(material == selected);
        }
        for(SelectionListener listener : listeners) {
            listener.onSelectionChanged(selected);
        }
    }
}
