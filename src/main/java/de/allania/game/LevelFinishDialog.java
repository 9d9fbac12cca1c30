/*
 * Shows the overlay after a level is finished: the level title, a star slot bar, an optional
 * rating widget, newly unlocked levels, and next, restart and exit buttons. showResult fills all
 * of this from a LevelResult and can be called again on the same dialog. It removes active sparks
 * and clears the star area first, so nothing from an earlier run remains. The star bar's slot
 * callbacks trigger a celebration on the screen and a spark burst at the emptied slot's stage
 * position.
 */
package de.allania.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import app.analytics.Analytics;
import app.analytics.AnalyticsEvent;
import app.input.TapListener;
import app.lang.Localization;
import app.pool.ObjectPool;
import app.pool.Spark;
import app.screen.Overlay;
import app.util.ValueUtil;
import de.allania.KulaGame;
import de.allania.menu.LevelItem;
import de.allania.menu.LevelRatingWidget;
import de.allania.nav.ServerSession;
import de.allania.ui.SafeAreaTable;
import de.fentavel.ui.list.ItemList;
import de.fentavel.ui.list.ListItem;

public class LevelFinishDialog extends Overlay {
	private Label titleLabel;

	private ObjectPool<Spark> sparkPool;

	private Table root;
	private TextButton nextButton;
	private TextButton exitButton;
	private TextButton restartButton;
	private Skin skin;
	private SlotBar starRow;
	private LevelRatingWidget ratingWidget;
	private LevelItem nextLevel;
	private ItemList<LevelItem> levelList;
	private Table starContainer;

	public void showResult(LevelResult result) {
		// Cleanup: Alte Partikel entfernen
		// A copy, because remove takes the spark out of the active list.
		for (Spark spark : new java.util.ArrayList<Spark>(sparkPool.active)) {
			spark.remove();
		}

		nextLevel = result.nextLevel;
		levelList = result.levelList;

		// A result without a level shows an empty title.
		String levelTitle = result.level != null ? result.level.getTitle() : "";
		titleLabel.setText(levelTitle);

		// Next Button Logik
		boolean disabled = false;
		if (nextLevel != null) {
			nextButton.setVisible(true);
			int requiredStars = nextLevel.getInt("requiredStars", 0);
			// progressAfter is truncated to an int before the comparison. With requiredStars 10
			// and progressAfter 7.6, missing is 3, so the button is disabled and shows the plural
			// text for 3.
			int missing = requiredStars - (int) result.progressAfter;
			if (missing > 0) {
				disabled = true;
				nextButton.setText(Localization.getPlural("game.finish.nextRequires",
														  missing));
			} else {
				nextButton.setText(Localization.translate("game.menu.nextLevel"));
			}
		} else {
			nextButton.setVisible(false);
			// With no next level the button is hidden and also marked disabled, so a tap does
			// nothing.
			disabled = true;
		}

		if (disabled) {
			nextButton.setDisabled(true);
			// A disabled button is drawn at half opacity; enabling it resets the color to full
			// opacity.
			nextButton.setColor(new Color(1, 1, 1, 0.5f));
		} else {
			nextButton.setVisible(true);
			nextButton.setDisabled(false);
			nextButton.setColor(new Color(1, 1, 1, 1f));
		}

		// Both containers are cleared before refilling, so repeated calls do not stack old rows.
		starContainer.clearChildren();
		starRow.clearChildren();

		starRow.layoutSlots((int) result.coinCount, (int) result.starsAtStart, (int) result.starsCollected, 0.5f);

		starContainer.add(starRow);

		// --- Rating Widget ---
		if (result.level != null && result.level.isPlayable()) {
			starContainer.row();
			ratingWidget.showForLevel(result.level.getDescription());
			starContainer.add(ratingWidget);
		}

		starContainer.row();
		// Newly unlocked levels
		if (result.unlockedLevels != null && !result.unlockedLevels.isEmpty()) {
			int count = result.unlockedLevels.size();
			// The heading uses the plural form for the number of unlocked levels, with one title
			// label per level underneath.
			starContainer.add(new Label(Localization.getPlural("game.finish.newLevel",
																 count), skin));
			for (ListItem levelItem : result.unlockedLevels) {
				starContainer.row();
				starContainer
						.add(new Label(levelItem.getString("title", ""), skin));
			}
		}
	}

