// Stands in for a part of the host library that Ignite 2.17 lacks: the partition update log
// (CacheDataStore.logTree() of the host's storage), kept here in memory, one per partition data store.
package org.apache.ignite2.internal.processors.cache.tree.updatelog;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;
import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.internal.processors.cache.CacheObject;
import org.apache.ignite2.internal.processors.cache.KeyCacheObject;
import org.apache.ignite2.internal.processors.cache.IgniteCacheOffheapManager;
import org.apache.ignite2.internal.processors.cache.version.GridCacheVersion;
import org.apache.ignite2.internal.util.lang.GridCursor;
import org.jetbrains.annotations.Nullable;

/**
 * Ordered log of a partition's updates, per cache of the partition. 2.17 hands no per-update counter to
 * the replication manager, so the log assigns its own ordered counter per cache.
 */
public class UpdateLog {
    /** Logs of partition data stores (node-local, as the stores are). */
    private static final Map<Object, UpdateLog> LOGS = new WeakHashMap<>();

    /** Rows. */
    private final ConcurrentSkipListMap<UpdateLogRow, UpdateLogRow> rows = new ConcurrentSkipListMap<>();

    /** Last counters per cache. */
    private final Map<Integer, AtomicLong> cntrs = new ConcurrentHashMap<>();

    /**
     * @param store Partition data store.
     * @return Its update log.
     */
    public static UpdateLog of(IgniteCacheOffheapManager.CacheDataStore store) {
        synchronized (LOGS) {
            return LOGS.computeIfAbsent(store, s -> new UpdateLog());
        }
    }

    /**
     * Appends an update with the next counter of the cache.
     *
     * @return Appended row.
     */
    public synchronized UpdateLogRow append(int cacheId, KeyCacheObject key, @Nullable CacheObject val, long ttl,
        long expireTime, GridCacheVersion ver) {
        UpdateLogRow row = new UpdateLogRow(cacheId, counter(cacheId).incrementAndGet(), key, val, ttl, expireTime,
            ver);

        rows.put(row, row);

        return row;
    }

    /**
     * Moves the cache's counter to at least the given value (rows up to it are known to be handled).
     *
     * @param cacheId Cache ID.
     * @param cntr Counter.
     */
    public synchronized void initCounter(int cacheId, long cntr) {
        counter(cacheId).accumulateAndGet(cntr, Math::max);
    }

    /**
     * @param cacheId Cache ID.
     * @return Last counter of the cache.
     */
    public long lastCounter(int cacheId) {
        return counter(cacheId).get();
    }

    /** */
    private AtomicLong counter(int cacheId) {
        return cntrs.computeIfAbsent(cacheId, id -> new AtomicLong());
    }

    /**
     * @param lo Lower bound, inclusive.
     * @param hi Upper bound, inclusive.
     * @return Cursor over the rows between the bounds; rows may be removed while iterating.
     * @throws IgniteCheckedException If failed.
     */
    public GridCursor<UpdateLogRow> find(UpdateLogRow lo, UpdateLogRow hi) throws IgniteCheckedException {
        Iterator<UpdateLogRow> it = rows.subMap(lo, true, hi, true).keySet().iterator();

        return new GridCursor<UpdateLogRow>() {
            private UpdateLogRow cur;

            @Override public boolean next() {
                cur = it.hasNext() ? it.next() : null;

                return cur != null;
            }

            @Override public UpdateLogRow get() {
                return cur;
            }
        };
    }

    /**
     * @param row Row to remove.
     * @throws IgniteCheckedException If failed.
     */
    public void remove(UpdateLogRow row) throws IgniteCheckedException {
        rows.remove(row);
    }
}
