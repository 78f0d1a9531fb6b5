package org.melvalia.grid.internal.processors.dr.store;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.cache.event.CacheEntryListenerException;

import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.IgniteLogger;
import org.apache.ignite2.binary.BinaryType;
import org.apache.ignite2.cluster.ClusterNode;
import org.apache.ignite2.internal.GridKernalContext;
import org.apache.ignite2.internal.binary.BinaryMetadata;
import org.apache.ignite2.internal.binary.BinaryTypeImpl;
import org.apache.ignite2.internal.binary.streams.BinaryHeapInputStream;
import org.apache.ignite2.internal.binary.streams.BinaryHeapOutputStream;
import org.apache.ignite2.internal.processors.cache.binary.BinaryMetadataUpdatedListener;
import org.apache.ignite2.internal.processors.cache.binary.CacheObjectBinaryProcessorImpl;
import org.apache.ignite2.internal.processors.cacheobject.IgniteCacheObjectProcessor;
import org.apache.ignite2.internal.processors.marshaller.GridMarshallerMappingProcessor;
import org.apache.ignite2.internal.processors.marshaller.MappedName;
import org.apache.ignite2.internal.processors.marshaller.MappingUpdatedListener;
import org.apache.ignite2.internal.util.io.GridUnsafeDataInput;
import org.apache.ignite2.internal.util.io.GridUnsafeDataOutput;
import org.apache.ignite2.internal.util.typedef.F;
import org.apache.ignite2.internal.util.typedef.internal.U;
import org.apache.ignite2.lang.IgniteBiTuple;
import org.melvalia.grid.dr.store.DrSenderStore;
import org.melvalia.grid.dr.store.DrSenderStoreCorruptedException;
import org.melvalia.grid.dr.store.DrSenderStoreCursor;
import org.melvalia.grid.dr.store.DrSenderStoreEntry;
import org.melvalia.grid.dr.store.fs.DrSenderFsStore;
import org.melvalia.grid.events.DrStoreEvent;
import org.melvalia.grid.internal.processors.dr.DrSenderMetadataHolder;
import org.melvalia.grid.internal.processors.dr.DrUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wraps the DR data store and keeps versioned marshaller mappings and binary metadata beside it.
 * Each successful update raises the holder version by one. When persistence is on, both kinds of
 * metadata are also written to two extra file stores under the data store directory.
 */
public class DrMetadataAwareStore {

    /**
     * Every metadata record is written and read under this one fixed data center id, so each meta
     * store holds a single stream of records.
     */
    private static final byte META_STORE_DC_ID = 1;

    private static final byte[] META_STORE_DC_ID_ARR = new byte[] {META_STORE_DC_ID};

    private static final String META_DIR = "meta";

    private static final String BINARY_META_DIR = "meta-binary";

    private static final Charset UTF8 = StandardCharsets.UTF_8;

    private final GridKernalContext kctx;

    protected final IgniteLogger log;

    private final DrSenderStore store;

    private final DrSenderFsStore metaStore;

    private final DrSenderFsStore binaryMetaStore;

    private final IgniteCacheObjectProcessor cacheObjProc;

    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    private final GridMarshallerMappingProcessor mappingProc;

    private DrSenderMetadataHolder meta = DrSenderMetadataHolder.INITIAL;

    private DrMetadataListener drMetadataListener;

    private final boolean isIncrementalDrEnabled = DrUtils.isIncrementalDrEnabled();

    /**
     * Constructor.
     * @param kctx Kernal context.
     * @param store Underlying DR data store.
     */
    DrMetadataAwareStore(GridKernalContext kctx, @NotNull DrSenderStore store) {
        this.kctx = kctx;
        this.store = store;
        this.log = kctx.log(DrMetadataAwareStore.class);
        this.cacheObjProc = kctx.cacheObjects();
        this.mappingProc = kctx.mapping();

        // Metadata is persisted only when incremental DR is off and the data store is file based.
        // Otherwise both meta stores stay null, metadata lives only in memory and the save methods
        // do nothing.
        if (!isIncrementalDrEnabled && store instanceof DrSenderFsStore) {
            String path = ((DrSenderFsStore)store).getDirectoryPath();

            metaStore = new DrSenderFsStore();
            metaStore.setDirectoryPath(Paths.get(path, META_DIR).toString());
            // The meta stores take the overflow mode of the data store they sit beside.
            metaStore.setOverflowMode(((DrSenderFsStore)store).getOverflowMode());

            binaryMetaStore = new DrSenderFsStore();
            binaryMetaStore.setDirectoryPath(Paths.get(path, BINARY_META_DIR).toString());
            binaryMetaStore.setOverflowMode(((DrSenderFsStore)store).getOverflowMode());

        } else {
            metaStore = null;
            binaryMetaStore = null;
        }
    }

