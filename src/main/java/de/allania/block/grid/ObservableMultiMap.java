/*
 * Maps each key to a list of distinct values and tells listeners whenever a key's list appears,
 * changes or empties; listeners get the stored list itself.
 */
package de.allania.block.grid;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ObservableMultiMap<T, O> {
	private HashMap<T, List<O>> map = new HashMap<T, List<O>>();
	private List<MultiMapListener<T, O>> listeners = new LinkedList<MultiMapListener<T, O>>();

	/**
	 * Returns null and notifies nobody for a duplicate value; otherwise returns the key.
	 */
	public T add(T key, O value) {
		if (map.containsKey(key)) {
			List<O> list = map.get(key);
			// already added
			if (list.contains(value))
				return null;

			// not yet added to current list
			list.add(value);
			notifyUpdated(key, list);

		}
		// no list for key yet, create
		else {

			LinkedList<O> list = new LinkedList<O>();
			list.add(value);
			map.put(key, list);
			for (MultiMapListener<T, O> listener : listeners) {
				listener.onAdded(key, list);
			}
		}
		return key;
	}

	/**
	 * Absent keys or values are ignored. Removing the last value drops the key and sends onRemoved
	 * with the now empty list; otherwise onUpdated follows.
	 */
	public void remove(T key, O value) {
		List<O> list = map.get(key);
		if (list == null)
			return;
		if (!list.contains(value))
			return;
		
		list.remove(value);
		if (list.isEmpty()) {
			map.remove(key);
			for (MultiMapListener<T, O> listener : listeners)
				listener.onRemoved(key, list);
		} else
			notifyUpdated(key, list);
	}

	private void notifyUpdated(T key, List<O> list) {
		for (MultiMapListener<T, O> listener : listeners)
			listener.onUpdated(key, list);
	}

	public void addListener(MultiMapListener<T, O> listener) {
		this.listeners.add(listener);
	}

}
