/*
 * Builds the editor's menu overlay: a fixed-width button column on the left and a content area on
 * the right that shows one panel at a time. Buttons save, share, delete, open help or exit by
 * calling back into the LevelEditor. Clicking empty space in the content area or the menu icon
 * closes the overlay. updateButtons must be called by the editor to keep save and share in step
 * with the world's modified and validated flags.
 */
package de.allania.editor.share;

import app.dialog.ConfirmDialog;
import app.lang.Localization;
import app.util.ValueUtil;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import de.allania.GameUtils;
import de.allania.KulaGame;
import de.allania.editor.LevelEditor;
import de.allania.world.GameWorld;

public class MenuStage extends Stage {
	private LevelEditor editor;
	private TextButton saveButton;
	private TextButton shareButton;
	private ShareDialog panel;
	private Skin skin;
	private Table contentArea;
	/**
	 * White at 60% opacity, used to dim disabled buttons.
	 */
	private Color dimColor = new Color(1, 1, 1, 0.6f);

	/**
	 * Returns true if a panel was showing and has now been removed, and false if the content area
	 * was already empty.
	 */
	public boolean dismissContent() {
		if (contentArea.hasChildren()) {
			contentArea.clearChildren();
			return true;
		}
		return false;
	}

	/**
	 * Exiting while the world has unsaved changes asks for confirmation first; otherwise the editor
	 * returns to the menu at once.
	 */
	public void requestExit() {
		contentArea.clearChildren();
		if (editor.getLevel() != null && editor.getLevel().getModified()) {
			// Confirming leaves for the menu; cancelling does nothing, so the dialog just closes
			// and editing continues.
			ConfirmDialog dialog = new ConfirmDialog(Localization.translate("editor.exitWithoutSaving"), skin) {
				@Override
				protected void onConfirm() {
					KulaGame.getInstance().returnToMenu(true);
				}

				@Override
				protected void onCancel() {
				}
			};
			editor.showOverlay(dialog, dialog, false);
		} else {
			KulaGame.getInstance().returnToMenu(true);
		}
	}

	/**
	 * Replaces any panel already showing, so the content area holds at most one actor.
	 */
	public void showContent(Actor actor) {
		contentArea.clearChildren();
		contentArea.add(actor).fill();

		editor.onContentShown();
	}

	public MenuStage(Skin skin, LevelEditor ed) {
		editor = ed;
		this.skin = skin;

		panel = new ShareDialog(skin, editor);

		Table table = new Table();

		// Safe-area insets are in screen pixels and are divided by the UI scale to get stage
		// units. For example, a 90-pixel left inset at scale 1.5 gives 60 extra units.
		float scale = GameUtils.getUiScale();
		float extraLeft = Gdx.graphics.getSafeInsetLeft() / scale;
		float extraTop = Gdx.graphics.getSafeInsetTop() / scale;
		float extraBottom = Gdx.graphics.getSafeInsetBottom() / scale;

		Table buttonTable = new Table();
		buttonTable.align(Align.topLeft);
		buttonTable.setBackground(skin.getDrawable("menu-background"));

		buttonTable.padLeft(extraLeft);
		buttonTable.padTop(extraTop);
		buttonTable.padBottom(extraBottom);

		ClickListener returnToGame = new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				editor.closeMenuOverlay();

				clearContent();
			}
		};

		// The column keeps 250 units for buttons on top of the left inset.
		table.add(buttonTable).width(250f + extraLeft).left().expandY().fill();

		// die rechte Spalte
		contentArea = new Table();
		table.add(contentArea).fill().expand();
		contentArea.setTouchable(Touchable.enabled);
		// The content area is touchable so clicks on its empty space reach this listener. A click
		// already handled by a child panel is ignored, so the menu stays open.
		contentArea.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if (event.isHandled()) {
					return;
				}
				editor.closeMenuOverlay();

				clearContent();
			}
		});

		Table menuButton = new Table();
		Image button = new Image(skin.getDrawable("menu-button"));
		button.addListener(returnToGame);
		menuButton.add(button).size(64f).pad(4f).padLeft(0f);
		menuButton.add(new Label("Menu:", skin));

		buttonTable.add(menuButton).left();
		buttonTable.row();

		saveButton = new TextButton(Localization.translate("editor.menu.save"), skin);
		saveButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				clearContent();
				// A disabled TextButton still delivers clicks here, so the disabled state is
				// checked to pick between saving and a hint.
				if (!saveButton.isDisabled()) {
					editor.saveLevel();
				} else {
					editor.showText(Localization.translate("editor.noChanges"), Color.RED, 1.5f);
				}
			}
		});
		buttonTable.add(saveButton).fillX().expandX().pad(8f);
		buttonTable.row();

		shareButton = new TextButton(Localization.translate("editor.menu.share"), skin);
		shareButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if (!shareButton.isDisabled()) {
					// Records the share click as a tracking event before opening the share panel.
					ValueUtil.trackEvent("Menu", "click", "Share");
					showContent(panel);
				} else {
					editor.showText(Localization.translate("editor.validateFirst"), Color.RED, 3.5f);
				}
			}
		});
		buttonTable.add(shareButton).fillX().expandX().pad(8f);
		buttonTable.row();

		Actor deleteButton = new TextButton(Localization.translate("editor.menu.delete"), skin);
		deleteButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				clearContent();
				editor.deleteLevel();
			}
		});
		buttonTable.add(deleteButton).fillX().expandX().pad(8f).padTop(16);
		buttonTable.row();

		// Hilfe-Button
		Actor helpButton = new TextButton(Localization.translate("editor.menu.help"), skin);
		helpButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				editor.showHelp();
			}
		});
		buttonTable.add(helpButton).fillX().expandX().pad(8f).padTop(16);
		buttonTable.row();

		// Expanding empty cell that pushes the exit button to the bottom of the column.
		buttonTable.add().fill().expand();
		buttonTable.row();

		// exit
		Actor exitButton = new TextButton(Localization.translate("editor.menu.exit"), skin);
		exitButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				requestExit();
			}
		});
		buttonTable.add(exitButton).fillX().expandX().pad(8f);

		table.setFillParent(true);
		this.addActor(table);
	}

	/**
	 * Both methods only forward a completion notice to the share panel.
	 */
	public void resetPanel() {
		panel.onPublishDone();
	}

	public void refreshPanel() {
		panel.onSendDone();
	}

	public void clearContent() {
		contentArea.clearChildren();
	}

	/**
	 * Does nothing while there is no world. Save is enabled only while the world is modified, and
	 * share only once it is validated; disabled buttons are dimmed with the semi-transparent white.
	 */
	public void updateButtons() {
		GameWorld world = editor.getLevel();
		if (world == null) {
			return;
		}

		saveButton.setDisabled(!world.getModified());
		saveButton.setColor(world.getModified() ? Color.WHITE : dimColor);
		shareButton.setDisabled(!world.getValidated());
		shareButton.setColor(world.getValidated() ? Color.WHITE : dimColor);
	}
}
