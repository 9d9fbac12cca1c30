/*
 * Holds one row's data: a fixed id, a string-keyed value map, and selected and highlighted flags.
 * The typed getters parse the toString of the stored value and return the caller's default when
 * the key is missing, the value is null or parsing fails.
 */
package de.fentavel.ui.list;

import java.util.HashMap;

public class ListItem {

	private HashMap<String, Object> values = new HashMap<>();
	private boolean selected = false;
	private boolean highlighted = false;
	/**
	 * ListView uses the id as the item's row position and to choose the alternating background.
	 */
	private long id;

	public ListItem(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public Object getValue(String key) {
		return values.get(key);
	}

	/**
	 * Example: "42" or an Integer 42 both give 42, while "4.2" fails to parse and gives the
	 * default.
	 */
	public int getInt(String key, int defaultValue) {

		if (values.containsKey(key)) {
			Object o = values.get(key);

			if (o != null) {
				try {
					return Integer.parseInt(o.toString());
				} catch (Exception e) {
					// fallback will be used
				}
			}
		}

		return defaultValue;
	}

	public long getLong(String key, long defaultValue) {
		// This getter skips containsKey, but a missing key and a null value both still return the
		// default.
		Object o = values.get(key);
		if (o != null) {
			try {
				return Long.parseLong(o.toString());
			} catch (Exception e) {
				// fallback will be used
			}
		}
		return defaultValue;
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		if (values.containsKey(key)) {
			Object o = values.get(key);

			// Case-insensitive; "true" and "false" are read as such, any other value yields the
			// default.
			if (o != null && "true".equals(o.toString().toLowerCase())) {
				return true;
			} else if (o != null && "false".equals(o.toString().toLowerCase())) {
				return false;
			}
		}

		return defaultValue;
	}

	public float getFloat(String key, float defaultValue) {

		if (values.containsKey(key)) {
			Object o = values.get(key);

			if (o != null) {
				try {
					// Example: "1e3" parses to 1000.0. A value that is not numeric returns the
					// default.
					return Float.parseFloat(o.toString());
				} catch (Exception e) {
					// fallback will be used
				}
			}
		}

		return defaultValue;
	}

	public String getString(String key, String defaultValue) {

		if (values.containsKey(key)) {
			Object o = values.get(key);

			if (o != null) {
				// Any non-null value is returned through its toString, whatever its type.
				return o.toString();
			}
		}

		return defaultValue;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	/**
	 * Storing null is allowed, and the getters treat it the same as a missing key.
	 */
	public void setValue(String key, Object value) {
		values.put(key, value);
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}
}
