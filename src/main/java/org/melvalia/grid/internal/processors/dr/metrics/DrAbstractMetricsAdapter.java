/*
 * Gives every replication metrics adapter its own named registry under the dr prefix, taken from
 * the kernal's metric manager at construction. Subclasses create counters in it through counter(),
 * as field initializers, and reset() or unregister() act on the whole registry at once.
 */
package org.melvalia.grid.internal.processors.dr.metrics;

import org.apache.ignite2.internal.GridKernalContext;
import org.apache.ignite2.internal.processors.metric.MetricRegistryImpl;
import org.apache.ignite2.internal.processors.metric.impl.LongAdderMetric;

import static org.apache.ignite2.internal.processors.metric.impl.MetricUtils.metricName;

/**
 * Base of the replication metrics adapters: one metric registry per adapter.
 */
public abstract class DrAbstractMetricsAdapter {
    /** */
    protected final GridKernalContext ctx;

    /** Registry name. */
    protected final String regName;

    /** */
    protected final MetricRegistryImpl reg;

    /**
     * @param ctx Kernal context.
     * @param name Registry name below {@code dr}.
     */
    protected DrAbstractMetricsAdapter(GridKernalContext ctx, String name) {
        this.ctx = ctx;

        // Joins the prefix and the subclass name with a dot, so sender.in.orders becomes
        // dr.sender.in.orders.
        regName = metricName("dr", name);

        reg = ctx.metric().registry(regName);
    }

    /**
     * @param name Metric name.
     * @return New counter.
     */
    protected LongAdderMetric counter(String name) {
        return reg.longAdderMetric(name, null);
    }

    /** Resets the metrics. */
    public void reset() {
        reg.reset();
    }

    /** Removes the registry. */
    public void unregister() {
        ctx.metric().remove(regName);
    }
}
