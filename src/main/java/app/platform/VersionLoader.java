package app.platform;

import de.valdelio.dto.Version;

import java.io.InputStream;

/**
 * Reads the application version from the class path resource /version.properties
 * (keys version.major, version.minor, version.rev).
 */
public class VersionLoader {
    private static final String RESOURCE = "/version.properties";

    private VersionLoader() {
    }

    /**
     * Looks the resource up through the given class. Never throws: a missing or unreadable
     * resource gives version 0.0.0.
     */
    public static Version getVersion(Class<?> type) {
        // The leading slash makes the path absolute on the class path, not relative to the package
        // of the given class.
        try (InputStream in = type.getResourceAsStream(RESOURCE)) {
            // A null stream means the resource is absent; try-with-resources closes the stream
            // when there is one.
            if (in != null)
                return Version.loadVersion(in);
        } catch (Exception e) {
            // Falls through to the default version.
        }
        return new Version();
    }
}
