/*
 * Base list item for a playable level. Title and level id are read from the item's stored values,
 * and stars default to 0 when unset. Subclasses decide the lock, finish and play state, the star
 * requirement and the text fields.
 */
package de.allania.menu;

import de.fentavel.ui.list.ListItem;

public abstract class LevelItem extends ListItem {

  public LevelItem(long key) {
    super(key);
  }
  
  public abstract boolean isFinished();
  public abstract boolean isLocked();
  public abstract boolean isPlayable();

  public abstract int getRequiredStars();
  
  public String getLevelId() {
    return getString("levelId", null);
  }
  
  public String getTitle() {
    return getString("title", null);
  }
  
  public abstract String getDescription();
  public abstract String getSubtitle();
  public abstract String getEpisodeKey();
  
  public Integer getStars() {
    return getInt("numStars", 0);
  }
  
}
