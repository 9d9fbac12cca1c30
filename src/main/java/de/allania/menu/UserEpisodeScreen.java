/*
 * Menu page showing user-made episode levels from the server list userLevelList in a paged slot
 * panel, with an info button and a button that pushes UserLevelsScreen. onShow puts the saved
 * UserEpisode star total into the shared CurrencyBar, shows it, refreshes the slots and reloads
 * the list; onHide hides the stars again. Selecting a slot either shows a timed locked message or
 * opens the level through KulaGame. Each drawn frame also advances the preview loader that fills
 * the slots.
 */
package de.allania.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.lang.Localization;
import app.screen.Menu;
import app.screen.Overlay;
import app.ui.transition.ViewTransition;
import app.util.ValueUtil;
import de.allania.KulaGame;
import de.allania.economy.GameDatabase;
import de.allania.editor.share.ScrollDialog;
import de.allania.menu.level.PreviewLoader;
import de.allania.nav.ServerSession;
import de.allania.ui.LevelSlot;
import de.allania.ui.SafeAreaTable;
import de.allania.ui.TimedDialog;
import de.fentavel.ui.list.ListItem;
import de.fentavel.ui.list.RemoteItemList;
import de.fentavel.ui.page.SlotListPagePanel;
import de.fentavel.ui.slotlist.SlotFactory;
import de.fentavel.ui.slotlist.SlotItem;
import de.fentavel.ui.slotlist.SlotListener;

import java.util.HashMap;

public class UserEpisodeScreen extends Menu implements SlotListener<LevelItem>
{
    private ServerSession profile;
    private Label titleLabel;
    private SlotListPagePanel<LevelItem> levelPanel;
    private TextButton moreButton;
    private Skin skin;
    private CurrencyBar currencyBar;
    /**
     * Info dialog, built on the first showInfo call and reused afterward.
     */
    private Overlay currentDialog;

    private RemoteItemList<LevelItem> levelList;
    private PreviewLoader previewLoader;
    /**
     * Created lazily by showMoreLevels and kept for later visits.
     */
    private UserLevelsScreen userLevelsScreen;

    public UserEpisodeScreen(Skin skin, CurrencyBar currencyBar, ServerSession profile)
    {
        this.skin        = skin;
        this.currencyBar = currencyBar;
        this.profile     = profile;

        Table t = new Table();
        titleLabel = new Label(Localization.translate("menu.userepisode.title"), skin, "headline");
        t.add(titleLabel).padTop(12);
        t.row();

        // Items come from the list named userLevelList with episode=true set below, each wrapped
        // as a UserEpisodeItem; UserLevelsScreen reads the same list name without setting these
        // params.
        levelList = new RemoteItemList<LevelItem>(profile, "userLevelList") {
            @Override
            public LevelItem createItem(Long tag) {
                return new UserEpisodeItem(tag);
            }
        };

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("episode", "true");
        levelList.setParams(params);
        levelList.setPageSize(24);
        previewLoader = new PreviewLoader();
        // UserEpisode is the same key used for the star total in onShow and for the star column of
        // UserLevelsScreen.
        previewLoader.setEpisode("UserEpisode");

        levelPanel = new SlotListPagePanel<LevelItem>(skin, levelList, 2, 4, false, new SlotFactory<LevelItem>() {
            @Override
            public SlotItem<LevelItem> createSlot() {
                return new LevelSlot(previewLoader, true, true);
            }

            @Override
            public SlotItem<LevelItem>[] createSlots(int size)
            {
                return new LevelSlot[size];
            }
        });
        t.add(levelPanel).fill().expand();
        // Registers this screen so slot selections arrive in onSlotSelected.
        levelPanel.addSlotEntry(this);

        // The count is added to the button text only when positive; zero leaves the format
        // argument an empty string.
        int sumOnlineLevels = GameDatabase.getInstance().getData().getServerInfo().sumOnlineLevels;
        String localizeStringPlus = "";
        if (sumOnlineLevels > 0) {
            localizeStringPlus = ValueUtil.appendInt(localizeStringPlus, sumOnlineLevels);
        }
        moreButton = new TextButton(Localization.format("menu.userepisode.moreLevels", localizeStringPlus), skin);

        t.row();

        Table bottomTable = new Table();
        Image infoGraphic = new Image(skin.getDrawable("info-button"));
        infoGraphic.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showInfo();
            }
        });
        bottomTable.add(infoGraphic).size(48).pad(8f);
        bottomTable.add(moreButton).expand().pad(4f);
        bottomTable.add().size(48).pad(8f); // empty cell balancing the info button
        t.add(bottomTable).expandX().fillX();

        moreButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showMoreLevels();
            }
        });

        SafeAreaTable safeTable = new SafeAreaTable(t);
        safeTable.setFillParent(true);
        safeTable.layout();

        addActor(safeTable);
    }

    @Override
    public void onSlotSelected(SlotItem<LevelItem> slot)
    {
        // Locked slots show a message with the item's requiredStars value, or X when it is absent,
        // and open nothing.
        LevelItem itm = slot.getItem();
        if(slot instanceof LevelSlot)
        {
            LevelSlot ls = (LevelSlot)slot;
            if (ls.isLocked())
            {
                showOverlay(new TimedDialog(Localization.translate("msg.locked"),
                    Localization.format("game.menu.levelLocked",
                        itm.getString("requiredStars", "X")),
                    5, skin));
                return;
            }
        }

        // A slot without an item opens nothing.
        if(itm == null)
            return;

        // The list goes along with the item; the path is getTitle plus a trailing slash.
        KulaGame.getInstance().openLevel(itm, levelList, "Main/Play/Cyberspace/", false);
    }

    @Override
    public void dispose()
    {
        levelPanel.dispose();
        previewLoader.dispose();
    }

    @Override
    public void draw()
    {
        super.draw();
        // Preview loading advances once per drawn frame, after the menu itself is drawn.
        previewLoader.update();
    }

    @Override
    public String getTitle() {
        return "Main/Play/Cyberspace";
    }

    @Override
    public void onHide() {
        currencyBar.hideStars();
    }

    @Override
    public void onShow() {
        // Stars are set from the saved UserEpisode total before being shown, and the list is
        // reloaded each time the screen appears.
        currencyBar.setStars(GameDatabase.getInstance().getData().getEpisodeStarTotal("UserEpisode"));
        levelPanel.refreshSlots();
        currencyBar.showStars();
        levelList.reload();
    }

    protected void showInfo()
    {
        // The dialog is built once; later calls show the same instance.
        if(currentDialog != null)
        {
            showOverlay(currentDialog);
            return;
        }
        Label infoLabel = new Label(Localization.translate("menu.cyberspace.info.text"), skin);
        infoLabel.setAlignment(Align.left | Align.top);
        infoLabel.setWrap(true);
        currentDialog = new ScrollDialog(skin, "menu.cyberspace.info.title", "editor.share.terms.close", infoLabel);
        showOverlay(currentDialog);
    }

    protected void showMoreLevels()
    {
        if(userLevelsScreen == null)
            userLevelsScreen = new UserLevelsScreen(skin, profile);
        // Stars are shown after the push so they stay visible while the pushed level list is on
        // screen.
        pushMenuWith(userLevelsScreen, ViewTransition.slideFade);

        currencyBar.showStars();
    }
}
