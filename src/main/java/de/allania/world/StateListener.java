/*
 * Callback for a boolean state change, receiving the old and new value.
 */
package de.allania.world;

public interface StateListener {

	void onStateChanged(boolean from, boolean to);

}
