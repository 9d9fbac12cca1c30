/*
 * Lists the two input modes; the id passed to each constant is discarded.
 */
package de.allania.game;

public enum InputMode {
	TOUCH(0), ACCELEROMETER(1);

	InputMode(int id) {
	}
}
