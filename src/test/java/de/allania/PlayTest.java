/*
 * Plays Basics episode levels in one shared running game and checks what a player would see:
 * spawn, pickups, finish, stars, respawns, level loading and GPU clean-up. Each test begins with
 * open, which leaves any level on screen, waits for the menu, builds the episode's level list and
 * opens item n the way the level list does. After the open, a bus handler logs every game event
 * type into events, and the waits poll that list. skipIntro, put and first then start the round,
 * move the ball and fetch level objects.
 */
package de.allania;

import static org.junit.jupiter.api.Assertions.*;

import app.event.EventBus;
import app.event.EventHandler;
import app.lang.Localization;
import app.screen.Overlay;
import de.allania.block.MaterialType;
import de.allania.economy.GameDatabase;
import de.allania.economy.ProgressData;
import de.allania.game.GameScreen;
import de.allania.game.LevelFinishDialog;
import de.allania.menu.EarthScreen;
import de.allania.menu.LevelFileList;
import de.allania.menu.LocalLevelItem;
import de.allania.world.GameWorld;
import de.allania.world.LevelIO;
import de.allania.world.WorldObject;
import de.allania.movement.PlatformMover;
import de.allania.world.ball.PhysicsBox;
import de.allania.world.bounce.FinishObject;
import de.allania.world.bounce.SpikeObject;
import de.allania.world.event.GameEvent;
import de.allania.world.event.GameEvent.EventType;
import de.allania.world.pickup.CoinPickup;
import de.allania.world.pickup.KeyPickup;
import de.allania.world.pickup.TimePillPickup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.glutils.GLFrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Episode levels played through the running game, opened as the level list opens them. */
class PlayTest {
    /**
     * The .blix folder inside the fresh test home; the first test reads the saved db.json from it.
     */
    static File blix;
    /**
     * Started once and shared by every test, so each test's open must first leave whatever level
     * the previous test left on screen.
     */
    static KulaGame game;
    /**
     * JUnit makes a new instance per test by default, so each test logs into its own list;
     * copy-on-write lets await conditions iterate while the handler appends.
     */
    final List<EventType> events = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        // Must run before the game starts, so the game reads and writes its files under the
        // deleted-and-recreated test home.
        blix = Player.home("play");
        game = GameHarness.start();
    }

    /** Opens level n of the Basics episode as LevelSelectPage does, and logs the game's events. */
    GameScreen open(int n, String entry) throws Exception {
        // A level still showing from an earlier test is left without the flag set, so the level
        // list can open the next one from the menu.
        GameHarness.run(() -> {
            if (game.getScreen() instanceof GameScreen) game.returnToMenu(false);
        });
        // Waits for a menu with no transition running, then plays 0.2 s more before the list is
        // built.
        Player.awaitMenu(game);
        GameScreen s = GameHarness.call(() -> {
            LevelFileList list = new LevelFileList();
            list.setEpisodeFile(Gdx.files.internal("data/episodes/01_basics.zip"));
            list.loadLevels();
            // n is a zero-based index into the episode's levels; the cast assumes the list holds
            // local items.
            LocalLevelItem item = (LocalLevelItem) list.get(n);
            // Overrides the entry read from the zip; the missing-entry test passes a name the zip
            // does not hold.
            if (entry != null) item.setLevelFile(entry);
            game.openLevel(item, list, "Main/Play/Basics/", false);
            return (GameScreen) game.getScreen();
        });
        // Only a normal open waits for the level and its private ready flag, because an overridden
        // entry may never load and the game returns to the menu instead.
        if (entry == null) await(() -> s.getLevel() != null && Player.field(s, "ready").equals(true));
        // Registered after loading, so only events from this point on are logged.
        GameHarness.run(() -> EventBus.getInstance().register(new EventHandler<GameEvent>() {
            @Override
            public boolean handle(GameEvent e) {
                events.add(e.getType());
                return false;
            }
        }));
        return s;
    }

    static void await(Callable<Boolean> c) throws Exception {
        GameHarness.await(c, 30);
    }

    /** Taps the screen while "Tap to skip" shows; the ball is made, spawned and let go. */
    void skipIntro() throws Exception {
        // Cleared first so a START left over from an earlier round cannot satisfy the wait.
        events.clear();
        tapScreen();
        await(() -> events.contains(EventType.START));
    }

    static void tapScreen() throws Exception {
        GameHarness.run(() -> {
            InputProcessor input = Gdx.input.getInputProcessor();
            // Touches down and up at the screen centre with pointer 0 and button 0, as a single
            // tap.
            input.touchDown(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2, 0, 0);
            input.touchUp(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2, 0, 0);
        });
    }

    /** Moves the ball onto the object, as a roll would bring it there. */
    static void put(GameScreen s, WorldObject o, float lift) throws Exception {
        // Places the ball at the object's position raised by lift on y; pickups use 0, the finish
        // and spike 0.3.
        GameHarness.run(() -> s.ball.setPosition(o.getPosition(new Vector3()).add(0, lift, 0)));
    }

    static <T extends WorldObject> T first(GameScreen s, Class<T> type) throws Exception {
        return GameHarness.call(() -> s.getLevel().getComponent(type));
    }

    static Overlay overlay(Object screen) {
        // Read by reflection through Player.field, which walks the class chain and throws
        // IllegalArgumentException when no class declares the field.
        return (Overlay) Player.field(screen, "overlay");
    }

    @Test
    void firstLevelFromSpawnToResultThenNextLevelOpensWithItsKey() throws Exception {
        GameScreen s = open(0, null);
        // Before the tap the ball is not yet among the level's components.
        assertFalse(GameHarness.call(() -> s.getLevel().getComponents().contains(s.ball)), "no ball during the intro");
        skipIntro();
        GameHarness.run(() -> {
            assertTrue(s.getLevel().getComponents().contains(s.ball));
            Vector3 p = s.ball.getPosition(new Vector3());
            // Near the vertical axis means |x| + |z| below 0.1, with y between 1 and 2.2.
            assertTrue(Math.abs(p.x) + Math.abs(p.z) < 0.1f && p.y > 1 && p.y < 2.2f, "above the start face: " + p);
        });
        ProgressData db = GameDatabase.getInstance().getData();
        // Each coin is reached by teleporting onto it, then the test waits until the pickup
        // reports itself collected.
        for (CoinPickup coin : GameHarness.call(() -> s.getLevel().getComponentsOfType(CoinPickup.class))) {
            put(s, coin, 0);
            await(coin::isCollected);
        }
        assertNull(db.getStarMask("Basics", "1"), "recorded only at the finish");
        put(s, first(s, FinishObject.class), 0.3f);
        await(() -> overlay(s) instanceof LevelFinishDialog);
        GameHarness.run(() -> {
            // all 3 coins, none owned before: three stars fly in; 3 stars unlock "The Key" (needs 2)
            Object stars = Player.field(overlay(s), "starRow");
            assertEquals(3, Player.field(stars, "slotCount"));
            assertEquals(3, Player.field(stars, "activeCount"));
            assertNotNull(Player.find(overlay(s), "The Key"));
            assertNull(Player.find(overlay(s), "Time Pills"), "needs 4 stars");
            // stored under the episode key the level list reads
            assertEquals(7, (short) db.getStarMask("Basics", "1"));
            assertEquals(3, db.getEpisodeStarTotal("Basics"));
        });
        // The saved file shows level key 1 next to mask 7.
        assertTrue(Files.readString(new File(blix, "db.json").toPath()).contains("1,7"));
        // The result's last star must land before the next-level button is pressed.
        await(() -> events.contains(EventType.STAR_LANDING_FINAL));

        // Translates the key, finds the label, and taps the button holding it at its centre; it
        // throws AssertionError when nothing shows it.
        GameHarness.run(() -> Player.tap(overlay(s), "game.menu.nextLevel"));
        await(() -> "The Key".equals(s.getLevel().getLabel()));
        GameHarness.play(1);
        skipIntro();
        FinishObject finish = first(s, FinishObject.class);
        KeyPickup key = first(s, KeyPickup.class);
        put(s, finish, 0.3f);
        // One second on the finish without the key must not finish the level.
        GameHarness.play(1);
        assertFalse(finish.finished, "closed until the key is taken");
        put(s, key, 0);
        await(key::isCollected);
        // Taking the key is what opens the finish.
        assertTrue(events.contains(EventType.FINISH_OPENED));
        put(s, finish, 0.3f);
        await(() -> overlay(s) instanceof LevelFinishDialog);
    }

    /** A spinning ball with the brake on, in frames of three physics steps, is stopped on its face. */
    @Test
    void brakeStopsTheBallAtTwentyFramesASecond() throws Exception {
        GameScreen s = open(0, null);
        skipIntro();
        GameHarness.run(() -> {
            s.ball.startBoost(1);
            s.ball.getBody().setAngularVelocity(new Vector3(0.5f, 0, 0.5f));
            // 100 updates of 1/20 s give 5 s of game time to stop the spin.
            for (int i = 0; i < 100; i++) s.getLevel().update(1 / 20f);
            Vector3 p = s.ball.getPosition(new Vector3());
            assertTrue(Math.abs(p.x) + Math.abs(p.z) < 0.5f && p.y > 0.5f, "on the start face: " + p);
            // Angular speed must be within 0.05 of zero.
            assertEquals(0, s.ball.getBody().getAngularVelocity().len(), 0.05f);
        });
    }

    /** A jump's mover reports the velocity along its arc, which a landing mid-jump keeps a part of. */
    @Test
    void jumpReportsTheVelocityOfItsArc() throws Exception {
        GameScreen s = open(0, null);
        skipIntro();
        GameHarness.run(() -> {
            s.ball.jump(true);
            // Ten frames of 1/60 s bring the ball into the arc before one more frame is measured.
            for (int i = 0; i < 10; i++) s.getLevel().update(1 / 60f);
            Vector3 from = s.ball.getPosition(new Vector3());
            s.getLevel().update(1 / 60f);
            Vector3 step = s.ball.getPosition(new Vector3()).sub(from);
            // The mover lives in a private field of the ball.
            Vector3 velocity = ((PlatformMover) Player.field(s.ball, "jumpController")).getVelocity();
            // A positive dot product means the reported velocity points within 90 degrees of the
            // actual step.
            assertTrue(velocity.dot(step) > 0, velocity + " along " + step);
        });
    }

    /** A spiked ball, hidden, takes no contacts and stays where it died until its one respawn. */
    @Test
    void spikedBallTakesNoContactsAndWaitsForItsRespawn() throws Exception {
        // Level index 4 is the one with a spike object.
        GameScreen s = open(4, null);
        skipIntro();
        put(s, first(s, SpikeObject.class), 0.3f);
        await(() -> events.contains(EventType.SPIKE));
        // Captured right after SPIKE, so the next checks can compare a second later.
        Vector3 died = GameHarness.call(() -> s.ball.getPosition(new Vector3()));
        GameHarness.play(1);
        GameHarness.run(() -> {
            // The hidden ball has contact response off, so nothing pushes it while it waits.
            assertFalse(s.ball.getBody().hasContactResponse());
            assertEquals(died.y, s.ball.getPosition(new Vector3()).y, 0.01f);
        });
        await(() -> events.contains(EventType.START));
        // A spike death respawns without counting as a fall.
        assertFalse(events.contains(EventType.FELL_DOWN));
    }

    @Test
    void timePillIsCappedAt90AndAFallRespawnsTheResetLevel() throws Exception {
        GameScreen s = open(2, null);
        skipIntro();
        TimePillPickup pill = first(s, TimePillPickup.class);
        CoinPickup coin = first(s, CoinPickup.class);
        put(s, pill, 0);
        await(pill::isCollected);
        put(s, coin, 0);
        await(coin::isCollected);
        // The shown seconds may drop a few seconds below the cap while the coin is reached, hence
        // 85 to 90.
        int shown = GameHarness.call(s.gameHud::getShownSeconds);
        assertTrue(shown >= 85 && shown <= 90, "10 s more than a full timer, capped: " + shown);

        // Dropping the ball far below the level triggers the fall.
        GameHarness.run(() -> s.ball.setPosition(new Vector3(0, -20, 0)));
        await(() -> events.contains(EventType.FELL_DOWN));
        // Cleared so the wait below sees the START of the respawn, not the first one.
        events.clear();
        await(() -> events.contains(EventType.START));
        GameHarness.run(() -> {
            assertEquals(0, s.ball.getPosition(new Vector3()).z, 0.5f, "back at the start");
            assertFalse(coin.isCollected());
            assertFalse(pill.isCollected());
            // At least 89 shows a full timer again rather than the capped one left after the pill.
            assertTrue(s.gameHud.getShownSeconds() >= 89, "a new timer");
        });
    }

    /** The level as read into a GameWorld, and LevelIO's zip round trip. */
    @Test
    void levelIsReadIntoAGameWorldAndRoundTripsThroughLevelIO() throws Exception {
        GameScreen s = open(5, null);
        GameHarness.run(() -> {
            GameWorld w = s.getLevel();
            assertEquals(42, w.getLevelData().getCells().size(), "3 x 14 blocks");
            // One PhysicsBox body per cell, 42 in all.
            assertEquals(42, w.bodiesById.values().stream().filter(b -> b instanceof PhysicsBox).count());
            // Every registered body is in the physics world.
            assertTrue(w.bodiesById.values().stream().allMatch(b -> b.getBody().isInWorld()), "bullet bodies");
            assertEquals("{BallRespawn=1, CoinPickup=3, DiamondPickup=1, FinishObject=1, InfoPickup=1, KeyPickup=2, TimePillPickup=1}",
                    objects(w));
            try {
                LevelIO io = s.createLevelIO(false);
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                // Saved to memory and read back, so no file is touched.
                io.save(w, zip);
                GameWorld read = io.load(new ByteArrayInputStream(zip.toByteArray()));
                assertEquals("Two Keys", read.getLabel());
                assertEquals("saturn", read.getLevelName());
                assertEquals(w.getLevelData().getCells().size(), read.getLevelData().getCells().size());
                assertEquals(objects(w), objects(read));
                // Only the copy is disposed; the world on screen stays in use.
                read.dispose();
            } catch (IOException e) {
                // The IOException is rethrown as AssertionError so the test fails with it as the
                // cause.
                throw new AssertionError(e);
            }
        });
    }

    /** The blocks keep their gloss; a preview and another shadow bake free the GPU objects they make. */
    @Test
    void blocksKeepTheirGlossAndPreviewsAndShadowBakesFreeTheirGpuObjects() throws Exception {
        GameScreen s = open(0, null);
        GameHarness.run(() -> {
            Material ice = s.materialRegistry.getMaterial(MaterialType.ICE).getMaterial();
            assertTrue(ice.has(ColorAttribute.Specular) && ice.has(FloatAttribute.Shininess), "ice has no specular map, a colour instead");
            // Status strings taken before and after are compared; equal strings mean the preview
            // left no framebuffer behind.
            String buffers = GLFrameBuffer.getManagedStatus();
            try {
                s.writePreview(new ByteArrayOutputStream());
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            assertEquals(buffers, GLFrameBuffer.getManagedStatus());
            // Mesh status and the shader count are compared around updateEffects in the same way.
            String meshes = Mesh.getManagedStatus();
            int shaders = ShaderProgram.getNumManagedShaderPrograms();
            s.updateEffects();
            assertEquals(meshes, Mesh.getManagedStatus());
            assertEquals(shaders, ShaderProgram.getNumManagedShaderPrograms());
        });
    }

    static String objects(GameWorld w) {
        TreeMap<String, Integer> n = new TreeMap<>();
        // Block boxes are skipped, so only placed objects are counted by simple class name, e.g.
        // three coins give CoinPickup=3.
        for (Object o : w.getComponents()) if (!(o instanceof PhysicsBox)) n.merge(o.getClass().getSimpleName(), 1, Integer::sum);
        // TreeMap sorts the names, so the string is the same for equal counts and can be compared
        // directly.
        return n.toString();
    }

    @Test
    void missingLevelEntryAndNewerFormatGoBackToTheMenuWithAMessage() throws Exception {
        open(0, "level99.json");
        // A missing entry takes the game back to the globe menu with an overlay.
        await(() -> game.getScreen() instanceof EarthScreen && overlay(game.getScreen()) != null);
        assertNotNull(GameHarness.call(() -> Player.find(overlay(game.getScreen()), Localization.translate("msg.error.levelNotLoaded"))));

        GameScreen s = open(0, null);
        // A level stream carrying only formatVersion 1 is given to the running screen.
        GameHarness.run(() -> s.setPendingLevel(new ByteArrayInputStream("{\"formatVersion\":1}".getBytes())));
        assertNotNull(GameHarness.call(() -> Player.find(overlay(s), Localization.translate("msg.appOutdated.title"))));
        // The outdated message does not replace the level already being played.
        assertEquals("First Roll", GameHarness.call(() -> s.getLevel().getLabel()), "the played level stays");
        // After the message the game still goes back to the menu.
        await(() -> game.getScreen() instanceof EarthScreen);
    }
}
