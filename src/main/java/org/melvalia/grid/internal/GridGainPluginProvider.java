/*
 * Plugs the grid extension into an Ignite node and drives its processors through the node life
 * cycle. initExtensions resolves the configuration, builds the plug-in object, registers two
 * replication IO pools, a message factory and a console command, and then creates the processors;
 * every later callback iterates that list. Start callbacks walk the list forward and stop
 * callbacks walk it backward, so each processor starts after and stops before the ones listed
 * ahead of it. The pools are kept in drPools so that stop can shut them down after the processors.
 */
package org.melvalia.grid.internal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.IgniteLogger;
import org.apache.ignite2.cluster.ClusterNode;
import org.apache.ignite2.configuration.IgniteConfiguration;
import org.apache.ignite2.internal.IgniteEx;
import org.apache.ignite2.internal.processors.nodevalidation.DiscoveryNodeValidationProcessor;
import org.apache.ignite2.plugin.CachePluginContext;
import org.apache.ignite2.plugin.CachePluginProvider;
import org.apache.ignite2.plugin.ExtensionRegistry;
import org.apache.ignite2.plugin.IgnitePlugin;
import org.apache.ignite2.plugin.PluginConfiguration;
import org.apache.ignite2.plugin.PluginContext;
import org.apache.ignite2.plugin.PluginProvider;
import org.apache.ignite2.plugin.PluginValidationException;
import org.apache.ignite2.plugin.extensions.communication.IoPool;
import org.apache.ignite2.plugin.extensions.communication.MessageFactoryProvider;
import org.jetbrains.annotations.Nullable;
import org.melvalia.grid.GridGain;
import org.melvalia.grid.configuration.GridGainConfiguration;
import org.melvalia.grid.internal.processors.cache.dr.CacheDrPluginProvider;
import org.melvalia.grid.internal.processors.dr.DrIoPool;
import org.melvalia.grid.internal.processors.dr.DrProcessor;
import org.melvalia.grid.internal.processors.dr.messages.DrMessageFactory;
import org.melvalia.grid.internal.visor.dr.console.DrCacheCommand;
import org.melvalia.grid.internal.processors.license.GridEntLicenseProcessor;
import org.melvalia.grid.internal.processors.nodevalidation.GridEntDiscoveryNodeValidationProcessor;
import org.melvalia.grid.internal.util.GridGainProperties;

/**
 * Provider of the grid plug-in, found through {@code META-INF/services/org.apache.ignite2.plugin.PluginProvider}.
 * <p>
 * It creates the plug-in's processors when Ignite hands it the plug-in context (the licence processor first) and
 * drives them in that order from {@link #start}, {@link #onIgniteStart}, and in the reverse order from
 * {@link #onIgniteStop} and {@link #stop}. More processors are added in {@link #createProcessors}.
 * <p>
 * It also answers {@link #createComponent} for {@link DiscoveryNodeValidationProcessor} with the plug-in's node
 * validation; that happens before {@link #start}, so {@link #plugin()} is ready from {@link #initExtensions} on.
 */
public class GridGainPluginProvider implements PluginProvider<GridGainConfiguration> {
    /** Plug-in name: {@code ignite.plugin(NAME)}, {@code GridKernalContext.pluginProvider(NAME)}. */
    public static final String NAME = "GridGain";

    /** Plug-in configuration. */
    private GridGainConfiguration cfg;

    /** Plug-in object. */
    private GridGain plugin;

    /** Processors, in start order. */
    private List<GridPluginProcessorAdapter> procs = Collections.emptyList();

    /** Thread pools of the replication IO policies. */
    private final List<DrIoPool> drPools = new ArrayList<>();

    /** Logger. */
    private IgniteLogger log;

    /** {@inheritDoc} */
    @Override public String name() {
        return NAME;
    }

    /** {@inheritDoc} */
    @Override public String version() {
        // Read from the plug-in properties on each call; nothing here caches it.
        return GridGainProperties.get("gridgain.version");
    }

    /** {@inheritDoc} */
    @Override public String copyright() {
        return "Copyright (C) Melvalia";
    }

    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    @Override public <T extends IgnitePlugin> T plugin() {
        // Unchecked cast: the caller chooses T, so asking for a type the plug-in object does not
        // implement fails with ClassCastException where the result is used. The result is null
        // before initExtensions.
        return (T)plugin;
    }

    /** {@inheritDoc} */
    @Override public void initExtensions(PluginContext ctx, ExtensionRegistry registry) throws IgniteCheckedException {
        // Falls back to a default configuration, so cfg is never null here; the processors assert
        // a non-null configuration in their constructor.
        cfg = configuration(ctx.igniteConfiguration());
        // Built before any processor, from the node's kernal context; ctx.grid() must be an
        // IgniteEx or the cast fails.
        plugin = new GridGainImpl(cfg, ((IgniteEx)ctx.grid()).context());

        log = ctx.log(GridGainPluginProvider.class);

        // Creates one pool per replication IO policy, two in all. Each pool is named after the
        // instance and sized by the node's system thread pool size; for example, a system pool
        // size of 8 gives each pool the size argument 8.
        for (byte plc : new byte[] {DrProcessor.DR_IO_POLICY, DrProcessor.DR_STREAMER_IO_POLICY}) {
            drPools.add(new DrIoPool(ctx.igniteConfiguration().getIgniteInstanceName(), plc,
                ctx.igniteConfiguration().getSystemThreadPoolSize()));
        }

        // The pools are registered as IoPool extensions and also kept in drPools, because stop
        // must shut them down itself.
        for (DrIoPool pool : drPools)
            registry.registerExtension(IoPool.class, pool);

        // Registers the factory for replication messages and the cache replication console command
        // on the node.
        registry.registerExtension(MessageFactoryProvider.class, new DrMessageFactory());
        ((IgniteEx)ctx.grid()).commandsRegistry().register(new DrCacheCommand());
        // Wrapped read-only so that processors() cannot change the order. Until this line procs is
        // the empty list, so lifecycle callbacks made earlier do nothing and createCacheProvider
        // returns null.
        procs = Collections.unmodifiableList(createProcessors(ctx, cfg));
    }

