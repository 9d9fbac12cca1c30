/*
 * Drives the online features end to end against a LevelServer on a free port. The server's base
 * URL is set as a system property before the shared game is started. Each case publishes levels
 * through ServerSession and then checks tables, downloads, play statistics, ratings or account
 * refreshes. Results are read back from the game's objects, and from the server's private stats
 * map through Player.field. GameHarness runs each step on the render thread and polls until a
 * condition holds. The account and progress files under the user's home are copied before the run
 * and put back after it.
 */
package de.allania;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.lang.Localization;
import app.net.client.HttpRequestException;
import app.net.client.ResponseCallback;
import app.screen.Menu;
import app.screen.StageScreen;
import app.ui.transition.ViewTransition;
import de.allania.dto.Info;
import de.allania.dto.InfoRequestDTO;
import de.allania.dto.InfoResponseDTO;
import de.allania.dto.KontoResponseDTO;
import de.allania.economy.GameDatabase;
import de.allania.economy.ProgressData;
import de.allania.game.GameScreen;
import de.allania.game.LevelFinishDialog;
import de.allania.game.properties.GameProperties;
import de.allania.game.properties.JProperties;
import de.allania.menu.CurrencyBar;
import de.allania.menu.EarthScreen;
import de.allania.menu.LevelItem;
import de.allania.menu.LevelRatingWidget;
import de.allania.menu.UserEpisodeItem;
import de.allania.menu.UserEpisodeScreen;
import de.allania.menu.UserLevelsScreen;
import de.allania.nav.ServerListener;
import de.allania.nav.ServerSession;
import de.allania.world.bounce.FinishObject;
import de.allania.world.pickup.CoinPickup;
import de.fentavel.ui.list.ListItem;
import de.fentavel.ui.list.ListRow;
import de.fentavel.ui.list.RemoteItemList;
import de.valdelio.dto.list.Order;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.LevelServer;

/** The online features through the game's own client classes, against the stand-in server. */
class OnlineTest {
    static LevelServer server;
    static KulaGame game;
    /**
     * JSON of level01 from the first episode archive; every uploaded level is built from it.
     */
    static String level;
    /**
     * The game's live property and progress objects. Cases change them inside GameHarness steps
     * and read them back.
     */
    static JProperties props;
    static ProgressData data;
    /** The account and progress files as they were, put back afterwards for the next test classes. */
    static final Map<Path, byte[]> files = new HashMap<>();

