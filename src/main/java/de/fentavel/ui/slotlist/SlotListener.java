/*
 * Callback that SlotList calls with the slot that was tapped.
 */
package de.fentavel.ui.slotlist;

public interface SlotListener<T> {

    void onSlotSelected(SlotItem<T> item);

}
