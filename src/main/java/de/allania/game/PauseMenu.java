/*
 * Overlay with a centred column of three buttons (restart, continue and exit); each button sends a
 * menu click analytics event after acting. Restart respawns the ball, closes the overlay and
 * resumes the game. Continue only resumes, which closes the overlay through the screen, and exit
 * returns to the menu.
 */
package de.allania.game;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

import app.analytics.Analytics;
import app.analytics.AnalyticsEvent;
import app.input.TapListener;
import app.lang.Localization;
import app.screen.Overlay;
import de.allania.KulaGame;

/**
 * Anzeige im Spiel, wenn das Spiel pausiert ist
 */
public class PauseMenu extends Overlay {

	private TextButton restartButton;
	private Actor continueButton;
	private TextButton exitButton;

	/**
	 * Neu erzeugen.
	 * 
	 * @param skin   Skin
	 * @param screen GameScreen
	 */
	public PauseMenu(Skin skin, GameScreen screen) {

		// Fixed button size in stage units; each button gets 8 units of padding on every side.
		float BUTTON_HEIGHT = 52;
		float BUTTON_WIDTH = 260;
		Table buttonTable = new Table();
		buttonTable.align(Align.center);

		// Restart
		restartButton = new TextButton(Localization.translate("game.menu.restart"), skin);
		restartButton.addListener(new TapListener() {

			@Override
			public void onTap() {
				// Respawn comes before resume, so the level rules and stars are reset before play
				// continues.
				screen.respawnBall();
				// Closed before resuming; resumeGame also closes the screen's overlay.
				close();
				screen.resumeGame();
				Analytics.send(new AnalyticsEvent("Menu", "click", "Restart"));
			}

		});
		buttonTable.add(restartButton).width(BUTTON_WIDTH).height(BUTTON_HEIGHT).pad(8);
		buttonTable.row();

		// Fortsetzen
		continueButton = new TextButton(Localization.translate("game.menu.continue"), skin);
		continueButton.addListener(new TapListener() {

			@Override
			public void onTap() {
				screen.resumeGame();
				Analytics.send(new AnalyticsEvent("Menu", "click", "Continue"));
			}

		});
		buttonTable.add(continueButton).width(BUTTON_WIDTH).height(BUTTON_HEIGHT).pad(8);
		buttonTable.row();

		// Exit Game
		exitButton = new TextButton(Localization.translate("game.menu.exit"), skin);

		exitButton.addListener(new TapListener() {

			@Override
			public void onTap() {
				KulaGame.getInstance().returnToMenu(true);
				Analytics.send(new AnalyticsEvent("Menu", "click", "Exit"));
			}

		});
		buttonTable.add(exitButton).width(BUTTON_WIDTH).height(BUTTON_HEIGHT).pad(8);
		buttonTable.row();

		// The table fills the overlay, so centre alignment puts the column in the middle.
		buttonTable.setFillParent(true);
		buttonTable.layout();
		addActor(buttonTable);
	}

}
