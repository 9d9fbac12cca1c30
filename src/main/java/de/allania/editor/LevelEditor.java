/*
 * Runs the level editor screen, which switches between an EDIT mode for placing boxes and objects
 * and a PLAY mode that tests the level with a ball. show builds the camera, grid gizmo, toolbar,
 * picker, overlay menu and input chains. mainInputs is active while editing, playInputs while
 * playing and overlayInputs while the menu overlay is open, and closing the overlay restores the
 * chain it replaced. The edited world is a CountingWorld that the editor listens to, rebuilding
 * bodies after each modification. Levels are loaded from and saved to local zip files, and they
 * are uploaded through a ServerSession either to share with a friend or to publish.
 */
package de.allania.editor;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import app.analytics.Analytics;
import app.analytics.AnalyticsEvent;
import app.dialog.ConfirmDialog;
import app.dialog.InputDialog;
import app.dialog.InputDialogListener;
import app.event.EventBus;
import app.input.BackHandler;
import app.lang.Localization;
import app.net.client.HttpRequestException;
import app.util.ValueUtil;

import de.allania.CaptureInputHandler;
import de.allania.KulaGame;
import de.allania.KulaScreen;
import de.allania.MaterialRegistry;
import de.allania.StoragePaths;
import de.allania.WorldRegistry;
import de.allania.block.grid.GridPos;
import de.allania.editor.CameraInputController.DragMode;
import de.allania.editor.share.EditorTool;
import de.allania.editor.share.EditorToolbar;
import de.allania.editor.share.EditorToolbar.EditMode;
import de.allania.editor.share.EditorToolbar.TargetKind;
import de.allania.editor.share.HelpDialog;
import de.allania.editor.share.MenuStage;
import de.allania.editor.share.TermsDialog;
import de.allania.game.HudListener;
import de.allania.game.properties.GameProperties;
import de.allania.game.properties.GraphicsOptions;
import de.allania.nav.ServerListener;
import de.allania.nav.ServerSession;
import de.allania.render.MaterialTile;
import de.allania.scene.SceneEnvironment;
import de.allania.world.ModificationListener;
import de.allania.world.ObjectType;
import de.allania.world.event.GameEvent;

import de.valdelio.dto.Constants;

import java.io.ByteArrayOutputStream;

public class LevelEditor extends KulaScreen implements ModificationListener {
    private HelpDialog helpScreen;
    private EditorCamera cameraManager;
    private GridGizmo boxRenderer;
    private EditorToolbar editorStage;
    private CameraInputController cameraGestures;
    private PlacementTool toolPanel;
    private ObjectPicker objectPicker;
    private InputMultiplexer mainInputs;
    private InputMultiplexer playInputs;
    private ObjectActionHandler objectActionHandler;

    private ShapeRenderer shapeRenderer = new ShapeRenderer();
    private boolean playStarted = false;

    private Mode mode = Mode.EDIT;
    private TargetKind editTarget = TargetKind.BOXES;
    SelectionHighlighter overlayRenderer;
    private boolean overlayOpen = false;
    MenuStage menuStage;
    private InputProcessor previousInput;
    private BackHandler backHandler;
    private InputMultiplexer overlayInputs;
    private SceneRotationController sceneRotation;

    protected EditMode toolMode = EditMode.ADD;
    private boolean sandboxed = false;
    private boolean restartPending = false;
    /**
     * Null means the level has never been saved; saveLevel then asks for a name, and publishLevel
     * refuses to run.
     */
    private FileHandle levelFile;
    private ServerSession levelUploader;

    public void deleteLevel() {
        ConfirmDialog dialog = new ConfirmDialog(Localization.translate("editor.deleteLevel"), skin) {
            @Override
            protected void onCancel() {
            }

            @Override
            protected void onConfirm() {
                // An unsaved level has no file to delete, so confirming only resets the editor to
                // the template.
                if (levelFile != null) {
                    levelFile.delete();
                    levelFile = null;

                    ValueUtil.trackEvent("Editor", "click", "Delete");
                }

                resetToTemplate();
            }
        };

        showOverlay(dialog, dialog, false);

        menuStage.updateButtons();
    }

