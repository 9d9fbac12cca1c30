/*
 * Exercises the menus in one game started once for the class, with a profile of 30 stars. home()
 * backs out through NavigationScreen.goBack until the main menu shows and then closes any overlay,
 * so each test starts from the main menu whatever the last one left open; open() then taps a menu
 * entry by its key. The level list tests rewrite the level files and reopen "Your levels", telling
 * the shown page by the offset of the pager's front list, 8 per page. Other tests load a preview
 * through the PreviewLoader's AssetManager and build an HtmlView from a parsed document.
 */
package de.allania.menu;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.screen.NavigationScreen;
import de.allania.GameHarness;
import de.allania.KulaGame;
import de.allania.Player;
import de.allania.StoragePaths;
import de.allania.menu.level.PreviewLoader;
import de.allania.menu.level.TextureCallback;
import de.allania.ui.EpisodeSlot;
import de.allania.ui.HtmlView;
import de.allania.ui.TimedDialog;
import de.fentavel.ui.list.ListItem;
import de.fentavel.ui.page.PageScroller;
import de.fentavel.ui.slotlist.SlotItem;
import de.fentavel.ui.slotlist.SlotList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Menus, episode and level lists, previews, dialogs over the menu, policy text. */
class MenuTest {
    /**
     * The profile folder, shared with levels(), which rewrites its localLevels.
     */
    static File blix;
    static KulaGame game;

    /** A player with 30 stars: the editor and three episodes are open, the online episode (35) is locked. */
    @BeforeAll
    static void start() throws Exception {
        blix = Player.home("menu");
        // Written before the game starts so the star count is read when it loads the profile.
        Files.writeString(new File(blix, "db.json").toPath(), "{numStars:30,episodes:[]}");
        game = GameHarness.start();
    }

    /** Goes back to the main menu, with no dialog open. */
    static Stage home() throws Exception {
        Stage menu = Player.awaitMenu(game);
        // Each goBack moves one level up; the loop waits for the next menu each time.
        while (!(menu instanceof MainMenuScreen)) {
            GameHarness.run(() -> ((NavigationScreen) game.getScreen()).goBack());
            menu = Player.awaitMenu(game);
        }
        GameHarness.run(() -> ((NavigationScreen) game.getScreen()).closeOverlay());
        return menu;
    }

    /**
     * Returns the menu the tap leads to, once it is shown.
     */
    static Stage open(String key) throws Exception {
        Stage main = home();
        GameHarness.run(() -> Player.tap(main, key));
        return Player.awaitMenu(game);
    }

    static Stage overlay() {
        return (Stage) Player.field(game.getScreen(), "overlay");
    }

    /**
     * Searched on the game thread; null when no slot has that episode id.
     */
    static EpisodeSlot slot(Stage episodes, String episodeId) throws Exception {
        return GameHarness.call(() -> {
            for (SlotItem<?> s : ((SlotList<?>) Player.field(episodes, "slotPanel")).getSlots())
                if (episodeId.equals(((EpisodeSlot) s).getEpisodeId())) return (EpisodeSlot) s;
            return null;
        });
    }

    @Test
    void episodesAreLockedByTotalStarsAndAMessageOverAMessageGivesTheInputBack() throws Exception {
        Stage episodes = open("menu.episodes");
        EpisodeSlot tricks = slot(episodes, "Tricks"), online = slot(episodes, "UserEpisode");
        assertTrue(tricks.isUnlocked(), "24 stars needed");
        assertFalse(online.isUnlocked(), "35 stars needed");
        // Tapping a locked episode answers with a timed message instead of opening it.
        GameHarness.run(() -> Player.tap(online.getActor()));
        assertInstanceOf(TimedDialog.class, GameHarness.call(MenuTest::overlay));
        // a message handed to the game (a download error) over the locked message, then closed
        GameHarness.run(() -> game.showDialog("Error", "Level not found", 0));
        GameHarness.await(() -> Player.find(overlay(), "Level not found") != null, 5);
        // Tapping the message's first actor closes it, and afterwards no overlay remains, so the
        // locked message beneath is gone too and the screen's own input processor is active again.
        GameHarness.run(() -> Player.tap(overlay().getRoot().getChild(0)));
        assertNull(GameHarness.call(MenuTest::overlay));
        assertSame(GameHarness.call(() -> Player.field(game.getScreen(), "input")), GameHarness.call(Gdx.input::getInputProcessor));
        // The unlocked episode opens its level page.
        GameHarness.run(() -> Player.tap(tricks.getActor()));
        assertInstanceOf(LevelSelectPage.class, Player.awaitMenu(game));
    }

