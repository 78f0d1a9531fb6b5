/*
 * Wire message type 3 carrying the entries of one cache from one source data center. The entries
 * stay encoded in dataBytes, whose valid part is the first dataLen bytes. They are decoded only
 * when data() is called. DrUtils.batchRequestHeader asserts this same type byte when reading a
 * stored frame.
 */
package org.melvalia.grid.internal.processors.dr.messages;

import java.util.Collection;
import org.apache.ignite2.internal.processors.cache.version.GridCacheRawVersionedEntry;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.apache.ignite2.lang.IgniteUuid;
import org.melvalia.grid.internal.processors.dr.DrUtils;

/**
 * Batch of entries of one cache from one source data center.
 */
public class DrExternalBatchRequest extends DrExternalMessage {
    /** */
    public static final byte TYPE = 3;

    /** */
    private final IgniteUuid reqId;

    /** */
    private final String cacheName;

    /** */
    private final byte srcDataCenterId;

    /** */
    private final int entryCnt;

    /** Serialized entries ({@link DrUtils#writeDrEntry}); only the first {@code dataLen} bytes count. */
    private final byte[] dataBytes;

    /** */
    private final int dataLen;

    /**
     * @param reqId Batch ID.
     * @param cacheName Cache name.
     * @param srcDataCenterId Source data center ID.
     * @param entryCnt Entries.
     * @param dataBytes Serialized entries.
     * @param dataLen Length of the serialized entries.
     */
    public DrExternalBatchRequest(IgniteUuid reqId, String cacheName, byte srcDataCenterId, int entryCnt,
        byte[] dataBytes, int dataLen) {
        this.reqId = reqId;
        this.cacheName = cacheName;
        this.srcDataCenterId = srcDataCenterId;
        this.entryCnt = entryCnt;
        // The array is kept by reference, not copied.
        this.dataBytes = dataBytes;
        this.dataLen = dataLen;
    }

    /** @return Batch ID. */
    public IgniteUuid requestId() {
        return reqId;
    }

    /** @return Cache name. */
    public String cacheName() {
        return cacheName;
    }

    /** @return Source data center ID. */
    public byte sourceDataCenterId() {
        return srcDataCenterId;
    }

    /** @return Entries. */
    public int entryCount() {
        return entryCnt;
    }

    /** @return Length of the serialized entries. */
    public int dataSize() {
        return dataLen;
    }

    /** @return Serialized entries (only the first {@link #dataSize()} bytes count). */
    public byte[] dataBytes() {
        // Use dataSize(), not the array length, as the limit of valid bytes.
        return dataBytes;
    }

    /** @return Entries, with key and value still in bytes. */
    public Collection<GridCacheRawVersionedEntry> data() {
        // Decodes on every call and returns a new list each time. A count or length that does not
        // fit the bytes ends in IgniteException.
        return DrUtils.readDrEntries(dataBytes, 0, dataLen, entryCnt);
    }

    /** {@inheritDoc} */
    @Override public byte type() {
        return TYPE;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(DrExternalBatchRequest.class, this);
    }
}