    /**
     * Called on node start.
     *
     * @throws IgniteCheckedException If failed.
     */
    void start() throws IgniteCheckedException {

        // Resources are injected before the store is started.
        kctx.resource().injectGeneric(store);

        U.startLifecycleAware(Collections.singleton(store));

        if (metaStore != null && binaryMetaStore != null) {
            kctx.resource().injectGeneric(metaStore);
            kctx.resource().injectGeneric(binaryMetaStore);

            U.startLifecycleAware(Collections.singleton(metaStore));
            U.startLifecycleAware(Collections.singleton(binaryMetaStore));
        }

        IgniteCacheObjectProcessor cacheObjectProc = kctx.cacheObjects();

        assert cacheObjectProc instanceof CacheObjectBinaryProcessorImpl;

        ((CacheObjectBinaryProcessorImpl)cacheObjectProc).
            addBinaryMetadataUpdateListener(new BinaryMetadataUpdatesListener());

        mappingProc.addMappingUpdatedListener(new MarshallerUpdatesListener());
    }

    /**
     * When the Kernal context starts, we restore cached Marshaller and BinaryMeta data and
     * add all cached BinaryData to be sent to the subscriber.
     *
     * @throws IgniteCheckedException If an error occurs.
     */
    void onKernalStart() throws IgniteCheckedException {
        Map<String, IgniteBiTuple<Byte, Integer>> metadata = new HashMap<>();
        Map<String, BinaryMetadata> binaryMetadata = new HashMap<>();

        if (metaStore != null && binaryMetaStore != null) {
            lock.writeLock().lock();

            try {
                // Persisted metadata is restored only while the data store still holds bytes. With
                // an empty data store, both meta stores are wiped and nothing is restored.
                if (isDataStoreEmpty()) {
                    metaStore.clear();
                    binaryMetaStore.clear();
                }
                else {
                    metadata = readMetadataStore();

                    binaryMetadata = readBinaryMetadataStore();
                }
            }
            catch (DrSenderStoreCorruptedException e) {
                recordMetaStoreCorruptedEvt();

                throw e;
            }
            finally {
                lock.writeLock().unlock();
            }
        }

        // Types known to the local cache object processor are added after the restored ones, so
        // they replace a restored entry that has the same type name.
        for (BinaryType type : cacheObjProc.metadata()) {
            if (type instanceof BinaryTypeImpl) {
                BinaryMetadata binMeta = ((BinaryTypeImpl)type).metadata();

                binaryMetadata.put(binMeta.typeName(), binMeta);
            }
        }

        // First update binary meta, and only then the mappings, as mappings will be used to resolve type ids of the
        // binary meta.
        updateBinaryMetadata(binaryMetadata);

        // Restored mappings whose name has no binary metadata by now are dropped by the filter in
        // the update method.
        updateMarshallerMappingsForKnownBinaryTypes(metadata);
    }

    /**
     * Records the meta store corrupted event (type 1027).
     */
    private void recordMetaStoreCorruptedEvt() {
        ClusterNode node = kctx.discovery().localNode();

        if (kctx.event().isUserRecordable(1027)) {
            kctx.event().record(new DrStoreEvent(
                node,
                "Meta store corrupted.",
                1027,
                null));
        }
    }

