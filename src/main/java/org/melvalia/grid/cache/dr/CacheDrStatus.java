/*
 * Immutable value that pairs an optional pause reason with an optional error message and reports
 * whether a cache's replication is running or paused. Both fields are final and set only in the
 * constructor, so one instance can be shared; the ACTIVE constant is such a shared instance with
 * both parts null. Whether replication counts as stopped depends only on the reason, never on the
 * message.
 */
package org.melvalia.grid.cache.dr;

import java.io.Serializable;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.jetbrains.annotations.Nullable;

/**
 * Replication status of a cache.
 */
public class CacheDrStatus implements Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** Status of an active (not paused) replication. */
    public static final CacheDrStatus ACTIVE = new CacheDrStatus(null, null);

    /** Pause reason, {@code null} if replication is active. */
    private final CacheDrPauseReason reason;

    /** Error message. */
    private final String err;

    /**
     * @param reason Pause reason, {@code null} if replication is active.
     * @param err Error message.
     */
    public CacheDrStatus(@Nullable CacheDrPauseReason reason, @Nullable String err) {
        this.reason = reason;
        this.err = err;
    }

    /**
     * @return {@code True} if replication is paused.
     */
    public boolean stopped() {
        // Only the reason decides: new CacheDrStatus(null, "msg") reports false even though it
        // carries an error, while new CacheDrStatus(CacheDrPauseReason.BATCH_FAILED, null) reports
        // true.
        return reason != null;
    }

    /**
     * @return Pause reason or {@code null} if replication is active.
     */
    @Nullable public CacheDrPauseReason reason() {
        return reason;
    }

    /**
     * @return Error message or {@code null}.
     */
    @Nullable public String error() {
        return err;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(CacheDrStatus.class, this);
    }
}
