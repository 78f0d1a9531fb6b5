/*
 * Lists the accepted licence format versions as enum constants and precomputes the set of their
 * version strings. A licence's version text can then be checked by exact set lookup: 2.0 matches
 * V2, while 2 does not.
 */
package org.melvalia.grid.internal.processors.license;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Licence format versions this product accepts.
 */
public enum LicenseVersion {
    /** Version 2. */
    V2("2.0");

    /** Accepted version strings. */
    private static final Set<String> VERSIONS;

    static {
        // Runs after all constants are created, so values() is complete. The LinkedHashSet keeps
        // declaration order, and the unmodifiable wrapper lets getVersions return the same
        // instance every time.
        Set<String> vers = new LinkedHashSet<>();

        for (LicenseVersion v : values())
            vers.add(v.ver);

        VERSIONS = Collections.unmodifiableSet(vers);
    }

    /** Version string. */
    private final String ver;

    /**
     * @param ver Version string.
     */
    LicenseVersion(String ver) {
        this.ver = ver;
    }

    /** @return Version string, as in a licence's {@code version} element. */
    public String version() {
        return ver;
    }

    /** @return Accepted version strings. */
    public static Set<String> getVersions() {
        return VERSIONS;
    }
}
