/*
 * Converts ProgressDataStore to and from the JSON layout of the progress file. read builds a fresh
 * store and uses a default for any missing field, and write emits the same field names. Star
 * records are kept per episode as "level,mask" strings, while owned items and rated levels are
 * plain string lists.
 */
package de.allania.progress.store;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import de.allania.dto.Info;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ProgressDataSerializer implements Json.Serializer{
	
	@Override
	public Object read(Json json, JsonValue jsonData, Class type) {
		// The episode map is taken from the store once and filled in place below.
		ProgressDataStore progressData = new ProgressDataStore();
		
		HashMap<String, HashMap<String, Short>> starsByEpisode = progressData.getStarsByEpisode();
			
			progressData.setVersion(json.readValue("version", String.class, "", jsonData));
			progressData.setNumStars(json.readValue("numStars", Short.class, (short) 0, jsonData));
			progressData.setNumDiamonds(json.readValue("numDiamonds", Short.class, (short) 0, jsonData));
			progressData.setLastRateReminderTime(json.readValue("lastRateReminderTime", Long.class, 0l, jsonData));
			progressData.setShowRateReminder(json.readValue("showRateReminder", Boolean.class, true, jsonData));
			progressData.setServerInfo(json.readValue("serverInfo", Info.class, new Info(), jsonData));
			
			// Each element is a raw JsonValue for one episode object, hence the cast below.
			LinkedList episodesData = json.readValue("episodes", LinkedList.class, jsonData);
			
			for(Object epData: episodesData) {
				JsonValue epValue = (JsonValue) epData;
				
				String episodeId = json.readValue("id", String.class, "", epValue);
				HashMap<String, Short> episode = new HashMap<String, Short>();
				Array stars = json.readValue("stars", Array.class, epValue);
				for(Object obj: stars) {
					String line = (String) obj;
					// An entry such as "l3,5" gives level "l3" the mask 5; entries that do not
					// split into exactly two parts, or whose mask is not numeric, are dropped.
					String[] sp = line.split(",");
					if(sp.length != 2)
						continue;
					try{
						Short numStars = Short.parseShort(sp[1]);
						episode.put(sp[0], numStars);
					}catch(Exception e){
						// malformed entries are skipped
					}
				}
				starsByEpisode.put(episodeId, episode);
			}
			
			// Items go through addSingleItem, which ignores duplicates, so "beachball", already
			// owned by a new store, is not added twice.
			LinkedList<String> singleItems = (LinkedList<String>) json.readValue("singleItems", LinkedList.class, jsonData);
			if(singleItems != null)
				for(String item: singleItems)
					progressData.addSingleItem(item);
			
			Array<String> ratedLevels = (Array<String>) json.readValue("ratedLevels", Array.class, jsonData);

			if(ratedLevels != null) {
				for(String level: ratedLevels)
					progressData.addRatedLevel(level);
			}
			
			// Called again so the limits match the loaded items even when no item was added and
			// addSingleItem never recomputed them.
			progressData.applyPackLimits();
			
			// Files without this key get the "beachball" skin.
			progressData.setActiveBallSkin(jsonData.has("activeBallSkin") ? json.readValue("activeBallSkin", String.class, jsonData) : "beachball");
			
			return progressData;
	}

	@Override
	public void write(Json json, Object object, Class knownType) {
		ProgressDataStore data = (ProgressDataStore) object;
		json.writeObjectStart();
		{
			json.writeValue("version", data.getVersion());
			json.writeValue("numStars", data.getNumStars());
			json.writeValue("numDiamonds", data.getNumDiamonds());
			json.writeValue("lastRateReminderTime", data.getLastRateReminderTime());
			json.writeValue("showRateReminder", data.isShowRateReminder());
			json.writeValue("serverInfo", data.getServerInfo());
			
			json.writeArrayStart("episodes");
			{
				// Each episode becomes an object with its id and one string per level, the format
				// read parses; level "l3" with mask 5 is written as "l3,5".
				for(Map.Entry<String, HashMap<String, Short>> episode : data.getStarsByEpisode().entrySet()) {
					json.writeObjectStart();
					{
						json.writeValue("id", episode.getKey(), String.class);
						json.writeArrayStart("stars");
						{
							for(Map.Entry<String, Short> star : episode.getValue().entrySet()) {
								json.writeValue(star.getKey() + "," + star.getValue());
							}
						}
						json.writeArrayEnd();
					}
					json.writeObjectEnd();
				}
			}
			json.writeArrayEnd();
			json.writeArrayStart("singleItems");
			{
				for(String item: data.getSingleItems()) {
					json.writeValue(item);
				}
			}
			json.writeArrayEnd();
			
			json.writeArrayStart("ratedLevels");
			{
				for(String item: data.getRatedLevels()) {
					json.writeValue(item);
				}
			}
			json.writeArrayEnd();
			json.writeValue("activeBallSkin", data.getActiveBallSkin());
		}
		json.writeArrayEnd();
	}
	
}
