/*
 * Indexes object types three ways: by model class in registration order, by model class to
 * category, and by description string. Assets are prepared in two steps: queueAssets requests the
 * level-diffuse atlas and each type's assets, and loadAssets passes the fetched atlas to each
 * type. updateAll triggers each registered type that implements Triggerable, in registration
 * order.
 */
package de.allania;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import de.allania.world.ObjectCategory;
import de.allania.world.ObjectType;
import de.allania.world.Triggerable;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class WorldRegistry {
    private LinkedHashMap<Class, ObjectType<?>> entries;
    private HashMap<Class, ObjectCategory> categories;
    private HashMap<String, ObjectType<?>> entriesByKey;
    private boolean assetsQueued = false;
    private boolean assetsLoaded = false;

    public WorldRegistry() {
        entries = new LinkedHashMap<Class, ObjectType<?>>();
        categories = new HashMap<Class, ObjectCategory>();
        entriesByKey = new HashMap<String, ObjectType<?>>();
    }

    /**
     * A later type with the same model class or description replaces the earlier one, and the
     * class keeps its first position in iteration order. Types registered after queueAssets or
     * loadAssets has run are skipped by those calls.
     */
    public void register(ObjectType<?> type) {
        entries.put(type.getModelClass(), type);
        categories.put(type.getModelClass(), type.getCategory());
        entriesByKey.put(type.getDescription(), type);
    }

    /**
     * Returns a live view backed by the map, in registration order.
     */
    public Collection<ObjectType<?>> getEntries() {
        return entries.values();
    }

    public ObjectType getEntry(Class key) {
        return entries.get(key);
    }

    public ObjectType<?> getEntryByKey(String key) {
        return entriesByKey.get(key);
    }

    /**
     * Looks up the object's exact runtime class, so an instance of an unregistered subclass gets
     * null.
     */
    public ObjectCategory getCategory(Object obj) {
        return categories.get(obj.getClass());
    }

    /**
     * Hands the loaded level atlas to every type to build its assets. Runs once per registry;
     * later calls return immediately.
     */
    public void loadAssets() {
        if (assetsLoaded) return;
        assetsLoaded = true;
        TextureAtlas atlas = GameAssets.getInstance().get("data/atlas/level-diffuse.atlas", TextureAtlas.class);
        for (ObjectType<?> type : entries.values()) {
            type.loadAssets(atlas);
        }
    }

    /**
     * Queues the level atlas and every type's assets for loading. Guarded by its own flag, so it
     * takes effect only on the first call.
     */
    public void queueAssets() {
        if (assetsQueued) return;
        assetsQueued = true;
        GameAssets.getInstance().loadAtlas("data/atlas/level-diffuse.atlas");
        for (ObjectType<?> type : entries.values()) {
            type.queueAssets();
        }
    }

    public void updateAll() {
        for (ObjectType<?> type : entries.values()) {
            if (type instanceof Triggerable) {
                Triggerable triggerable = (Triggerable)type;
                triggerable.trigger();
            }
        }
    }
}
