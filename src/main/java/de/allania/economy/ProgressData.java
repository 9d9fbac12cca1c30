package de.allania.economy;

import de.allania.dto.Info;

/**
 * Player progress: stars per level, owned items, item limits and rate-reminder state.
 */
public interface ProgressData {

	/**
	 * Returns null for an item with no limit set.
	 */
	public abstract Integer getItemLimit(String id);

	public abstract String getVersion();

	public abstract void addRatedLevel(String level);

	public abstract long getLastRateReminderTime();

	public abstract Info getServerInfo();

	/**
	 * The recorded stars of the level as a bit mask (bit n for star index n); null when the episode
	 * or level has no record.
	 */
	public abstract Short getStarMask(String episodeId, String levelId);

	public abstract long getNumStars();

	public abstract long getNumDiamonds();

	public abstract void setServerInfo(Info info);

	/**
	 * Records the star with this index (0 to 2 a coin, 3 the diamond); returns true only when it was
	 * not yet recorded for the level.
	 */
	public abstract boolean recordStar(String episodeId, String levelId, Short starIndex);

	public abstract void setShowRateReminder(boolean bool);

	public abstract void setLastRateReminderTime(long l);

	public abstract void setActiveBallSkin(String ballSkin);

	public abstract void setVersion(String version);

	public abstract void setNumDiamonds(long numDiamonds);

	public abstract boolean hasItemLimit(String id);

	public abstract long getEpisodeStarTotal(String id);

	public abstract boolean isSingleItemOwned(String id);

	public abstract String getActiveBallSkin();

	public abstract boolean addSingleItem(String string);

	public abstract boolean isShowRateReminder();

	public abstract boolean isRated(String level);
}
