/*
 * Drives the level editor inside a running game: each test opens it through the game's own calls,
 * then works it through its tools, reaching private fields and methods by reflection. Work that
 * touches the game runs on the game's thread through on(), while GameHarness.play advances frames
 * between such calls so that removals and mode changes have taken effect before they are checked.
 * Helpers turn grid positions into top faces, faces into touch coordinates through the editor
 * camera, and materials into the tiles the level counts, so the assertions read box and object
 * counts straight from the CountingWorld. The profile written before all tests fixes the star
 * count and deletes localLevels/All.zip, the name the save test saves under.
 */
package de.allania.editor;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import app.dialog.ConfirmDialog;
import app.lang.Language;
import app.lang.Localization;
import de.allania.GameHarness;
import de.allania.KulaGame;
import de.allania.Player;
import de.allania.StoragePaths;
import de.allania.WorldRegistry;
import de.allania.block.MaterialType;
import de.allania.block.grid.Face;
import de.allania.block.grid.GridPos;
import de.allania.editor.share.CountedThumb;
import de.allania.editor.share.EditorToolbar;
import de.allania.editor.share.EditorToolbar.EditMode;
import de.allania.editor.share.EditorToolbar.TargetKind;
import de.allania.menu.EarthScreen;
import de.allania.render.MaterialTile;
import de.allania.world.ObjectType;
import de.allania.world.ball.Ball;
import de.allania.world.pickup.InfoPickup;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The level editor, driven through its own tools in the running game. */
class EditorTest {
    /**
     * A body for on() that may throw checked exceptions, so reflection helpers and asserts can be
     * used inside it unwrapped.
     */
    interface Step {
        void run() throws Exception;
    }

    /**
     * Both are set anew by each open(); ed is read right after the editor was opened, inside the
     * same game-thread call.
     */
    KulaGame game;
    LevelEditor ed;

    /** A player with 33 stars who bought nothing; no level left from an earlier run. */
    @BeforeAll
    static void profile() throws Exception {
        // mkdirs runs before the write because Files.writeString fails when the folder does not
        // exist; the delete before it just returns false when there is nothing to delete.
        File blix = new File(System.getProperty("user.home"), ".blix");
        new File(blix, "localLevels/All.zip").delete();
        blix.mkdirs();
        Files.writeString(new File(blix, "db.json").toPath(), "{\"numStars\":33,\"episodes\":[]}");
    }