    /**
     * Creates the plug-in's processors, in the order they are started. The licence processor comes first.
     *
     * @param ctx Plug-in context.
     * @param cfg Plug-in configuration.
     * @return Processors (a mutable list).
     */
    protected List<GridPluginProcessorAdapter> createProcessors(PluginContext ctx, GridGainConfiguration cfg) {
        // A fresh mutable list; initExtensions wraps it afterwards, so an override may add, drop
        // or reorder entries.
        List<GridPluginProcessorAdapter> procs = new ArrayList<>();

        // Listed first, so it starts before the replication processor and stops after it.
        procs.add(new GridEntLicenseProcessor(ctx, cfg));
        procs.add(new DrProcessor(ctx, cfg));

        return procs;
    }

    /**
     * @return The processors this provider drives, in start order.
     */
    public List<GridPluginProcessorAdapter> processors() {
        // The unmodifiable list built in initExtensions, or an empty list before that call.
        return procs;
    }

    /**
     * @param igniteCfg Node configuration.
     * @return The plug-in configuration it carries, or a default one.
     */
    private static GridGainConfiguration configuration(IgniteConfiguration igniteCfg) {
        // Same scan as GridPluginUtils.gridPluginConfiguration, but never null. The first
        // GridGainConfiguration wins, and a null array or no match gives a new default.
        PluginConfiguration[] pluginCfgs = igniteCfg.getPluginConfigurations();

        if (pluginCfgs != null) {
            for (PluginConfiguration pluginCfg : pluginCfgs) {
                if (pluginCfg instanceof GridGainConfiguration)
                    return (GridGainConfiguration)pluginCfg;
            }
        }

        return new GridGainConfiguration();
    }

    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    @Override public @Nullable <T> T createComponent(PluginContext ctx, Class<T> cls) {
        // Identity check, so only this exact class is supplied by the plug-in; for any other
        // component, null lets Ignite use its own.
        if (cls == DiscoveryNodeValidationProcessor.class)
            return (T)new GridEntDiscoveryNodeValidationProcessor(((IgniteEx)ctx.grid()).context());

        return null;
    }

    /** {@inheritDoc} */
    @Override public CachePluginProvider createCacheProvider(CachePluginContext ctx) {
        // The first DrProcessor in the list backs every cache's replication provider; if there is
        // none, every cache gets null.
        for (GridPluginProcessorAdapter proc : procs) {
            if (proc instanceof DrProcessor)
                return new CacheDrPluginProvider(ctx, (DrProcessor)proc);
        }

        return null;
    }

    /** {@inheritDoc} */
    @Override public void start(PluginContext ctx) throws IgniteCheckedException {
        // Runs in list order. An exception ends the loop, so later processors are never started
        // and the node does not start.
        for (GridPluginProcessorAdapter proc : procs)
            proc.start();
    }

    /** {@inheritDoc} */
    @Override public void onIgniteStart() throws IgniteCheckedException {
        // Same forward order as start; an exception skips the remaining processors.
        for (GridPluginProcessorAdapter proc : procs)
            proc.onIgniteStart();
    }

    /** {@inheritDoc} */
    @Override public void onIgniteStop(boolean cancel) {
        // Runs in reverse order, so the last processor started is notified first. This callback
        // throws no checked exception, so every processor is reached unless one throws an
        // unchecked one.
        for (int i = procs.size() - 1; i >= 0; i--)
            procs.get(i).onIgniteStop(cancel);
    }

    /** {@inheritDoc} */
    @Override public void stop(boolean cancel) throws IgniteCheckedException {
        // Collects failures instead of returning early, so every processor's stop runs. For
        // example, with three processors where indexes 2 and 0 fail, index 1 still stops, and the
        // error from 2 is thrown with the one from 0 attached as suppressed.
        IgniteCheckedException err = null;

        for (int i = procs.size() - 1; i >= 0; i--) {
            try {
                procs.get(i).stop(cancel);
            }
            catch (IgniteCheckedException e) {
                if (err == null)
                    err = e;
                else
                    err.addSuppressed(e);
            }
        }

        // The pools stop after all processors, whether or not any of them failed, and before the
        // collected error is thrown.
        for (DrIoPool pool : drPools)
            pool.stop(log);

        if (err != null)
            throw err;
    }

    /** {@inheritDoc} */
    @Override public @Nullable Serializable provideDiscoveryData(UUID nodeId) {
        // Sends no discovery data, and receiveDiscoveryData ignores whatever arrives.
        return null;
    }

    /** {@inheritDoc} */
    @Override public void receiveDiscoveryData(UUID nodeId, Serializable data) {
        // No-op.
    }

    /** {@inheritDoc} */
    @Override public void validateNewNode(ClusterNode node) throws PluginValidationException {
        // Joining nodes are validated by GridEntDiscoveryNodeValidationProcessor.
    }
}
