/*
 * Runs one play session of a level on top of KulaScreen. openLevel, openOnlineLevel or
 * openLocalLevel store the chosen item and its list and queue a load task in pendingTask, which
 * the next renderFrame posts after drawing one frame without time. Local levels are read from the
 * episode zip; online ones are downloaded by downloadLevel, and while the loading flag is set only
 * the UI is drawn. When setLevel receives the world it applies the level rules, notes the stars
 * already counted and restarts. handleEvent turns a finish into a LevelResult, saves progress and
 * schedules the finish dialog, while pause, resume, respawn and hide keep the LevelStatsTracker's
 * clock in step with play.
 */
package de.allania.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.TimeUtils;

import app.analytics.Analytics;
import app.analytics.AnalyticsEvent;
import app.event.EventBus;
import app.input.BackHandler;
import app.input.Scheduler;
import app.lang.Localization;
import de.allania.KulaGame;
import de.allania.KulaScreen;
import de.allania.MaterialRegistry;
import de.allania.WorldRegistry;
import de.allania.economy.GameDatabase;
import de.allania.economy.ProgressData;
import de.allania.game.properties.GameProperties;
import de.allania.game.properties.GraphicsOptions;
import de.allania.game.properties.JProperties;
import de.allania.menu.LevelItem;
import de.allania.menu.LocalLevelItem;
import de.allania.menu.UserEpisodeItem;
import de.allania.menu.level.LevelSaver;
import de.allania.nav.ServerSession;
import de.allania.scene.SceneEnvironment;
import de.allania.ui.TimedDialog;
import de.allania.world.GameWorld;
import de.allania.world.SceneContainer;
import de.allania.world.event.GameEvent;
import de.allania.world.event.GameEvent.EventType;
import de.allania.world.pickup.CoinPickup;
import de.allania.world.pickup.DiamondPickup;
import de.allania.world.pickup.KeyPickup;
import de.fentavel.ui.list.ItemList;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;

/**
 * KulaScreen für den Spielablauf
 */

public class GameScreen extends KulaScreen {


	/**
	 * Applies the level's rules to the world and counts collected stars; it runs again on every
	 * setLevel and respawnBall.
	 */
	private LevelRules scorer;
	/**
	 * Spiel angehalten-Menü
	 */
	private PauseMenu pauseMenu;
	/**
	 * Star count right after the rules were applied on setLevel or respawnBall; on finish it is
	 * passed in the LevelResult and subtracted from the final count to get the newly won stars.
	 */
	private int starsAtStart;
	/**
	 * Built on the first finish and reused afterwards; package-visible because LevelCompleteTask
	 * reads it.
	 */
	LevelFinishDialog finishDialog;
	/**
	 * Input while paused, tried in this order: pause menu, then HUD, then the back handler; built
	 * once in show.
	 */
	private InputMultiplexer pauseMenuInput;
	private BackHandler backInput;
	/**
	 * Load task queued by the open methods. renderFrame posts it once and clears it, so a second
	 * open before the next frame replaces the first task.
	 */
	private Runnable pendingTask;
	/**
	 * Prepended to the level name in analytics; when it is non-null, downloads also send the
	 * item's version.
	 */
	private String levelPrefix;
	// update HUD in nächster render-Runde?
	private boolean needsHudRefresh = true;
	/** Handlung wird für Webanalyse aufgezeichnet */
	private boolean tracking = true;
	/** beliebiger Zeitpunkt - Spielbeginn für Analyse */
	private long startMillis = 0;
	/**
	 * Session used for level downloads and passed on to the stats tracker and the finish dialog.
	 */
	private ServerSession client;
	/**
	 * Set by the first show; later show calls only resume the overlay, so the pause menu and back
	 * handler are built and registered once.
	 */
	private boolean shown = false;
	/**
	 * Item being played; playable items are cast to UserEpisodeItem wherever they are used.
	 */
	private LevelItem currentLevel;
	/**
	 * List the item came from; on finish it supplies the next level and the levels unlocked by new
	 * stars.
	 */
	private ItemList<LevelItem> levelList;
	/**
	 * Collects play time and deaths for the current level and posts them when it is reset.
	 */
	private LevelStatsTracker statsTracker;
	/** Levelinhalt (geöffnet) */
	ByteArrayInputStream levelData;
	/** Schlüssel des geladenen Levels */
	String levelKey;
	/** Lade-Anzeige */
	boolean loading;
	/**
	 * Input for the finish dialog, which still routes back presses to backInput.
	 */
	InputMultiplexer finishDialogInput;

