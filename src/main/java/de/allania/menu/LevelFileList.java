/*
 * Holds the levels of one episode archive as LocalLevelItem entries. setEpisodeFile picks the
 * archive, and loadLevels reads episode.json from it. loadLevels adds one item per level under
 * keys 0, 1, 2 and so on, and records the count in nextId. The parent's fetching and sorting hooks
 * are left empty, so loadLevels is the only way items get in.
 */
package de.allania.menu;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;

import de.allania.GameUtils;
import de.allania.data.EpisodeData;
import de.allania.data.LevelData;
import de.fentavel.ui.list.ItemList;
import de.fentavel.ui.list.ListItem;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.LinkedList;

public class LevelFileList extends ItemList {
   
   private FileHandle episodeFile;
   private String episodeId;
   /**
    * Number of loaded levels. getNumRecords reports it, and it doubles as the active key after
    * loading or clearing.
    */
   private long nextId = 0;

   public LevelFileList() {
   }

   @Override
   public ListItem createItem(Long key) {
      return new LocalLevelItem(key);
   }

   @Override
   public void applySort(HashMap map) {
      //no op
   }

   @Override
   public long fetchItems(LinkedList list) {
      // Reports no fetched items; the list fills only through loadLevels.
      return 0;
   }
   

   @Override
   public Long getNumRecords() {
      return nextId;
   }

   @Override
   public void clearItems(boolean deletePersistent) {
      // Only a persistent clear resets the count; otherwise the previous count stays and becomes
      // the active key again.
      if (deletePersistent) {
         nextId = 0;
      }
      setActiveKey(nextId);
      super.clearItems(deletePersistent);
   }

   public void loadLevels() {
      // Returns without change until an episode file is set.
      if (episodeFile == null) return;
      // Keys restart at 0 and nothing is cleared here, so callers clear first, as setEpisode does.
      long key = 0;
      try {
         ByteArrayInputStream episodeInfo = GameUtils.extractZipEntry(episodeFile, "episode.json");

         EpisodeData episode = new Json().fromJson(EpisodeData.class, episodeInfo);
         this.episodeId = episode.id;
         for (LevelData levelData : episode.levels) {
            // The cast matches createItem, which builds LocalLevelItem instances.
            LocalLevelItem item = (LocalLevelItem) getItem(key);

            item.setEpisodePath(episodeFile.path());
            item.setEpisodeTitle(episode.title);
            item.setValue("title", levelData.title);
            item.setLevelFile(levelData.file);
            item.setValue("episodeId", episode.id);
            item.setValue("levelId", levelData.id);
            item.setValue("forceItems", levelData.forceItems);
            item.setValue("requiredStars", levelData.requiredStars);
            
            item.setSelected(true);
            addItem(item);
            
            key++;
         }
      
      } catch (Exception e) {

      }
      
      // An episode with five levels ends with keys 0 to 4 and nextId 5. If reading fails partway,
      // nextId counts only the items added before the failure.
      nextId = key;
      setActiveKey(nextId);
   }
   
   public String getEpisodeId() {
      return episodeId;
   }
   
   public void setEpisodeFile(FileHandle file) {
      this.episodeFile = file;
   }

}
