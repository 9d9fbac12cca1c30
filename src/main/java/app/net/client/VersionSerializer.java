/*
 * Encodes a Version as a JSON object with integer fields major, minor and rev, and rebuilds it
 * from the same three keys, so 1.2.3 becomes {"major":1,"minor":2,"rev":3}.
 */
package app.net.client;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import de.valdelio.dto.Version;

public class VersionSerializer implements Json.Serializer<Version> {
    @Override
    public Version read(Json json, JsonValue jsonValue, Class type) {
        // These key names must match the ones write uses, or a written Version will not read back
        // unchanged.
        Integer major = json.readValue("major", Integer.class, jsonValue);
        Integer minor = json.readValue("minor", Integer.class, jsonValue);
        Integer rev = json.readValue("rev", Integer.class, jsonValue);

        return new Version(major, minor, rev);
    }

    @Override
    public void write(Json json, Version object, Class knownType) {
        json.writeObjectStart();
        json.writeValue("major", object.getMajor());
        json.writeValue("minor", object.getMinor());
        json.writeValue("rev", object.getRev());
        json.writeObjectEnd();
    }
}