	/**
	 * Creates a new screen
	 *
	 * @param levelPrefix Tracking-Prefix
	 * @param materials   Materialregistry
	 * @param worlds      Welten-Registry
	 * @param session     ServerSession
	 * @param skin        Skin
	 * @param scale       Spielfeld-Skalierung
	 */
	public GameScreen(String levelPrefix, MaterialRegistry materials, WorldRegistry worlds, ServerSession session, Skin skin, float scale) {
		super(materials, worlds, skin, scale, true);
		this.levelPrefix = levelPrefix;
		this.client = session;
		setSettings(GraphicsOptions.fromSettings());
		this.scorer = new LevelRules();
		// Start point of the playtime analytics value; openLevel sets it again.
		startMillis = TimeUtils.millis();
		this.statsTracker = new LevelStatsTracker(session);
	}

	/**
	 * Übernimmt Level und Liste und meldet das Level beim Tracker an
	 */
	static void assignLevel(GameScreen screen, LevelItem level, ItemList list) {
		// Also called by the load tasks, so the tracker is given the item again when the task
		// runs.
		screen.currentLevel = level;
		screen.levelList = list;
		screen.statsTracker.setLevel(level);
	}

	/**
	 * Zeigt die Fehlermeldung, dass das Level nicht geladen werden konnte
	 */
	static void showLevelError(GameScreen screen) {
		// The dialog is shown through the game instance and closes after 5 seconds.
		KulaGame.getInstance().showDialog(Localization.translate("msg.error.title"),
				Localization.translate("msg.error.levelNotLoaded"), 5f);
	}

