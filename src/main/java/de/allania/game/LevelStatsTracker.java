package de.allania.game;

import com.badlogic.gdx.utils.TimeUtils;

import de.allania.dto.LevelStatsRequestDTO;
import de.allania.dto.LevelStatsResponseDTO;
import de.allania.menu.LevelItem;
import de.allania.nav.ServerSession;

/**
 * sammelt Statistiken zum Level-Abschluss
 */
public class LevelStatsTracker {

	private LevelItem level;
	private long startMillis = 0;
	// gesamte verstrichene Zeit seit Levelstart
	private float playSeconds = 0;
	// verstrichene Zeit seit dem letzten Todesfall
	private float secondsSinceKill = 0;
	// Startzeit des zuletzt begonnenen Zeitraums
	private long segmentStartMillis = 0;
	// Anzahl Todesfälle / Todesfall-Events
	private int kills = 0;
	// Level ist abgeschlossen
	private boolean finished = false;
	// wird noch gespielt?
	private boolean running = false;

	private ServerSession client;

	/**
	 * Führt einen Sync der Statistiken durch. Setzt die Statistiken anschließend
	 * zurück.
	 */
	public void submitAndReset() {

		// Only a running tracker with a playable level is sent; everything else is reset without
		// posting, so calling this twice in a row posts at most once.
		if (running && level != null && level.isPlayable()) {
			LevelStatsRequestDTO request = new LevelStatsRequestDTO();
			request.key = level.getDescription();
			request.finished = finished;
			request.kills = kills;
			request.playTime = playSeconds;
			request.finishTime = secondsSinceKill;
			// finishTime is the time since the last kill, so a level finished after two deaths
			// reports only the final attempt's seconds.
			client.post(request, "json/levelStats", new LevelStatsHandler(this), LevelStatsResponseDTO.class);
		}
		// Reset happens even when nothing was posted, so a paused or never-started tracker is
		// cleared too.
		running = false;
		startMillis = 0;
		playSeconds = 0;
		secondsSinceKill = 0;
		kills = 0;
		finished = false;
	}

	/**
	 * Hält den Tracker an
	 */
	public void pause() {
		if (finished)
			return;
		// Pause adds the elapsed time and stops the clock; a later resume() or start() sets new
		// start points.
		accumulateTime();
	}

	/**
	 * Wird beim Start des Spiels ausgeführt
	 */
	public void start() {
		if (finished)
			return;
		// Only start() sets running, and only a running tracker is submitted; resume() alone never
		// enables a post.
		running = true;
		startMillis = TimeUtils.millis();
		segmentStartMillis = TimeUtils.millis();
	}

	/**
	 * Setzt die Zeitmessung fort, ohne den Tracker zu aktivieren
	 */
	public void resume() {
		if (finished)
			return;
		startMillis = TimeUtils.millis();
		segmentStartMillis = TimeUtils.millis();
	}

	/**
	 * Neuer Tracker
	 * 
	 * @param client ServerSession
	 */
	public LevelStatsTracker(ServerSession client) {
		this.client = client;
	}

	/**
	 * Liest die seit letztem Aufruf verstrichene Zeit aus und addiert diese auf die
	 * bisher abgerechneten Zeiten
	 */
	private void accumulateTime() {
		// startMillis 0: the clock is stopped (not started yet, or paused), so nothing is added.
		if (startMillis == 0)
			return;
		long now = TimeUtils.millis();
		// Example: startMillis 10000 and now 12500 add 2.5 to playSeconds.
		playSeconds += (now - startMillis) / 1000f;
		secondsSinceKill += (now - segmentStartMillis) / 1000f;
		startMillis = 0;
	}

	/**
	 * Stoppt den Level-Stats-Tracker
	 */
	public void stop() {
		// finish() has already added the time up to the goal, so adding again here would count the
		// time spent on the result dialog.
		if (!finished) {
			accumulateTime();
		}
		submitAndReset();
	}

	/**
	 * Kennzeichnet das Level als geschafft
	 */
	public void finish() {
		if (finished)
			return;
		accumulateTime();
		finished = true;
	}

	/**
	 * Fügt einen Todesfall hinzu
	 */
	public void addKill() {
		if (finished)
			return;
		kills++;
		// Restarts the since-kill segment so finishTime measures only the final attempt.
		secondsSinceKill = 0;
		segmentStartMillis = TimeUtils.millis();
	}

	/**
	 * zum Beginn eines neuen Levels
	 * @param level Levelitem
	 */
	public void setLevel(LevelItem level) {
		this.level = level;

	}

}
