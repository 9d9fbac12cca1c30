/*
 * Callbacks ObservableMultiMap sends with a key and that key's live value list.
 */
package de.allania.block.grid;

import java.util.List;

public interface MultiMapListener<T, O> {
	public void onAdded(T key, List<O> list);
	public void onUpdated(T key, List<O> list);
	public void onRemoved(T key, List<O> list);
}