    /** The player's levels: A1.zip to An.zip, from the editor's template. */
    static void levels(int n) throws Exception {
        // Clears the folder, then copies the template n times; mkdirs first keeps listFiles from
        // returning null.
        File dir = new File(blix, "localLevels");
        dir.mkdirs();
        for (File f : dir.listFiles()) f.delete();
        for (int i = 1; i <= n; i++)
            Files.copy(new File("data/editor/templates/default.zip").toPath(), new File(dir, "A" + i + ".zip").toPath());
    }

    /** Opens "Your levels" and answers its pager. */
    static Object yourLevels() throws Exception {
        // Reopens from the main menu; the 0.3 s of frames let the list fill its pager before it is
        // read.
        Stage list = open("menu.yourLevels");
        GameHarness.play(0.3f);
        return GameHarness.call(() -> Player.field(Player.field(list, "slotPanel"), "pager"));
    }

    static SlotList<?> front(Object pager) {
        Table front = (Table) Player.field(pager, "frontTable");
        // null while the pager has no page in front.
        return front.hasChildren() ? (SlotList<?>) front.getChild(0) : null;
    }

    /** Turns to the page, as a fling does, and waits until it is shown. */
    static void page(Object pager, int index) throws Exception {
        GameHarness.run(() -> ((PageScroller) pager).animateToPage(index));
        GameHarness.await(() -> shows(pager, index), 5);
    }

    static boolean shows(Object pager, int index) {
        // The front list's offset is the index of its first level, 8 per page: page 1 starts at 8.
        return front(pager) != null && (long) Player.field(front(pager), "offset") == 8 * index;
    }

    @Test
    void yourLevelsKeepTheShownPageWhenLevelsAreAddedOrDeleted() throws Exception {
        levels(15);
        Object pager = yourLevels();
        page(pager, 1);
        page(pager, 0);
        // a 16th level gives a third page; the first page stays shown
        levels(16);
        // The pager from the first open is still the one checked, so reopening the list must keep
        // both it and its page.
        yourLevels();
        assertTrue(GameHarness.call(() -> shows(pager, 0)), "the shown page stays when the count changes");
        // levels deleted down to 8 while the second page shows: its first slot is empty, not the first level
        page(pager, 1);
        levels(8);
        yourLevels();
        // With 8 levels, page 1 still shows and its first slot carries id 8, one past the last
        // level, rather than level 0.
        SlotItem<?> slot = GameHarness.call(() -> front(pager).getSlots()[0]);
        assertEquals(8, ((ListItem) slot.getItem()).getId());
    }

    @Test
    void aLoadedPreviewIsHandedOverOnce() throws Exception {
        FileHandle png = GameHarness.call(() -> StoragePaths.getPreviewsDir().child("episodes/Test/1.png"));
        // The 4x4 image is written on the game thread to the path the loader reads for episode
        // "Test", level "1".
        GameHarness.run(() -> {
            Pixmap p = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
            PixmapIO.writePNG(png, p);
            p.dispose();
        });
        PreviewLoader loader = GameHarness.call(PreviewLoader::new);
        List<Texture> got = new ArrayList<>();
        TextureCallback callback = new TextureCallback() {
            public void onMissing() {
                fail("missing");
            }

            public void onLoaded(Texture t) {
                got.add(t);
            }
        };
        GameHarness.run(() -> {
            loader.setEpisode("Test");
            loader.requestPreview("1", callback);
        });
        // update() is pumped until the first callback arrives.
        GameHarness.await(() -> {
            loader.update();
            return got.size() == 1;
        }, 10);
        // A second request for the loaded preview must be answered again within ten updates.
        GameHarness.run(() -> loader.requestPreview("1", callback));
        for (int i = 0; i < 10; i++) GameHarness.run(loader::update);
        assertEquals(2, got.size(), "once per request");
        AssetManager assets = (AssetManager) Player.field(loader, "assets");
        // Both answers share one loaded texture: the asset manager holds a single reference to the
        // file.
        assertEquals(1, GameHarness.call(() -> assets.getReferenceCount(png.path())));
        GameHarness.run(loader::dispose);
    }

    @Test
    void htmlSectionsNestInTheirParents() throws Exception {
        // "Title" and "first" share a div, while "second" follows it outside.
        String html = "<html><div><h1>Title</h1><p>first</p></div><p>second</p></html>";
        org.w3c.dom.Node node = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(html.getBytes())).getDocumentElement();
        HtmlView view = GameHarness.call(() -> new HtmlView((Skin) Player.field(game, "skin"), node));
        Actor title = Player.find(view, "Title");
        // The title's parent stands for the div, so only the div's paragraph is found in it.
        assertNotNull(Player.find(title.getParent(), "first"), "the paragraph sits in its div");
        assertNull(Player.find(title.getParent(), "second"));
    }
}
