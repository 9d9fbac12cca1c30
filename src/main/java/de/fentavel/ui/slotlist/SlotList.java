/*
 * Shows one page of an ItemList as a grid of slot items and keeps it in step with the model. The
 * list registers itself as the model's listener: an item update rebinds the slot for that id,
 * while setOffset, updateSlots and onClear rebind the whole page. Taps on a slot go to the
 * registered SlotListeners. A slot is hidden unless its item is selected or showAll is set.
 */
package de.fentavel.ui.slotlist;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import de.fentavel.ui.list.ListItem;
import de.fentavel.ui.list.ItemList;
import de.fentavel.ui.list.ItemListListener;

import app.lang.LocalizedException;

import java.util.Collection;
import java.util.LinkedList;

public class SlotList<T extends ListItem> extends Table implements ItemListListener<T> {

    public static class SlotListStyle {

        public Drawable pageLeftButton, pageRightButton;
        /**
         * Padding around every slot cell.
         */
        public float slotPadding;
        public float pageButtonWidth;

    }

    private SlotItem<T>[] slots;
    private ItemList<T> model;
    private boolean showAll;
    /**
     * Id of the first item on the page, always a multiple of slotCount since only setOffset
     * changes it.
     */
    private long offset;
    private int slotCount;

    private LinkedList<SlotListener<T>> listeners = new LinkedList<>();

    public SlotList(Skin skin, ItemList<T> model, int rows, int columns, boolean showAll, SlotFactory<T> itemFactory) {

        this.model = model;
        this.showAll = showAll;

        model.addListener(this);

        SlotListStyle style = skin.get(SlotListStyle.class);


        slotCount = rows * columns;
        // createSlots only supplies the array; each entry is then filled by createSlot below.
        slots = itemFactory.createSlots(slotCount);

        int counter = 0;
        for (int i = 0; i < slotCount; i++) {
            final SlotItem<T> slot = itemFactory.createSlot();
            slots[i] = slot;
            slot.initialize(skin);

            Actor actor = slot.getActor();
            // Hidden until an item is bound, unless showAll is set.
            actor.setVisible(showAll);

            add(actor)
                    .size(slot.getWidth(), slot.getHeight())
                    .pad(style.slotPadding);

            actor.addListener(new ActorGestureListener() {

                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    // Each tap passes this slot to every listener in order.
                    for (SlotListener<T> listener : listeners) {
                        listener.onSlotSelected(slot);
                    }
                }
            });

            counter++;
            // Starts a new row after every columns slots: with 3 columns, slots 0 to 2 fill the
            // first row and slot 3 begins the second.
            if (counter > columns - 1) {
                row();
                counter = 0;
            }
        }

    }

    public void dispose() {
        for (SlotItem<T> slot : slots) {
            slot.dispose();
        }
    }

    @Override
    public void onItemAdded(T item) {
        onItemUpdated(item);
    }

    @Override
    public void onItemUpdated(T item) {
        long itemId = item.getId();
        // Only ids on the current page are bound: with offset 12 and 6 slots, id 14 goes to slot 2
        // and id 18 is ignored.
        if (itemId >= offset && itemId < offset + slotCount) {
            SlotItem<T> slot = slots[(int) (itemId - offset)];
            slot.bind(item);
            slot.getActor().setVisible(item.isSelected() || showAll);
        }

    }

    @Override
    public void onClear(boolean filtered) {
        long id = offset;
        for (SlotItem<T> slot : slots) {
            // Binds the ids of the current page, from the offset, as updateSlots does.
            T item = model.getItem(id++);
            slot.bind(item);
            slot.getActor().setVisible(item.isSelected() || showAll);
        }
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadError(LocalizedException e) {

    }


    @Override
    public void onLoadEnd() {

    }

    @Override
    public void onSelectionChanged() {

    }

    @Override
    public void onActiveKeyChanged(Long id) {

    }

    public void addTapListener(SlotListener<T> listener) {
        listeners.add(listener);
    }

    public SlotItem<T>[] getSlots() {
        // Returns the list's own array, not a copy.
        return slots;
    }

    /**
     * Replaces all tap listeners instead of adding to them.
     */
    public void setListeners(Collection<SlotListener<T>> listeners) {
        this.listeners.clear();
        this.listeners.addAll(listeners);
    }

    public void updateSlots() {
        // The binding pass is enclosed by clearRecent before it and applyRecentKey after it on the
        // model.
        model.clearRecent();

        int id = 0;
        for (SlotItem<T> slot : slots) {
            // Slot i shows the item with id offset plus i.
            T item = model.getItem(id + offset);
            //If the item to be bound is the same as the current one
            //just call reset, which is much cheaper
            if (item == slot.getItem()) {
                slot.reset();
            } else {
                slot.bind(item);
                slot.getActor().setVisible(item.isSelected() || showAll);
            }
            id++;
        }
        model.applyRecentKey();
    }

    public void setOffset(int offset) {
        // Takes a page index, not an item id: page 2 with 6 slots gives offset 12.
        this.offset = offset * slotCount;
        updateSlots();
    }

}