    @BeforeAll
    static void start() throws Exception {
        // A null value marks a file that did not exist, so stop deletes it instead of writing it
        // back.
        for (String f : List.of("Properties.json", "db.json")) {
            Path p = Path.of(System.getProperty("user.home"), ".blix", f);
            files.put(p, Files.exists(p) ? Files.readAllBytes(p) : null);
        }
        // Port 0 lets the server bind any free port, which getBaseUrl then reports.
        server = new LevelServer(0);
        server.start();
        System.setProperty("kula.server", server.getBaseUrl());
        game = GameHarness.start();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream("data/episodes/01_basics.zip"))) {
            while (!in.getNextEntry().getName().equals("level01.json")) ;
            // readAllBytes reads only the data of the current entry.
            level = new String(in.readAllBytes(), UTF_8);
        }
        props = GameProperties.getInstance().getProperties();
        data = GameDatabase.getInstance().getData();
        // The user name is set inside a render-thread step, like every other change to game state
        // in these cases.
        GameHarness.run(() -> props.username = "Tester");
    }

    @AfterAll
    static void stop() throws Exception {
        // The server stops first, then each saved file is written back or deleted.
        server.stop();
        for (Map.Entry<Path, byte[]> f : files.entrySet())
            if (f.getValue() == null) Files.deleteIfExists(f.getKey());
            else Files.write(f.getKey(), f.getValue());
    }

    static ServerSession session(String login) {
        return new ServerSession(server.getBaseUrl(), login);
    }

    /** An episode level as an editor upload named title; with key, a new version of that published level. */
    static ByteArrayOutputStream zip(String title, String key) throws Exception {
        // The title "First Roll" is replaced. For example, title Alpha with key k gives
        // "Alpha","key":{"id":"k","version":1}. Without a key only the title changes. If the
        // template had no such title, the JSON would stay unchanged.
        String json = level.replace("\"First Roll\"", '"' + title + '"' + (key == null ? "" : ",\"key\":{\"id\":\"" + key + "\",\"version\":1}"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the ZipOutputStream writes the archive's end records, so out holds a complete
        // archive with the single entry map.json.
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("map.json"));
            z.write(json.getBytes(UTF_8));
        }
        return out;
    }

    /** Publishes as the editor does (register, login, upload, logout); answers "key:version". */
    static String publish(ServerSession s, ByteArrayOutputStream zip) throws Exception {
        CompletableFuture<String> done = new CompletableFuture<>();
        // Every listener path completes the future, so an upload error or a failed register
        // surfaces from get as an ExecutionException instead of a timeout.
        GameHarness.run(() -> s.uploadLevel(zip, true, true, new ServerListener() {
            public void onUploaded(String key, Short version) { done.complete(key + ":" + version); }
            public void onUploadError(String message) { done.completeExceptionally(new AssertionError(message)); }
            public void onPrecheckFailed() { done.completeExceptionally(new AssertionError("register failed")); }
            public void onRequestError(HttpRequestException e) { done.completeExceptionally(e); }
        }));
        return done.get(20, SECONDS);
    }

    static RemoteItemList<LevelItem> table(ServerSession s) {
        // Each row of the userLevelList table becomes a UserEpisodeItem for its id.
        return new RemoteItemList<LevelItem>(s, "userLevelList") {
            public LevelItem createItem(Long id) { return new UserEpisodeItem(id); }
        };
    }

    /** Loads the table sorted by one field, the way a header tap does, and answers the rows' values of field. */
    static List<String> rows(RemoteItemList<LevelItem> list, String sortField, Order order, String field) throws Exception {
        GameHarness.run(() -> {
            // A list that already has items is expected to reload through applySort. A fresh one
            // is reloaded explicitly.
            boolean shown = list.hasItems();
            list.applySort(new HashMap<>(Map.of(sortField, order)));
            if (!shown) list.reload();
        });
        GameHarness.await(list::hasItems, 20);
        // Values are returned in item-id order, not in the order getItems gives them.
        return GameHarness.call(() -> list.getItems().stream().sorted(Comparator.comparingLong(ListItem::getId))
                .map(i -> i.getString(field, null)).toList());
    }

    static void open(String key) throws Exception {
        // The item carries only the key and version 1, and openLevel gets no list.
        UserEpisodeItem item = new UserEpisodeItem(0);
        item.setValue("key", key);
        item.setValue("v", 1L);
        GameHarness.run(() -> game.openLevel(item, null, "Menu/UserLevels/", false));
    }

    /**
     * Depth-first search of the actor tree for a Label whose text equals the given text exactly.
     */
    static boolean shows(Actor a, String text) {
        if (a instanceof Label l && l.getText().toString().equals(text)) return true;
        if (a instanceof Group g) for (Actor c : g.getChildren()) if (shows(c, text)) return true;
        return false;
    }

    /**
     * The password is cleared first, so the first publish must create one. That password must then
     * reach Properties.json on disk and survive a second publish of the same key, which must
     * answer version 2.
     */
    @Test
    void publishRegistersWithAStoredPasswordAndUploadsNewVersions() throws Exception {
        GameHarness.run(() -> props.password = null);
        ServerSession s = session("publisher");
        String first = publish(s, zip("Alpha", null)), key = first.split(":")[0];
        assertEquals(key + ":1", first);
        String password = props.password;
        assertNotNull(password);
        assertTrue(Files.readString(GameProperties.getDataDirectory().toPath().resolve("Properties.json")).contains(password));
        assertEquals(key + ":2", publish(s, zip("Alpha", key)));
        assertEquals(password, props.password);
    }

    /**
     * Titles that differ in case check that ascending order ignores case, and descending order
     * must be its exact reverse.
     */
    @Test
    void tableSortsByATappedColumn() throws Exception {
        ServerSession s = session("lister");
        publish(s, zip("beta", null));
        publish(s, zip("Gamma", null));
        RemoteItemList<LevelItem> list = table(s);
        List<String> asc = rows(list, "title", Order.ASC, "title");
        assertTrue(asc.containsAll(List.of("beta", "Gamma")));
        // For example, beta sorts before Gamma when case is ignored, while plain String order
        // would put Gamma first.
        assertEquals(asc.stream().sorted(String.CASE_INSENSITIVE_ORDER).toList(), asc);
        // The result of toList cannot be modified, so it is copied before Collections.reverse.
        List<String> desc = new ArrayList<>(rows(list, "title", Order.DESC, "title"));
        Collections.reverse(desc);
        assertEquals(asc, desc);
    }

    /** On a stand-in of its own with 16 levels, so the other cases' tables stay as they are. */
    @Test
    void sortedTableEpisodePagesAndAFollowUpRequest() throws Exception {
        LevelServer own = new LevelServer(0);
        own.start();
        // The finally block stops the extra server even when an assertion fails.
        try {
            ServerSession s = new ServerSession(own.getBaseUrl(), "many");
            // The titles Row10 to Row25 all have two digits, so text order matches number order.
            for (int i = 10; i < 26; i++) publish(s, zip("Row" + i, null));
            GameHarness.run(() -> game.returnToMenu(false));
            Stage screen = GameHarness.call(() -> new UserLevelsScreen((Skin) Player.field(game, "skin"), s));
            GameHarness.run(() -> ((EarthScreen) game.getScreen()).showMenu((Menu) screen, true, ViewTransition.zoom));
            Object table = Player.field(screen, "levelTable"), list = Player.field(screen, "levelList");
            // Idle means no load in progress and no request outstanding, both read from private
            // fields of the list.
            Callable<Boolean> loaded = () -> !(Boolean) Player.field(list, "loading") && Player.field(list, "activeRequest") == null;
            Actor header = GameHarness.call(() -> Player.find(screen, Localization.translate("menu.userLevels.title")));
            // Each tap on the title header waits for the list to be idle first. After two taps the
            // rows are expected in descending title order.
            for (int tap = 0; tap < 2; tap++) {
                GameHarness.play(1);
                GameHarness.await(loaded, 20);
                GameHarness.run(() -> Player.tap(header));
            }
            GameHarness.play(1);
            GameHarness.await(loaded, 20);
            List<String> shown = GameHarness.call(() -> ((List<ListRow<?>>) Player.field(table, "rows")).stream()
                    .filter(r -> r.isVisible() && r.getItem() != null).map(r -> r.getItem().getString("title", "")).toList());
            // More than eleven visible rows means rows past the first page were fetched.
            assertTrue(shown.size() > 11, "more rows than the first page of a reload");
            List<String> desc = new ArrayList<>(shown);
            // The expected order is descending and ignores case, from Row25 down to Row10.
            desc.sort(String.CASE_INSENSITIVE_ORDER.reversed());
            assertEquals(desc, shown);
            GameHarness.run(() -> ((EarthScreen) game.getScreen()).goBack());

            // the user episode's 16 levels fill two pages of 2 x 4
            Stage main = Player.awaitMenu(game);
            Stage episode = GameHarness.call(() -> new UserEpisodeScreen((Skin) Player.field(game, "skin"), (CurrencyBar) Player.field(main, "currencyBar"), s));
            GameHarness.run(() -> ((EarthScreen) game.getScreen()).showMenu((Menu) episode, true, ViewTransition.zoom));
            // numRecords holds a Long, so it is compared with 16L; an Integer 16 would never be
            // equal to it.
            GameHarness.await(() -> Player.field(Player.field(episode, "levelList"), "numRecords").equals(16L), 20);
            assertEquals(2, Player.field(Player.field(Player.field(episode, "levelPanel"), "pager"), "pageCount"));
            GameHarness.run(() -> ((EarthScreen) game.getScreen()).goBack());

            // a row asked for while the first page loads is fetched after it; load end comes with no request running
            List<String> ends = new ArrayList<>();
            RemoteItemList<LevelItem> follow = new RemoteItemList<LevelItem>(s, "userLevelList") {
                public LevelItem createItem(Long id) { return new UserEpisodeItem(id); }
                // Records loading and activeRequest as they stand at each load end, before the
                // normal handling.
                protected void fireLoadEnd() {
                    ends.add(Player.field(this, "loading") + " " + Player.field(this, "activeRequest"));
                    super.fireLoadEnd();
                }
            };
            // reload, the request for row 12 and applyRecentKey run in one render-thread step, so
            // row 12 is asked for right after the first page's request starts.
            GameHarness.run(() -> {
                follow.reload();
                follow.getItem(12L);
                follow.applyRecentKey();
            });
            // Row 12 gets a title only once the follow-up request has answered.
            GameHarness.await(() -> follow.getItem(12L).getString("title", null) != null, 20);
            // Exactly one load end is expected, raised after loading ended and with no request
            // left running.
            assertEquals(List.of("false null"), ends);
        } finally {
            own.stop();
        }
    }

    @Test
    void openedUserLevelIsDownloadedAndPlayed() throws Exception {
        open(publish(session("player"), zip("Delta", null)).split(":")[0]);
        // The screen must be a GameScreen whose loaded level is labelled Delta, which shows the
        // download finished.
        GameHarness.await(() -> game.getScreen() instanceof GameScreen g && g.getLevel() != null
                && "Delta".equals(g.getLevel().getLabel()), 30);
        // Returning to the menu leaves the shared game where the next case expects it.
        GameHarness.run(() -> game.returnToMenu(false));
    }

    /** Waits until the level is loaded and its intro shows, and taps it away. */
    static void startLevel(GameScreen g, String title) throws Exception {
        // ready is a private GameScreen field. The tap is made only after it turns true, so it is
        // not lost before the intro shows.
        GameHarness.await(() -> g.getLevel() != null && title.equals(g.getLevel().getLabel()) && Player.field(g, "ready").equals(true), 30);
        PlayTest.tapScreen();
        // The level counts as started once the ball is among its components.
        GameHarness.await(() -> g.getLevel().getComponents().contains(g.ball), 30);
    }

    /**
     * Publishes two levels and loads them as an episode list. The first is played to the finish
     * with all its coins, and the second is started through the next-level button and left after a
     * second. The server must then file a finish under the first level and a play without a finish
     * under the second, each under its item's description.
     */
    @Test
    void nextLevelFilesEachLevelsStatsUnderItsOwnKey() throws Exception {
        ServerSession s = session("streak");
        publish(s, zip("Eta", null));
        publish(s, zip("Theta", null));
        RemoteItemList<LevelItem> list = table(s);
        GameHarness.run(() -> {
            list.setParams(new HashMap<>(Map.of("episode", "true")));
            list.reload();
        });
        GameHarness.await(() -> list.size() >= 2, 20);
        LevelItem first = GameHarness.call(() -> list.get(0)), second = GameHarness.call(() -> list.get(1));
        GameHarness.run(() -> game.openLevel(first, list, "Main/Play/Cyberspace/", false));
        GameScreen g = GameHarness.call(() -> (GameScreen) game.getScreen());
        startLevel(g, first.getTitle());
        // Each coin must be collected before the next is tried, and the finish comes last.
        for (CoinPickup coin : GameHarness.call(() -> g.getLevel().getComponentsOfType(CoinPickup.class))) {
            PlayTest.put(g, coin, 0);
            GameHarness.await(coin::isCollected, 20);
        }
        PlayTest.put(g, PlayTest.first(g, FinishObject.class), 0.3f);
        GameHarness.await(() -> PlayTest.overlay(g) instanceof LevelFinishDialog, 20);
        GameHarness.run(() -> Player.tap(PlayTest.overlay(g), "game.menu.nextLevel"));
        startLevel(g, second.getTitle());
        GameHarness.play(1);
        GameHarness.run(() -> game.returnToMenu(false));
        // The stats map is fetched once from the server's private st field and polled until both
        // keys appear.
        Map<?, ?> stats = (Map<?, ?>) Player.field(Player.field(server, "st"), "stats");
        GameHarness.await(() -> stats.containsKey(first.getDescription()) && stats.containsKey(second.getDescription()), 20);
        assertEquals(1, Player.field(stats.get(first.getDescription()), "finished"));
        assertEquals(1, Player.field(stats.get(second.getDescription()), "plays"));
        assertEquals(0, Player.field(stats.get(second.getDescription()), "finished"));
    }

    /**
     * Plays for about a second, pauses with Escape, stays paused two seconds, then exits. The play
     * time sent must exceed 0.5 s and stay under the measured time plus 0.5 s, so the paused
     * seconds do not count.
     */
    @Test
    void levelLeftFromThePauseMenuSendsThePlayTimeUpToThePause() throws Exception {
        String kv = publish(session("pauser"), zip("Iota", null));
        open(kv.split(":")[0]);
        GameScreen g = GameHarness.call(() -> (GameScreen) game.getScreen());
        startLevel(g, "Iota");
        long start = System.currentTimeMillis();
        GameHarness.play(1);
        // keyUp is sent straight to the current input processor, the release that a back handler
        // reacts to.
        GameHarness.run(() -> Gdx.input.getInputProcessor().keyUp(Input.Keys.ESCAPE));
        // For example, about 1.1 s measured allows at most 1.6 s, well below the roughly 3 s
        // including the pause.
        double played = (System.currentTimeMillis() - start) / 1000.0;
        GameHarness.play(2);
        GameHarness.run(() -> Player.tap(PlayTest.overlay(g), "game.menu.exit"));
        Map<?, ?> stats = (Map<?, ?>) Player.field(Player.field(server, "st"), "stats");
        GameHarness.await(() -> stats.containsKey(kv), 20);
        // The cast to double needs playTime to be held as a Double.
        double playTime = (double) Player.field(stats.get(kv), "playTime");
        assertTrue(playTime > 0.5 && playTime < played + 0.5, playTime + " s sent for " + played + " s played");
    }

    @Test
    void unknownLevelShowsLevelNotFound() throws Exception {
        open("nosuchkey");
        // overlay is a private field of StageScreen, opened by reflection. The case passes once
        // the EarthScreen's overlay stage contains a label with the translated not-found text.
        Field overlay = StageScreen.class.getDeclaredField("overlay");
        overlay.setAccessible(true);
        String text = Localization.translate("msg.error.levelNotFound");
        GameHarness.await(() -> game.getScreen() instanceof EarthScreen e && overlay.get(e) != null
                && shows(((Stage) overlay.get(e)).getRoot(), text), 20);
    }

    @Test
    void thumbUpSendsTheRatingAndTheTableShowsIt() throws Exception {
        ServerSession s = session("rater");
        String kv = publish(s, zip("Epsilon", null));
        GameHarness.run(() -> {
            LevelRatingWidget w = new LevelRatingWidget(new Skin(Gdx.files.internal("data/skin/uiskin.json")), s);
            w.showForLevel(kv);
            InputEvent up = new InputEvent();
            up.setType(InputEvent.Type.touchUp);
            // Only the event type is set, and the event is fired at the widget's second child,
            // which this case uses as thumb up.
            w.getChildren().get(1).fire(up);
        });
        GameHarness.await(() -> data.isRated(kv), 20);
        RemoteItemList<LevelItem> list = table(s);
        // Sorted by rating descending, the level just rated must come first, with rating 100.
        assertEquals(kv.split(":")[0], rows(list, "rating", Order.DESC, "key").get(0));
        assertEquals("100", rows(list, "rating", Order.DESC, "rating").get(0));
    }

    /**
     * The first refresh runs with the server info reset to -1 online levels and no stored
     * password, and must still fill in the info. After five downloads by another login and with
     * the password back, a second refresh must add exactly one diamond.
     */
    @Test
    void accountRefreshSendsInfoThenKontoAndAddsGrantedDiamonds() throws Exception {
        String key = publish(session("creator"), zip("Zeta", null)).split(":")[0], password = props.password;
        GameHarness.run(() -> {
            Info none = new Info();
            none.sumOnlineLevels = -1;
            data.setServerInfo(none);
            props.password = null;
        });
        GameHarness.call(() -> { session("creator").refreshAccount(); return null; });
        GameHarness.await(() -> data.getServerInfo().sumOnlineLevels > 0, 20);
        HttpClient http = HttpClient.newHttpClient();
        // The downloads go straight over HTTP under the login Other, bypassing the game's client,
        // and their bodies are discarded.
        for (int i = 0; i < 5; i++)
            http.send(HttpRequest.newBuilder(URI.create(server.getBaseUrl() + "resource/level/download?levelId=" + key + "&login=Other")).build(),
                    HttpResponse.BodyHandlers.discarding());
        // The password is restored and the baseline count read in one step, before the second
        // refresh can change it.
        long diamonds = GameHarness.call(() -> { props.password = password; return data.getNumDiamonds(); });
        GameHarness.call(() -> { session("creator").refreshAccount(); return null; });
        GameHarness.await(() -> data.getNumDiamonds() == diamonds + 1, 20);
    }

    /** An account answer that grants diamonds and carries no info block, as the server may send it. */
    @Test
    void grantedDiamondsWithoutInfoAreSaved() throws Exception {
        KontoResponseDTO granted = new KontoResponseDTO();
        granted.newDiamonds = 2;
        // KontoCallback is not public, so it is built by reflection around a session. onSuccess
        // then gets an answer with two new diamonds and no info block.
        Constructor<?> konto = Class.forName("de.allania.nav.KontoCallback").getDeclaredConstructor(ServerSession.class);
        konto.setAccessible(true);
        ResponseCallback callback = (ResponseCallback) konto.newInstance(session("granted"));
        long diamonds = GameHarness.call(() -> { callback.onSuccess(granted); return data.getNumDiamonds(); });
        // The saved db.json must hold the count read right after onSuccess, with the number
        // directly after numDiamonds:.
        assertTrue(Files.readString(GameProperties.getDataDirectory().toPath().resolve("db.json")).contains("numDiamonds:" + diamonds));
    }

    @Test
    void refusedConnectionReachesTheFailureCallback() throws Exception {
        int port;
        // Binding port 0 and closing the socket again leaves a port that nothing listens on, so
        // the connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        ServerSession s = new ServerSession("http://127.0.0.1:" + port + "/api/", "nobody");
        CompletableFuture<String> answer = new CompletableFuture<>();
        GameHarness.run(() -> s.post(new InfoRequestDTO(), "json/info", new ResponseCallback<InfoResponseDTO>() {
            public void onSuccess(InfoResponseDTO r) { answer.complete("success"); }
            public void onFailure(HttpRequestException e) { answer.complete(e.getTranslatedMessage()); }
            public void onCancelled() { answer.complete("cancelled"); }
        }, InfoResponseDTO.class));
        // The refused connection must reach onFailure and carry the translated connection-failed
        // message, not success or cancel.
        assertEquals(Localization.translate("ex.net.connectionFailed"), answer.get(20, SECONDS));
    }
}
