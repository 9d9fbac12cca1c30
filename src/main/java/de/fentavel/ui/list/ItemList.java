/*
 * Caches list items by id, creating missing ones through createItem and gathering those new ones
 * until applyRecentKey passes them to fetchItems to be loaded. Selection is kept both in
 * selectedItems and in each item's highlighted flag, which guards against selecting an item twice.
 * Changes to items, selection, active key or loading are announced to the registered listeners in
 * the order they were added.
 */
package de.fentavel.ui.list;

import app.lang.LocalizedException;

import de.valdelio.dto.list.Order;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public abstract class ItemList<T extends ListItem> {
	private HashMap<Long, T> itemsById = new HashMap<Long, T>();
	private LinkedList<T> selectedItems = new LinkedList<T>();
	private LinkedList<ItemListListener<T>> listeners = new LinkedList<ItemListListener<T>>();
	/**
	 * Starts at 0, so a first active key of 0 notifies nobody.
	 */
	private Long activeKey = 0L;
	private LinkedList<T> recentItems = new LinkedList<T>();

	public T getItem(Long id) {
		T listItem;
		listItem = itemsById.get(id);
		if (listItem != null) {
			return listItem;
		}
		// A cache miss creates the item, announces it through addItem and records it as recent, so
		// the next applyRecentKey fetches its data.
		listItem = createItem(id);
		addItem(listItem);
		recentItems.add(listItem);
		return listItem;
	}

	private void fireSelectionChanged() {
		for (ItemListListener<T> listener : listeners) {
			listener.onSelectionChanged();
		}
	}

	public void addListener(ItemListListener<T> listener) {
		listeners.add(listener);
	}

	public void addItem(T listItem) {
		itemsById.put(listItem.getId(), listItem);
		for (ItemListListener<T> listener : listeners) {
			listener.onItemAdded(listItem);
		}
	}

	public void clearRecent() {
		recentItems.clear();
	}

	public void clearSelection() {
		// Nothing selected means nothing to announce, so listeners only hear of real changes.
		if (selectedItems.isEmpty()) {
			return;
		}
		for (T listItem : selectedItems) {
			listItem.setHighlighted(false);
		}
		selectedItems.clear();
		fireSelectionChanged();
	}

	public abstract T createItem(Long id);

	public void deselectItem(T listItem) {
		// The highlighted flag decides membership, so an item that is not highlighted is not
		// searched for in the list.
		if (!listItem.isHighlighted()) {
			return;
		}
		listItem.setHighlighted(false);
		selectedItems.remove(listItem);
		fireSelectionChanged();
	}

	public void applyRecentKey() {
		if (recentItems.isEmpty()) {
			return;
		}
		// The recent items are cleared after the fetch, so each is requested once; the returned
		// count becomes the active key.
		Long key = fetchItems(recentItems);
		recentItems.clear();
		if (key != null) {
			setActiveKey(key);
		}
	}

	/** Returns numRecords for remote lists **/
	public abstract Long getNumRecords();

	/** The record count, not the number of cached items. */
	public long size() {
		return getNumRecords();
	}

	/** The item with this id, created through createItem when it is not cached yet. */
	public T get(long id) {
		return getItem(id);
	}

	public Collection<T> getItems() {
		// The map's live values view: later additions and clears show through it.
		return itemsById.values();
	}

	public List<T> getSelectedItems() {
		// Returns the internal list itself, so changes made to it skip the highlight flags and the
		// selection event.
		return selectedItems;
	}

	public boolean hasItems() {
		return !itemsById.isEmpty();
	}

	public void clearItems(boolean cached) {
		// Only the cache is emptied; selected and recent items stay as they are.
		itemsById.clear();
		for (ItemListListener<T> listener : listeners) {
			listener.onClear(cached);
		}
	}

	public abstract long fetchItems(LinkedList<T> listItems);

	protected void fireLoadStart() {
		for (ItemListListener<T> listener : listeners) {
			listener.onLoadStart();
		}
	}

	protected void fireLoadEnd() {
		for (ItemListListener<T> listener : listeners) {
			listener.onLoadEnd();
		}
	}

	protected void fireLoadError(LocalizedException e) {
		for (ItemListListener<T> listener : listeners) {
			listener.onLoadError(e);
		}
	}

	public void selectItem(T listItem) {
		if (listItem.isHighlighted()) {
			return;
		}
		listItem.setHighlighted(true);
		selectedItems.add(listItem);
		fireSelectionChanged();
	}

	public void setActiveKey(Long activeKey) {
		if (Objects.equals(this.activeKey, activeKey)) {
			return;
		}
		this.activeKey = activeKey;
		for (ItemListListener<T> listener : listeners) {
			listener.onActiveKeyChanged(activeKey);
		}
	}

	public abstract void applySort(HashMap<String, Order> sort);

	public void updateItem(T listItem) {
		itemsById.put(listItem.getId(), listItem);
		for (ItemListListener<T> listener : listeners) {
			listener.onItemUpdated(listItem);
		}
	}
}
