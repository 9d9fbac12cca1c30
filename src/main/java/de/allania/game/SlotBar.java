package de.allania.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import java.util.LinkedList;

public class SlotBar extends Table implements FlashListener {

	/** Anzeigen der Slots */
	private LinkedList<FlashEffect> slots = new LinkedList<FlashEffect>();
	private int slotCount = 0;
	private int activeCount = 0;
	private LinkedList<SlotListener> listeners = new LinkedList<SlotListener>();
	private Drawable fullDrawable;
	private Drawable emptyDrawable;
	private Drawable borderDrawable;
	private float slotSize;

	public void layoutSlots(int numSlots, int numGoodies, int numActive, float startDelay) {
		// Existing FlashEffect actors are kept and reused; the list only grows and is never
		// shrunk, so slots beyond numSlots stay in the list but are not added.
		clearChildren();

		// new items?
		for (int i = slots.size(); i < numSlots; i++) {
			FlashEffect slot = new FlashEffect(fullDrawable, emptyDrawable, borderDrawable, slotSize);
			slot.setListener(this);
			slots.add(slot);
		}
		slotCount = numSlots;
		activeCount = numActive;

		Vector2 direction = new Vector2();
		for (int i = 0; i < numSlots; i++) {
			FlashEffect slot = slots.get(i);
			slot.setZIndex(100);
			add(slot).size(slotSize);
			// die Slots fächerförmig ausrichten
			float maxAngle = 60;
			float startAngle = -maxAngle / 2;
			// Fans the slots evenly over 60 degrees; with 3 slots the angles are -30, 0 and 30. A
			// single slot points straight up, which avoids a division by zero.
			float angle = numSlots > 1 ? startAngle + (maxAngle / (numSlots - 1)) * i : 0;
			direction.set(0, 1);
			direction.rotate(-angle);
			slot.configure(direction, 800f, 8f, 0, 0.74f, startDelay, i);
			slot.restoreBackground();
			// The first numGoodies slots are reset, slots up to numActive are shown, and the rest
			// are hidden. Each shown slot gets a delay 0.7 s longer than the previous one.
			if (i < numGoodies) {
				slot.reset();
			} else if (i < numActive) {
				slot.show();
				startDelay += 0.7f;
			} else {
				slot.hide();
			}
		}
	}

	/**
	 * Erzeugt eine neue Slot-Bar
	 * 
	 * @param fullDrawable  Standard-Hintergrund
	 * @param emptyDrawable Hintergrund, falls der Slot leer ist
	 * @param borderDrawable Rand
	 * @param slotSize      Slot-Größe
	 */
	public SlotBar(Drawable fullDrawable, Drawable emptyDrawable, Drawable borderDrawable, float slotSize) {
		super();
		this.fullDrawable = fullDrawable;
		this.emptyDrawable = emptyDrawable;
		this.borderDrawable = borderDrawable;
		this.slotSize = slotSize;
	}

	/**
	 * Activates the next slot.
	 */
	public void activateNext() {
		// Once every slot is active, further calls do nothing.
		if (activeCount >= slotCount)
			return;
		int index = activeCount;
		activeCount++;

		FlashEffect slot = slots.get(index);
		slot.configure(new Vector2(1, -1), 200f, 2f, 0, 0.8f, 0, index);
		slot.show();
	}

	/**
	 * Register a listener that will be fired when the slots states change.
	 *
	 * @param listener New listener that will get fired.
	 */
	public void addListener(SlotListener listener) {
		listeners.add(listener);
	}

	/**
	 * Get a slot by index. Will throw an exception if the index is out of bounds.
	 * 
	 * @param index Index of the slot.
	 * @return The slot at the specified index.
	 */
	public FlashEffect getSlot(int index) {
		return slots.get(index);
	}

	@Override
	public void onSlotEmptied(int id) {
		for (SlotListener slotListener : listeners) {
			slotListener.onSlotEmptied(id);
		}
	}

	@Override
	public void onSlotFilled(int id) {
		for (SlotListener slotListener : listeners) {
			slotListener.onSlotFilled(id);
		}
	}
}
