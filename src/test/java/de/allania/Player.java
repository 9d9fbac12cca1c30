package de.allania;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.lang.Localization;
import app.screen.NavigationScreen;

import java.io.File;
import java.lang.reflect.Field;

/** Plays as a player does: finds actors by their text and taps them through the game's input. */
public final class Player {

    private Player() {
    }

    /** Gives the test JVM a fresh home of its own; returns the folder where the game keeps its files. */
    public static File home(String name) {
        // The path is relative to the working directory; the folder is wiped first so every run
        // starts from an empty home.
        File home = new File("../target/test-home/" + name).getAbsoluteFile();
        new FileHandle(home).deleteDirectory();
        // Every later read of user.home in this JVM, such as EditorTest's profile setup, sees this
        // folder.
        System.setProperty("user.home", home.getPath());
        File blix = new File(home, ".blix");
        blix.mkdirs();
        return blix;
    }

    /** The button holding the text, or the label itself; null when no label shows it. */
    public static Actor find(Stage stage, String text) {
        return find(stage.getRoot(), text);
    }

    public static Actor find(Actor actor, String text) {
        if (actor instanceof Label && ((Label) actor).textEquals(text)) {
            Actor button = actor;
            while (button != null && !(button instanceof Button)) button = button.getParent();
            return button != null ? button : actor;
        }
        if (actor instanceof Group) {
            // Depth first in child order: the first match wins when several labels show the same
            // text.
            for (Actor child : ((Group) actor).getChildren()) {
                Actor found = find(child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Touches the actor at the given share of its size and lets go, through the input processor. */
    public static void tap(Actor actor, float u, float v) {
        // u and v are shares of the actor's size: 0.5, 0.5 is its centre, and u 0.25 on a width of
        // 200 gives local x 50.
        Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() * u, actor.getHeight() * v));
        actor.getStage().getViewport().project(p);
        // The projected point has y up from the bottom, but touch input counts y down from the
        // top. With a height of 600, y 100 becomes 500.
        p.y = Gdx.graphics.getHeight() - p.y;
        InputProcessor input = Gdx.input.getInputProcessor();
        // Pointer 0 with button 0, down then up at the same point, so click listeners see one full
        // click.
        input.touchDown((int) p.x, (int) p.y, 0, 0);
        input.touchUp((int) p.x, (int) p.y, 0, 0);
    }

    public static void tap(Actor actor) {
        tap(actor, 0.5f, 0.5f);
    }

    /** Taps the actor that shows the translated text of the key. */
    public static void tap(Stage stage, String key) {
        Actor actor = find(stage, Localization.translate(key));
        // Fails the test with the key rather than with a null pointer inside tap.
        if (actor == null) throw new AssertionError("nothing shows " + key);
        tap(actor);
    }

    /** The menu shown by the game's menu screen. */
    public static Stage menu(KulaGame game) {
        return (Stage) field(game.getScreen(), "current");
    }

    /** Waits until the menu screen shows a menu with no transition running, and returns it. */
    public static Stage awaitMenu(KulaGame game) throws Exception {
        // Both the screen type and an idle transition are required; field() throws if no class in
        // the chain declares "transitioning".
        GameHarness.await(() -> game.getScreen() instanceof NavigationScreen && !(Boolean) field(game.getScreen(), "transitioning"), 20);
        GameHarness.play(0.2f);
        return GameHarness.call(() -> menu(game));
    }

    /** Reads a private field, looked up along the class chain. */
    public static Object field(Object o, String name) {
        // The subclass is searched first, so its field shadows a superclass field of the same
        // name.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // next superclass
            } catch (IllegalAccessException e) {
                // Rethrown unchecked so it can be called from lambdas passed to GameHarness.
                throw new IllegalStateException(e);
            }
        }
        // Reached only when no class up to Object declares the field.
        throw new IllegalArgumentException(name);
    }
}
