package org.melvalia.grid.internal;

import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.IgniteLogger;
import org.apache.ignite2.internal.GridKernalContext;
import org.apache.ignite2.internal.IgniteEx;
import org.apache.ignite2.plugin.PluginContext;
import org.melvalia.grid.configuration.GridGainConfiguration;

/** TEMPORARY placeholder until branch plugin is merged. */
public abstract class GridPluginProcessorAdapter {
    protected final PluginContext ctx;
    protected final GridGainConfiguration cfg;
    protected final IgniteLogger log;
    protected final GridKernalContext igniteCtx;

    protected GridPluginProcessorAdapter(PluginContext ctx, GridGainConfiguration cfg) {
        this.ctx = ctx;
        this.cfg = cfg;
        log = ctx.log(getClass());
        igniteCtx = ((IgniteEx)ctx.grid()).context();
    }

    public void start() throws IgniteCheckedException {
    }

    public void onIgniteStart() throws IgniteCheckedException {
    }

    public void onIgniteStop(boolean cancel) {
    }

    public void stop(boolean cancel) throws IgniteCheckedException {
    }
}
