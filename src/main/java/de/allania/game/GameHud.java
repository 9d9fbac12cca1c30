/*
 * Runs the in-game overlay stage: a key slot bar, a countdown timer label, rewind and play/pause
 * buttons, an info text label and an optional FPS line. Game events arrive through onEvent, which
 * starts, stops or extends the timer and shows info text. The caller drives update(delta) to count
 * the timer down, tick during the last 20 seconds and report time-up. Button clicks and the
 * skip-intro tap are forwarded to every registered HudListener in insertion order. Touching
 * anywhere while info text is visible schedules that text to hide six seconds later.
 */
package de.allania.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.LinkedList;

import app.input.ActionScheduler;
import app.lang.Localization;
import app.util.ValueUtil;
import de.allania.GameAssets;
import de.allania.game.properties.GameProperties;
import de.allania.ui.SafeAreaTable;
import de.allania.world.event.GameEvent;
import de.allania.world.event.GameEvent.EventType;
import de.allania.world.event.InfoTextEvent;

public class GameHud extends Stage {
	private SlotBar finishKeyWidget;
	private Label timerLabel;
	private Image rewindImage;
	private ImageButton playButton;
	private Label infoLabel;
	private Label fpsLabel;
	private Label skipIntroLabel;
	private ActionScheduler.DelayedAction infoHideAction;
	/**
	 * Every rewind, pause, play, resume and time-up notification goes to each entry here in
	 * insertion order.
	 */
	private LinkedList<HudListener> listeners = new LinkedList<>();
	private float timeLeft;
	/**
	 * The whole second last written to the timer label; update only rewrites the label and plays a
	 * tick when this changes.
	 */
	private int shownSeconds;
	private boolean timerRunning;
	private Sound tickSound;
	private Sound tackSound;
	private float maxTime;

	/**
	 * Read once at construction, so toggling the setting later does not add or remove the FPS
	 * label.
	 */
	private boolean showFps = GameProperties.getInstance().getProperties().showFPS;

