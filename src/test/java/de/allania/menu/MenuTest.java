package de.allania.menu;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Stage;

import app.screen2.NavigationScreen;
import de.allania.GameHarness;
import de.allania.KulaGame;
import de.allania.Player;
import de.allania.ui.EpisodeSlot;
import de.allania.ui.TimedDialog;
import de.fentavel.ui.slotlist.SlotItem;
import de.fentavel.ui.slotlist.SlotList;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 2, 3, 10: menus, episode and level lists, dialogs over the menu. */
class MenuTest {
    static File blix;
    static KulaGame game;

    /** A player with 30 stars: the editor and three episodes are open, the online episode (35) is locked. */
    @BeforeAll
    static void start() throws Exception {
        blix = Player.home("menu");
        Files.writeString(new File(blix, "db.json").toPath(), "{numStars:30,episodes:[]}");
        game = GameHarness.start();
    }

    /** Goes back to the main menu, with no dialog open. */
    static Stage home() throws Exception {
        Stage menu = Player.awaitMenu(game);
        while (!(menu instanceof MainMenuScreen)) {
            GameHarness.run(() -> ((NavigationScreen) game.getScreen()).goBack());
            menu = Player.awaitMenu(game);
        }
        GameHarness.run(() -> ((NavigationScreen) game.getScreen()).closeOverlay());
        return menu;
    }

    static Stage open(String key) throws Exception {
        Stage main = home();
        GameHarness.run(() -> Player.tap(main, key));
        return Player.awaitMenu(game);
    }

    static Stage overlay() {
        return (Stage) Player.field(game.getScreen(), "overlay");
    }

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
        GameHarness.run(() -> Player.tap(online.getActor()));
        assertInstanceOf(TimedDialog.class, GameHarness.call(MenuTest::overlay));
        // a message handed to the game (a download error) over the locked message, then closed
        GameHarness.run(() -> game.showDialog("Error", "Level not found", 0));
        GameHarness.await(() -> Player.find(overlay(), "Level not found") != null, 5);
        GameHarness.run(() -> Player.tap(overlay().getRoot().getChild(0)));
        assertNull(GameHarness.call(MenuTest::overlay));
        assertSame(GameHarness.call(() -> Player.field(game.getScreen(), "input")), GameHarness.call(Gdx.input::getInputProcessor));
        GameHarness.run(() -> Player.tap(tricks.getActor()));
        assertInstanceOf(LevelSelectPage.class, Player.awaitMenu(game));
    }
}
