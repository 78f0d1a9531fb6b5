/*
 * Static helpers shared by the sender and receiver hubs. The core pair is writeDrEntry and
 * readDrEntries, which encode and decode an entry as big-endian lengths, key and value bytes, TTL,
 * expire time and version. drEntrySize predicts the encoded size. batchRequestHeader pulls the ID
 * and counts out of a stored frame. unmarshalDrEntries chains these to turn a stored batch back
 * into event entries. Other helpers read system properties, resolve sender groups, and keep
 * partition low watermarks in the metastorage under the checkpoint read lock.
 */
package org.melvalia.grid.internal.processors.dr;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.IgniteException;
import org.apache.ignite2.IgniteLogger;
import org.apache.ignite2.IgniteSystemProperties;
import org.apache.ignite2.internal.GridKernalContext;
import org.apache.ignite2.internal.processors.cache.CacheObjectContext;
import org.apache.ignite2.internal.processors.cache.GridCacheSharedTtlCleanupManager;
import org.apache.ignite2.internal.processors.cache.dr.GridCacheDrManager;
import org.apache.ignite2.internal.processors.cache.persistence.IgniteCacheDatabaseSharedManager;
import org.apache.ignite2.internal.processors.cache.version.GridCacheRawVersionedEntry;
import org.apache.ignite2.internal.processors.cache.version.GridCacheVersion;
import org.apache.ignite2.internal.util.lang.GridTuple4;
import org.apache.ignite2.internal.util.typedef.F;
import org.apache.ignite2.internal.util.typedef.internal.CU;
import org.apache.ignite2.lang.IgniteUuid;
import org.melvalia.grid.cache.dr.CacheDrSenderConfiguration;
import org.melvalia.grid.configuration.DrSenderConfiguration;
import org.melvalia.grid.events.DrUpdateEntry;
import org.melvalia.grid.internal.processors.cache.dr.CacheDrManager;
import org.melvalia.grid.internal.processors.cache.dr.ist.messages.DrStateRecord;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalBatchRequest;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalPingRequest;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalPingResponse;
import org.melvalia.grid.internal.processors.dr.messages.DrInternalRequest;
import org.melvalia.grid.internal.processors.dr.messages.DrInternalRequestEntry;
import org.melvalia.grid.internal.processors.dr.nio.DrMessageMarshaller;
import org.jetbrains.annotations.Nullable;

/**
 * Replication helpers.
 */
public class DrUtils {
    /** Byte order of the hub protocol. */
    public static final ByteOrder DR_BYTE_ORDER = ByteOrder.BIG_ENDIAN;

    /** State transfer ID that marks regular batches sent through the state transfer path. */
    public static final IgniteUuid FAKE_FST_ID = new IgniteUuid(new UUID(0, 0), 0);

    /** Ping. */
    public static final DrExternalPingRequest PING_REQ = new DrExternalPingRequest();

    /** Ping reply. */
    public static final DrExternalPingResponse PING_RESP = new DrExternalPingResponse();

    /** Size of the fixed part of a serialized entry: two lengths, ttl, expire time, version. */
    private static final int ENTRY_FIXED_SIZE = 4 + 4 + 8 + 8 + 4 + 4 + 8;

    /** @return Whether the incremental replication mode is on (JVM-wide, read once by callers). */
    public static boolean isIncrementalDrEnabled() {
        // The system property is looked up on every call, defaulting to false.
        return IgniteSystemProperties.getBoolean("GG_INCREMENTAL_DR_ENABLED", false);
    }

    /** @return New state transfer ID. */
    public static IgniteUuid generateFstId() {
        return IgniteUuid.randomUuid();
    }

    /**
     * @param cacheName Cache name.
     * @return Metastorage key of the cache's incremental replication state.
     */
    public static String drStateMetastorageKey(String cacheName) {
        // The cache name is appended unchanged, giving each cache its own key.
        return "gg-ist-dr-state-" + cacheName;
    }

    /**
     * @param db Database manager.
     * @param key Metastorage key.
     * @param partLwms Low watermarks of partitions.
     * @throws IgniteCheckedException If failed.
     */
    public static void writeDrState(IgniteCacheDatabaseSharedManager db, String key, Map<Integer, Long> partLwms)
        throws IgniteCheckedException {
        // The lock is released in finally, so a failed write never leaves it held. The caller's
        // map is copied into a new HashMap before it is handed to the metastorage.
        db.checkpointReadLock();

        try {
            db.metaStorage().write(key, new HashMap<>(partLwms));
        }
        finally {
            db.checkpointReadUnlock();
        }
    }

