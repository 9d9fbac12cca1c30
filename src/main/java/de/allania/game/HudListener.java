package de.allania.game;

/**
 * Receives timer and pause events from GameHud. isBusy decides whether a pause toggle is undone.
 */
public interface HudListener {
	void onRewind();

	void onResume();

	void onPause();

	void onTimeUp();
	
	boolean isBusy();
}
