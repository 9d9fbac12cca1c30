/*
 * Keeps the player's progress in memory: star bit masks per episode and level, star and diamond
 * counts, owned items, rated levels, rate-reminder state, server info and the active ball skin.
 * Editor item limits are derived from the owned items. applyPackLimits rebuilds them from the base
 * values each time, so calling it again never stacks bonuses. ProgressDataSerializer fills and
 * reads a store through the setters and through getters that return the live collections.
 */
package de.allania.progress.store;

import com.badlogic.gdx.utils.Array;

import de.allania.dto.Info;
import de.allania.economy.ProgressData;

import java.util.Collection;
import java.util.HashMap;

public class ProgressDataStore implements ProgressData {
	// number of set bits among the lowest three bits of the index
	private static long[] bitCounts = new long[16];
	static {
		bitCounts[0] = 0; bitCounts[1] = 1; bitCounts[2] = 1; bitCounts[3] = 2; 
		bitCounts[4] = 1; bitCounts[5] = 2; bitCounts[6] = 2; bitCounts[7] = 3; 
		bitCounts[8] = 0; bitCounts[9] = 1; bitCounts[10] = 1; bitCounts[11] = 2; 
		bitCounts[12] = 1; bitCounts[13] = 2; bitCounts[14] = 2; bitCounts[15] = 3; 
	}
	
	public void applyPackLimits() {
		// Starting from the base limits keeps repeated calls from adding the same pack twice;
		// owning editorPack2 and editorSpikes gives spike 6 + 5 + 6 = 17.
		resetItemLimits();
		// packs
		if(singleItems.contains("editorPack1", false)) {
			addItemLimit("metal", 15);
			addItemLimit("ice", 15);
			addItemLimit("scaffold", 15);
		}
		if(singleItems.contains("editorPack2", false)) {
			addItemLimit("grill", 5);
			addItemLimit("spike", 5);
			addItemLimit("tramp", 5);
			addItemLimit("timePill", 5);
		}
		if(singleItems.contains("editorSpikes", false))
			addItemLimit("spike", 6);
		if(singleItems.contains("editorTrampolins", false))
			addItemLimit("tramp", 6);
		if(singleItems.contains("editorTimepills", false))
			addItemLimit("timePill", 6);
		if(singleItems.contains("editorGrills", false))
			addItemLimit("grill", 6);
	}
	
	public void addRatedLevel(String level) {
		// Duplicates are ignored; contains with false compares by equals.
		if(!ratedLevels.contains(level, false)) {
        	ratedLevels.add(level);
        }
	}
	
	private String version = "";
	private long numStars = 0, numDiamonds = 0;

	private HashMap<String, HashMap<String, Short>> starsByEpisode = new HashMap<String, HashMap<String,Short>>();
	private Array<String> singleItems = new Array<String>();
	private String activeBallSkin = "beachball";
	private HashMap<String, Integer> itemLimits = new HashMap<String, Integer>();
	private Array<String> ratedLevels = new Array<String>();
	private long lastRateReminderTime;
	private boolean showRateReminder = true;
	private Info serverInfo = new Info();
	
	public ProgressDataStore() {
		// A new store already owns the "beachball" skin and has the base item limits.
		singleItems.add("beachball");
		this.resetItemLimits();
	}
	
    private void addItemLimit(String item, int limit) {
    	// Adds to an existing limit, or starts a new one at the given value.
    	if(this.itemLimits.containsKey(item)) {
    		int cl = this.itemLimits.get(item);
    		this.itemLimits.put(item, cl + limit);
    	}
    	else
    		this.itemLimits.put(item, limit);
    }
    
    private void resetItemLimits(){
    	itemLimits.clear();
        itemLimits.put("metal", 25);
        itemLimits.put("scaffold", 20);
        itemLimits.put("ice", 20);
        itemLimits.put("grill", 6);
        itemLimits.put("spike", 6);
        itemLimits.put("tramp", 6);
        itemLimits.put("timePill", 5);
    }
	
	/**
	 * Takes the Short read from the file and widens it to the long count.
	 */
	public void setNumStars(Short shortValue) {
		this.numStars = shortValue.shortValue();
	}