    /**
     * Serializes the current level into memory and uploads it unpublished, the second argument
     * false, with allowReuse passed through. On success, the returned key id and version are
     * stored on the level and handed to the game's share action.
     */
    public void sendToFriend(boolean allowReuse) {
        Analytics.send(new AnalyticsEvent("Editor", "click", "Sent To Friend"));

        showText(Localization.translate("editor.uploadingLevel"), Color.YELLOW, 3f);

        ServerListener listener = new ServerListener() {
            @Override
            public void onRequestError(HttpRequestException error) {
                showText(error.getTranslatedMessage(), Color.RED, 3f);

                menuStage.refreshPanel();
            }

            @Override
            public void onUploaded(String keyId, Short keyVersion) {
                showText(Localization.translate("editor.uploadingFinihed"), Color.GREEN, 1.5f);

                level.setLevelKeyIdVersion(keyId, keyVersion);

                KulaGame.getInstance().shareLevel(keyId, keyVersion);

                menuStage.refreshPanel();
            }

            @Override
            public void onPrecheckFailed() {
                showLoginFailed(LevelEditor.this);

                menuStage.refreshPanel();
            }

            @Override
            public void onUploadError(String message) {
                showError(message);

                menuStage.refreshPanel();
            }
        };

        // A failure while serialising or starting the upload fires no listener callback, so it
        // shows its error and refreshes the panel here.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            createLevelIO(false).save(level, out);

            levelUploader.uploadLevel(out, false, allowReuse, listener);
        } catch (Exception e) {
            showError(e.getMessage());

            menuStage.refreshPanel();
        }
    }

    @Override
    public boolean renderFrame(float delta) {
        // The viewport is reset to the full back buffer before the base frame draws; if the base
        // frame reports false, none of the editor layers are drawn.
        Gdx.gl20.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        if (!super.renderFrame(delta)) {
            return false;
        }

        // Only depth is cleared, so the drawn scene stays visible while the gizmo and highlight
        // depth-test against each other and not against the scene.
        Gdx.gl20.glClear(GL20.GL_DEPTH_BUFFER_BIT);

        cameraManager.tick(delta);

        if (mode == Mode.EDIT) {
            shapeRenderer.setProjectionMatrix(camera.combined);

            Gdx.gl20.glEnable(GL20.GL_DEPTH_TEST);

            boxRenderer.render(shapeRenderer);
            overlayRenderer.render(shapeRenderer);
        }

        if (scene != null) {
            scene.renderFlares();
        }

        drawHud();

        // The toolbar is drawn only while editing, and the menu overlay after it so that it lies
        // on top.
        if (mode == Mode.EDIT) {
            editorStage.act();
            editorStage.draw();
        }
        if (overlayOpen) {
            menuStage.act();
            menuStage.draw();
        }

        updateOverlay(delta);

        drawMessages();

        return true;
    }

    @Override
    public void setCamera(Camera camera) {
        // The picker and action handler use the active camera for their screen picks, so they must
        // exist before this runs; show creates them before its own setCamera call.
        super.setCamera(camera);

        objectPicker.setCamera(camera);
        objectActionHandler.setCamera(camera);
    }

    @Override
    public void setScene(SceneEnvironment scene, boolean refresh) {
        super.setScene(scene, refresh);

        // sceneRotation is created in show, so scenes set before that are not forwarded.
        if (sceneRotation != null) {
            sceneRotation.setScene(scene);
            sceneRotation.setCamera(cameraManager);
        }
    }

    public void resetToTemplate() {
        // Clearing the file makes the next save ask for a new name instead of overwriting the old
        // file.
        levelFile = null;

        if (!loadFromFile(Gdx.files.internal("data/editor/templates/default.zip"))) {
            // If the bundled template cannot be loaded, the editor falls back to an empty counting
            // world.
            setLevel(new CountingWorld(modelBuilder, worldRegistry, materialRegistry, settings));
        }
    }

    public void setLevel(CountingWorld level) {
        super.setLevel(level);

        new Validator(level, skin, this, worldRegistry);

        this.level = level;

        this.level.addModificationListener(this);

        cameraGestures.setTarget(level);
        toolPanel.setLevel(level);
        objectPicker.setLevel(level);
        objectActionHandler.setLevel(level);

        sceneRotation.setLevel(level);

        editorStage.setLevel(level);

        // Clearing this makes the next startGame create a ball and run the base start for the new
        // level.
        playStarted = false;

        // A level is always set in EDIT mode, so it starts paused like pauseGame leaves it.
        this.level.pause();

        // A second listener, added after the editor itself, re-aims the shadow light each time the
        // level is modified.
        this.level.addModificationListener(new ModificationListener() {
            @Override
            public void onModified() {
                updateShadowLight();
            }
        });
    }

    private void showError(String message) {
        showText(Localization.translate(message), Color.RED, 3f);
    }

    /**
     * Builds the editor modules and input chains. The order matters: the camera is created and
     * updated before the picker and handler that depend on it, and setCamera at the end needs
     * objectPicker and objectActionHandler to exist.
     */
    @Override
    public void show() {
        super.show();

        setDebug(true);

        // init modules

        Analytics.logEvent("Editor");

        menuStage = new MenuStage(skin, this);

        editorStage = new EditorToolbar(skin);
        editorStage.setViewport(viewport);
        menuStage.setViewport(viewport);

        cameraManager = new EditorCamera();
        toolPanel = new PlacementTool(cameraManager, this);
        boxRenderer = new GridGizmo(cameraManager);
        boxRenderer.addListener(toolPanel);
        
        overlayRenderer = new SelectionHighlighter(editorStage);

        cameraManager.update();

        objectPicker = new ObjectPicker(worldRegistry, overlayRenderer, this);
        objectActionHandler = new ObjectActionHandler(overlayRenderer, this);

        cameraManager.setGizmo(boxRenderer);

        // init input

        cameraGestures = new EditorGestures(cameraManager, boxRenderer, viewport, this) {
            @Override
            public void pinchStop() {
            }

            @Override
            public boolean tap(float screenX, float screenY, int count, int button) {
                // Only box placement uses the grid gizmo's touch handling; every other target and
                // mode combination goes to the object action handler. Both paths return false, so
                // the tap is not consumed.
                if (editTarget == TargetKind.BOXES && toolMode == EditMode.ADD) {
                    boxRenderer.handleTouch(screenX, screenY);

                    return false;
                }

                objectActionHandler.onClick(screenX, screenY, editTarget, toolMode);

                return false;
            }
        };

        backHandler = new BackHandler() {
            @Override
            public boolean onBack() {
                // Back leaves play mode first. With the overlay open, it dismisses the shown
                // content or, if none was dismissed, asks the menu to exit. Otherwise it opens the
                // overlay. The event is always consumed.
                if (mode == Mode.PLAY) {
                    pauseGame();

                    return true;
                }

                if (overlayOpen) {
                    if (!menuStage.dismissContent()) {
                        menuStage.requestExit();
                    }

                    return true;
                } else {
                    openOverlay();

                    return true;
                }
            }

            @Override
            public boolean scrolled(float x, float y) {
                return false;
            }
        };

        GestureDetector gestureController = new GestureDetector(cameraGestures);
        gestureController.setLongPressSeconds(0.5f);

        sceneRotation = new SceneRotationController();

        GestureDetector detector = new GestureDetector(sceneRotation);
        detector.setLongPressSeconds(0.5f);

        sceneRotation.setScene(scene);
        sceneRotation.setCamera(cameraManager);

        // The multiplexer offers each event to its processors in order until one returns true, so
        // the HUD and toolbar get first chance, then scene rotation, and the back handler gets it
        // last.
        mainInputs = new InputMultiplexer();
        mainInputs.addProcessor(gameHud);
        mainInputs.addProcessor(editorStage);
        mainInputs.addProcessor(detector);
        mainInputs.addProcessor(new CaptureInputHandler(this));
        mainInputs.addProcessor(new EditorInputHandler(cameraManager, this));
        mainInputs.addProcessor(gestureController);
        mainInputs.addProcessor(backHandler);

        Gdx.input.setInputProcessor(mainInputs);

        // The back handler is also added to the inherited multiplexer, so back works through that
        // chain as well.
        inputMultiplexer.addProcessor(backHandler);

        overlayInputs = new InputMultiplexer();
        overlayInputs.addProcessor(menuStage);
        overlayInputs.addProcessor(backHandler);

        gameHud.setListener(new HudListener() {
            @Override
            public void onPause() {
                pauseGame();
            }

            @Override
            public void onTimeUp() {
                EventBus.getInstance().dispatch(new GameEvent(GameEvent.EventType.TIME_OVER));
            }

            @Override
            public void onRewind() {
                respawnBall();
                startGame();
            }

            @Override
            public void onResume() {
            }

            @Override
            public boolean onPlay() {
                return startGame();
            }
        });

        editorStage.addHandler(new EditorTool() {
            @Override
            public boolean allowsPlacement(float x, float y, ObjectType<?> type) {
                return objectPicker.pickAndAdd(x, y, type);
            }

            @Override
            public void setEditMode(EditMode mode) {
                toolMode = mode;

                toolPanel.setMode(mode);

                // Add mode draws the grid in green and the highlight in yellow; remove mode draws
                // both in red. Other modes keep the current colors.
                if (mode == EditMode.ADD) {
                    boxRenderer.setColor(Color.GREEN);
                    overlayRenderer.setColor(Color.YELLOW);
                } else if (mode == EditMode.REMOVE) {
                    boxRenderer.setColor(Color.RED);
                    overlayRenderer.setColor(Color.RED);
                }
            }

            @Override
            public void commit() {
                openOverlay();
            }

            @Override
            public void onSelectionChanged(MaterialTile tile) {
                toolPanel.setTemplate(tile);
            }

            @Override
            public void setCameraMode(DragMode mode) {
                cameraGestures.setDragMode(mode);

                // Switching to rotate animates the camera over half a second to the current cell's
                // vector scaled by two.
                if (DragMode.Rotate.equals(mode)) {
                    GridPos position = cameraManager.getCell();
                    Vector3 newPosition = new Vector3();

                    position.toVector(newPosition);

                    cameraManager.animateTo(newPosition.scl(2), 0.5f);
                }
            }

            @Override
            public void setRotating(boolean rotating) {
                // Rotating the scene puts the editor into sandbox mode, which hides the editing
                // tools.
                setSandboxed(rotating);
            }

            @Override
            public void setTargetKind(TargetKind type) {
                setEditTarget(LevelEditor.this, type);
            }

            @Override
            public void reset() {
                if (scene == null) {
                    return;
                }

                // Resetting applies an identity transform, undoing any scene rotation.
                scene.updateTransform(new Matrix4());
            }

            @Override
            public void dispatchAction(String code) {
                loadScene(code, true);
            }
        });

        // The initial drag mode and template are applied before the camera is attached.
        cameraGestures.setDragMode(DragMode.Rotate);
        toolPanel.setTemplate(editorStage.getSelection());

        setCamera(cameraManager);
    }

    private static void setEditTarget(LevelEditor editor, TargetKind type) {
        editor.editTarget = type;
        editor.updateToolVisibility();
    }

    public void setSandboxed(boolean flag) {
        sceneRotation.setInputEnabled(flag);

        sandboxed = flag;

        // Camera gestures are switched off during sandbox mode only on desktop; on other platforms
        // they stay enabled.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            cameraGestures.setEnabled(!flag);
        }
        updateToolVisibility();
    }

    /**
     * Boxes: only the grid gizmo is shown and the placement tool takes picks. Objects: only the
     * selection highlight is shown. Sandbox mode or any other target hides both. The placement
     * tool is disabled whenever boxes are not the target.
     */
    public void updateToolVisibility() {
        if (sandboxed) {
            boxRenderer.setVisible(false);
            overlayRenderer.setVisible(false);

            toolPanel.setDisabled(true);
        } else {
            if (TargetKind.BOXES == editTarget) {
                boxRenderer.setVisible(true);
                overlayRenderer.setVisible(false);

                toolPanel.setDisabled(false);
            } else if (TargetKind.OBJECTS == editTarget) {
                boxRenderer.setVisible(false);
                overlayRenderer.setVisible(true);

                toolPanel.setDisabled(true);
            } else {
                boxRenderer.setVisible(false);
                overlayRenderer.setVisible(false);

                toolPanel.setDisabled(true);
            }
        }
    }

    public void saveLevel() {
        if (levelFile == null) {
            InputDialog dialog = new InputDialog(Localization.translate("editor.enterLevelName"), skin, "windowBG");
            dialog.addResultListener(new InputDialogListener() {
                @Override
                public void onTextEntered(String text) {
                    // The name is trimmed before use, so "  Castle " becomes Castle.zip in the
                    // local levels directory. The label is set before the name is checked.
                    String name = text.trim();

                    level.setLabel(name);

                    dialog.close();

                    FileHandle file = StoragePaths.getLocalLevelsDir().child(name + ".zip");

                    // An empty name or an existing file shows an error and opens the dialog again;
                    // levelFile is still null, so saveLevel takes the dialog branch once more.
                    if (name.isEmpty() || file.exists()) {
                        showText(Localization.format("editor.levelNameExists", name), Color.RED, 3f);

                        saveLevel();

                        return;
                    }

                    levelFile = file;

                    saveToFile(levelFile);

                    ValueUtil.trackEvent("Editor", "click", "Save new");
                }

                @Override
                public void onDismissed() {
                    dialog.close();
                }
            });

            showOverlay(dialog, dialog, false);

            dialog.showKeyboard();
        } else {
            // A level that already has a file is overwritten in place without asking.
            saveToFile(levelFile);

            ValueUtil.trackEvent("Editor", "click", "Save");
        }
    }

    public void openOverlay() {
        // The guard keeps a second call from recording overlayInputs as the chain to restore.
        if (overlayOpen) {
            return;
        }

        overlayOpen = true;
        // The chain active before opening, main or play, is kept so closeMenuOverlay can put it
        // back.
        previousInput = Gdx.input.getInputProcessor();

        menuStage.updateButtons();

        Gdx.input.setInputProcessor(overlayInputs);
    }

    public void closeMenuOverlay() {
        if (!overlayOpen) {
            return;
        }

        overlayOpen = false;

        Gdx.input.setInputProcessor(previousInput);
    }

    /** Rebuilds the level model and its bodies and updates the menu buttons. */
    public void refresh() {
        notifyLevelStart();
        refreshBodies();
        menuStage.updateButtons();
    }

    /** A panel shown in the menu stage opens the overlay so it is drawn and gets the input. */
    public void onContentShown() {
        openOverlay();
    }

    public void hideMenu() {
        menuStage.clearContent();
    }

    public void showHelp() {
        if (helpScreen == null) {
            helpScreen = new HelpDialog(skin);
        }

        ValueUtil.trackEvent("Editor", "click", "Help");

        showOverlay(helpScreen, helpScreen, false);
    }

    public void showTerms() {
        TermsDialog termsScreen = new TermsDialog(skin);

        showOverlay(termsScreen, termsScreen, false);

        ValueUtil.trackEvent("Editor", "click", "Terms");
    }

    @Override
    public void reloadAssets() {
        super.reloadAssets();

        // A saved file is reloaded if it still loads; otherwise the template is used.
        if (levelFile == null || !loadFromFile(levelFile)) {
            resetToTemplate();
        }

        // The play chain holds no toolbar, gizmo or scene rotation processors, so editing input is
        // ignored while playing; it is rebuilt on each asset reload.
        playInputs = new InputMultiplexer();
        playInputs.addProcessor(gameHud);
        playInputs.addProcessor(new CaptureInputHandler(this));
        playInputs.addProcessor(gestureDetector);
        playInputs.addProcessor(backHandler);

        menuStage.updateButtons();

        editorStage.setBoxDefinition(materialRegistry);
        editorStage.setObjectDefinition(worldRegistry);

        if (null != previewSaver) {
            previewSaver.saveEpisodeLevel(this, level.getLabel());
        }
    }

    protected boolean loadFromFile(FileHandle handle) {
        try {
            // A missing file or any exception while reading or building the level returns false,
            // and the caller falls back to the template.
            if (!handle.exists()) {
                return false;
            }

            setLevel((CountingWorld) createLevelIO(true).load(handle.read()));

            return true;
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Returns true only if a username is already stored. Otherwise it shows the name dialog and
     * returns false, so the caller has to try again after the user enters a name.
     */
    public boolean ensureUsername() {
        String username = GameProperties.getInstance().getProperties().username;

        if (username == null || username.isEmpty()) {
            InputDialog dialog = new InputDialog(Localization.translate("editor.enterUsername"), skin, "modalBG");
            dialog.addResultListener(new InputDialogListener() {
                @Override
                public void onTextEntered(String text) {
                    String name = text.trim();

                    // Only a name matching the pattern is stored and saved; a mismatch shows the
                    // pattern and leaves the dialog open.
                    boolean valid = name.matches(Constants.USERNAME_PATTERN);

                    if (valid) {
                        GameProperties.getInstance().getProperties().username = name;
                        GameProperties.getInstance().save();

                        dialog.close();
                    } else {
                        showText(Localization.format("editor.usernameDoesntMatchPattern", Constants.USERNAME_PATTERN), Color.RED, 3f);
                    }
                }

                @Override
                public void onDismissed() {
                    dialog.close();
                }
            });

            showOverlay(dialog, dialog, false);

            return false;
        }

        return true;
    }

    public void publishLevel(boolean allowReuse) {
        // Publishing requires a level saved to a local file; otherwise it only shows a message and
        // resets the panel.
        boolean local = levelFile != null;

        if (!local) {
            showText(Localization.translate("editor.saveLevelFirst"), Color.RED, 3f);

            menuStage.resetPanel();

            return;
        }

        ServerListener listener = new ServerListener() {
            @Override
            public void onPrecheckFailed() {
                showLoginFailed(LevelEditor.this);

                menuStage.resetPanel();
            }

            @Override
            public void onRequestError(HttpRequestException error) {
                showText(error.getTranslatedMessage(), Color.RED, 3f);

                menuStage.resetPanel();
            }

            @Override
            public void onUploaded(String keyId, Short keyVersion) {
                // The pending key is stored on the level, and saveLevel then writes the existing
                // file directly, so the key is saved with the level.
                level.setPendingKeyIdVersion(keyId, keyVersion);
                saveLevel();

                // Posting the task runs it on the application's main loop thread on a later frame,
                // after this callback returns.
                Gdx.app.postRunnable(new ShowPublishedTask(LevelEditor.this, keyId, keyVersion));

                menuStage.resetPanel();
            }

            @Override
            public void onUploadError(String message) {
                showError(message);

                menuStage.resetPanel();
            }
        };

        ValueUtil.trackEvent("Editor", "click", "Publish Level");

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            createLevelIO(false).save(level, out);

            showText(Localization.translate("editor.uploadingLevel"), Color.YELLOW, 3f);

            // Unlike sendToFriend, the uploading message appears only after serialization
            // succeeds, and the upload is flagged as published.
            levelUploader.uploadLevel(out, true, allowReuse, listener);
        } catch (Exception e) {
            showError(e.getMessage());

            menuStage.resetPanel();
        }
    }

    /**
     * The asset loader notice happens before the write; "saved" shows once the write is done, and
     * a failed write shows its error instead.
     */
    protected void saveToFile(FileHandle dest) {
        if (null != previewSaver) {
            previewSaver.saveUserLevel(this, level.getLabel());
        }

        try {
            // write(false) replaces the file's contents rather than appending; the modified flag
            // is cleared only if the save succeeds.
            createLevelIO(true).save(level, dest.write(false));

            level.setModified(false);

            showText(Localization.translate("editor.levelSaved"), Color.GREEN, 1.5f);
        } catch (Exception e) {
            showError(e.getMessage());
        }

        // Menu buttons are updated whether or not the save failed.
        menuStage.updateButtons();
    }

    private static void showLoginFailed(LevelEditor editor) {
        editor.showError("msg.error.loginFailed");
    }

    @Override
    protected boolean hasShadows() {
        // Shadows are drawn only while playing, never in edit mode.
        return super.hasShadows() && mode == Mode.PLAY;
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void pauseGame() {
        super.pauseGame();

        // Returning to edit restores the editing input chain and the editor camera, then pauses
        // the level.
        Gdx.input.setInputProcessor(mainInputs);

        setCamera(cameraManager);

        level.pause();
        mode = Mode.EDIT;
        setDebug(true);

        // If a ball exists, the editor camera is focused on its ground and placed where the follow
        // camera was, then pulled back to 1.5 times its distance, so a distance of 10 becomes 15.
        if (ball.getBody() != null) {
            cameraManager.focusOn(ball.getGround(), false);
            cameraManager.setPositionImmediate(followCamera.position);
            cameraManager.setDistance(cameraManager.distance * 1.5f);
        }
    }

    @Override
    public boolean startGame() {
        // Only the first play after a level is set creates the ball and runs the base start, which
        // fails if the level has no start position. Later plays resume the existing ball.
        if (!playStarted) {
            createBall();

            if (!super.startGame()) {
                showText(Localization.translate("editor.setStartPosition"), Color.RED, 3f);

                return false;
            }
        }

        // After a finish, the next play respawns the ball before running.
        if (restartPending) {
            restartPending = false;

            respawnBall();
        }

        updateEffects();

        // The level start notice runs before the bodies are rebuilt, the same order refresh and
        // onModified use.
        notifyLevelStart();

        refreshBodies();

        playStarted = true;

        level.resume();

        mode = Mode.PLAY;

        Gdx.input.setInputProcessor(playInputs);

        setCamera(followCamera);
        setDebug(false);

        ValueUtil.trackEvent("Editor", "play", "Play");

        return true;
    }

    @Override
    public void onModified() {
        // Level data may be absent when this is called, so the start notice is skipped, but bodies
        // and the lightmap are still refreshed.
        if (level != null) {
            notifyLevelStart();
        }

        refreshBodies();
        clearLightmap();
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void onLevelLoadFailed() {
    }

    @Override
    public void handleEvent(GameEvent event) {
        super.handleEvent(event);

        // Finishing stops and deactivates the ball, hides rewind, marks a respawn for the next
        // play and returns to edit mode.
        if (event.getType() == GameEvent.EventType.FINISH_COMPLETE) {
            ball.stop();
            ball.setActive(false);

            restartPending = true;

            gameHud.setRewindVisible(false);

            pauseGame();
        }

        if (event.getType() == GameEvent.EventType.BALL_SPAWNED) {
            gameHud.setRewindVisible(true);
        }
    }

    public enum Mode {
        PLAY,
        EDIT
    }

    /**
     * Opens the given file on the next asset reload, falling back to the template if it cannot be
     * loaded.
     */
    public LevelEditor(MaterialRegistry materialRegistry, WorldRegistry worldRegistry, Skin skin, float scale, FileHandle file,
                       ServerSession uploader) {
        super(materialRegistry, worldRegistry, skin, scale, true);

        this.levelFile = file;
        this.levelUploader = uploader;

        setSettings(GraphicsOptions.fromSettings());
    }

    /**
     * Without a file, the editor starts from the template on the next asset reload.
     */
    public LevelEditor(MaterialRegistry materialRegistry, WorldRegistry worldRegistry, Skin skin, float scale,
                       ServerSession uploader) {
        super(materialRegistry, worldRegistry, skin, scale, true);

        this.levelUploader = uploader;

        setSettings(GraphicsOptions.fromSettings());
    }
}
