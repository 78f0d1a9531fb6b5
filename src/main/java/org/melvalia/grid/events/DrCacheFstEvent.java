/*
 * Carries a full state transfer event for one cache: the cache name, the target data center IDs,
 * and either an error message or, in incremental mode, a count of transferred entries. The first
 * constructor sets the error. The second chains to the first with no error and then sets the
 * count, so an event built with an error always reports 0 entries.
 */
package org.melvalia.grid.events;

import java.util.Collection;
import org.apache.ignite2.cluster.ClusterNode;
import org.apache.ignite2.events.EventAdapter;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.jetbrains.annotations.Nullable;

/**
 * Event of a full state transfer of a cache: started (type 1024), finished (type 1025) or failed (type 1026).
 */
public class DrCacheFstEvent extends EventAdapter {
    /** */
    private static final long serialVersionUID = 0L;

    /** Cache name. */
    private final String cacheName;

    /** Target data center IDs. */
    private final Collection<Byte> dataCenterIds;

    /** Error message. */
    private final String err;

    /**
     * @param node Node.
     * @param msg Message.
     * @param type Event type.
     * @param cacheName Cache name.
     * @param dataCenterIds Target data center IDs.
     * @param err Error message.
     */
    public DrCacheFstEvent(ClusterNode node, String msg, int type, String cacheName, Collection<Byte> dataCenterIds,
        @Nullable String err) {
        super(node, msg, type);

        this.cacheName = cacheName;
        // The collection is kept as passed and is not copied.
        this.dataCenterIds = dataCenterIds;
        this.err = err;
    }

    /** Entries transferred (incremental mode). */
    private long entriesTransferred;

    /**
     * @param node Node.
     * @param msg Message.
     * @param type Event type.
     * @param cacheName Cache name.
     * @param dataCenterIds Target data center IDs.
     * @param entriesTransferred Entries transferred.
     */
    public DrCacheFstEvent(ClusterNode node, String msg, int type, String cacheName, Collection<Byte> dataCenterIds,
        long entriesTransferred) {
        this(node, msg, type, cacheName, dataCenterIds, null);

        // Set after the chained call because the field is not final; events from the first
        // constructor keep 0.
        this.entriesTransferred = entriesTransferred;
    }

    /** @return Entries transferred. */
    public long entriesTransferred() {
        return entriesTransferred;
    }

    /**
     * @return Cache name.
     */
    public String cacheName() {
        return cacheName;
    }

    /**
     * @return Target data center IDs.
     */
    public Collection<Byte> dataCenterIds() {
        return dataCenterIds;
    }

    /**
     * @return Error message.
     */
    @Nullable public String errorMessage() {
        // null for any event from the count constructor and for any event built without an error.
        return err;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(DrCacheFstEvent.class, this, "parent", super.toString());
    }
}
