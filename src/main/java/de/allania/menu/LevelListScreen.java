/*
 * Lists the player's locally saved level files as a paged grid of slots under a localized
 * headline, and opens the editor when a slot is chosen. A file-backed list model turns each
 * matching file into a LocalLevelItem. The slot factory builds LevelSlots that share one
 * PreviewLoader, and the screen registers itself as the panel's slot listener. Each show clears
 * and reloads the list, and each draw advances the preview loader.
 */
package de.allania.menu;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.lang.Localization;
import app.screen.Menu;
import de.allania.KulaGame;
import de.allania.StoragePaths;
import de.allania.menu.level.PreviewLoader;
import de.allania.ui.LevelSlot;
import de.allania.ui.SafeAreaTable;
import de.fentavel.ui.list.FileListModel;
import de.fentavel.ui.list.ListItem;
import de.fentavel.ui.page.SlotListPagePanel;
import de.fentavel.ui.slotlist.SlotFactory;
import de.fentavel.ui.slotlist.SlotItem;
import de.fentavel.ui.slotlist.SlotListener;

public class LevelListScreen extends Menu implements SlotListener<LevelItem> {

    private SlotListPagePanel<LevelItem> slotPanel;

    private FileListModel<LevelItem> levelList;

    private LevelSlot selectedSlot;

    private PreviewLoader previewLoader;

    public LevelListScreen(Skin skin) {

        Table menu = new Table();

        Label headline = new Label(Localization.translate("menu.yourLevels"), skin, "headline");
        menu.add(headline).padTop(12);
        menu.row();

        // Each ".zip" file in the local levels directory becomes a LocalLevelItem keyed by its index.
        levelList = new FileListModel<LevelItem>(StoragePaths.getLocalLevelsDir(), ".zip", true) {

            @Override
            public LevelItem createItem(Long idx) {

                return new LocalLevelItem(idx);
            }
        };

        previewLoader = new PreviewLoader();

        // Every slot receives the single previewLoader, so the one update call in draw() serves
        // all slots on the page.
        SlotFactory<LevelItem> factory = new SlotFactory<LevelItem>() {

            @Override
            public SlotItem<LevelItem> createSlot() {

                return new LevelSlot(previewLoader, false, false);
            }

            @Override
            public SlotItem<LevelItem>[] createSlots(int sz) {

                return new LevelSlot[sz];
            }
        };

        slotPanel = new SlotListPagePanel<LevelItem>(skin, levelList, 2, 4, true, factory);
        menu.add(slotPanel).fill().expand();
        slotPanel.addSlotEntry(this);

        SafeAreaTable centerWrapper = new SafeAreaTable(menu);
        centerWrapper.setFillParent(true);
        centerWrapper.layout();

        addActor(centerWrapper);
    }

    @Override
    public void onHide() {

    }

    @Override
    public String getTitle() {

        return "Main/Editor";
    }

    @Override
    public void onShow() {

        // The slot picked on the previous visit has its artwork reset, and the reference is
        // dropped before the list is rebuilt.
        if (selectedSlot != null) {
            selectedSlot.resetArt();
            selectedSlot = null;
        }

        // The list is emptied and re-read from the directory on every show, so level files added
        // since the last visit appear.
        levelList.clearItems(true);
        levelList.loadFiles();
    }

    public void dispose() {

        slotPanel.dispose();
        previewLoader.dispose();
    }

    public void draw() {

        super.draw();
        // Preview loading advances once per drawn frame, after the stage itself has been drawn.
        previewLoader.update();
    }

    public void onSlotSelected(SlotItem<LevelItem> slot) {

        ListItem item = slot.getItem();
        selectedSlot = (LevelSlot)slot;

        // A slot whose item carries a "file" value opens that level in the editor. An empty slot,
        // or one without a file, falls through and opens a fresh editor instead.
        if (item != null) {

            Object fileValue = item.getValue("file");

            if (fileValue != null) {
                FileHandle file = (FileHandle) fileValue;
                KulaGame.getInstance().loadEditorLevel(file);
                return;
            }
        }

        KulaGame.getInstance().openEditor();
    }
}
