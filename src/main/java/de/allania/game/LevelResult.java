package de.allania.game;

import de.allania.menu.LevelItem;
import de.fentavel.ui.list.ItemList;

import java.util.LinkedList;

/**
 * Outcome of a finished level: the star and diamond counts before and after saving, and the levels
 * that the new stars unlocked. Filled by GameScreen, shown by LevelFinishDialog.
 */
public class LevelResult {
    public LevelItem level;
    public ItemList<LevelItem> levelList;
    public LevelItem nextLevel;
    public LinkedList<LevelItem> unlockedLevels;
    /**
     * Each before and after pair gives the dialog the gain of this run; for example, 4 and 6 show
     * 2 gained.
     */
    public long progressBefore;
    public long progressAfter;
    public long diamondsBefore;
    public long diamondsAfter;
    public long coinCount;
    public long starsAtStart;
    public long starsCollected;
}