	/**
	 * Lädt ein Online-Level vom Server herunter
	 */
	static void downloadLevel(GameScreen screen, UserEpisodeItem level) {
		screen.setLoadingMessage("msg.loading.downloadingLevel");
		JProperties properties = GameProperties.getInstance().getProperties();
		String userName = screen.client.getUserName();
		String loginParam;
		// A login parameter is sent only when there is a user name and a password is stored in the
		// properties; if encoding fails, the parameter is left out.
		if (userName != null && properties.password != null) {
			try {
				// URL-encodes the name as ISO-8859-1; for example, a space becomes '+'.
				loginParam = "&login=" + URLEncoder.encode(screen.client.getUserName(), "ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				loginParam = "";
			}
		} else {
			loginParam = "";
		}
		// Example: with a non-null prefix and an item value "v" of 3 this gives "&version=3"; a
		// missing value gives "&version=0".
		String versionParam = screen.levelPrefix != null ? "&version=" + level.getLong("v", 0) : "";
		Net.HttpRequest request = new Net.HttpRequest("GET");
		// The query becomes, for example, levelId=<key>&version=3&login=<name>, with the optional
		// parts in this order.
		request.setUrl("/resource/level/download?levelId=" + level.getKey() + versionParam + loginParam);
		request.setFollowRedirects(true);
		// Set before sending so that renderFrame draws only the UI; the listener clears it on
		// every outcome.
		screen.loading = true;
		screen.client.send(request, new LevelDownloadListener(screen));
	}

	@Override
	/**
	 * Render the current game state (both in idle and running mode)
	 *
	 * @param delta Delta time since last frame
	 * @return true when the world state was updated
	 */
	public boolean renderFrame(float delta) {
		// Viewport auf volle Fenstergröße setzen
		Gdx.gl20.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		// A queued task is posted only after one frame has been drawn with zero delta, so the
		// current scene or loading message is on screen before the load runs on a later loop pass.
		if (pendingTask != null) {
			// Szene einmal ohne Zeitfortschritt rendern
			super.renderFrame(0);
			// Execute the pending task
			Gdx.app.postRunnable(pendingTask);
			// Cleared so that the task is posted only once.
			pendingTask = null;
			return false;
		}

		// During a download the world is not advanced; only the UI is drawn over a cleared colour
		// and depth buffer.
		if (loading) {
			Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
			drawUi();
			return false;
		}
		boolean updated = super.renderFrame(delta);
		// Flares, HUD, overlay and messages are drawn only when the base class reports that the
		// world was updated.
		if (!updated)
			return false;

		SceneEnvironment scene = this.scene;
		if (scene != null)
			scene.renderFlares();

		// HUD aktualisieren
		if (needsHudRefresh) {
			drawHud();
		}

		updateOverlay(delta);
		drawMessages();
		return true;
	}

	/**
	 * add the Pause Menu
	 */
	@Override
	public void show() {
		if (shown) {
			resumeOverlay();
			return;
		}
		shown = true;
		super.show();
		setDebug(false);

		this.pauseMenu = new PauseMenu(skin, this);


		// Back on a blocking pause menu or finish dialog returns to the menu. Back during play
		// pauses the game. With no level, or when the game is already paused with nothing
		// blocking, the press is not consumed.
		backInput = new BackHandler() {

			@Override
			public boolean onBack() {
				if (pauseMenu.isBlocking() || (finishDialog != null && finishDialog.isBlocking())) {
					KulaGame.getInstance().returnToMenu(true);
					return true;
				} else if (getLevel() == null) {
					return false;
				} else if (!getLevel().getPaused()) {
					pauseGame();
					return true;
				} else {
					return false;
				}
			}

			@Override
			public boolean scrolled(float amountX, float amountY) {
				return false;
			}

		};

		// The pause menu is tried before the HUD; the back handler comes last.
		pauseMenuInput = new InputMultiplexer();
		pauseMenuInput.addProcessor(pauseMenu);
		pauseMenuInput.addProcessor(gameHud);

		pauseMenuInput.addProcessor(backInput);
		// Also added to the main multiplexer, so back works during play.
		inputMultiplexer.addProcessor(backInput);
	}

	@Override
	protected void onSetup() {
		// When a preview saver is set, the level is saved under levelKey, which the load tasks set
		// before loading.
		LevelSaver saver = this.previewSaver;
		if (saver != null) {
			saver.saveEpisodeLevel(this, levelKey);
		}

	}

	@Override
	public void setLevel(GameWorld newLevel) {
		super.setLevel(newLevel);
		// Playable items take the world's label as their title.
		if (currentLevel != null && currentLevel.isPlayable()) {
			currentLevel.setValue("title", newLevel.getLabel());
		}

		// level is the field set by super.setLevel; nothing below runs when it is null.
		if (level != null) {
			scorer.applyLevelRules(level, currentLevel);
			onReset();
			// Taken after the rules are applied, so stars already counted at start are excluded
			// from the newly won ones.
			this.starsAtStart = (int) scorer.countCollected(level);
			String title = currentLevel.getTitle();
			// A non-empty creator adds a second line; for example, title "Tower" becomes
			// "Tower\ncreated by <name>".
			if (currentLevel.isPlayable()) {
				UserEpisodeItem oLevel = (UserEpisodeItem) currentLevel;
				if (oLevel.getCreator() != null && !oLevel.getCreator().isEmpty()) {
					// Autor in HUD
					title += "\n" + "created by " + ((UserEpisodeItem) currentLevel).getCreator(); //$NON-NLS-1$
				}
			}
			gameHud.setTimerText(title);
			// Sends the stats of a restarted level; openLevel has already sent those of the level
			// played before another one.
			statsTracker.submitAndReset();
			restart();
			// The key display starts at zero; onLevelLoaded later shows the number of key pickups
			// in the world.
			gameHud.showKey(0);
			needsHudRefresh = true;
		}
	}

	@Override
	public void handleEvent(GameEvent event) {

		// Ziellinie erreicht
		if (event.getType() == EventType.FINISH_COMPLETE) {
			// Ergebnis des Levels ermitteln und Fortschritt speichern
			LevelRules scorer = this.scorer;
			GameWorld world = level;
			LevelItem item = currentLevel;
			ItemList<LevelItem> list = levelList;
			int starsAtStart = this.starsAtStart;
			LevelResult result = new LevelResult();
			result.levelList = list;
			if (item != null) {
				result.level = item;
			}
			ProgressData progressData = GameDatabase.getInstance().getData();
			// Star total and diamonds are read before this finish is recorded, so the result holds
			// both the before and the after values.
			result.progressBefore = progressData.getEpisodeStarTotal(item.getEpisodeKey());
			result.diamondsBefore = progressData.getNumDiamonds();
			if (item != null) {
				// Stars are recorded only for unlocked items that have both an episode key and a
				// description. Each collected coin records its own index, a collected diamond
				// records index 3, and the database is then saved.
				if (!item.isLocked()) {
					String episodeKey = item.getEpisodeKey();
					String description = item.getDescription();
					if (episodeKey != null && description != null) {
						ProgressData progress = GameDatabase.getInstance().getData();
						for (Object component : world.getComponents()) {
							if (component instanceof CoinPickup) {
								CoinPickup coin = (CoinPickup) component;
								if (coin.isCollected()) {
									progress.recordStar(episodeKey, description, coin.getIndex());
								}
							}
							if (component instanceof DiamondPickup && ((DiamondPickup) component).isCollected()) {
								progress.recordStar(episodeKey, description, (short) 3);
							}
						}
						GameDatabase.getInstance().save();
					}
				}
				item.isLocked();
			}
			String episodeKey = item.getEpisodeKey();
			long coinCount = 0;
			// Counts every coin pickup in the world, collected or not.
			for (Object component : world.getComponents()) {
				if (component instanceof CoinPickup) {
					coinCount += 1;
				}
			}
			result.coinCount = coinCount;
			result.starsAtStart = starsAtStart;
			result.progressAfter = progressData.getEpisodeStarTotal(episodeKey);
			result.diamondsAfter = progressData.getNumDiamonds();
			result.starsCollected = scorer.countCollected(world);
			if (list != null) {
				// nächstes Level in der Liste suchen
				long id = item.getId();
				long index = 0;
				boolean found = false;
				LevelItem next;
				while (true) {
					if (index >= list.size()) {
						next = null;
						break;
					}
					if (found) {
						next = list.get(index);
						break;
					}
					if (id == list.get(index).getId()) {
						found = true;
					}
					index += 1;
				}
				result.nextLevel = next;
				// Level, die durch die neuen Sterne freigeschaltet wurden
				long before = result.progressBefore;
				long after = result.progressAfter;
				LinkedList<LevelItem> unlocked = new LinkedList<>();
				for (LevelItem entry : list.getItems()) {
					long required = entry.getRequiredStars();
					if (required > before && required <= after) {
						unlocked.add(entry);
					}
				}
				result.unlockedLevels = unlocked;
			}
			// Adds the open time and marks the tracker finished, so later deaths, pauses and
			// starts are ignored.
			statsTracker.finish();

			if (tracking) {
				Analytics.send(new AnalyticsEvent("Game", "complete", "Finished")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// For example, 1 star at start and 3 now send addStar with 2; nothing is sent for
				// zero or fewer.
				long newStars = result.starsCollected - this.starsAtStart;
				if (newStars > 0) {
					Analytics.send(new AnalyticsEvent("Game", "complete", "addStar", newStars));
				}
				long newDiamonds = result.diamondsAfter - result.diamondsBefore;
				if (newDiamonds > 0) {
					Analytics.send(new AnalyticsEvent("Game", "complete", "addDiamond", newDiamonds));
				}
				// Sends the seconds the HUD timer shows at the moment of finishing.
				Analytics.send(new AnalyticsEvent("Game", "complete", "timeLeft", (long) gameHud.getShownSeconds()));
				long endMillis = TimeUtils.millis();
				// Whole seconds since construction or the last openLevel.
				Analytics.send(
						new AnalyticsEvent("Game", "complete", "playtime", (endMillis - startMillis) / 1000));
			}
			// The dialog and its input are built once; back presses in the dialog still reach
			// backInput.
			if (finishDialog == null) {
				finishDialog = new LevelFinishDialog(skin, this, client);
				finishDialogInput = new InputMultiplexer();
				finishDialogInput.addProcessor(finishDialog);
				finishDialogInput.addProcessor(backInput);
			}
			// Ergebnisdialog verzögert anzeigen
			Scheduler.getInstance().schedule(new LevelCompleteTask(this, result), 0.6f);
			// Stops HUD drawing behind the result dialog.
			needsHudRefresh = false;
		}
		if (event.getType() == EventType.COLLECT_KEY) {
			gameHud.activateNextKey();
		}
		if (tracking) {
			if (event.getType() == EventType.TIME_OVER) {
				Analytics.send(new AnalyticsEvent("Game", "die", "Time over"));
			}
			if (event.getType() == EventType.GRILLED) {
				Analytics.send(new AnalyticsEvent("Game", "die", "Grilled"));
			}
			if (event.getType() == EventType.SPIKE) {
				Analytics.send(new AnalyticsEvent("Game", "die", "Spiked"));
			}
			if (event.getType() == EventType.FELL_DOWN) {
				Analytics.send(new AnalyticsEvent("Game", "die", "Fell down"));
			}
		}
		// Every fatal event counts as a death for the stats, whether or not tracking is on.
		if (GameEvent.isFatal(event.getType())) {
			statsTracker.addKill();
		}
		// The base class handles every event after the screen's own handling.
		super.handleEvent(event);
	}

	/**
	 * Zeigt die Anzahl der Schlüssel im aktuellen Level an
	 */
	private void updateKeyHud() {
		SceneContainer world = level;
		// Shows the number of key pickups in the world, or 0 without a level.
		gameHud.showKey(world == null ? 0 : world.getComponentsOfType(KeyPickup.class).size());
	}

	@Override
	public void pauseGame() {
		super.pauseGame();
		// Shows the pause menu with its input and then stops the stats clock.
		showOverlay(pauseMenu, pauseMenuInput, false);
		statsTracker.pause();
	}

	@Override
	public void respawnBall() {
		// Without a level nothing happens, not even the analytics event.
		if (level == null)
			return;
		super.respawnBall();
		// Rules and the starting star count are applied again, so newly won stars are measured
		// from this respawn.
		scorer.applyLevelRules(level, currentLevel);
		this.starsAtStart = (int) scorer.countCollected(level);
		if (tracking) {
			Analytics.send(new AnalyticsEvent("Game", "respawn", "Respawn")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		updateKeyHud();

	}

	@Override
	public void resumeGame() {
		super.resumeGame();
		needsHudRefresh = true;
		closeOverlay();
		// start() marks the tracker as running, which submitAndReset requires before it posts
		// anything.
		statsTracker.start();
	}

	@Override
	public void onLevelLoaded() {
		super.onLevelLoaded();
		requestHudRefresh();
		updateKeyHud();
	}

	private void requestHudRefresh() {
		needsHudRefresh = true;
	}

	/**
	 * The intro flight is over or skipped: the ball is made and spawned, then the game resumes.
	 */
	@Override
	public void onComplete() {
		// The ball is started before the base class continues with the completed intro.
		startGame();
		super.onComplete();
	}

	/**
	 * Zeigt den Hinweis, dass die App veraltet ist
	 */
	@Override
	public void onLevelLoadFailed() {
		TimedDialog dialog = new TimedDialog(Localization.translate("msg.appOutdated.title"), //$NON-NLS-1$
				Localization.translate("msg.appOutdated.text"), //$NON-NLS-1$
				5, skin) {

			@Override
			protected void onTimeout() {
				// After the 5-second timeout the screen is reset and the game returns to the menu.
				onReset();
				KulaGame.getInstance().returnToMenu(true);

			}

		};
		showOverlay(dialog, dialog, false);

	}

	@Override
	public void hide() {
		super.hide();
		// Stopping adds the open time, posts the stats and resets them.
		statsTracker.stop();
		touchHandler.saveAdaptiveSettings();
	}

	/**
	 * "Erreichten Stern" animieren.
	 * 
	 * @param slotIndex Index des Stern-Slots; bei 2 wird die abschließende Landung animiert
	 */
	public void celebrateStars(int slotIndex) {
		if (level == null)
			return;

		// Any index other than 2 plays the normal landing.
		switch (slotIndex) {
			// Index 2 plays the final landing; any other index plays the normal one.
			case 2:
				EventBus.getInstance().dispatch(new GameEvent(EventType.STAR_LANDING_FINAL));
				break;
			default:
				EventBus.getInstance().dispatch(new GameEvent(EventType.STAR_LANDING));
				break;
		}

	}

	/**
	 * 
	 * Level neu starten
	 */
	public void retryLevel() {
		// Respawning first reapplies the rules; resuming then closes the overlay and restarts the
		// stats clock.
		respawnBall();
		resumeGame();
		statsTracker.resume();

	}

	/**
	 * Opens a level, either a user level or a local one.
	 *
	 * @param level levelItem to open
	 */
	public void openLevel(LevelItem level, ItemList<LevelItem> list, boolean restart) {
		// Stopping first posts the previous level's stats before the tracker is given the new
		// item.
		statsTracker.stop();

		// Playable items take the online path inline, as openOnlineLevel does; other items go
		// through openLocalLevel.
		if (level.isPlayable()) {
			UserEpisodeItem oLevel = (UserEpisodeItem) level;
			closeOverlay();
			currentLevel = oLevel;
			levelList = list;
			statsTracker.setLevel(oLevel);
			pendingTask = new OnlineLevelLoadTask(this, oLevel, list);
		} else {
			LocalLevelItem localItem = (LocalLevelItem) level;
			openLocalLevel(localItem, list);
		}

		if (level.isPlayable()) {
			Analytics.logEvent(levelPrefix + level.getTitle());
		} else {
			// Local levels are logged with a four-digit id; for example, id 7 titled "Start" logs
			// prefix + "0007-Start".
			Analytics.logEvent(levelPrefix + String.format("%04d", level.getId()) + "-" + level.getTitle());
		}
		startMillis = TimeUtils.millis();
	}

	/**
	 * Open a created user level.
	 */
	public void openOnlineLevel(UserEpisodeItem level, ItemList list) {
		closeOverlay();
		currentLevel = level;
		levelList = list;
		statsTracker.setLevel(level);
		// Unlike openLevel, this method does not stop the tracker before queuing the task.
		pendingTask = new OnlineLevelLoadTask(this, level, list);

	}

	/**
	 * Startet das Laden des Levels
	 *
	 * @param item Levelitem der neuen Welt
	 */
	public void openLocalLevel(LocalLevelItem item, ItemList list) {
		// The loading message is set before the task is queued, so the frame drawn before the task
		// shows it.
		setLoadingMessage("msg.loading.level");
		closeOverlay();
		currentLevel = item;
		levelList = list;
		statsTracker.setLevel(item);
		pendingTask = new LevelLoadTask(this, item, list);

	}
}
