/*
 * Lists user levels from the list userLevelList in a table with title, rating, creator, download
 * and star columns, and reloads it on each show. A callback registered on the table takes its
 * first item and opens that level when it carries both key and v values. UserEpisodeScreen creates
 * one instance lazily and pushes it from its more-levels button.
 */
package de.allania.menu;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.lang.Localization;
import app.screen.Menu;
import de.allania.KulaGame;
import de.allania.nav.ServerSession;
import de.allania.ui.RatingColumn;
import de.allania.ui.SafeAreaTable;
import de.allania.ui.StarBarCell;
import de.fentavel.ui.list.ListItem;
import de.fentavel.ui.list.ListView;
import de.fentavel.ui.list.RemoteItemList;
import de.fentavel.ui.list.TextColumn;
import de.fentavel.ui.list.VoidCallback;

public class UserLevelsScreen extends Menu {

    private ListView<LevelItem> levelTable;
    private RemoteItemList<LevelItem> levelList;

    public UserLevelsScreen(Skin skin, ServerSession profile)
    {
        Table content = new Table();
        Label lblH = new Label(Localization.translate("menu.userLevels"), skin, "headline");
        content.add(lblH).pad(4).padTop(12);
        content.row();

        TextColumn<UserEpisodeItem> titleColumn = new TextColumn<UserEpisodeItem>("title", Localization.translate("menu.userLevels.title"), 200, true);
        RatingColumn rc = new RatingColumn("rating", "Rating", 110);
        TextColumn<UserEpisodeItem> hits = new TextColumn<UserEpisodeItem>("numDl", Localization.translate("menu.userLevels.numDls"), 110, false);
        TextColumn<UserEpisodeItem> creator = new TextColumn<UserEpisodeItem>("creator", Localization.translate("menu.userLevels.creator"), 180, false);
        // Looks up star counts under UserEpisode, the same key UserEpisodeScreen uses for its star
        // total.
        StarBarCell starsColumn = new StarBarCell("numStars", "Stars", 110);
        starsColumn.setLookupKey("UserEpisode");

        levelList = new RemoteItemList<LevelItem>(profile, "userLevelList") {
            @Override
            public LevelItem createItem(Long tag) {
                return new UserEpisodeItem(tag);
            }
        };
        levelTable = new ListView<LevelItem>(skin, levelList, titleColumn, rc, creator, hits, starsColumn);

        levelList.setMinSpan(30);
        levelTable.addUpdatable(new VoidCallback() {
            @Override
            public void onComplete()
            {
                // The cast holds because createItem builds every item of levelList as a
                // UserEpisodeItem; a null first item means there is nothing to open.
                UserEpisodeItem selectedEpisode = (UserEpisodeItem)levelTable.getFirstItem();
                if(selectedEpisode == null)
                    return;

                Object key = selectedEpisode.getValue("key");
                Object version = selectedEpisode.getValue("v");

                // Only items carrying both key and v are opened; any exception from openLevel is
                // swallowed so the callback returns normally.
                if(key != null && version != null) {
                    try {
                        KulaGame.getInstance().openLevel(selectedEpisode, levelList, "Menu/UserLevels/", false);
                    } catch (Exception ex) { }
                }
            }
        });

        content.add(levelTable).fill().expand().pad(8).padTop(14);

        SafeAreaTable container = new SafeAreaTable(content);
        container.setFillParent(true);
        container.layout();

        addActor(container);
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onShow() {
        // Reloads on every show, so returning to this menu fetches the list again.
        levelList.reload();
    }

    @Override
    public String getTitle() {
        return "Main/Play/Cyberspace/MoreLevels";
    }
}