    /**
     * Stops the metadata stores and the data store.
     */
    void stop() {
        // The meta stores stop first and the data store last, the reverse of start.
        if (metaStore != null)
            U.stopLifecycleAware(log, Collections.singleton(metaStore));

        if (binaryMetaStore != null)
            U.stopLifecycleAware(log, Collections.singleton(binaryMetaStore));

        U.stopLifecycleAware(log, Collections.singleton(store));
    }

    /**
     * Returns {@link DrSenderMetadataHolder metadata holder} with newer metadata than the given {@code metaVer}.
     *
     * @param metaVer Version.
     * @return Metadata difference or null if the metadata has not been changed.
     */
    @Nullable public DrSenderMetadataHolder getMetadata(long metaVer) {
        // Holders are only ever replaced here, never mutated, and merges build new maps. So the
        // snapshot taken under the read lock can be read after the lock is released.
        DrSenderMetadataHolder metaSnapshot = null;

        lock.readLock().lock();

        try {
            // Returns null when the caller already has the current version or a newer one.
            if (meta.version() > metaVer)
                metaSnapshot = meta;
        }
        finally {
            lock.readLock().unlock();
        }

        if (metaSnapshot == null)
            return null;

        Map<String, DrSenderMetadataHolder.Versioned<IgniteBiTuple<Byte, Integer>>> commonMetadataDifference =
            new HashMap<>();

        for (Map.Entry<String, DrSenderMetadataHolder.Versioned<IgniteBiTuple<Byte, Integer>>> entry :
            metaSnapshot.metadata().entrySet()) {
            // Keeps only entries newer than the caller's version. With metaVer 3 and entries at
            // versions 2, 4 and 5, entries 4 and 5 are returned under the holder's version, for
            // example 5.
            if (entry.getValue().version() > metaVer)
                commonMetadataDifference.put(entry.getKey(), entry.getValue());
        }

        Map<String, DrSenderMetadataHolder.Versioned<BinaryMetadata>> binaryMetadataDifference = new HashMap<>();

        for (Map.Entry<String, DrSenderMetadataHolder.Versioned<BinaryMetadata>> entry :
            metaSnapshot.binaryMetadata().entrySet()) {
            if (entry.getValue().version() > metaVer)
                binaryMetadataDifference.put(entry.getKey(), entry.getValue());
        }

        return new DrSenderMetadataHolder(metaSnapshot.version(), commonMetadataDifference, binaryMetadataDifference);
    }

    /**
     * Writes received Marshaller data to persistent store.
     *
     * @param name Type name.
     * @param platformId Platform id.
     * @param id Type id.
     */
    public void updateMarshallerMappingsForKnownBinaryTypes(String name, byte platformId, int id)
        throws IgniteCheckedException {
        assert name != null;

        updateMarshallerMappingsForKnownBinaryTypes(Collections.singletonMap(name, F.t(platformId, id)));
    }

    /**
     * Writes received Binary meta to persistent store.
     *
     * @param binaryMeta Binary meta.
     */
    public void updateBinaryMetadata(BinaryMetadata binaryMeta) throws IgniteCheckedException {
        updateBinaryMetadata(Collections.singletonMap(binaryMeta.typeName(), binaryMeta));
    }

    /**
     * Checks that general dr metadata and binary metadata are consistent.
     *
     * @param meta The metadata to check.
     */
    private boolean checkMappingsAndMetaConsistency(DrSenderMetadataHolder meta) {
        Set<String> mappings = meta.metadata().keySet();
        Set<String> binaryMeta = meta.binaryMetadata().keySet();

        // Consistent means both maps have exactly the same key set. Equal sizes plus containsAll
        // prove that.
        return mappings.size() == binaryMeta.size() && mappings.containsAll(binaryMeta);
    }

