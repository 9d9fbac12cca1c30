package de.allania;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.screen2.NavigationScreen;
import de.allania.menu.EarthScreen;
import de.allania.menu.MainMenuScreen;
import de.allania.menu.SplashScreen;

import com.badlogic.gdx.Gdx;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/** Job 1: the game starts, shows the splash and then the main menu, with nothing thrown. */
class StartTest {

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
        assertTrue(GameHarness.call(() -> Gdx.graphics.getFrameId() > 10));
        GameHarness.run(() -> Gdx.app.exit());
    }
}
