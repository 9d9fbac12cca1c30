/*
 * Builds the editor's on-screen controls as a scene2d Stage and fans every UI change out to the
 * registered EditorTool handlers. Each setter stores the new value, pushes it to all handlers in
 * registration order, and rebuilds the bottom bar and side column through refreshLayout.
 * refreshMode derives targetKind from the two mode buttons and then updates the tooltip. Palette
 * selections and drop checks arrive here as a SelectionListener and DropTarget and are relayed to
 * the handlers; a placement passes only if no handler refuses it.
 */
package de.allania.editor.share;

import app.lang.Localization;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import de.allania.MaterialRegistry;
import de.allania.WorldRegistry;
import de.allania.block.grid.Face;
import de.allania.editor.CameraInputController.DragMode;
import de.allania.editor.CountingWorld;
import de.allania.render.MaterialTile;
import de.allania.ui.SafeAreaTable;
import de.allania.world.ObjectType;

import java.util.Iterator;
import java.util.LinkedList;

public class EditorToolbar extends Stage implements SelectionListener, DropTarget {
	public enum EditMode {
		ADD, REMOVE
	}

	public enum TargetKind {
		BOXES, OBJECTS, NONE
	}

	public Label tooltipLabel;
	/**
	 * Notified in insertion order. The constructor pushes the initial modes while this list is
	 * still empty, so a handler added later gets no state until the next change.
	 */
	private LinkedList<EditorTool> handlers;
	protected EditMode editMode;
	protected DragMode cameraMode;
	private TargetKind targetKind;
	/**
	 * True while world-rotation mode is active; it takes priority over edit mode in both the
	 * tooltip and the layout.
	 */
	private boolean rotating;
	private ImageButton addButton;
	private ImageButton removeButton;
	private ImageButton boxModeButton;
	private ImageButton objectModeButton;
	private ItemPalette boxEditor;
	private ThumbDragPanel objectEditor;
	private Table bottomBar;
	private Table sideColumn;
	private ImageButton moveCamButton;
	private ImageButton rotateCamButton;
	private ImageButton rotateWorldButton;
	private ThumbnailTable thumbnailPanel;
	private Table confirmBar;
	private TypePicker paletteView;

