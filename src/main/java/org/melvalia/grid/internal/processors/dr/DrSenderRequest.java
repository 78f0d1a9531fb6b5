/*
 * Describes one stored batch headed for a receiver hub. It holds the batch ID, the store entry
 * with the encoded frame, the cache name, and the entry and byte counts. A send time in
 * nanoseconds is set separately after construction. DrUtils.unmarshalDrEntries uses the two counts
 * to locate and decode the entries at the tail of the frame.
 */
package org.melvalia.grid.internal.processors.dr;

import org.apache.ignite2.internal.util.tostring.GridToStringExclude;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.apache.ignite2.lang.IgniteUuid;
import org.melvalia.grid.dr.store.DrSenderStoreEntry;

/**
 * Stored batch on its way to a receiver hub.
 */
public class DrSenderRequest {
    /** */
    private final IgniteUuid id;

    /** */
    @GridToStringExclude
    private final DrSenderStoreEntry storeEntry;

    /** */
    private final String cacheName;

    /** */
    private final int entryCnt;

    /** */
    private final int byteCnt;

    /** Send time, ns. */
    private long sndTime;

    /**
     * @param id Batch ID.
     * @param storeEntry Store entry.
     * @param cacheName Cache name.
     * @param entryCnt Entries.
     * @param byteCnt Bytes of the entries.
     */
    DrSenderRequest(IgniteUuid id, DrSenderStoreEntry storeEntry, String cacheName, int entryCnt, int byteCnt) {
        this.id = id;
        // The store entry is excluded from toString, so frame bytes are not printed.
        this.storeEntry = storeEntry;
        this.cacheName = cacheName;
        this.entryCnt = entryCnt;
        // byteCnt counts only the serialized entries, not the whole frame; the difference is the
        // frame header.
        this.byteCnt = byteCnt;
    }

    /** @return Batch ID. */
    public IgniteUuid id() {
        return id;
    }

    /** @return Store entry. */
    public DrSenderStoreEntry storeEntry() {
        return storeEntry;
    }

    /** @return Frame to write. */
    public byte[] data() {
        // Returns the store entry's bytes directly. That is the whole encoded frame, header
        // included, not just the entries.
        return storeEntry.data();
    }

    /** @return Cache name. */
    public String cacheName() {
        return cacheName;
    }

    /** @return Entries. */
    public int entryCount() {
        return entryCnt;
    }

    /** @return Bytes of the entries. */
    public int byteCount() {
        return byteCnt;
    }

    /** @return Send time, ns. */
    public long sendTime() {
        return sndTime;
    }

    /** @param sndTime Send time, ns. */
    public void sendTime(long sndTime) {
        this.sndTime = sndTime;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(DrSenderRequest.class, this);
    }
}
