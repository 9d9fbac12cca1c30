/*
 * Makes slot items for SlotList: createSlots supplies the array and createSlot fills each entry.
 */
package de.fentavel.ui.slotlist;

public interface SlotFactory<T> {

    SlotItem<T> createSlot();

    SlotItem<T>[] createSlots(int count);

}