    /**
     * Updates new Marshaller data and flushes it to disk.
     *
     * @param newMapping New mappings.
     */
    private void updateMarshallerMappingsForKnownBinaryTypes(Map<String, IgniteBiTuple<Byte, Integer>> newMapping)
        throws IgniteCheckedException {
        // Empty input returns without taking the lock or raising the version.
        if (F.isEmpty(newMapping))
            return;

        if (log.isTraceEnabled())
            log.trace("Submit marshaller data.");

        DrSenderMetadataHolder metadataUpdate;

        lock.writeLock().lock();

        try {
            // The new version only takes effect if a non-empty diff is committed. The early return
            // below leaves meta and its version unchanged.
            long newVersion = meta.version() + 1;

            Map<String, DrSenderMetadataHolder.Versioned<IgniteBiTuple<Byte, Integer>>> currentMetadata = meta.metadata();

            Map<String, DrSenderMetadataHolder.Versioned<BinaryMetadata>> currentBinaryMeta = meta.binaryMetadata();

            // Mappings can be updated after marshaller mapping updated listener but before binary meta updated listener.
            // So in order to maintain consistency we should filter out mappings without binary meta.
            Map<String, IgniteBiTuple<Byte, Integer>> filteredMapping =
                F.view(newMapping, currentBinaryMeta::containsKey);

            Map<String, DrSenderMetadataHolder.Versioned<IgniteBiTuple<Byte, Integer>>> newMetaDiff =
                createMetadataDiff(newVersion, filteredMapping, currentMetadata);

            if (newMetaDiff.isEmpty())
                return;

            // Persisting comes before meta is replaced. If the store throws, the in-memory state
            // is unchanged and the finally block releases the lock.
            saveGeneralMetadataToStore(newMetaDiff);

            Map<String, DrSenderMetadataHolder.Versioned<IgniteBiTuple<Byte, Integer>>> merged =
                mergeMetadata(currentMetadata, newMetaDiff);

            DrSenderMetadataHolder newMeta =
                new DrSenderMetadataHolder(newVersion, merged, meta.binaryMetadata());

            meta = newMeta;

            // The listener gets only the mapping diff, and only if the full holder is consistent
            // after the merge.
            metadataUpdate = drMetadataListener != null && checkMappingsAndMetaConsistency(newMeta)
                ? new DrSenderMetadataHolder(newVersion, newMetaDiff, Collections.emptyMap())
                : null;
        }
        finally {
            lock.writeLock().unlock();
        }

        // The listener is called after the write lock is released, so its work does not run under
        // the lock.
        if (drMetadataListener != null && metadataUpdate != null)
            drMetadataListener.onMetadataUpdate(metadataUpdate);
    }

    /**
     * Updates new {@link BinaryMetadata} and flushes it to disk.
     *
     * @param newBinaryMeta new binary meta.
     */
    private void updateBinaryMetadata(Map<String, BinaryMetadata> newBinaryMeta) throws IgniteCheckedException {
        if (F.isEmpty(newBinaryMeta))
            return;

        if (log.isTraceEnabled())
            log.trace("Submit marshaller binary meta.");

        DrSenderMetadataHolder metadataUpdate;

        lock.writeLock().lock();

        try {
            long newVersion = meta.version() + 1;

            Map<String, DrSenderMetadataHolder.Versioned<BinaryMetadata>> currentBinaryMeta = meta.binaryMetadata();

            Map<String, DrSenderMetadataHolder.Versioned<BinaryMetadata>> newBinaryMetaDiff =
                createMetadataDiff(newVersion, newBinaryMeta, currentBinaryMeta);

            if (newBinaryMetaDiff.isEmpty())
                return;

            // The type ids are a lazy view over the diff values and are read once by the
            // resolution below.
            Collection<Integer> typeIdView =
                F.transform(F.view(newBinaryMetaDiff.values()), v -> v.value().typeId());

            Map<String, IgniteBiTuple<Byte, Integer>> resolvedMapping =
                getMappingForTypeIds(typeIdView);

            // Diffing against an empty map keeps every resolved mapping, because no value equals
            // null. All of them get the new version and are saved and sent again, even when
            // unchanged.
            Map<String, DrSenderMetadataHolder.Versioned<IgniteBiTuple<Byte, Integer>>> mappingForBinaryMeta =
                createMetadataDiff(newVersion, resolvedMapping, Collections.emptyMap());

            // Mappings are saved before the binary metadata, which matches the order used on
            // restore.
            saveGeneralMetadataToStore(mappingForBinaryMeta);

            saveBinaryMetadataToStore(newBinaryMetaDiff);

            Map<String, DrSenderMetadataHolder.Versioned<BinaryMetadata>> mergedBinaryMeta =
                mergeMetadata(currentBinaryMeta, newBinaryMetaDiff);

            Map<String, DrSenderMetadataHolder.Versioned<IgniteBiTuple<Byte, Integer>>> mergedMapping =
                mergeMetadata(meta.metadata(), mappingForBinaryMeta);

            meta = new DrSenderMetadataHolder(newVersion, mergedMapping, mergedBinaryMeta);

            // The update carries both the mappings and the binary metadata. It reaches the
            // listener only if each new type name resolved to a mapping with the same class name
            // and nothing else.
            metadataUpdate = new DrSenderMetadataHolder(newVersion, mappingForBinaryMeta, newBinaryMetaDiff);
        }
        finally {
            lock.writeLock().unlock();
        }

        // metadataUpdate is always set here, because an empty diff returns before the assignment.
        if (drMetadataListener != null && checkMappingsAndMetaConsistency(metadataUpdate))
            drMetadataListener.onMetadataUpdate(metadataUpdate);
    }