	@Override
	public Short getStarMask(String episodeId, String levelId) {
		HashMap<String, Short> eps = starsByEpisode.get(episodeId);
		if(eps != null)
			return eps.get(levelId);
		return null;
	}

	@Override
	public void setServerInfo(Info info) {
		this.serverInfo = info;
	}

	@Override
	public long getLastRateReminderTime() {
		return lastRateReminderTime;
	}

	@Override
	public long getNumStars() {
		return numStars;
	}

	@Override
	public long getNumDiamonds() {
		return numDiamonds;
	}

	@Override
	public boolean isShowRateReminder() {
		return showRateReminder;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public boolean isRated(String level) {
		return ratedLevels.contains(level, false);
	}

	@Override
	public boolean addSingleItem(String string) {
		// A newly added item recomputes the item limits at once, so a pack added later takes
		// effect immediately; an item already owned returns false.
		if(!singleItems.contains(string, false)) {
			singleItems.add(string);
			applyPackLimits();
			return true;
		}
		else 
			return false;
	}

	@Override
	public Info getServerInfo() {
		return serverInfo;
	}

	@Override
	public void setActiveBallSkin(String ballSkin) {
		this.activeBallSkin = ballSkin;
	}

	@Override
	public Integer getItemLimit(String id) {
		return itemLimits.get(id);
	}

	@Override
	public long getEpisodeStarTotal(String id) {
		if(!starsByEpisode.containsKey(id))
			return 0;
		Collection<Short> starsarray = starsByEpisode.get(id).values();
		long sum = 0;
		// Masks outside 0 to 15 are skipped; masks 7 and 9 sum to 3 + 1 = 4.
		for (Short s : starsarray) {
			if(s >= 0 && s < 16)
				sum += bitCounts[s];
		}
		return sum;
	}

	@Override
	public void setShowRateReminder(boolean bool) {
		this.showRateReminder = bool;
	}

	@Override
	public boolean recordStar(String episodeId, String levelId,
			Short starIndex) {
		// starIndex 0 to 3 sets bits 1, 2, 4 or 8.
		Short starBit = (short) (1 << starIndex);
		HashMap<String, Short> episode;
		boolean newStar;
		if(!starsByEpisode.containsKey(episodeId)) {
			episode = new HashMap<String, Short>();
			starsByEpisode.put(episodeId, episode);
		}
		else
			episode = starsByEpisode.get(episodeId);
		
		// Example: an existing mask 5 with index 1 gives bit 2; 5 & 2 is 0, so the mask becomes 7,
		// numStars grows by one and true is returned, while a repeated call finds the bit set and
		// returns false.
		if(episode.containsKey(levelId)) {
			Short old = episode.get(levelId);
			newStar = (old & starBit) == 0;
			if(newStar)
				episode.put(levelId, (short) (old | starBit));
		}else {
			episode.put(levelId, starBit);
			newStar = true;
		}
		// Indices 0 to 2 add a star, 3 adds a diamond; others add nothing.
		if(newStar) {
			if(starIndex <= 2)
				this.numStars++;
			else if(starIndex == 3)
				this.numDiamonds++;
		}
		return newStar;
	}

	/**
	 * Returns the live list rather than a copy, so callers such as the serializer see and can
	 * change the stored data.
	 */
	public Array<String> getRatedLevels() {
		return ratedLevels;
	}

	@Override
	public void setLastRateReminderTime(long l) {
		this.lastRateReminderTime = l;
	}

	public Array<String> getSingleItems() {
		return singleItems;
	}

	@Override
	public boolean hasItemLimit(String id) {
		return this.itemLimits.containsKey(id);
	}

	@Override
	public void setNumDiamonds(long numDiamonds) {
		this.numDiamonds = numDiamonds;
	}

	@Override
	public boolean isSingleItemOwned(String id) {
		return this.singleItems.contains(id, false);
	}

	/**
	 * Also the live map; the serializer fills it in place while reading.
	 */
	public HashMap<String, HashMap<String, Short>> getStarsByEpisode() {
		return starsByEpisode;
	}

	@Override
	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String getActiveBallSkin() {
		return activeBallSkin;
	}

}
