/*
 * Uses one DrMetadataAwareStore that wraps the configured store for every data center. Because
 * stores() holds a single element, start, stop and clear each act on it once.
 */
package org.melvalia.grid.internal.processors.dr.store;

import java.util.Collection;
import java.util.Collections;
import org.apache.ignite2.internal.GridKernalContext;
import org.melvalia.grid.dr.store.DrSenderStore;
import org.melvalia.grid.internal.processors.dr.DrProcessor;

/**
 * One store shared by all remote data centers (the global store).
 */
public class DrCommonStoreManager extends DrStoreManager {
    /** */
    private final DrMetadataAwareStore store;

    /**
     * @param kctx Kernal context.
     * @param proc DR processor.
     * @param fstBufSize Full state transfer buffer size.
     * @param store Global store.
     */
    public DrCommonStoreManager(GridKernalContext kctx, DrProcessor proc, long fstBufSize, DrSenderStore store) {
        super(kctx, proc, fstBufSize);

        this.store = new DrMetadataAwareStore(kctx, store);
    }

    /** {@inheritDoc} */
    @Override public boolean isGlobalStore() {
        return true;
    }

    /** {@inheritDoc} */
    @Override public DrMetadataAwareStore getStore(byte dcId) {
        // The data center ID is ignored: every ID maps to the same store.
        return store;
    }

    /** {@inheritDoc} */
    @Override protected Collection<DrMetadataAwareStore> stores() {
        return Collections.singletonList(store);
    }

    /** {@inheritDoc} */
    @Override protected void registerMetrics() {
        // The bound method reference fixes the wrapped store now, and its size is read each time
        // the metric is read.
        proc.metrics().registerSenderGlobalStoreMetrics(store.getStore()::sizeBytes);
    }
}
