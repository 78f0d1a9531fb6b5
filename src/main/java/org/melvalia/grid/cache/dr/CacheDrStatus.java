package org.melvalia.grid.cache.dr;

import java.io.Serializable;

/**
 * Replication status of a cache.
 */
public class CacheDrStatus implements Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** */
    private final boolean stopped;

    /** @param stopped Whether replication of the cache is stopped. */
    public CacheDrStatus(boolean stopped) {
        this.stopped = stopped;
    }

    /** @return Whether replication of the cache is stopped. */
    public boolean stopped() {
        return stopped;
    }
}