    /**
     * Searches the runtime class first and then each superclass, so private fields declared in a
     * base class are found too; the NoSuchFieldException is rethrown only from the top class,
     * which has no superclass. The cast to T is unchecked, so a wrong type surfaces as a
     * ClassCastException where the caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    /** Calls a protected dialog callback, as its button would. */
    static void invoke(Object o, String name) throws Exception {
        // The first zero-argument method with that name wins, subclass before superclass;
        // overloads that take parameters are skipped.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) if (m.getName().equals(name) && m.getParameterCount() == 0) {
                m.setAccessible(true);
                m.invoke(o);
                return;
            }
        }
        // Reached only when no class in the chain declares a matching method.
        throw new NoSuchMethodException(name);
    }

    /**
     * Adapts a Step to GameHarness.call by returning null, so a void body can run on the game's
     * thread.
     */
    static void on(Step step) throws Exception {
        GameHarness.call(() -> {
            step.run();
            return null;
        });
    }

    /** Opens the editor as "Your levels" does: a new level from the template, or a saved file. */
    void open(FileHandle file) throws Exception {
        // The await accepts either screen because the editor may still be showing; it is closed
        // first below, so every test gets a freshly opened editor.
        game = GameHarness.start();
        GameHarness.await(() -> game.getScreen() instanceof EarthScreen || game.getScreen() instanceof LevelEditor, 30);
        on(() -> {
            if (game.getScreen() instanceof LevelEditor) game.returnToMenu(false);
            if (file == null) game.openEditor();
            else game.loadEditorLevel(file);
            // Taken inside the same call, right after the switch, so ed is the new editor and
            // never a screen left from an earlier open.
            ed = (LevelEditor) game.getScreen();
        });
        // Both the level and the private ready flag must be set before any tool is used;
        // equals(true) compares the boxed field value, and the half second of frames after it is
        // played before any helper runs.
        GameHarness.await(() -> ed.getLevel() != null && get(ed, "ready").equals(true), 30);
        GameHarness.play(0.5f);
    }

    /**
     * The level is expected to be a CountingWorld, which keeps the per-type and per-tile counts
     * the assertions read.
     */
    CountingWorld level() {
        return (CountingWorld) ed.getLevel();
    }

    ObjectType<?> type(String name) throws Exception {
        WorldRegistry r = get(ed, "worldRegistry");
        // An unknown name makes get() throw NoSuchElementException, so a misspelt type fails the
        // test at once instead of counting zero.
        return r.getEntries().stream().filter(t -> t.getName().equals(name)).findFirst().get();
    }

    int count(String name) throws Exception {
        return level().getTypeCount(type(name));
    }

    MaterialTile tile(MaterialType m) {
        // Only tiles the level already counts can be found; a material absent from boxCounts makes
        // get() throw.
        return level().boxCounts.keySet().stream().filter(t -> t.getMaterialType() == m).findFirst().get();
    }

    int boxes(MaterialType m) {
        return level().getBoxCount(tile(m));
    }

    /**
     * The upward face (normal y equal to 1) of the cell at (x, 0, z), or null when the level has
     * no such face.
     */
    Face top(int x, int z) {
        return level().getLevelData().getFaces().stream().filter(f -> f.getCell().getPosition().equals(new GridPos(x, 0, z))
                && f.getNormal().y == 1).findFirst().orElse(null);
    }

    CountedThumb thumb(String type) throws Exception {
        // Three private hops, editor to editorStage to objectEditor to its thumbs, a map keyed by
        // the registry's type objects.
        Map<ObjectType<?>, CountedThumb> thumbs = get(get(get(ed, "editorStage"), "objectEditor"), "thumbs");
        return thumbs.get(type(type));
    }

    /** Where the face's centre is on the screen, in touch coordinates. */
    float[] screen(Face f) throws Exception {
        // Uses a fresh vector, since the projection below overwrites the one it is given.
        return screen(f.getCenter().toVector(new Vector3()));
    }

    float[] screen(Vector3 v) throws Exception {
        ((EditorCamera) get(ed, "cameraManager")).project(v);
        // project turns v into window coordinates with y growing upward, while touches count y
        // from the top, so y is flipped against the screen height: on a 720 high screen a
        // projected y of 200 becomes 520.
        return new float[]{v.x, Gdx.graphics.getHeight() - v.y};
    }

    /** A thumb dropped on the face: the toolbar hands the drop to the object picker. */
    boolean drop(String type, Face f) throws Exception {
        float[] p = screen(f);
        // Returns pickAndAdd's verdict, which is false when the placement is refused, as a second
        // info on one face shows.
        return ((ObjectPicker) get(ed, "objectPicker")).pickAndAdd(p[0], p[1], type(type));
    }

    /** A tap on the face in the given mode; removals run on the next frame. */
    void tap(Face f, TargetKind kind, EditMode mode) throws Exception {
        // Removals asked for here take effect only on a later frame, so callers check them after
        // GameHarness.play.
        float[] p = screen(f);
        ((ObjectActionHandler) get(ed, "objectActionHandler")).onClick(p[0], p[1], kind, mode);
    }

    /**
     * True only when the tool accepted the pick and a cell now exists there; the template tile
     * must already be counted by the level, see tile().
     */
    boolean pick(int x, int z, MaterialType m) throws Exception {
        PlacementTool tool = get(ed, "toolPanel");
        tool.setTemplate(tile(m));
        return tool.onPick(new GridPos(x, 0, z)) && level().getLevelData().getCell(new GridPos(x, 0, z)) != null;
    }

    /** The text typed into the overlay's input dialog, then OK. */
    void enter(String text) throws Exception {
        // The overlay's keyboard focus is expected to be the input dialog's text field.
        Stage dialog = get(ed, "overlay");
        ((TextField) dialog.getKeyboardFocus()).setText(text);
        // Runs the OK callback directly, as its button would.
        invoke(dialog, "notifyConfirm");
    }

    @Test
    void blocksAddReplaceRemove() throws Exception {
        open(null);
        on(() -> {
            assertEquals(9, boxes(MaterialType.METAL), "template: 3x3 metal");
            assertEquals(1, count("Start"));
            Object model = get(level(), "sceneModel");
            assertTrue(pick(2, 0, MaterialType.ICE));
            assertEquals(1, boxes(MaterialType.ICE));
            // Adding a block rebuilds the scene model, so the old instance must no longer be the
            // level's.
            assertNotSame(model, get(level(), "sceneModel"), "the new block is in the rebuilt model");
            assertTrue(pick(1, 0, MaterialType.SCAFFOLD));
            assertEquals(8, boxes(MaterialType.METAL));
            assertEquals(1, boxes(MaterialType.SCAFFOLD));
            // The view of the replaced cell must now show the scaffold tile, not only the counts.
            assertSame(tile(MaterialType.SCAFFOLD), level().nodeViews.get(top(1, 0).getCell()).getMaterial());
            assertTrue(level().getModified(), "unsaved changes");
            // the pack limit of metal is 25 blocks
            for (int z = 2; z < 9; z++) for (int x = -1; x < 2; x++) pick(x, z, MaterialType.METAL);
            // With 8 metal left, 17 of the loop's 21 picks place a block, filling z 2 to 6 and
            // (-1, 7), (0, 7); every later pick is refused, so (1, 0, 8) stays empty.
            assertEquals(25, boxes(MaterialType.METAL));
            assertNull(level().getLevelData().getCell(new GridPos(1, 0, 8)));
            tap(top(0, 0), TargetKind.BOXES, EditMode.REMOVE);
        });
        // Lets the removal asked for by the tap run before it is checked.
        GameHarness.play(0.3f);
        on(() -> {
            assertNull(level().getLevelData().getCell(new GridPos(0, 0, 0)));
            assertEquals(24, boxes(MaterialType.METAL));
            assertEquals(0, count("Start"), "the start went with its block");
        });
    }

    @Test
    void objectsPlacementLimitsRotateRemove() throws Exception {
        open(null);
        on(() -> {
            Face f = top(1, 1);
            assertTrue(drop("Coin", f));
            assertTrue(drop("TimePill", f));
            assertEquals(0, count("Coin"), "an item replaces an item");
            assertTrue(drop("Info", f));
            assertFalse(drop("Info", f), "one info per face");
            assertTrue(drop("Finish", f));
            assertEquals(0, count("TimePill"), "the finish replaces the item, not the info");
            // The two links left on the face are the info and the finish.
            assertEquals(2, level().getLinksOf(f).size());
            assertFalse(drop("Coin", f), "no item on the finish");
            assertTrue(drop("Spikes", top(-1, 1)));
            assertTrue(drop("Trampoline", top(-1, 1)));
            assertEquals(0, count("Spikes"));
            // coins: limit 3, the thumb counts what is placed and hides at the limit
            CountedThumb coins = thumb("Coin");
            // Coins go on three other faces; after two the thumb shows 2 and stays active, and the
            // third reaches the limit of 3 and hides it.
            drop("Coin", top(-1, -1));
            drop("Coin", top(0, -1));
            assertEquals(2, coins.getAmount());
            assertTrue(coins.isActive());
            drop("Coin", top(1, -1));
            assertFalse(coins.isActive());

            // Top (0, 0) holds the template's start, so its first link is the start; a tap in ADD
            // mode on objects turns it by 90 degrees.
            float angle = level().getLinksOf(top(0, 0)).get(0).getAngle();
            tap(top(0, 0), TargetKind.OBJECTS, EditMode.ADD);
            assertEquals(angle + 90, level().getLinksOf(top(0, 0)).get(0).getAngle());
            // Removes the finish and the info together from f; the checks follow after frames are
            // played.
            tap(f, TargetKind.OBJECTS, EditMode.REMOVE);
        });
        GameHarness.play(0.3f);
        on(() -> {
            // Either answer counts as an empty face: no link list at all, or an empty one.
            assertTrue(level().getLinksOf(top(1, 1)) == null || level().getLinksOf(top(1, 1)).isEmpty());
            assertEquals(0, count("Finish") + count("Info"));
        });
    }

    @Test
    void saveLoadDeleteWithEveryObjectAndInfoText() throws Exception {
        open(null);
        FileHandle file = StoragePaths.getLocalLevelsDir().child("All.zip");
        String[] types = {"Finish", "FinishKey", "Coin", "TimePill", "Diamond", "Spikes", "Trampoline", "Grill"};
        on(() -> {
            int i = 0;
            // x runs outside z, so the eight faces around the centre get the types in order and
            // (1, 1) receives the last, Grill; the centre keeps the start.
            for (int x = -1; x < 2; x++) for (int z = -1; z < 2; z++) if (x != 0 || z != 0) assertTrue(drop(types[i++], top(x, z)));
            // The info shares (1, 1) with the Grill.
            assertTrue(drop("Info", top(1, 1)));
            InfoPickup info = level().getComponentsOfType(InfoPickup.class).get(0);
            info.setKey("hint");
            info.putText(Language.EN, "Roll on");
            // Turns the start to 90 degrees, which the reload checks.
            tap(top(0, 0), TargetKind.OBJECTS, EditMode.ADD);
            ed.saveLevel();
            // The first saveLevel opens the name dialog; an empty name leaves the level unsaved
            // and the dialog waiting for the next answer.
            enter("");
            assertTrue(level().getModified(), "an empty name is refused");
            enter("All");
            assertTrue(file.exists());
            assertTrue(StoragePaths.getPreviewsDir().child("userlevel/All.png").exists(), "preview written");
            assertFalse(level().getModified(), "no unsaved changes");
            // a folder in the file's place: the save fails, says so and keeps the changes unsaved
            file.delete();
            file.file().mkdir();
            // A fresh edit, so there are unsaved changes to keep.
            pick(2, 0, MaterialType.METAL);
            ed.saveLevel();
            assertNull(Player.find((Stage) get(ed, "messageStage"), Localization.translate("editor.levelSaved")));
            assertTrue(level().getModified());
            // With the folder gone, the next save writes the file under the name already given,
            // with no dialog.
            file.file().delete();
            ed.saveLevel();
            assertTrue(file.exists());
        });
        // A second editor from the template may not save under a name already taken.
        open(null);
        on(() -> {
            drop("Coin", top(1, 1));
            ed.saveLevel();
            enter("All");
            assertTrue(level().getModified(), "an existing name is refused");
        });
        // Opens the saved zip; each type must come back exactly once, with the info's key and text
        // and the start's angle.
        open(file);
        on(() -> {
            for (String t : types) assertEquals(1, count(t), t);
            InfoPickup info = level().getComponentsOfType(InfoPickup.class).get(0);
            assertEquals("hint", info.getKey());
            assertEquals("Roll on", info.getText(Language.EN));
            assertEquals(90f, level().getLinksOf(top(0, 0)).get(0).getAngle());
            ed.deleteLevel();
            // deleteLevel only asks; onConfirm is the confirmation's callback, run as its button
            // would.
            invoke(get(ed, "overlay"), "onConfirm");
            assertFalse(file.exists());
            assertEquals(0, count("Finish"), "back to the template");
            assertEquals(1, count("Start"));
            // The finish thumb's warning icon shows again, since the template has no finish.
            assertTrue(((Actor) get(thumb("Finish"), "warningIcon")).isVisible(), "the finish is missing again");
        });
    }

    @Test
    void finishedTestRunValidatesTheLevel() throws Exception {
        open(null);
        // a row of four blocks: start, key, coin, finish; the camera goes to the last block added
        on(() -> {
            // Three metal blocks from z 3 down to 1 extend the row from the start at (0, 0).
            for (int z = 3; z > 0; z--) pick(0, z, MaterialType.METAL);
            assertTrue(drop("FinishKey", top(0, 1)) && drop("Coin", top(0, 2)) && drop("Finish", top(0, 3)));
            assertFalse(level().getValidated());
            // startGame answers true when the run starts; the mode turns to PLAY a few frames
            // later.
            assertTrue(ed.startGame());
        });
        // The ball has a physics body only once the run has set it up; without it the push below
        // would fail.
        GameHarness.await(() -> get(ed, "mode") == LevelEditor.Mode.PLAY && ((Ball) get(ed, "ball")).getBody() != null, 10);
        GameHarness.play(1.5f);
        // Each round sets the ball's velocity to 4 along +z and plays 0.05 s, up to 200 rounds,
        // stopping as soon as the run leaves PLAY.
        for (int i = 0; i < 200 && get(ed, "mode") == LevelEditor.Mode.PLAY; i++) {
            on(() -> ((Ball) get(ed, "ball")).getBody().setLinearVelocity(new Vector3(0, 0, 4)));
            GameHarness.play(0.05f);
        }
        on(() -> {
            assertEquals(LevelEditor.Mode.EDIT, get(ed, "mode"), "the finish ends the run");
            Vector3 target = new Vector3();
            ((EditorCamera) get(ed, "cameraManager")).getTarget(target);
            // (0, 0, 6) is the finish block at grid z 3, two world units per cell, the scale the
            // camera test also aims with.
            assertEquals(new Vector3(0, 0, 6), target, "the editor looks at the block the ball stopped on");
            assertTrue(level().getValidated(), "valid: every coin collected before the finish");
            ed.deleteLevel();
            invoke(get(ed, "overlay"), "onConfirm");
            // Deleting the validated level leaves a new one from the template, with its timer
            // paused.
            assertTrue(level().getPaused(), "the new level waits in EDIT mode, its timer stands still");
        });
    }

    @Test
    void exitAsksBeforeDroppingChanges() throws Exception {
        open(null);
        on(() -> {
            pick(2, 0, MaterialType.METAL);
            ed.menuStage.requestExit();
            assertInstanceOf(ConfirmDialog.class, get(ed, "overlay"));
            assertSame(ed, game.getScreen());
        });
    }

    @Test
    void cameraGridWorldRotationAndEnvironment() throws Exception {
        open(null);
        on(() -> {
            // the grid reaches one cell around its centre cell (0,0,0): a tap two cells off misses it
            CameraInputController gestures = get(ed, "cameraGestures");
            ((PlacementTool) get(ed, "toolPanel")).setTemplate(tile(MaterialType.ICE));
            // far is aimed two cells off the centre, near one cell off; only the near tap lands
            // inside the grid and places an ice block.
            float[] far = screen(new Vector3(4, 1, 0)), near = screen(new Vector3(2, 1, 0));
            gestures.tap(far[0], far[1], 1, 0);
            assertNull(level().getLevelData().getCell(new GridPos(2, 0, 0)));
            gestures.tap(near[0], near[1], 1, 0);
            assertEquals(1, boxes(MaterialType.ICE));

            EditorCamera cam = get(ed, "cameraManager");
            float distance = cam.distance;
            // A positive scroll amount of 2 makes the camera's distance grow.
            Gdx.input.getInputProcessor().scrolled(0, 2);
            assertTrue(cam.distance > distance, "the mouse wheel zooms out");
            Vector3 target = new Vector3(), moved = new Vector3(), position = cam.position.cpy();
            cam.getTarget(target);
            // In the default drag mode a pan changes the camera's position but keeps its target.
            gestures.pan(0, 0, 40, 0);
            cam.getTarget(moved);
            assertNotEquals(position, cam.position, "a drag turns the camera");
            assertEquals(target, moved, "around its target");
            // In Move mode the same pan shifts the target itself.
            gestures.setDragMode(CameraInputController.DragMode.Move);
            gestures.pan(0, 0, 40, 0);
            cam.getTarget(moved);
            assertNotEquals(target, moved, "in move mode a drag moves it");

            // With sandboxing on, the first pinch sets both fingers and the second moves one; the
            // camera stays where it was while a pan on the rotation controller turns the world
            // instead.
            ed.setSandboxed(true);
            Vector3 before = cam.position.cpy();
            Vector2 a = new Vector2(500, 300), b = new Vector2(700, 300), c = new Vector2(450, 250);
            gestures.pinch(a, b, a, b);
            gestures.pinch(a, b, c, b);
            assertEquals(before, cam.position, "while the world turns, a pinch leaves the camera");
            ((SceneRotationController) get(ed, "sceneRotation")).pan(0, 0, 80, 40);
            assertFalse(level().getRotation().isIdentity(), "a drag turns the world");
            // The toolbar's reset brings the rotation back to identity, compared within 1e-4 to
            // allow for float error after the turns.
            invoke(get(ed, "editorStage"), "reset");
            assertTrue(level().getRotation().isIdentity(1e-4f));

            Table envs = get(get(ed, "editorStage"), "thumbnailPanel");
            // The profile bought nothing, so the panel holds a single environment thumbnail.
            assertEquals(1, envs.getChildren().size, "earth and wormhole are not bought");
            ((EditorToolbar) get(ed, "editorStage")).dispatchAction("earth");
        });
        // Switching the environment reloads the level; it is done once ready is set again and the
        // level is named "earth".
        GameHarness.await(() -> get(ed, "ready").equals(true) && "earth".equals(level().getLevelName()), 30);
    }
}
