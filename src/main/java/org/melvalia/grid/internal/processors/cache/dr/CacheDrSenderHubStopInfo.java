/*
 * A serializable utility-cache value recording the error that stopped a sender hub. errorMessage()
 * turns it into text and returns null when no error was stored.
 */
package org.melvalia.grid.internal.processors.cache.dr;

import java.io.Serializable;
import org.apache.ignite2.internal.util.typedef.internal.S;

/**
 * Utility cache value: a sender hub stopped on an error.
 */
public class CacheDrSenderHubStopInfo implements Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** */
    private final Throwable err;

    /** @param err Error that stopped the hub. */
    public CacheDrSenderHubStopInfo(Throwable err) {
        this.err = err;
    }

    /** @return Error that stopped the hub. */
    public Throwable error() {
        return err;
    }

    /**
     * @return Error message or {@code null}.
     */
    public String errorMessage() {
        // Null-safe: a stop recorded without a throwable reports no message instead of throwing.
        return err == null ? null : err.getMessage();
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(CacheDrSenderHubStopInfo.class, this);
    }
}
