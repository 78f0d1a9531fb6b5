// Stands in for a part of the host library that Ignite 2.17 lacks: a row of the partition update log
// (the ordered log of a partition's updates kept for incremental replication).
package org.apache.ignite2.internal.processors.cache.tree.updatelog;

import org.apache.ignite2.internal.processors.cache.CacheObject;
import org.apache.ignite2.internal.processors.cache.KeyCacheObject;
import org.apache.ignite2.internal.processors.cache.version.GridCacheVersion;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.jetbrains.annotations.Nullable;

/**
 * Update log row: cache ID and update counter (the row's key in the log), and the update itself.
 */
public class UpdateLogRow implements Comparable<UpdateLogRow> {
    /** Cache ID. */
    private final int cacheId;

    /** Update counter. */
    private final long cntr;

    /** Key. */
    private final KeyCacheObject key;

    /** Value, {@code null} for a remove. */
    private final CacheObject val;

    /** Time to live. */
    private final long ttl;

    /** Expire time. */
    private final long expireTime;

    /** Version. */
    private final GridCacheVersion ver;

    /**
     * Search row.
     *
     * @param cacheId Cache ID.
     * @param cntr Update counter.
     */
    public UpdateLogRow(int cacheId, long cntr) {
        this(cacheId, cntr, null, null, 0, 0, null);
    }

    /**
     * @param cacheId Cache ID.
     * @param cntr Update counter.
     * @param key Key.
     * @param val Value or {@code null}.
     * @param ttl TTL.
     * @param expireTime Expire time.
     * @param ver Version.
     */
    public UpdateLogRow(int cacheId, long cntr, KeyCacheObject key, @Nullable CacheObject val, long ttl,
        long expireTime, GridCacheVersion ver) {
        this.cacheId = cacheId;
        this.cntr = cntr;
        this.key = key;
        this.val = val;
        this.ttl = ttl;
        this.expireTime = expireTime;
        this.ver = ver;
    }

    /** @return Cache ID. */
    public int cacheId() {
        return cacheId;
    }

    /** @return Update counter. */
    public long updateCounter() {
        return cntr;
    }

    /** @return Key. */
    public KeyCacheObject key() {
        return key;
    }

    /** @return Value, {@code null} for a remove. */
    @Nullable public CacheObject value() {
        return val;
    }

    /** @return TTL. */
    public long ttl() {
        return ttl;
    }

    /** @return Expire time. */
    public long expireTime() {
        return expireTime;
    }

    /** @return Version. */
    public GridCacheVersion version() {
        return ver;
    }

    /** {@inheritDoc} */
    @Override public int compareTo(UpdateLogRow o) {
        int res = Integer.compare(cacheId, o.cacheId);

        return res != 0 ? res : Long.compare(cntr, o.cntr);
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(UpdateLogRow.class, this);
    }
}
