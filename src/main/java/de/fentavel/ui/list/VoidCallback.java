/*
 * Callback without arguments whose single method signals that something has completed.
 */
package de.fentavel.ui.list;

public interface VoidCallback {
	void onComplete();
}
