package de.allania.game;

/**
 * Receives timer and pause events from GameHud. onPlay tells whether play started; when it did
 * not, the play toggle is undone.
 */
public interface HudListener {
	void onRewind();

	void onResume();

	void onPause();

	void onTimeUp();
	
	boolean onPlay();
}
