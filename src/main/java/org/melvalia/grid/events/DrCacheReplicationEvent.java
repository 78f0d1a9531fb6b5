/*
 * Event reporting that replication of a cache stopped or started. It copies the pause reason and
 * error out of a CacheDrPauseInfo at construction, so later changes to that info are not seen
 * through the event.
 */
package org.melvalia.grid.events;

import org.apache.ignite2.cluster.ClusterNode;
import org.apache.ignite2.events.EventAdapter;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.melvalia.grid.cache.dr.CacheDrPauseReason;
import org.melvalia.grid.internal.processors.cache.dr.CacheDrPauseInfo;
import org.jetbrains.annotations.Nullable;

/**
 * Event of a cache replication being stopped (type 1022) or started (type 1023).
 */
public class DrCacheReplicationEvent extends EventAdapter {
    /** */
    private static final long serialVersionUID = 0L;

    /** Cache name. */
    private final String cacheName;

    /** Pause reason, {@code null} if replication was started. */
    private final CacheDrPauseReason reason;

    /** Error message. */
    private final String err;

    /**
     * @param node Node.
     * @param msg Message.
     * @param type Event type.
     * @param cacheName Cache name.
     * @param info Pause info.
     */
    public DrCacheReplicationEvent(ClusterNode node, String msg, int type, String cacheName, CacheDrPauseInfo info) {
        super(node, msg, type);

        this.cacheName = cacheName;
        // info must not be null, since both fields are read from it here; a null reason in it
        // marks a start.
        reason = info.reason();
        err = info.error();
    }

    /**
     * @return Cache name.
     */
    public String cacheName() {
        return cacheName;
    }

    /**
     * @return Pause reason, {@code null} if replication was started.
     */
    @Nullable public CacheDrPauseReason reason() {
        return reason;
    }

    /**
     * @return Error message.
     */
    @Nullable public String errorMessage() {
        return err;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        // S.toString lists this class's fields and appends the parent EventAdapter's text under
        // "parent".
        return S.toString(DrCacheReplicationEvent.class, this, "parent", super.toString());
    }
}
