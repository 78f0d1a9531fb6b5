/*
 * Keeps one DrMetadataAwareStore per configured connection, keyed by data center ID. The
 * LinkedHashMap keeps configuration order for start, stop and metric registration. Looking up a
 * data center with no connection throws.
 */
package org.melvalia.grid.internal.processors.dr.store;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import org.apache.ignite2.internal.GridKernalContext;
import org.melvalia.grid.dr.DrSenderConnectionConfiguration;
import org.melvalia.grid.internal.processors.dr.DrProcessor;

/**
 * One store per remote data center (the connection's store, or an in-memory one).
 */
public class DrReplicaStoreManager extends DrStoreManager {
    /** */
    private final Map<Byte, DrMetadataAwareStore> stores = new LinkedHashMap<>();

    /**
     * @param kctx Kernal context.
     * @param proc DR processor.
     * @param fstBufSize Full state transfer buffer size.
     * @param connCfgs Connections.
     */
    public DrReplicaStoreManager(GridKernalContext kctx, DrProcessor proc, long fstBufSize,
        DrSenderConnectionConfiguration[] connCfgs) {
        super(kctx, proc, fstBufSize);

        // A connection without its own store gets a separate new in-memory store. If two
        // connections share a data center ID, the later one replaces the earlier, and the earlier
        // store is never started.
        for (DrSenderConnectionConfiguration c : connCfgs)
            stores.put(c.getDataCenterId(), new DrMetadataAwareStore(kctx, orInMemory(c.getStore())));
    }

    /** {@inheritDoc} */
    @Override public boolean isGlobalStore() {
        return false;
    }

    /** {@inheritDoc} */
    @Override public DrMetadataAwareStore getStore(byte dcId) {
        DrMetadataAwareStore s = stores.get(dcId);

        // This unchecked exception reaches callers of storeRegularBatch and createCursor.
        if (s == null)
            throw new IllegalArgumentException("No connection is configured for data center: " + dcId);

        return s;
    }

    /** {@inheritDoc} */
    @Override protected Collection<DrMetadataAwareStore> stores() {
        return stores.values();
    }

    /** {@inheritDoc} */
    @Override protected void registerMetrics() {
        // Registers one size metric per data center, each bound to that data center's store.
        for (Map.Entry<Byte, DrMetadataAwareStore> e : stores.entrySet())
            proc.metrics().registerSenderDcStoreMetrics(e.getKey(), e.getValue().getStore()::sizeBytes);
    }
}