    /**
     * @param db Database manager.
     * @param key Metastorage key.
     * @return Stored partition states (low watermarks).
     * @throws IgniteCheckedException If failed.
     */
    public static Collection<DrStateRecord> readDrState(IgniteCacheDatabaseSharedManager db, String key)
        throws IgniteCheckedException {
        // The stored value is cast unchecked to a partition-to-watermark map. A missing key yields
        // an empty list.
        Map<Integer, Long> partLwms = (Map<Integer, Long>)db.metaStorage().read(key);

        List<DrStateRecord> res = new ArrayList<>();

        if (partLwms != null)
            partLwms.forEach((p, lwm) -> res.add(new DrStateRecord(p, lwm, Long.MIN_VALUE)));

        return res;
    }

    /** @return Whether the hubs use the NIO codec rather than the buffered one (same wire format). */
    public static boolean isNioMarshallerEnabled() {
        return IgniteSystemProperties.getBoolean("GG_DR_NIO_MARSHALLER_ENABLED", true);
    }

    /**
     * Reports the tombstone TTL the hubs will use. 2.17 keeps no tombstones, so there is nothing to check.
     *
     * @param ttlMgr TTL manager.
     * @param log Logger.
     */
    public static void checkAndReportTombstoneTtl(GridCacheSharedTtlCleanupManager ttlMgr, IgniteLogger log) {
        if (log.isDebugEnabled())
            log.debug("Tombstone TTL is not used by this host version [incrementalDr=" + isIncrementalDrEnabled() +
                ", eagerTtl=" + (ttlMgr != null && ttlMgr.eagerTtlEnabled()) + ']');
    }

    /**
     * @param fstId State transfer ID.
     * @return {@code True} for a real full state transfer batch.
     */
    public static boolean isFullStateTransfer(@Nullable IgniteUuid fstId) {
        // A null ID and FAKE_FST_ID both count as not a real transfer.
        return fstId != null && !FAKE_FST_ID.equals(fstId);
    }

    /**
     * @param cfg Sender hub configuration.
     * @return Sender groups the hub serves.
     */
    public static String[] effectiveSenderGroups(DrSenderConfiguration cfg) {
        // A null or zero-length array falls back to the single default group.
        return F.isEmpty(cfg.getSenderGroups()) ? new String[] {DrSenderConfiguration.DFLT_SENDER_GROUP} :
            cfg.getSenderGroups();
    }

    /**
     * @param cfg Cache sender configuration.
     * @return Sender group of the cache, the default one if none is set.
     */
    public static String effectiveSenderGroup(CacheDrSenderConfiguration cfg) {
        // Only null selects the default here; an empty string is returned as is.
        return cfg.getSenderGroup() == null ? DrSenderConfiguration.DFLT_SENDER_GROUP : cfg.getSenderGroup();
    }

    /**
     * @param mgr Cache replication manager.
     * @param cacheName Cache name.
     * @return The project's manager.
     * @throws IgniteCheckedException If the cache has none.
     */
    public static CacheDrManager drManagerSafe(GridCacheDrManager mgr, String cacheName) throws IgniteCheckedException {
        // A null manager fails the instanceof test as well and ends in the exception.
        if (mgr instanceof CacheDrManager)
            return (CacheDrManager)mgr;

        throw new IgniteCheckedException("Cache is not configured for data center replication: " + cacheName);
    }

    /**
     * @param req Request.
     * @return Bytes of its entries.
     */
    public static int size(DrInternalRequest req) {
        int size = 0;

        // Sums only the entries' data lengths, so a request with no entries gives 0.
        for (DrInternalRequestEntry e : req.entries())
            size += e.dataLength();

        return size;
    }

    /**
     * @param entry Marshalled entry.
     * @return Its size as {@link #writeDrEntry} writes it.
     */
    public static int drEntrySize(GridCacheRawVersionedEntry entry) {
        byte[] val = entry.valueBytes();

        // Matches writeDrEntry byte for byte: 40 fixed bytes plus the key and value. Example: a
        // 10-byte key and a 20-byte value give 70. A null value still costs its 4-byte length
        // field, giving 50.
        return ENTRY_FIXED_SIZE + entry.keyBytes().length + (val == null ? 0 : val.length);
    }

    /**
     * @param out Output.
     * @param entry Marshalled entry.
     * @throws IOException If failed.
     */
    public static void writeDrEntry(DataOutput out, GridCacheRawVersionedEntry entry) throws IOException {
        byte[] key = entry.keyBytes();
        byte[] val = entry.valueBytes();

        out.writeInt(key.length);
        out.write(key);

        // -1 marks a null value. readDrEntry maps any negative length back to null, while 0
        // decodes as a present, empty value.
        if (val == null)
            out.writeInt(-1);
        else {
            out.writeInt(val.length);
            out.write(val);
        }

        out.writeLong(entry.ttl());
        out.writeLong(entry.expireTime());

        GridCacheVersion ver = entry.version();

        // Written in the order readDrEntry passes them to the GridCacheVersion constructor; the
        // two sides must change together or decoding breaks.
        out.writeInt(ver.topologyVersion());
        out.writeInt(ver.nodeOrderAndDrIdRaw());
        out.writeLong(ver.order());
    }

