/*
 * Holds one lazily created Json instance that writes standard JSON, with the Date and Version
 * serializers registered before it is first used. Every conversion through it therefore encodes
 * dates as epoch milliseconds and versions as major/minor/rev objects.
 */
package app.net.client;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

import de.valdelio.dto.Version;

import java.util.Date;

public class JsonService {
    private static JsonService instance;

    private final Json json = new Json(JsonWriter.OutputType.json);

    private JsonService() {
        json.setSerializer(Date.class, new DateSerializer());
        json.setSerializer(Version.class, new VersionSerializer());
    }

    /**
     * Synchronized so that two threads calling this first at the same time cannot create two
     * instances.
     */
    public synchronized static JsonService getInstance() {
        if (instance == null)
            instance = new JsonService();
        return instance;
    }

    public <T> T fromJson(Class<T> returnType, String jsonString) {
        return json.fromJson(returnType, jsonString);
    }

    public String toJson(Object importData) {
        return json.toJson(importData);
    }
}
