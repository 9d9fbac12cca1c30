/*
 * Receives what an ItemList announces about its items, selection, active key, clearing and
 * loading.
 */
package de.fentavel.ui.list;

import app.lang.LocalizedException;

public interface ItemListListener<T> {
	void onActiveKeyChanged(Long activeKey);

	void onLoadEnd();

	void onItemUpdated(T item);

	void onSelectionChanged();

	void onItemAdded(T item);

	void onLoadError(LocalizedException e);

	void onLoadStart();

	void onClear(boolean cached);
}