    /**
     * @param in Input.
     * @return Entry with key and value in bytes.
     * @throws IOException If failed.
     */
    private static GridCacheRawVersionedEntry readDrEntry(DataInput in) throws IOException {
        byte[] key = new byte[in.readInt()];

        in.readFully(key);

        int valLen = in.readInt();

        byte[] val = null;

        if (valLen >= 0) {
            val = new byte[valLen];

            in.readFully(val);
        }

        long ttl = in.readLong();
        long expireTime = in.readLong();

        GridCacheVersion ver = new GridCacheVersion(in.readInt(), in.readInt(), in.readLong());

        return new GridCacheRawVersionedEntry<>(key, val, ttl, expireTime, ver);
    }

    /**
     * @param data Serialized entries.
     * @param off Offset.
     * @param len Length.
     * @param cnt Entries.
     * @return Entries with key and value in bytes.
     */
    public static List<GridCacheRawVersionedEntry> readDrEntries(byte[] data, int off, int len, int cnt) {
        // The stream is bounded to len bytes from off. Running out before cnt entries raises
        // EOFException, which becomes IgniteException. Bytes left over after cnt entries are
        // ignored.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, off, len));

        List<GridCacheRawVersionedEntry> res = new ArrayList<>(cnt);

        try {
            for (int i = 0; i < cnt; i++)
                res.add(readDrEntry(in));
        }
        catch (IOException e) {
            throw new IgniteException("Malformed DR batch.", e);
        }

        return res;
    }

    /**
     * Reads the header of a stored batch frame.
     *
     * @param frame Batch frame ({@link DrMessageMarshaller}).
     * @return Batch ID, cache name, entries, data length.
     */
    public static GridTuple4<IgniteUuid, String, Integer, Integer> batchRequestHeader(byte[] frame) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame));

            // Every header field is read in frame order, and skipped ones are still read so the
            // position stays right for the next field.
            in.readInt(); // Frame length.

            byte type = in.readByte();

            // This check runs only when assertions are enabled.
            assert type == DrExternalBatchRequest.TYPE : type;

            IgniteUuid id = DrMessageMarshaller.readUuid(in);
            String cacheName = DrMessageMarshaller.readString(in);

            in.readByte(); // Source data center.

            int entryCnt = in.readInt();
            int len = in.readInt();

            return new GridTuple4<>(id, cacheName, entryCnt, len);
        }
        catch (IOException e) {
            throw new IgniteException("Malformed DR batch.", e);
        }
    }

    /**
     * @param coctx Cache object context.
     * @param entries Entries.
     * @return Entries for events.
     * @throws IgniteCheckedException If failed to unmarshal.
     */
    public static List<DrUpdateEntry> convertToDrUpdateEntries(CacheObjectContext coctx,
        Collection<GridCacheRawVersionedEntry> entries) throws IgniteCheckedException {
        List<DrUpdateEntry> res = new ArrayList<>(entries.size());

        for (GridCacheRawVersionedEntry e : entries) {
            // Each entry is unmarshalled in place with the configured marshaller before its key
            // and value are read, so the passed entries are changed.
            e.unmarshal(coctx, coctx.kernalContext().config().getMarshaller());

            res.add(new DrUpdateEntry(e.key(), e.value(coctx), e.ttl(), e.expireTime(), e.dataCenterId()));
        }

        return res;
    }

    /**
     * @param log Logger.
     * @param kctx Kernal context.
     * @param req Stored batch.
     * @return Entries for events, or {@code null} if they cannot be read here.
     */
    @Nullable public static List<DrUpdateEntry> unmarshalDrEntries(IgniteLogger log, GridKernalContext kctx,
        DrSenderRequest req) {
        try {
            // A null context means the cache is not known on this node, and the method then
            // returns null instead of failing.
            CacheObjectContext coctx = kctx.cache().context().cacheObjectContext(CU.cacheId(req.cacheName()));

            if (coctx == null)
                return null;

            byte[] frame = req.data();

            // The entries sit at the end of the frame. Example: a 300-byte frame with byteCount
            // 200 is read as 200 bytes from offset 100, decoding entryCount entries.
            return convertToDrUpdateEntries(coctx,
                readDrEntries(frame, frame.length - req.byteCount(), req.byteCount(), req.entryCount()));
        }
        catch (Exception e) {
            // Any failure in decoding or unmarshalling is logged as a warning and turned into
            // null, so callers must handle a null result.
            log.warning("Failed to unmarshal DR entries for an event [cache=" + req.cacheName() + ", err=" + e + ']');

            return null;
        }
    }
}
