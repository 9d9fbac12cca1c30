/*
 * Level picker page for one episode at a time, built once and refilled through setEpisode.
 * setEpisode clears the LevelFileList, loads the levels from the archive, points the preview
 * loader at the episode id and scrolls back to the first page. A tap opens the level through the
 * game instance unless its slot is locked. Each frame the previews are updated after drawing.
 * Hiding the page unloads every preview and resets slot art.
 */
package de.allania.menu;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.lang.Localization;
import app.screen.Menu;
import de.allania.KulaGame;
import de.allania.economy.GameDatabase;
import de.allania.menu.level.PreviewLoader;
import de.allania.ui.LevelSlot;
import de.allania.ui.SafeAreaTable;
import de.allania.ui.TimedDialog;
import de.fentavel.ui.page.SlotListPagePanel;
import de.fentavel.ui.slotlist.SlotFactory;
import de.fentavel.ui.slotlist.SlotItem;
import de.fentavel.ui.slotlist.SlotListener;

public class LevelSelectPage extends Menu implements SlotListener<LevelItem> {

   private Skin skin;
   private SlotListPagePanel<LevelItem> levelPanel;
   private CurrencyBar menu;
   private LevelFileList levelList;
   private PreviewLoader preview;
   private String episodeTitle;
   private Label titleLabel;

   public LevelSelectPage(Skin skin, CurrencyBar menu) {
      this.skin = skin;
      this.menu = menu;

      Table links = new Table();
      titleLabel = new Label(Localization.translate("menu.episodes"), skin, "headline");
      links.add(titleLabel).padTop(12);
      links.row();


      levelList = new LevelFileList();
      preview = new PreviewLoader();
      SlotFactory<LevelItem> uFactory = new SlotFactory<LevelItem>() {

         @Override
         public SlotItem<LevelItem> createSlot() {
            // Every slot shares the single preview loader.
            return new LevelSlot(preview, true, true);
         }

         @Override
         public SlotItem<LevelItem>[] createSlots(int size) {
            return new LevelSlot[size];
         }
      };

      levelPanel = new SlotListPagePanel<LevelItem>(skin, levelList, 2, 4, false, uFactory);
      links.add(levelPanel).fill().expand();
      levelPanel.addSlotEntry(this);
      
      // No episode file is set yet, so this returns at once and the list stays empty until
      // setEpisode.
      levelList.loadLevels();

      SafeAreaTable root = new SafeAreaTable(links);
      root.setFillParent(true);
      root.layout();
      this.addActor(root);
   }
   


   @Override
   public void onSlotSelected(SlotItem<LevelItem> slotItem) {
      LevelItem item = slotItem.getItem();
      
      // A locked slot shows the required stars in a timed dialog and opens nothing.
      if (slotItem instanceof LevelSlot && ((LevelSlot) slotItem).isLocked()) {
            TimedDialog timedDialog = new TimedDialog(Localization.translate("msg.locked"),
                                                      Localization.format("game.menu.levelLocked", "" + item.getRequiredStars()),
                                                      5, skin);
            showOverlay(timedDialog);
         return;
      }
      
      if (item == null) return;
      // The back path is this page's title plus a slash, for example "Main/Play/Forest/" for an
      // episode titled "Forest".
      String backUri = getTitle() + "/";
      KulaGame.getInstance().openLevel(item, levelList, backUri, false);
   }

   @Override
   public void dispose() {
      levelPanel.dispose();
      preview.dispose();
   }
   
   @Override
   public void draw() {
      super.draw();
      // Previews advance once per frame, after the stage is drawn.
      preview.update();
   }

   @Override
   public String getTitle() {
      return "Main/Play/" + episodeTitle;
   }

   @Override
   public void onHide() {
      menu.hideStars();
   }

   @Override
   public void onHidden() {
      // Unloads all previews and clears the art of every slot, so the next show reloads them.
      preview.unloadAll();
      for (SlotItem<LevelItem> slotItem : levelPanel.getAllSlots()) {
         LevelSlot lSlot = (LevelSlot) slotItem;
         lSlot.resetArt();
      }
      
   }
   
   @Override
   public void onShow() {
      // The episode star total is shown only once an episode has been loaded and its id is known.
      if (levelList.getEpisodeId() != null) {
         menu.setStars(GameDatabase.getInstance().getData().getEpisodeStarTotal(levelList.getEpisodeId()));
      }
      levelPanel.refreshSlots();
      menu.showStars();
   }
   
   public void setEpisode(String episodeTitle, FileHandle file) {
      // The episode title tells episodes apart here; choosing the same title again keeps the
      // current list and page.
      if (!episodeTitle.equals(this.episodeTitle)) {
         this.episodeTitle = episodeTitle;
         titleLabel.setText(episodeTitle);
         
         if (file.exists()) {
            levelList.clearItems(true);
            levelList.setEpisodeFile(file);
            levelList.loadLevels();
            // Previews are stored under the episode id.
            preview.setEpisode(levelList.getEpisodeId());
            // Returns to the first page, so a newly chosen episode does not open on the previous
            // episode's page.
            this.levelPanel.scrollToPage(0);
         }
      }

   }

}
