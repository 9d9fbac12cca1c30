/*
 * Starts the game with a Properties.json giving German and a music volume of 0.3, opens the
 * settings through their German label and moves every control away from its default. It then
 * clears the GameProperties singleton by reflection, so the next getInstance reads the file again,
 * and compares each value read back. UI scale and music volume are also checked against the
 * running game before the reload.
 */
package de.allania.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;

import de.allania.GameHarness;
import de.allania.KulaGame;
import de.allania.Player;
import de.allania.game.properties.GameProperties;
import de.allania.game.properties.JProperties;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * Each settings control writes its field to Properties.json, read back by the next load;
 * the language of the last start is shown, UI scale and music volume apply at once.
 */
class SettingsTest {

    /**
     * Names of public JProperties fields, read back by getField, and of the labels tapped as
     * "settings." plus the name; from showFPS on they sit on the graphics tab.
     */
    private static final String[] SWITCHES = {"doubleTabJump", "adaptiveGameplay", "showFPS", "levelShading",
        "particleEffects", "glowEffects", "backgroundEffects", "specularMapping", "highPolyModels", "lensFlares",
        "lightmapping", "shadowMapping"};

    @Test
    void everyControlIsSavedAndReadBack() throws Exception {
        File blix = Player.home("settings");
        Files.writeString(new File(blix, "Properties.json").toPath(), "{language:de,musicVolume:0.3}");
        KulaGame game = GameHarness.start();
        Stage menu = Player.awaitMenu(game);
        Object music = GameHarness.call(() -> Player.field(game, "musicPlayer"));
        assertEquals(0.3f, (float) Player.field(music, "volume"));
        GameHarness.run(() -> Player.tap(Player.find(menu, "Einstellungen")));
        Stage settings = Player.awaitMenu(game);

        // A touch at 1% of the width sets the scale to 0.75, the value the game uses at once.
        slide(settings, "uiScaleSlider", 0.01f);
        assertEquals(0.75f, (float) GameHarness.call(() -> Player.field(game, "uiScale")));
        // Near the right end the sensitivity reaches 3, checked after the reload.
        slide(settings, "sensitivitySlider", 0.99f);
        // Entry 1 of the language box is saved as "en", replacing the German set at start.
        GameHarness.run(() -> ((SelectBox<?>) Player.field(settings, "languageBox")).setSelectedIndex(1));
        for (String name : SWITCHES) {
            if (name.equals("showFPS")) tab(settings, "settings.graphics");
            GameHarness.run(() -> Player.tap(settings, "settings." + name));
        }
        tab(settings, "settings.audio");
        slide(settings, "effectVolumeSlider", 0.01f);
        slide(settings, "musicVolumeSlider", 0.5f);
        float volume = GameProperties.getInstance().getProperties().musicVolume;
        assertEquals(0.5f, volume, 0.05f);
        assertEquals(volume, (float) Player.field(music, "volume"));

        // Clearing the static instance makes the next getInstance load the file instead of
        // returning the values in memory.
        Field instance = GameProperties.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        JProperties read = GameProperties.getInstance().getProperties();
        JProperties defaults = new JProperties();
        for (String name : SWITCHES) {
            Field f = JProperties.class.getField(name);
            // Each switch was tapped once, so every saved value differs from a fresh JProperties.
            assertNotEquals(f.get(defaults), f.get(read), name);
        }
        assertEquals(0.75f, read.uiScale);
        assertEquals(3f, read.sensitivity);
        assertEquals("en", read.language);
        assertEquals(0f, read.effectVolume);
        assertEquals(volume, read.musicVolume);
    }

    /**
     * The 0.3 s of frames let the tab's controls appear before they are tapped.
     */
    private static void tab(Stage settings, String key) throws Exception {
        GameHarness.run(() -> Player.tap(settings, key));
        GameHarness.play(0.3f);
    }

    /** Touches the slider at the given share of its width and lets go. */
    private static void slide(Stage settings, String slider, float at) throws Exception {
        // Tapped at the given share of the width and half the height, then 0.3 s is played so the
        // change is applied.
        GameHarness.run(() -> Player.tap((Actor) Player.field(settings, slider), at, 0.5f));
        GameHarness.play(0.3f);
    }
}
