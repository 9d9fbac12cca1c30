/*
 * Callbacks from FlashEffect: a slot is filled after the delay and emptied at the pulse's turn.
 */
package de.allania.game;

public interface FlashListener {

	void onSlotFilled(int id);

	void onSlotEmptied(int id);
}