    /**
     * Produces map containing only items that are present in {@code newValues} and not equals to the corresponding
     * {@code oldValues}.
     *
     * @param newVersion New version of values.
     * @param newValues New data.
     * @param oldValues Old data.
     *
     * @return A map with entries from {@code newValues} that are not equals to corresponding {@code oldValues} entry.
     */
    private <T> Map<String, DrSenderMetadataHolder.Versioned<T>> createMetadataDiff(
        long newVersion,
        Map<String, T> newValues,
        Map<String, DrSenderMetadataHolder.Versioned<T>> oldValues) {
        // The map to fill up with new data.
        Map<String, DrSenderMetadataHolder.Versioned<T>> result = U.newHashMap(newValues.size());

        // Keep only the entries that differ from the old values.
        newValues.entrySet().stream()
            .filter(e -> oldValues.get(e.getKey()) == null || !e.getValue().equals(oldValues.get(e.getKey()).value()))
            .forEach(e -> result.put(e.getKey(), new DrSenderMetadataHolder.Versioned<>(newVersion, e.getValue())));

        return result;
    }

    /**
     * Merges two metadata maps.
     *
     * @param actualMetadata Actual metadata.
     * @param metadataUpdate Metadata update.
     * @return Updated metadata map.
     */
    private static <T> Map<String, DrSenderMetadataHolder.Versioned<T>> mergeMetadata(
        Map<String, DrSenderMetadataHolder.Versioned<T>> actualMetadata,
        Map<String, DrSenderMetadataHolder.Versioned<T>> metadataUpdate) {
        // The result is a new map and neither input is modified. On a key collision the update
        // entry wins, because it is added last.
        HashMap<String, DrSenderMetadataHolder.Versioned<T>> merged =
            U.newHashMap(actualMetadata.size() + metadataUpdate.size());

        merged.putAll(actualMetadata);

        merged.putAll(metadataUpdate);

        return merged;
    }

    /**
     * Resolves general metadata mappings (class name to platform id and type id) for the given type ids.
     *
     * @param typeIds Binary metadata typeIds.
     */
    private Map<String, IgniteBiTuple<Byte, Integer>> getMappingForTypeIds(Collection<Integer> typeIds) {
        Map<String, IgniteBiTuple<Byte, Integer>> mappingForNewMeta = U.newHashMap(typeIds.size());

        ArrayList<Map<Integer, MappedName>> mappings = kctx.marshallerContext().getCachedMappings();

        // The list index is the platform id. A class name found under several platforms keeps the
        // mapping of the highest platform id.
        for (byte platformId = 0; platformId < mappings.size(); platformId++) {
            for (Integer typeId : typeIds) {
                MappedName mappedName = mappings.get(platformId).get(typeId);

                if (mappedName != null)
                    mappingForNewMeta.put(mappedName.className(), new IgniteBiTuple<>(platformId, typeId));
            }
        }

        return mappingForNewMeta;
    }

