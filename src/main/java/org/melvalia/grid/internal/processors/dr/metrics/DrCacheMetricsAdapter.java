/*
 * Publishes a data node cache's pending and backup queue sizes as gauges in the registry
 * dr.cache.<cache name>. The values are read through the given suppliers each time the metric is
 * queried rather than stored.
 */
package org.melvalia.grid.internal.processors.dr.metrics;

import java.util.function.LongSupplier;
import org.apache.ignite2.internal.processors.cache.GridCacheContext;

/**
 * Replication metrics of a data node cache: its pending and backup queue sizes.
 */
public class DrCacheMetricsAdapter extends DrAbstractMetricsAdapter {
    /**
     * @param cctx Cache context.
     * @param pendingQueueSizeSupplier Pending queue size supplier.
     * @param backupQueueSizeSupplier Backup queue size supplier.
     */
    public DrCacheMetricsAdapter(GridCacheContext<?, ?> cctx, LongSupplier pendingQueueSizeSupplier,
        LongSupplier backupQueueSizeSupplier) {
        super(cctx.kernalContext(), "cache." + cctx.name());

        // The suppliers are called at read time, so they must stay callable until unregister().
        reg.register("PendingQueueSize", pendingQueueSizeSupplier, null);
        reg.register("BackupQueueSize", backupQueueSizeSupplier, null);
    }
}
