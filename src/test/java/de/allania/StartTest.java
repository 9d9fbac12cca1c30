/*
 * Starts the game and checks that the splash comes first, then the globe screen with the main
 * menu, after more than ten frames have been drawn. It then puts up a splash whose onComplete only
 * counts its calls, sends a key press and a tap in one frame, and plays past the end of its
 * timeline. The count must be exactly one, so neither the input nor the timeline's end completes
 * the splash a second time.
 */
package de.allania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.screen.NavigationScreen;
import de.allania.menu.EarthScreen;
import de.allania.menu.MainMenuScreen;
import de.allania.menu.SplashScreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/** The game starts, shows the splash and then the main menu, with nothing thrown; the splash completes once. */
class StartTest {

    /**
     * Reads the field on NavigationScreen itself, so the screen passed in must inherit that field.
     */
    static Object currentMenu(NavigationScreen screen) throws Exception {
        Field current = NavigationScreen.class.getDeclaredField("current");
        current.setAccessible(true);
        return current.get(screen);
    }

    @Test
    void splashThenMainMenu() throws Exception {
        KulaGame game = GameHarness.start();
        assertInstanceOf(SplashScreen.class, GameHarness.call(game::getScreen));
        GameHarness.await(() -> game.getScreen() instanceof EarthScreen, 20);
        GameHarness.play(2);
        Object menu = GameHarness.call(() -> currentMenu((EarthScreen) game.getScreen()));
        assertInstanceOf(MainMenuScreen.class, menu);
        // A frame id above 10 shows the render loop kept running.
        assertTrue(GameHarness.call(() -> Gdx.graphics.getFrameId() > 10));

        // a key and a tap in one frame, then the timeline's end: the splash completes once
        int[] completed = {0};
        GameHarness.run(() -> game.setScreen(new SplashScreen((Skin) Player.field(game, "skin"), 4) {
            @Override
            public void onComplete() {
                // A one-element array lets the anonymous class change the count.
                completed[0]++;
            }
        }));
        GameHarness.run(() -> {
            // Key and tap are sent in one call, so both arrive in the same frame.
            InputProcessor input = Gdx.input.getInputProcessor();
            input.keyDown(Keys.SPACE);
            input.touchDown(1, 1, 0, 0);
            input.touchUp(1, 1, 0, 0);
        });
        GameHarness.play(4.5f);
        assertEquals(1, completed[0]);
        // Ends the application once the checks have passed.
        GameHarness.run(() -> Gdx.app.exit());
    }
}