    /**
     * Restores binary metadata from store.
     *
     * @throws IgniteCheckedException If failed.
     */
    private Map<String, BinaryMetadata> readBinaryMetadataStore() throws IgniteCheckedException {
        // Records are read in stored order, and a later record with the same type name replaces an
        // earlier one.
        try (DrSenderStoreCursor cursor = binaryMetaStore.cursor(META_STORE_DC_ID)) {
            Map<String, BinaryMetadata> binaryMetaMapping = new HashMap<>();

            DrSenderStoreEntry binaryMetaEntry;

            while ((binaryMetaEntry = cursor.next()) != null) {
                BinaryMetadata binaryMetadata = unmarshalBinaryMetadata(binaryMetaEntry.data());

                binaryMetaMapping.put(binaryMetadata.typeName(), binaryMetadata);
            }

            return binaryMetaMapping;
        }
        catch (IgniteCheckedException e) {
            throw e;
        }
        catch (Exception e) {
            throw new IgniteCheckedException(e);
        }
    }

    /**
     * Restores marshaller data from store.
     *
     * @throws IgniteCheckedException If failed.
     */
    private Map<String, IgniteBiTuple<Byte, Integer>> readMetadataStore() throws IgniteCheckedException {
        try (DrSenderStoreCursor cursor = metaStore.cursor(META_STORE_DC_ID)) {
            Map<String, IgniteBiTuple<Byte, Integer>> marshallerMapping = new HashMap<>();

            DrSenderStoreEntry metaEntry;

            // A later record with the same class name replaces an earlier one.
            while ((metaEntry = cursor.next()) != null) {
                IgniteBiTuple<String, IgniteBiTuple<Byte, Integer>> tuple = unmarshal(metaEntry.data());

                marshallerMapping.put(tuple.get1(), tuple.get2());
            }

            return marshallerMapping;
        }
        catch (IgniteCheckedException e) {
            throw e;
        }
        catch (Exception e) {
            throw new IgniteCheckedException(e);
        }
    }

    /**
     * @param values Values to store.
     */
    private void saveGeneralMetadataToStore(Map<String, DrSenderMetadataHolder.Versioned<IgniteBiTuple<Byte, Integer>>> values)
        throws IgniteCheckedException {
        // A null meta store means persistence is off, so this is a no-op.
        if (metaStore == null)
            return;

        for (Map.Entry<String, DrSenderMetadataHolder.Versioned<IgniteBiTuple<Byte, Integer>>> entry : values.entrySet()) {
            metaStore.store(
                META_STORE_DC_ID_ARR,
                marshal(entry.getKey(), entry.getValue().value()),
                META_STORE_DC_ID,
                null
            );
        }
    }

    /**
     * @param values Values to store.
     */
    private void saveBinaryMetadataToStore(Map<String, DrSenderMetadataHolder.Versioned<BinaryMetadata>> values)
        throws IgniteCheckedException {
        if (binaryMetaStore == null)
            return;

        for (Map.Entry<String, DrSenderMetadataHolder.Versioned<BinaryMetadata>> entry : values.entrySet()) {
            binaryMetaStore.store(
                META_STORE_DC_ID_ARR,
                marshal(entry.getValue().value()),
                META_STORE_DC_ID,
                null
            );
        }
    }

    /**
     * @return {@code True} if the dr data store (but not metadata store) is empty.
     */
    private boolean isDataStoreEmpty() {
        // Only the data store's size is checked, not the meta stores.
        return store.sizeBytes() == 0;
    }

    /**
     * Serializes a pair of Marshaller data.
     *
     * @param id Type data.
     * @return Serialized data.
     */
    private byte[] marshal(String name, IgniteBiTuple<Byte, Integer> id) {
        // Layout: platform id (1 byte), type id (4), name length (4), then the UTF-8 name. The
        // name "Foo" gives 1 + 4 + 4 + 3 = 12 bytes.
        byte[] nameBytes = name.getBytes(UTF8);
        BinaryHeapOutputStream stream = new BinaryHeapOutputStream(nameBytes.length + 8);

        stream.writeByte(id.get1());    // Platform id
        stream.writeInt(id.get2());     // Type id
        stream.writeInt(nameBytes.length);
        stream.writeByteArray(nameBytes);   // Type name

        return stream.array();
    }

