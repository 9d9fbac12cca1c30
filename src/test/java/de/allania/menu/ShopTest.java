package de.allania.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import app.lang.Localization;
import de.allania.GameHarness;
import de.allania.KulaGame;
import de.allania.Player;
import de.allania.economy.GameDatabase;
import de.allania.economy.ProgressData;
import de.allania.editor.share.ThumbnailTable;
import de.allania.records.RecordListLoader;
import de.fentavel.ui.list.ListItem;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The shop spends diamonds on skins, editor packs and environments, as a player taps it. */
class ShopTest {

    @Test
    void buyActivateAndRefuse() throws Exception {
        File db = new File(Player.home("shop"), "db.json");
        Files.writeString(db.toPath(), "{numDiamonds:6,episodes:[]}");
        KulaGame game = GameHarness.start();
        Stage menu = Player.awaitMenu(game);
        GameHarness.run(() -> Player.tap(menu, "menu.shop"));
        Stage shop = Player.awaitMenu(game);
        ProgressData data = GameDatabase.getInstance().getData();
        TextButton buy = (TextButton) Player.find(shop, Localization.translate("shop.buy"));
        TextButton activate = (TextButton) Player.find(shop, Localization.translate("shop.activate"));
        Skin skin = (Skin) GameHarness.call(() -> Player.field(game, "skin"));
        int environments = GameHarness.call(() -> new ThumbnailTable(skin) {}.getChildren().size);

        select(shop, "shop.radiation.title");
        GameHarness.run(() -> Player.tap(buy));
        assertEquals(3, data.getNumDiamonds());
        assertEquals("radiation", data.getActiveBallSkin());
        assertTrue(buy.isDisabled(), "an owned item is not sold twice");

        select(shop, "shop.beachball.title");
        GameHarness.run(() -> Player.tap(activate));
        assertEquals("beachball", data.getActiveBallSkin());

        select(shop, "shop.editorSpikes.title");
        assertFalse(activate.isVisible(), "only skins are activated");
        GameHarness.run(() -> Player.tap(buy));
        assertEquals(12, data.getItemLimit("spike"));

        select(shop, "shop.editorEarth.title");
        GameHarness.run(() -> Player.tap(buy));
        assertEquals(0, data.getNumDiamonds());
        assertEquals(environments + 1, GameHarness.call(() -> new ThumbnailTable(skin) {}.getChildren().size));

        select(shop, "shop.football.title");
        assertTrue(buy.isDisabled());
        GameHarness.run(() -> Player.tap(buy));
        assertFalse(data.isSingleItemOwned("football"));
        assertEquals("beachball", data.getActiveBallSkin());
        assertTrue(Files.readString(db.toPath()).contains("editorEarth"));
    }

    /** A record missing one of the read fields loads with no value for it. */
    @Test
    void recordWithoutAFieldLoads() throws Exception {
        File file = File.createTempFile("shopItems", ".json");
        file.deleteOnExit();
        Files.writeString(file.toPath(), "{\"records\":[{\"id\":\"a\",\"price\":1},{\"id\":\"b\"}]}");
        RecordListLoader<ListItem> records = new RecordListLoader<ListItem>(new FileHandle(file)) {
            @Override
            public ListItem createItem(Long id) {
                return new ListItem(id);
            }
        };
        records.addFieldNames("id", "price");
        records.load();
        assertEquals(2, records.getNumRecords());
        assertEquals("b", records.getItem(1L).getString("id", null));
        assertNull(records.getItem(1L).getValue("price"));
    }

    /** Scrolls the item list to the item, as a drag would, and taps it. */
    private static void select(Stage shop, String title) throws Exception {
        Actor slot = Player.find(shop, Localization.translate(title));
        GameHarness.run(() -> {
            Actor list = slot;
            while (!(list instanceof ScrollPane)) list = list.getParent();
            ScrollPane pane = (ScrollPane) list;
            Vector2 at = slot.localToAscendantCoordinates(pane.getActor(), new Vector2());
            pane.scrollTo(at.x, at.y, slot.getWidth(), slot.getHeight());
            pane.updateVisualScroll();
        });
        GameHarness.play(0.3f);
        GameHarness.run(() -> Player.tap(slot));
    }
}
