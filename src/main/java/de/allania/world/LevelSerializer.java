/*
 * Converts a GameWorld to and from a JSON object with libGDX Json. write emits name, map, an
 * optional key and shareKey, rotation, env, valid and an objects array. read builds a fresh world
 * from the same fields and uses defaults for absent ones. The block grid is handled by whatever
 * serializer the Json instance holds for BlockWorld. Each world object is handled by its
 * ObjectType from the WorldRegistry. properties should be set before read, because it is passed to
 * each new world.
 */
package de.allania.world;

import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.util.LinkedList;

import de.allania.MaterialRegistry;
import de.allania.WorldRegistry;
import de.allania.block.grid.BlockWorld;
import de.allania.game.properties.GraphicsOptions;

public class LevelSerializer<T extends GameWorld> implements Json.Serializer {

	private WorldRegistry registry;

	private MaterialRegistry factory;
	
	protected ModelBuilder modelBuilder;

	protected GraphicsOptions properties;

	@Override
	public Object read(Json json, JsonValue jsonData, Class type) {
		GameWorld level = createLevel();
		level.setLabel(json.readValue("name", String.class, "", jsonData));
		//rejects maps written in a newer format version
		int formatVersion = 0;
		if (jsonData.has("formatVersion"))
			formatVersion = json.readValue("formatVersion", Integer.class, formatVersion, jsonData);

		// Only version 0 is accepted; write never emits formatVersion, so this class's own output
		// reads back as 0.
		if (formatVersion > 0)
			throw new WorldException();

		if (jsonData.has("key"))
			level.setPendingLevelKey(json.readValue("key", LevelKey.class, new LevelKey(), jsonData));

		if (jsonData.has("shareKey"))
			level.setLevelKey(json.readValue("shareKey", LevelKey.class, new LevelKey(), jsonData));

		if (jsonData.has("rotation"))
			level.setRotation(json.readValue("rotation", Quaternion.class, new Quaternion() ,jsonData));

		level.setLevelName(json.readValue("env", String.class, "saturn", jsonData));

		level.setValidated(json.readValue("valid", Boolean.class, Boolean.FALSE, jsonData), true);

		BlockWorld levelData = json.readValue("map", BlockWorld.class, jsonData);
		level.setLevelData(levelData);

		LinkedList<JsonValue> list = json.readValue("objects", LinkedList.class, jsonData);
		// Entries whose id has no registry entry are skipped without error.
		for (JsonValue val : list) {
			String key = json.readValue("id", String.class, val);
			ObjectType object = registry.getEntryByKey(key);
			if (object != null)
				object.read(json, val, object.getClass(), level);
		}

		return level;
	}

	@Override
	public void write(Json json, Object object, Class knownType) {
		GameWorld map = (GameWorld) object;
		json.writeObjectStart();
		json.writeValue("name", map.getLabel());
		BlockWorld levelData = map.levelData;
		json.writeValue("map", levelData);
		LevelKey pendingLevelKey = map.getPendingLevelKey();
		if (pendingLevelKey != null) {
			json.writeValue("key", pendingLevelKey);
		}
		LevelKey levelKey = map.getLevelKey();
		if (levelKey != null) {
			json.writeValue("shareKey", levelKey);
		}
		json.writeValue("rotation", map.getRotation());
		json.writeValue("env", map.getLevelName());
		json.writeValue("valid", map.validated);
		json.writeArrayStart("objects");
		// Objects whose class has no registry entry are left out of the file, so they are lost
		// after a save and reload.
		for (WorldObject solid : map.components)  {
			ObjectType entry = registry.getEntry(solid.getClass());
			if (entry != null)
				entry.write(json, solid, solid.getClass());
		}
		json.writeArrayEnd();
		json.writeObjectEnd();
	}

	public LevelSerializer(WorldRegistry registry, MaterialRegistry factory, ModelBuilder modelBuilder) {
		this.registry = registry;
		this.modelBuilder = modelBuilder;
		this.factory = factory;
	}

	/**
	 * Called once per read and reads properties at that moment, so a later setProperties call
	 * affects only later loads.
	 */
	protected GameWorld createLevel() {
		return new GameWorld(modelBuilder, factory, properties);
	}

	public void setProperties(GraphicsOptions props) {
		properties = props;
	}

}