	public LevelFinishDialog(final Skin skin, final GameScreen screen,
			final ServerSession serverSession) {
		this.skin = skin;
		final Drawable sparkDrawable = skin.getDrawable("spark");

		// Init Pool
		sparkPool = new ObjectPool<Spark>(this, 150) {
			@Override
			public Spark create(ObjectPool<Spark> pool) {
				return new Spark(sparkDrawable, pool);
			}
		};

		root = new Table();
		root.align(Align.center);
		Label title = new Label(Localization.translate("game.finish.wellDone"),
								skin, "headline");
		title.setFontScale(1.5f);
		root.add(title).padTop(16);
		root.row();

		titleLabel = new Label("", skin, "headline");
		root.add(titleLabel);
		root.row();

		Drawable star = skin.getDrawable("star");
		Drawable slot = skin.getDrawable("star-slot");
		Drawable empty = skin.getDrawable("transparent");

		starRow = new SlotBar(star, slot, empty, 128);

		starRow.addListener(new SlotListener() {
			@Override
			public void onSlotFilled(int slotIndex) {
				// The screen celebrates the filled slot's index.
				screen.celebrateStars(slotIndex);
			}

			@Override
			public void onSlotEmptied(int slotIndex) {
				// Converts the slot's local origin to stage coordinates; adding 64 to each axis
				// moves the burst to the center of a 128-pixel slot.
				Vector2 pos = starRow.getSlot(slotIndex).localToStageCoordinates(new Vector2());
				pos.add(64, 64);

				skin.getDrawable("spark");
				Spark.spawnBurst(sparkPool, pos, 50, 900f, 2f, 24f);
			}
		});

		starContainer = new Table();
		root.add(starContainer).fill().expand();

		// --- Rating Widget Instanziieren ---
		ratingWidget = new LevelRatingWidget(skin, serverSession);

		root.row();

		nextButton = new TextButton(Localization.translate("game.menu.nextLevel"),
									skin);
		nextButton.addListener(new TapListener() {

			@Override
			public void onTap() {
				// TapListener fires even when the button is disabled, so the disabled flag set in
				// showResult is checked here.
				if (!nextButton.isDisabled()) {
					screen.openLevel(nextLevel, levelList, true);
					ValueUtil.trackEvent("Menu", "click",
										 "Finish-NextLevel");
				}
			}
		});

		root.add(nextButton).width(400).height(52).pad(4);

		root.row();
		restartButton = new TextButton(Localization.translate("game.menu.restart"),
									   skin);
		restartButton.addListener(new TapListener() {

			@Override
			public void onTap() {
				screen.retryLevel();
				Analytics.send(new AnalyticsEvent("Menu", "click",
												  "Finish-Restart"));
			}
		});
		root.add(restartButton).width(400).height(52).pad(4);

		root.row();
		exitButton = new TextButton(Localization.translate("game.menu.exit"), skin);
		exitButton.addListener(new TapListener() {

			@Override
			public void onTap() {
				KulaGame.getInstance().returnToMenu(true);
				Analytics.send(new AnalyticsEvent("Menu", "click",
												  "Finish-Exit"));
			}
		});
		root.add(exitButton).width(400).height(52).pad(4);
		root.row();

		root.setZIndex(100);
		// The root, with its z-index already set, is wrapped in a SafeAreaTable, and that wrapper
		// is added to the overlay.
		root = new SafeAreaTable(root);
		root.setFillParent(true);
		root.layout();

		addActor(root);
	}
}
