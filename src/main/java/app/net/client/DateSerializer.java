/*
 * Converts a Date to and from JSON as one number, its millisecond count, so new Date(1500) is
 * written as 1500 and read back equal.
 */
package app.net.client;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Date;

public class DateSerializer implements Json.Serializer<Date> {
    @Override
    public Date read(Json json, JsonValue jsonData, Class type) {
        return new Date(jsonData.asLong());
    }

    @Override
    public void write(Json json, Date object, Class knownType) {
        json.writeValue(object.getTime());
    }
}
