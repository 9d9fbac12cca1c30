package de.allania.game;

/**
 * Listener for slot changes.
 *
 * Notified via onSlotEmptied() when a slot becomes empty and via onSlotFilled()
 * when a slot becomes filled.
 */
public interface SlotListener {
	/**
	 * slotId is the index passed to FlashEffect.configure, which SlotBar sets to the slot's
	 * position.
	 */
	void onSlotFilled(int slotId);

	void onSlotEmptied(int slotId);
}
