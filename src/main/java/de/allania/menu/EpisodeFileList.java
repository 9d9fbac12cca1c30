/*
 * Lists the episode archives under data/episodes as list items for the episode picker. For each
 * archive, fillItem reads episode.json from the zip and copies its id, title, thumbnail, star
 * requirement and star maximum into the item. loadFiles then appends one extra entry for user
 * episodes, which has no file, so EpisodeSelectPage tells it apart by its id.
 */
package de.allania.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;

import de.allania.GameUtils;
import de.allania.data.EpisodeData;
import de.allania.economy.GameDatabase;
import de.fentavel.ui.list.FileListModel;
import de.fentavel.ui.list.ListItem;
import app.lang.Localization;

import java.io.ByteArrayInputStream;

public class EpisodeFileList extends FileListModel<ListItem> {

   public EpisodeFileList() {
      super(Gdx.files.internal("data/episodes"), ".zip", false);
   }

   @Override
   protected void fillItem(ListItem item, FileHandle file) {
      item.setValue("file", file);
      try {
      // If extracting or parsing fails, the exception is dropped and the item keeps only its file
      // value.
      ByteArrayInputStream episodeInfo = GameUtils.extractZipEntry(file.read(), "episode.json");
      EpisodeData episode = new Json().fromJson(EpisodeData.class, episodeInfo);
      item.setValue("episodeId", episode.id);
      item.setValue("title", episode.title);
      item.setValue("thumbnail", episode.thumbnail);
      item.setValue("requiredStars", episode.requiredStars);
      // The star maximum is three per level, stored as text; for example, 12 levels give "36".
      item.setValue("maxStars", ""+(episode.levels.size*3));
      } catch (Exception e) {

      }
   }

   @Override
   public ListItem createItem(Long key) {
      return new ListItem(key);
   }

   @Override
   public void loadFiles() {
      super.loadFiles();
      // The user entry takes the key after the archive records. With three archives, for example,
      // its key is 3 and itemCount becomes 4.
      long key = getNumRecords();
      ListItem item = getItem(key);
      item.setValue("file", null);
      item.setValue("title", Localization.translate("menu.userepisode.title"));
      item.setValue("episodeId", "UserEpisode");
      item.setValue("thumbnail", "thumb_userLevels");
      item.setValue("requiredStars", "35");
      int sumStars = GameDatabase.getInstance().getData().getServerInfo().sumOnlineStars;
      // The star maximum is set only when the server reports a positive online star total.
      if (sumStars > 0) {
         item.setValue("maxStars", ""+sumStars);
      }
      
      item.setSelected(true);
      addItem(item);
      itemCount = key + 1;

   }
   
}
