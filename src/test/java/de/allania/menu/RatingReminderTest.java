/*
 * Starts the game with a 50-star profile whose last reminder was 41 hours ago, so the rating
 * reminder shows over the earth menu at start and showing it moves the stored time to the present.
 * One test taps each of the dialog's three buttons and checks the stored "show again" flag; the
 * other calls shouldShowReminder directly while changing stars, elapsed time and the flag on the
 * shared profile data.
 */
package de.allania.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import de.allania.GameHarness;
import de.allania.GameListener;
import de.allania.KulaGame;
import de.allania.Player;
import de.allania.economy.GameDatabase;
import de.allania.economy.ProgressData;
import de.allania.progress.store.ProgressDataStore;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rating reminder over the menu at 50 stars, 40 h after the first check; its buttons. */
class RatingReminderTest {
    /**
     * One hour in milliseconds: 3600 × 1000.
     */
    private static final long HOUR = 3600_000L;
    private static KulaGame game;

    @BeforeAll
    static void startWithAnOldReminder() throws Exception {
        File db = new File(Player.home("reminder"), "db.json");
        // 41 hours back is past the 40 hour wait, so the reminder is due at start.
        long old = System.currentTimeMillis() - 41 * HOUR;
        Files.writeString(db.toPath(), "{numStars:50,lastRateReminderTime:" + old + ",episodes:[]}");
        game = GameHarness.start();
        GameHarness.await(() -> game.getScreen() instanceof EarthScreen
            && Player.field(game.getScreen(), "overlay") instanceof RatingReminderDialog, 20);
        long shown = GameDatabase.getInstance().getData().getLastRateReminderTime();
        // The stored time now lies within the last hour, so showing the dialog restarts the 40
        // hour wait.
        assertTrue(shown > System.currentTimeMillis() - HOUR, "showing restarts the wait");
    }

    @Test
    void buttonsDoWhatTheySay() throws Exception {
        // Each flag is set to the opposite of the expected result before its button is tapped, so
        // every check proves that the button itself wrote it.
        ProgressData data = GameDatabase.getInstance().getData();
        List<String> status = new ArrayList<>();
        GameHarness.run(() -> game.addListener(new GameListener() {
            public void onStatus(String s) { status.add(s); }
            public void onShareLink(String s) { }
            public void onMessage(String s) { }
            public boolean isBusy() { return false; }
        }));
        Skin skin = (Skin) GameHarness.call(() -> Player.field(game, "skin"));
        String[] keys = {"msg.later", "msg.noThanks", "msg.ok"};
        boolean[] showAgain = {true, false, false};
        // Later keeps the reminder on; no thanks and OK turn it off. The first round taps the
        // dialog shown at start, later rounds open a new one.
        for (int i = 0; i < keys.length; i++) {
            data.setShowRateReminder(!showAgain[i]);
            if (i > 0) GameHarness.run(() -> {
                RatingReminderDialog dialog = new RatingReminderDialog(skin);
                ((EarthScreen) game.getScreen()).showOverlay(dialog, dialog, false);
            });
            GameHarness.play(0.5f);
            String key = keys[i];
            GameHarness.run(() -> Player.tap((Stage) Player.field(game.getScreen(), "overlay"), key));
            assertNull(GameHarness.call(() -> Player.field(game.getScreen(), "overlay")), key);
            assertEquals(showAgain[i], data.isShowRateReminder(), key);
        }
        // Only OK reports a status, so the list holds one entry, the store id.
        assertEquals(List.of("com.example.game.android"), status, "OK hands the store id to the listeners");
    }

    @Test
    void conditions() throws Exception {
        // The concrete store is needed for its setters.
        ProgressDataStore data = (ProgressDataStore) GameDatabase.getInstance().getData();
        long now = System.currentTimeMillis();
        data.setShowRateReminder(true);
        data.setLastRateReminderTime(now - 41 * HOUR);
        assertTrue(GameHarness.call(RatingReminderDialog::shouldShowReminder));
        data.setNumStars((short) 49);
        assertFalse(GameHarness.call(RatingReminderDialog::shouldShowReminder), "below 50 stars");
        data.setNumStars((short) 50);
        data.setLastRateReminderTime(now - 39 * HOUR);
        assertFalse(GameHarness.call(RatingReminderDialog::shouldShowReminder), "within 40 h");
        // A stored time of 0 means no check yet: the call answers false and writes the current
        // time, starting the wait.
        data.setLastRateReminderTime(0);
        assertFalse(GameHarness.call(RatingReminderDialog::shouldShowReminder), "the first check only starts the wait");
        assertTrue(data.getLastRateReminderTime() >= now);
        data.setLastRateReminderTime(now - 41 * HOUR);
        data.setShowRateReminder(false);
        assertFalse(GameHarness.call(RatingReminderDialog::shouldShowReminder), "turned off");
    }
}
