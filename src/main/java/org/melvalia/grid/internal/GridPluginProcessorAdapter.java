/*
 * Gives the plug-in's processors a common base that holds the plug-in context, the configuration,
 * a logger and the node's kernal context, all final and set in the constructor. Subclasses
 * override only the four callbacks they need, since the defaults do nothing. The provider calls
 * these callbacks in its list order for start and in reverse order for stop.
 */
package org.melvalia.grid.internal;

import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.IgniteLogger;
import org.apache.ignite2.internal.GridKernalContext;
import org.apache.ignite2.internal.IgniteEx;
import org.apache.ignite2.plugin.PluginContext;
import org.melvalia.grid.configuration.GridGainConfiguration;

/**
 * Base of the plug-in's processors. They are not kernal components: {@link GridGainPluginProvider} creates them
 * and drives them from its own life-cycle callbacks, in the order it holds them.
 */
public abstract class GridPluginProcessorAdapter {
    /** Plug-in context. */
    protected final PluginContext ctx;

    /** Plug-in configuration. */
    protected final GridGainConfiguration cfg;

    /** Logger. */
    protected final IgniteLogger log;

    /** Kernal context of the node the plug-in runs in. */
    protected final GridKernalContext igniteCtx;

    /**
     * @param ctx Plug-in context.
     * @param cfg Plug-in configuration.
     */
    protected GridPluginProcessorAdapter(PluginContext ctx, GridGainConfiguration cfg) {
        // Checked only when assertions are enabled. Without them, a null context fails below with
        // NullPointerException and a null configuration is stored as is.
        assert ctx != null;
        assert cfg != null;

        this.ctx = ctx;
        this.cfg = cfg;

        // getClass() names the logger after the concrete subclass, not after this base.
        log = ctx.log(getClass());
        // The cast needs ctx.grid() to be an IgniteEx. The kernal context is captured at
        // construction, which happens during the provider's initExtensions.
        igniteCtx = ((IgniteEx)ctx.grid()).context();
    }

    /**
     * Called from {@code PluginProvider.start}: before the kernal components start.
     *
     * @throws IgniteCheckedException If failed; the node does not start.
     */
    public void start() throws IgniteCheckedException {
        // No-op.
    }

    /**
     * Called from {@code PluginProvider.onIgniteStart}: after the node has joined and started.
     *
     * @throws IgniteCheckedException If failed; the node is stopped.
     */
    public void onIgniteStart() throws IgniteCheckedException {
        // No-op.
    }

    /**
     * Called from {@code PluginProvider.onIgniteStop}: before the kernal components stop.
     *
     * @param cancel Cancel flag.
     */
    public void onIgniteStop(boolean cancel) {
        // No-op.
    }

    /**
     * Called from {@code PluginProvider.stop}.
     *
     * @param cancel Cancel flag.
     * @throws IgniteCheckedException If failed.
     */
    public void stop(boolean cancel) throws IgniteCheckedException {
        // No-op.
    }
}
