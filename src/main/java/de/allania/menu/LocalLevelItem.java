/*
 * Describes a locally stored level for the slot list. A few values are read from the item's stored
 * fields, most answers are fixed, and the episode path, level file and episode title are plain
 * fields set from outside.
 */
package de.allania.menu;

import app.util.ValueUtil;

public class LocalLevelItem extends LevelItem {

    private String episodePath;

    private String levelFile;

    private String episodeTitle;

    @Override
    public boolean isFinished() {

        // Finished is taken from the stored "forceItems" flag, false when absent.
        return getBoolean("forceItems", false);
    }

    public void setEpisodeTitle(String s) {

        episodeTitle = s;
    }

    /**
     * This returns the stored "episodeId" value, the key that stars and previews are kept under;
     * the episode title set by setEpisodeTitle is read through getEpisodeTitle.
     */
    @Override
    public String getEpisodeKey() {

        return getString("episodeId", null);
    }

    @Override
    public String getDescription() {

        // Description and subtitle are both the level id turned into a string.
        return ValueUtil.newBuilder("").append(getLevelId()).toString();
    }

    @Override
    public Integer getStars() {

        // Every local level reports three stars.
        return 3;
    }

    @Override
    public String getSubtitle() {

        return ValueUtil.newBuilder("").append(getLevelId()).toString();
    }

    @Override
    public int getRequiredStars() {

        return getInt("requiredStars", 0);
    }

    @Override
    public boolean isPlayable() {

        // Local levels are never reported as playable, and are never locked either.
        return false;
    }

    @Override
    public boolean isLocked() {

        return false;
    }

    public LocalLevelItem(long id) {

        super(id);
    }

    public String getLevelFile() {
        return levelFile;
    }

    public String getEpisodePath() {
        return episodePath;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public void setLevelFile(String levelFile) {
        this.levelFile = levelFile;
    }

    public void setEpisodePath(String episodePath) {
        this.episodePath = episodePath;
    }
}