	public EditorToolbar(Skin skin) {
		handlers = new LinkedList<EditorTool>();
		// These defaults match the initial button states: box mode starts checked, and the ADD and
		// Rotate buttons are checked by the setters called at the end.
		editMode = EditMode.ADD;
		cameraMode = DragMode.Rotate;
		targetKind = TargetKind.BOXES;
		rotating = false;

		Table table = new Table();

		Table cameraControl = new Table();
		cameraControl.align(Align.top);

		Table modeControl = new Table();
		modeControl.align(Align.top);
		Table centerColumn = new Table();
		// Empty 96-unit cell that pushes the side column below the top of the screen.
		modeControl.add().height(96);
		modeControl.row();
		sideColumn = new Table();
		modeControl.add(sideColumn).fill().expand();

		paletteView = new TypePicker(skin);
		sideColumn.add(paletteView).fill().expand();

		bottomBar = new Table();
		bottomBar.align(Align.left);

		table.add(cameraControl).width(130f).fillY().expandY().left().top();
		table.add(centerColumn).fill().expand();
		table.add(modeControl).width(130f).fillY().expandY().left().top();

		paletteView.setContainer(centerColumn);

		table.row();
		table.add(bottomBar).colspan(3).height(64f).expandX().pad(4f).center();

		// Hauptmenü-Button
		Actor gameMenuButton = new Image(skin.getDrawable("menu-button"));
		// Commits each handler in turn.
		gameMenuButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				Iterator<EditorTool> it = handlers.iterator();
				while (it.hasNext()) {
					EditorTool h = it.next();
					h.commit();
				}
			}
		});

		boxModeButton = new ImageButton(skin, "boxModeButton");
		boxModeButton.setChecked(true);
		// Checking either mode button unchecks the other. Unchecking the active one leaves both
		// unchecked, which refreshMode turns into TargetKind.NONE, a view-only mode.
		boxModeButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if (boxModeButton.isChecked()) {
					objectModeButton.setChecked(false);
				}
				refreshMode();
			}
		});

		objectModeButton = new ImageButton(skin, "objectModeButton");
		objectModeButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if (objectModeButton.isChecked()) {
					boxModeButton.setChecked(false);
				}
				refreshMode();
			}
		});

		addButton = new ImageButton(skin, "addButton");
		removeButton = new ImageButton(skin, "removeButton");

		addButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				setEditMode(EditMode.ADD);
			}
		});
		removeButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				setEditMode(EditMode.REMOVE);
			}
		});

		boxEditor = new ItemPalette(skin);
		boxEditor.listeners.add(this);
		objectEditor = new ThumbDragPanel(skin);
		objectEditor.addDropTarget(this);

		cameraControl.add(gameMenuButton).colspan(2).size(64f).pad(4).top().left();
		cameraControl.row();
		cameraControl.add(boxModeButton).size(64f).pad(4).padTop(0).top();
		cameraControl.add(objectModeButton).size(64f).pad(4).padTop(0).top();
		cameraControl.row();
		cameraControl.add(addButton).size(64f).pad(4).padTop(16f).top().left();
		cameraControl.add(removeButton).size(64f).pad(4).padTop(16f).top().left();
		cameraControl.row();

		// The camera drag buttons exist only on desktop. On other platforms both fields stay null,
		// which is why the setters check them for null.
		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			moveCamButton = new ImageButton(skin, "moveCamButton");
			moveCamButton.addListener(new ClickListener() {
				public void clicked(InputEvent event, float x, float y) {
					setCameraMode(DragMode.Move);
				}
			});
			rotateCamButton = new ImageButton(skin, "rotateCamButton");
			rotateCamButton.addListener(new ClickListener() {
				public void clicked(InputEvent event, float x, float y) {
					setCameraMode(DragMode.Rotate);
				}
			});

			cameraControl.add(rotateCamButton).size(64f).pad(4).padTop(16f).top();
			cameraControl.add(moveCamButton).size(64f).pad(4).padTop(16f).top();
			cameraControl.row();
		}
		rotateWorldButton = new ImageButton(skin, "rotateWorldButton");
		cameraControl.add(rotateWorldButton).size(64f).pad(4).padTop(16f).top().colspan(2).left();

		rotateWorldButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// The click has already toggled the button, so its checked state is the requested
				// mode.
				setRotateWorldMode(rotateWorldButton.isChecked());
			}
		});

		// The initial text is replaced by updateTooltip when refreshMode runs below.
		tooltipLabel = new Label("test", skin);
		tooltipLabel.setPosition(4, 4);
		table.addActor(tooltipLabel);

		WidgetGroup toolbar = new SafeAreaTable(table);
		toolbar.setFillParent(true);

		addActor(toolbar);
		// The drag image is added straight to the stage after the toolbar, so it draws on top of
		// every toolbar widget.
		addActor(objectEditor.getDragImage());

		// Sets the button states and layout; there are no handlers yet to receive these values.
		setEditMode(editMode);
		setCameraMode(cameraMode);

		refreshMode();

		// The confirm bar and thumbnail panel are built after the first layout pass. This is fine
		// only because refreshLayout reads them only while rotating is true.
		confirmBar = new Table();

		Actor button = new TextButton("OK", skin);
		button.addListener(new ConfirmRotateListener(this));

		confirmBar.add(button).pad(4);

		button = new TextButton("Reset", skin);
		button.addListener(new ResetListener(this));

		confirmBar.add(button).pad(4);
		// Tapping a thumbnail calls back into this toolbar's dispatchAction with the environment's
		// name.
		thumbnailPanel = new EnvironmentPicker(this, skin);
	}

	/**
	 * Rotation wins, then NONE, then edit mode. Any target kind other than BOXES uses the object
	 * texts; ADD is shown in green and REMOVE in red.
	 */
	private void updateTooltip() {
		if (rotating) {
			tooltipLabel.setText(Localization.translate("editor.tooltip.rotateLevel"));
			tooltipLabel.setColor(Color.WHITE);
		} else if (targetKind == TargetKind.NONE) {
			tooltipLabel.setText(Localization.translate("editor.tooltip.viewLevel"));
			tooltipLabel.setColor(Color.WHITE);
		} else {
			switch (editMode) {
			case ADD:
				tooltipLabel.setColor(Color.GREEN);
				tooltipLabel.setText(Localization.translate((targetKind == TargetKind.BOXES) ? "editor.tooltip.createBoxes"
						: "editor.tooltip.createObjects"));
				break;

			case REMOVE:
				tooltipLabel.setText(Localization
						.translate((targetKind == TargetKind.BOXES) ? "editor.tooltip.removeBoxes" : "editor.tooltip.removeObjects"));
				tooltipLabel.setColor(Color.RED);
				break;
			}
		}
	}

	/**
	 * Stores the mode, forwards it, and on desktop checks exactly the button that matches it.
	 */
	private void setCameraMode(DragMode mode) {
		cameraMode = mode;

		Iterator<EditorTool> it = handlers.iterator();
		while (it.hasNext()) {
			EditorTool h = it.next();
			h.setCameraMode(cameraMode);
		}

		if (moveCamButton != null) {
			moveCamButton.setChecked(cameraMode == DragMode.Move);
		}

		if (rotateCamButton != null) {
			rotateCamButton.setChecked(cameraMode == DragMode.Rotate);
		}
	}

	/**
	 * refreshMode runs after the handlers are updated, so the layout is rebuilt and targetKind
	 * re-sent. The two edit buttons are then set so only the matching one is checked.
	 */
	private void setEditMode(EditMode mode) {
		editMode = mode;

		refreshLayout();

		Iterator<EditorTool> it = handlers.iterator();
		while (it.hasNext()) {
			EditorTool h = it.next();
			h.setEditMode(editMode);
		}

		refreshMode();

		addButton.setChecked(mode == EditMode.ADD);
		removeButton.setChecked(mode == EditMode.REMOVE);
	}

	/**
	 * Empties both containers and refills them from the current state. When rotating, they hold
	 * the confirm bar and environment thumbnails. Otherwise the side column holds the palette, and
	 * the bottom bar holds the box or object editor only in ADD mode; REMOVE or NONE leaves it
	 * empty.
	 */
	public void refreshLayout() {
		bottomBar.clearChildren();
		sideColumn.clearChildren();
		if (rotating) {
			bottomBar.add(confirmBar);
			sideColumn.add(thumbnailPanel);
		} else {
			sideColumn.add(paletteView);

			if (editMode == EditMode.ADD) {
				// Unterautomat into bottomBar packen
				if (targetKind == TargetKind.BOXES) {
					bottomBar.add(boxEditor);
				}
				if (targetKind == TargetKind.OBJECTS) {
					bottomBar.add(objectEditor);
				}
			}
		}
	}

	/**
	 * Box mode wins if both buttons are checked. For example, box unchecked and object checked
	 * gives OBJECTS; both unchecked gives NONE.
	 */
	public void refreshMode() {
		targetKind = TargetKind.NONE; // Default

		bottomBar.clearChildren();
		if (boxModeButton.isChecked()) {
			targetKind = TargetKind.BOXES;
		} else if (objectModeButton.isChecked()) {
			targetKind = TargetKind.OBJECTS;
		}
		refreshLayout();

		Iterator<EditorTool> it = handlers.iterator();
		while (it.hasNext()) {
			EditorTool h = it.next();
			h.setTargetKind(targetKind);
		}
		updateTooltip();
	}

	/**
	 * Stops at the first handler that refuses; with no handlers every placement is allowed.
	 */
	@Override
	public boolean allowsPlacement(float x, float y, ObjectType<?> objectType) {
		Iterator<EditorTool> it = handlers.iterator();
		while (it.hasNext()) {
			EditorTool h = it.next();
			if (!h.allowsPlacement(x, y, objectType)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onSelectionChanged(MaterialTile mat) {
		Iterator<EditorTool> it = handlers.iterator();
		while (it.hasNext()) {
			EditorTool h = it.next();
			h.onSelectionChanged(mat);
		}
	}

	public void dispatchAction(String action) {
		Iterator<EditorTool> it = handlers.iterator();
		while (it.hasNext()) {
			EditorTool h = it.next();
			h.dispatchAction(action);
		}
	}

	/**
	 * Duplicates are not filtered, so a handler added twice is notified twice.
	 */
	public void addHandler(EditorTool h) {
		handlers.add(h);
	}

	public MaterialTile getSelection() {
		return boxEditor.getSelected();
	}

	public void showModel(Face face) {
		paletteView.populate(face);
	}

	/**
	 * Triggered by the confirm bar's Reset button. It only resets the handlers and does not leave
	 * rotation mode.
	 */
	protected void reset() {
		Iterator<EditorTool> it = handlers.iterator();
		while (it.hasNext()) {
			EditorTool h = it.next();
			h.reset();
		}
	}

	/**
	 * Hides the edit, mode and desktop camera buttons while rotating and shows them again
	 * afterwards. It syncs the rotate button too, so leaving rotation through the confirm bar's OK
	 * also unchecks it.
	 */
	protected void setRotateWorldMode(boolean selected) {
		rotating = selected;

		addButton.setVisible(!selected);
		removeButton.setVisible(!selected);

		if (moveCamButton != null) {
			moveCamButton.setVisible(!selected);
			rotateCamButton.setVisible(!selected);
		}

		boxModeButton.setVisible(!selected);
		objectModeButton.setVisible(!selected);

		Iterator<EditorTool> it = handlers.iterator();
		while (it.hasNext()) {
			EditorTool h = it.next();
			h.setRotating(rotating);
		}
		updateTooltip();

		refreshLayout(); // <- das fügt confirmBar hinzu

		rotateWorldButton.setChecked(selected);

	}

	public void setBoxDefinition(MaterialRegistry materials) {
		boxEditor.populate(materials);
	}

	public void setObjectDefinition(WorldRegistry objects) {
		objectEditor.rebuild(objects);
	}

	/**
	 * The same world instance goes to all three widgets.
	 */
	public void setLevel(CountingWorld level) {
		paletteView.setLevel(level);
		boxEditor.setLevel(level);
		objectEditor.setLevel(level);
	}
}
