/*
 * Episode picker page that shows one slot per entry of an EpisodeFileList and reacts to taps on
 * those slots. A locked slot shows a timed dialog with its star requirement. The user-episode
 * entry opens a lazily built UserEpisodeScreen. A normal episode hands its archive to a single
 * reused LevelSelectPage. onShow reloads the list and shows the player's total stars on the
 * currency bar, and onHide hides them again.
 */
package de.allania.menu;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.lang.Localization;
import app.screen.Menu;
import de.allania.nav.ServerSession;
import de.allania.ui.EpisodeSlot;
import de.allania.ui.SafeAreaTable;
import de.allania.ui.TimedDialog;
import de.allania.economy.GameDatabase;
import de.fentavel.ui.list.FileListModel;
import de.fentavel.ui.list.ListItem;
import de.fentavel.ui.slotlist.SlotFactory;
import de.fentavel.ui.slotlist.SlotItem;
import de.fentavel.ui.slotlist.SlotList;
import de.fentavel.ui.slotlist.SlotListener;

public class EpisodeSelectPage extends Menu implements SlotListener<ListItem> {

   private Skin skin;
   private LevelSelectPage levelPage;
   private ServerSession session;
   private CurrencyBar menu;
   private SlotList<ListItem> slotPanel;
   private FileListModel<ListItem> episodeList;
   private Menu userLevelsScreen;

   public EpisodeSelectPage(Skin skin, ServerSession session, CurrencyBar menu) {
      this.skin = skin;
      this.session = session;
      // One level page is created here and reused for every episode; setEpisode swaps its content.
      levelPage = new LevelSelectPage(skin, menu);
      this.menu = menu;

      Table links = new Table();
      links.add(new Label(Localization.translate("menu.episodes"), skin, "headline")).padTop(12);
      links.row();

      // Content
      Table buttons = new Table();

      episodeList = new EpisodeFileList();
      SlotFactory<ListItem> factory = new SlotFactory<ListItem>() {

         @Override
         public SlotItem<ListItem> createSlot() {
            return new EpisodeSlot();
         }

         @Override
         public SlotItem<ListItem>[] createSlots(int size) {
            return new EpisodeSlot[size];
         }
      };
      // The files are loaded before the slot list is built, because the record count (archives
      // plus the user entry) fixes the number of slots.
      episodeList.loadFiles();
      slotPanel = new SlotList<>(skin, episodeList, 1, episodeList.getNumRecords().intValue(), false, factory);
      buttons.add(slotPanel);
      // Taps on slots arrive in onSlotSelected.
      slotPanel.addTapListener(this);

      links.add(buttons).fill().expand();

      SafeAreaTable root = new SafeAreaTable(links);
      root.setFillParent(true);
      root.layout();
      this.addActor(root);

   }

   @Override
   public void onShow() {
      // Reloads the episode list on every show, then refreshes the slots from it. The slot count
      // stays as set in the constructor.
      episodeList.loadFiles();
      menu.setStars(GameDatabase.getInstance().getData().getNumStars());
      slotPanel.updateSlots();
      menu.showStars();

   }

   @Override
   public String getTitle() {
      // LevelSelectPage extends this path with the episode title.
      return "Main/Play";
   }

   @Override
   public void onSlotSelected(SlotItem<ListItem> slot) {
      EpisodeSlot episodeSlot = (EpisodeSlot) slot;
      // A locked episode only shows the message naming the stars it needs.
      if (!episodeSlot.isUnlocked()) {
         TimedDialog timedDialog = new TimedDialog(Localization.translate("msg.locked"),
                                                   Localization.format("menu.msg.episodeRequirsStars",
                                                                      episodeSlot.getTitle(),
                                                                      "" + episodeSlot.getRequiredStars()),
                                                   5, skin);
         showOverlay(timedDialog);
      } else {
         // The user entry is recognised by the id that EpisodeFileList.loadFiles gives it. Its
         // screen is built on first use and kept for later taps.
         if ("UserEpisode".equals(episodeSlot.getEpisodeId())) {
            if (userLevelsScreen == null) {
               userLevelsScreen = new UserEpisodeScreen(skin, menu, session);
            }
            pushMenu(userLevelsScreen);
         } else {
            ListItem item = episodeSlot.getListItem();
            Object value = item.getValue("file");
            // Entries without a file open nothing.
            if (value != null) {
               FileHandle file = (FileHandle) value;
               levelPage.setEpisode(episodeSlot.getTitle(), file);
               pushMenu(levelPage);
            }
         }
      }
   }

   @Override
   public void onHide() {
      menu.hideStars();
   }

}