    /**
     * Serializes a binary meta.
     *
     * @param binaryMetadata Binary meta data.
     * @return Serialized data.
     */
    private byte[] marshal(BinaryMetadata binaryMetadata) throws IgniteCheckedException {
        try {
            GridUnsafeDataOutput out = new GridUnsafeDataOutput(128);

            binaryMetadata.writeTo(out);

            return out.array();
        }
        catch (IOException e) {
            throw new IgniteCheckedException("Could not marshal binary metadata.", e);
        }
    }

    /**
     * Deserializes marshaller data.
     *
     * @param data Data.
     * @return Deserialized data.
     */
    private IgniteBiTuple<String, IgniteBiTuple<Byte, Integer>> unmarshal(byte[] data) {
        BinaryHeapInputStream stream = new BinaryHeapInputStream(data);

        // Fields must be read in exactly the order marshal writes them.
        byte platformId = stream.readByte();
        int typeId = stream.readInt();

        int nameLen = stream.readInt();
        byte[] nameBytes = stream.readByteArray(nameLen);
        String name = new String(nameBytes, UTF8);

        return F.t(name, F.t(platformId, typeId));
    }

    /**
     * Deserializes binary metadata.
     *
     * @param data Data.
     * @return Deserialized data.
     */
    private BinaryMetadata unmarshalBinaryMetadata(byte[] data) throws IgniteCheckedException {
        try {
            GridUnsafeDataInput in = new GridUnsafeDataInput();

            in.bytes(data, data.length);

            BinaryMetadata binaryMetadata = new BinaryMetadata();

            binaryMetadata.readFrom(in);

            return binaryMetadata;
        }
        catch (IOException e) {
            throw new IgniteCheckedException("Could not unmarshal binary metadata.", e);
        }
    }

    /**
     * Creates a cursor over the data store for the given data center.
     *
     * @return Data store cursor.
     */
    DrSenderStoreCursor createCursor(byte dataCenterId) throws IgniteCheckedException {
        return store.cursor(dataCenterId);
    }

    /**
     * Stores data to the data store.
     *
     * @param dataCenterIds Target data center ids.
     * @param data Generic data.
     */
    public void store(byte[] dataCenterIds, byte[] data, int cnt) throws IgniteCheckedException {
        store.store(dataCenterIds, data, cnt, null);
    }

    /**
     * Clears the data store.
     */
    public void clear() throws IgniteCheckedException {
        store.clear();
    }

    /**
     * @return {@code True} if buffer is overflowed at least once.
     */
    public boolean isOverflow() {
        return store.isOverflow();
    }

    /**
     * @param drMetadataListener {@link DrMetadataListener} to set.
     */
    public void setDrMetadataListener(DrMetadataListener drMetadataListener) {
        this.drMetadataListener = drMetadataListener;
    }

    /**
     * A listener to react to marshaller data updates that should be sent to remote cluster.
     */
    private class MarshallerUpdatesListener implements MappingUpdatedListener {
        /** {@inheritDoc} */
        @Override public void mappingUpdated(
            byte platformId,
            int typeId,
            String typeName) throws CacheEntryListenerException {
            try {
                // Checked failures are rethrown unchecked, because the listener method cannot
                // declare IgniteCheckedException.
                updateMarshallerMappingsForKnownBinaryTypes(typeName, platformId, typeId);
            }
            catch (IgniteCheckedException e) {
                throw new CacheEntryListenerException("Failed to process DR marshaller metadata update.", e);
            }
        }
    }

    /**
     * A listener to react to binary meta updates that should be sent to remote cluster.
     */
    private class BinaryMetadataUpdatesListener implements BinaryMetadataUpdatedListener {
        /** {@inheritDoc} */
        @Override public void binaryMetadataUpdated(final BinaryMetadata metadata) {
            try {
                // Every exception, runtime ones included, is wrapped in the listener exception.
                updateBinaryMetadata(metadata);
            }
            catch (Exception e) {
                throw new CacheEntryListenerException("Failed to process DR marshaller metadata update.", e);
            }
        }
    }

    public DrSenderStore getStore() {
        return store;
    }
}