	public void onEvent(GameEvent event) {
		if (event.getType() == EventType.COLLECT_TIMEPILL) {
			// A time pill adds 10 seconds, capped at the level maximum. For example, 85 left with
			// a maximum of 90 becomes 95 and is cut back to 90.
			timeLeft += 10;
			if (timeLeft > maxTime) {
				timeLeft = maxTime;
			}
			timerLabel.setText(ValueUtil.newBuilder("").append((int) timeLeft).toString());
		} else if (event.getType() == EventType.SHOW_INFOTEXT) {
			InfoTextEvent ite = (InfoTextEvent) event;
			String text = ite.getText();
			// Cancels a pending hide so the new text is not hidden early by a touch made for the
			// previous text.
			infoHideAction.cancel();
			infoLabel.setText(text);
			infoLabel.setVisible(true);
		}
		if (event.getType() == EventType.FINISH) {
			timerRunning = false;
			timerLabel.setVisible(false);
		}

		if (event.getType() == EventType.START) {
			int seconds = 90;
			maxTime = seconds;
			// The extra second keeps the label at 90 for a full second: (int) stays 90 while
			// timeLeft falls from 91 to 90, and 89 appears just below 90.
			timeLeft = seconds + 1;
			timerLabel.setText("" + seconds);
			shownSeconds = seconds;
			timerRunning = true;
			timerLabel.setVisible(true);
		}

		if (event.getType() == EventType.BALL_SPAWNED) {
			timerLabel.setVisible(true);
			timerLabel.setText("90");
		}

	}


	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Only the first touch after the text appears schedules the hide; later touches leave the
		// pending six-second delay as it is.
		if (infoLabel.isVisible() && !infoHideAction.isPending()) {
			ActionScheduler.getInstance().schedule(infoHideAction, 6.0f);
		}
		return super.touchDown(screenX, screenY, pointer, button);
	}

	public void update(float delta) {
		if (timerRunning) {
			timeLeft -= delta;
			int nextSeconds = (int) timeLeft;
			// Dropping to zero or below stops the timer first, so onTimeUp reaches each listener
			// only once, and the label is forced to 0 rather than a negative value.
			if (timeLeft <= 0) {
				timerRunning = false;
				for (HudListener listener : listeners) {
					listener.onTimeUp();
				}
				nextSeconds = 0;
			}
			if (shownSeconds != nextSeconds) {
				shownSeconds = nextSeconds;
				timerLabel.setText("" + nextSeconds);

				// Volume rises as time runs out: factor = (20 − s)/10, capped at 1. At 20 seconds
				// it is 0 (silent), at 15 it is 0.5, and from 10 down it is full volume. Even and
				// odd seconds alternate between tick and tack.
				if (shownSeconds <= 20) {
					float volume = GameProperties.getInstance().getProperties().effectVolume;
					float factor = (20 - shownSeconds) / 10f;
					if (factor >= 1) {
						factor = 1;
					}
					Sound sound = shownSeconds % 2 == 0 ? tickSound : tackSound;
					sound.play(volume * factor);
				}
			}
		}
	}

	public GameHud(final Skin skin) {
		Table table = new Table();
		table.align(Align.top | Align.right);

		tickSound = GameAssets.getInstance().get("data/sounds/tick.mp3", Sound.class);
		tackSound = GameAssets.getInstance().get("data/sounds/tack.mp3", Sound.class);

		table.setTouchable(Touchable.enabled);
		table.addListener(new InputListener() {
			/**
			 * only handle touches while the skip-intro hint is shown
			 */
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// In scene2d only a listener that returns true from touchDown gets the matching
				// touchUp. Taps therefore resume the game only while the skip-intro hint is
				// visible.
				return skipIntroLabel.isVisible();
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				resumeAll(GameHud.this);
			}

		});

		// Finish Key
		finishKeyWidget = new SlotBar(skin.getDrawable("thumb-FinishKey"), skin.getDrawable("finishKey-slot"),
				skin.getDrawable("transparent"), 64);
		finishKeyWidget.align(Align.left);
		table.add(finishKeyWidget).height(64).width(200).pad(8).left();

		// Timer
		timerLabel = new Label("90", skin, "headline");
		timerLabel.setVisible(false); // Initially hidden
		timerLabel.setAlignment(Align.center);
		table.add(timerLabel).expandX().center();

		// Rewind & Pause
		rewindImage = new Image(skin, "rewind_button");
		rewindImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				fireRewind();
				// Cancelling stops the click from bubbling up to the table listener, so a rewind
				// or play tap during the intro does not also trigger resume.
				event.cancel();
			}
		});
		rewindImage.setVisible(false);

		playButton = new ImageButton(skin, "playButton");
		playButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				togglePause(GameHud.this);
				event.cancel();
			}
		});
		playButton.setChecked(false);
		Table pauseRewindButtonTable = new Table();

		pauseRewindButtonTable.add(rewindImage).right();
		pauseRewindButtonTable.add(playButton).right();
		pauseRewindButtonTable.align(Align.right);
		table.add(pauseRewindButtonTable).width(200).fill().pad(8);

		// Info Label
		Table infoLabelTable = new Table();
		infoLabelTable.align(Align.topLeft);
		infoLabel = new Label("", skin, "infoText");
		infoLabel.setWrap(true);
		infoLabel.setVisible(false);
		infoLabelTable.add(infoLabel).width(380).top().left().pad(8);

		infoHideAction = new ActionScheduler.DelayedAction() {
			@Override
			public void run() {
				infoLabel.setVisible(false);
			}
		};

		table.row();
		table.add(infoLabelTable).fill().expand().colspan(3);
		table.row();

		// Bottom Line (Skip Intro, FPS)
		Table clickToSkipLine = new Table();
		// An empty 200-wide cell mirrors the 200-wide FPS label, which keeps the skip-intro label
		// centered.
		if (showFps) {
			clickToSkipLine.add().width(200);
		}

		// Skip Intro Label
		skipIntroLabel = new Label(Localization.translate("hud.skipIntro"), skin);
		skipIntroLabel.setVisible(false);
		clickToSkipLine.add(skipIntroLabel).center().expandX().pad(8);

		if (showFps) {
			fpsLabel = new Label("FPS: ?", skin);
			fpsLabel.setAlignment(Align.right);
			clickToSkipLine.add(fpsLabel).width(200).right().pad(8);
		}

		table.add(clickToSkipLine).colspan(3).expandX().fillX();

		// The finished layout is wrapped in a SafeAreaTable, and that wrapper is the actor that
		// fills the stage.
		table = new SafeAreaTable(table);
		table.setFillParent(true);
		table.layout();

		addActor(table);
	}

	static void resumeAll(GameHud hud) {
		for (HudListener l : hud.listeners)
			l.onResume();
	}

	/**
	 * When the button is checked, it is unchecked at the first listener where play did not start.
	 * If play started at every listener, it stays checked. Otherwise all listeners are paused.
	 */
	static void togglePause(GameHud hud) {
		if (hud.playButton.isChecked()) {
			// uncheck again as soon as one listener reports false
			for (HudListener l : hud.listeners) {
				if (!l.onPlay()) {
					hud.playButton.setChecked(false);
					return;
				}
			}
			return;
		}
		// The button is now unchecked, so every listener is paused with no veto.
		for (HudListener l : hud.listeners)
			l.onPause();
	}

	@Override
	public void act() {
		super.act();
		if (showFps) {
			// Refreshed on every act call; fpsLabel exists only when showFps was set at
			// construction.
			fpsLabel.setText(ValueUtil.newBuilder("FPS: ").append(Gdx.graphics.getFramesPerSecond()).toString());
		}
	}

	public void activateNextKey() {
		finishKeyWidget.activateNext();
	}

	/** Replaces every listener with this one. */
	public void setListener(HudListener listener) {
		listeners.clear();
		listeners.add(listener);
	}

	/**
	 * Appends without checking for duplicates, so a listener added twice is notified twice.
	 */
	public void addTimerListener(HudListener listener) {
		listeners.add(listener);
	}

	public int getShownSeconds() {
		return shownSeconds;
	}


	protected void fireRewind() {
		for (HudListener listener : listeners) {
			listener.onRewind();
		}

	}

	public void showKey(int keyNr) {
		finishKeyWidget.layoutSlots(keyNr, 0, 0, 0);
	}

	public void setRewindVisible(boolean visible) {
		rewindImage.setVisible(visible);
	}

	public void setSkipIntroVisible(boolean visible) {
		skipIntroLabel.setVisible(visible);

	}

	public void setTimerText(String text) {
		timerLabel.setVisible(true);
		timerLabel.setText(text);
	}

	public void setPlaying(boolean playing) {
		playButton.setChecked(playing);
	}
}
