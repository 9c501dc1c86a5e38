package org.mt.pos.jpos.version;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * This jar's version, as the build file gives it. The build writes it into version.properties.
 */
public final class Version {

    /** The version of this jar, or "unknown" when version.properties can't be read. */
    public static final String VersionIdentifier = read();

    private Version() {
    }

    /**
     * Reads the version that the build wrote into version.properties beside this class.
     */
    private static String read() {
        Properties props = new Properties();
        // Looked up in this class's package; a missing file gives null and leaves props empty.
        try (InputStream in = Version.class.getResourceAsStream("version.properties")) {
            if (in != null) {
                props.load(in);
            }
        } catch (IOException ex) {
            // An unreadable file leaves the version unknown.
        }
        // An empty props, from a missing or unreadable file, yields "unknown".
        return props.getProperty("version", "unknown");
    }
}
