package org.melvalia.grid.internal.processors.dr;

import java.io.Serializable;
import java.util.UUID;
import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.cluster.ClusterNode;
import org.apache.ignite2.plugin.CachePluginContext;
import org.apache.ignite2.plugin.CachePluginProvider;
import org.apache.ignite2.plugin.ExtensionRegistry;
import org.apache.ignite2.plugin.IgnitePlugin;
import org.apache.ignite2.plugin.PluginConfiguration;
import org.apache.ignite2.plugin.PluginContext;
import org.apache.ignite2.plugin.PluginProvider;
import org.apache.ignite2.plugin.extensions.communication.IoPool;
import org.apache.ignite2.plugin.extensions.communication.MessageFactoryProvider;
import org.melvalia.grid.configuration.GridGainConfiguration;
import org.melvalia.grid.internal.processors.dr.messages.DrMessageFactory;

/**
 * TEMPORARY test wiring until the plug-in provider (branch plugin) lands: does for the replication
 * processor what the product provider does (IO pools, message factory, DrProcessor lifecycle).
 */
public class DrTestProvider implements PluginProvider<GridGainConfiguration> {
    /** */
    private GridGainConfiguration cfg;

    /** */
    private DrProcessor dr;

    /** */
    private DrIoPool[] pools;

    /** @return Replication processor. */
    public DrProcessor dr() {
        return dr;
    }

    /** {@inheritDoc} */
    @Override public String name() {
        return "dr-test";
    }

    /** {@inheritDoc} */
    @Override public String version() {
        return "1";
    }

    /** {@inheritDoc} */
    @Override public String copyright() {
        return "";
    }

    /** {@inheritDoc} */
    @Override public <T extends IgnitePlugin> T plugin() {
        return (T)new IgnitePlugin() { };
    }

    /** {@inheritDoc} */
    @Override public void initExtensions(PluginContext ctx, ExtensionRegistry registry) {
        for (PluginConfiguration c : ctx.igniteConfiguration().getPluginConfigurations())
            if (c instanceof GridGainConfiguration)
                cfg = (GridGainConfiguration)c;

        String name = ctx.igniteConfiguration().getIgniteInstanceName();

        pools = new DrIoPool[] {new DrIoPool(name, DrProcessor.DR_IO_POLICY, 2),
            new DrIoPool(name, DrProcessor.DR_STREAMER_IO_POLICY, 2)};

        for (DrIoPool p : pools)
            registry.registerExtension(IoPool.class, p);

        registry.registerExtension(MessageFactoryProvider.class, new DrMessageFactory());
    }

    /** {@inheritDoc} */
    @Override public <T> T createComponent(PluginContext ctx, Class<T> cls) {
        return null;
    }

    /** {@inheritDoc} */
    @Override public CachePluginProvider createCacheProvider(CachePluginContext ctx) {
        return null;
    }

    /** {@inheritDoc} */
    @Override public void start(PluginContext ctx) throws IgniteCheckedException {
        dr = new DrProcessor(ctx, cfg);

        dr.start();
    }

    /** {@inheritDoc} */
    @Override public void stop(boolean cancel) throws IgniteCheckedException {
        if (dr != null)
            dr.stop(cancel);

        for (DrIoPool p : pools)
            p.stop(null);
    }

    /** {@inheritDoc} */
    @Override public void onIgniteStart() throws IgniteCheckedException {
        dr.onIgniteStart();
    }

    /** {@inheritDoc} */
    @Override public void onIgniteStop(boolean cancel) {
        dr.onIgniteStop(cancel);
    }

    /** {@inheritDoc} */
    @Override public Serializable provideDiscoveryData(UUID nodeId) {
        return null;
    }

    /** {@inheritDoc} */
    @Override public void receiveDiscoveryData(UUID nodeId, Serializable data) {
        // No-op.
    }

    /** {@inheritDoc} */
    @Override public void validateNewNode(ClusterNode node) {
        // No-op.
    }
}
