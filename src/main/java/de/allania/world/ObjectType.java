/*
 * Base for the per-kind factories of world objects. Each subclass creates an instance on a face,
 * loads or queues its assets, and reads and writes instances as JSON. The base also holds display
 * strings, the model class, a category, a desktop-only flag, and a count and limit that this class
 * only stores and never compares.
 */
package de.allania.world;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import de.allania.block.grid.Face;

public abstract class ObjectType<T extends WorldObject> {
    private boolean desktopOnly;
    private String name, description;
    private Class modelClass;
    private ObjectCategory category;
    /**
     * Count starts at 0 and limit at 20 until the setters change them.
     */
    private int count = 0;
    private int limit = 20;

    public abstract T create(Face surface, GameWorld gameWorld);

    public String getDescription() {
        return description;
    }

    public int getLimit() {
        return limit;
    }


    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public Class getModelClass() {
        return modelClass;
    }

    public ObjectCategory getCategory() {
        return category;
    }

    public boolean isDesktopOnly() {
        return desktopOnly;
    }

    public abstract void loadAssets(TextureAtlas atlas);

    public abstract void queueAssets();

    public abstract T read(Json json, JsonValue val, Class cls, GameWorld gameWorld);


    public ObjectType(String name, String description, Class modelClass, ObjectCategory category) {
        this.name = name;
        this.description = description;
        this.modelClass = modelClass;
        this.category = category;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDesktopOnly(boolean desktopOnly) {
        this.desktopOnly = desktopOnly;
    }

    public abstract void write(Json json, T object, Class cls);
}
