/*
 * Loads one properties resource when the class is initialized and serves lookups by key from that
 * shared Properties object. If the resource is missing or unreadable, the static initializer
 * throws IllegalStateException, so the first use of the class fails with
 * ExceptionInInitializerError and any later use fails with NoClassDefFoundError.
 */
package org.melvalia.grid.internal.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.jetbrains.annotations.Nullable;

/**
 * The plug-in's build properties, read once from the {@code gridgain.properties} resource beside this class.
 */
public final class GridGainProperties {
    /** Resource name, relative to this class. */
    public static final String RESOURCE = "gridgain.properties";

    /** Properties. */
    private static final Properties PROPS = new Properties();

    static {
        // A relative name resolves against this class's package. Try-with-resources closes the
        // stream on both success and failure.
        try (InputStream in = GridGainProperties.class.getResourceAsStream(RESOURCE)) {
            if (in == null)
                throw new IllegalStateException("Failed to find the plug-in properties resource: " + RESOURCE);

            // Properties.load reads the standard key=value text format. A key that appears twice
            // keeps its last value.
            PROPS.load(in);
        }
        catch (IOException e) {
            throw new IllegalStateException("Failed to read the plug-in properties resource: " + RESOURCE, e);
        }
    }

    /** */
    private GridGainProperties() {
        // No-op.
    }

    /**
     * @param key Property key.
     * @return Property value, {@code null} if the key is not set.
     */
    public static @Nullable String get(String key) {
        // There are no defaults, so a key that is not set returns null.
        return PROPS.getProperty(key);
    }
}
