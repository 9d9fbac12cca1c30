package de.allania.menu;

import app.util.ValueUtil;

/**
 * Local editor level entry: always unlocked, not playable from the list, and shown with 3 stars.
 */
public class LocalLevelItem extends LevelItem {

    private String levelKey;

    private String episodeId;

    private String filePath;

    @Override
    public boolean isFinished() {

        return getBoolean("forceItems", false);
    }

    public void setFilePath(String s) {

        filePath = s;
    }

    /**
     * This returns the stored "episodeId" value, not the field set by setFilePath; that field is
     * read through getFilePath2.
     */
    @Override
    public String getFilePath() {

        return getString("episodeId", null);
    }

    @Override
    public String getDescription() {

        return ValueUtil.newBuilder("").append(getLevelId()).toString();
    }

    @Override
    public Integer getStars() {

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

        return false;
    }

    @Override
    public boolean isLocked() {

        return false;
    }

    public LocalLevelItem(long id) {

        super(id);
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public String getLevelKey() {
        return levelKey;
    }

    public String getFilePath2() {
        return filePath;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    public void setLevelKey(String levelKey) {
        this.levelKey = levelKey;
    }
}
