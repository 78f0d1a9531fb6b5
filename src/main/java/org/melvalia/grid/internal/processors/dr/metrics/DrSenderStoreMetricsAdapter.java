/*
 * Publishes a sender store's size as a metric backed by a supplier. Both the registered metric and
 * storeSize call the same supplier on every read, so neither caches a value.
 */
package org.melvalia.grid.internal.processors.dr.metrics;

import java.util.function.LongSupplier;
import org.apache.ignite2.internal.GridKernalContext;

/**
 * Sender hub store size metric.
 */
public class DrSenderStoreMetricsAdapter extends DrAbstractMetricsAdapter {
    /** */
    private final LongSupplier sizeSup;

    /**
     * @param ctx Kernal context.
     * @param name Registry name.
     * @param sizeSup Store size supplier.
     */
    public DrSenderStoreMetricsAdapter(GridKernalContext ctx, String name, LongSupplier sizeSup) {
        super(ctx, name);

        this.sizeSup = sizeSup;

        // The registered metric calls the same supplier as storeSize.
        reg.register("StoreSizeBytes", sizeSup, null);
    }

    /** @return Store size, bytes. */
    public long storeSize() {
        return sizeSup.getAsLong();
    }
}
