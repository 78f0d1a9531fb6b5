/*
 * Supplies a per-cache replication manager when the core asks this plug-in for a
 * GridCacheDrManager component and the cache's configuration carries a GridGainCacheConfiguration
 * plug-in entry. Every other request gets null. The choice between the incremental manager and the
 * standard one is made on each call from DrUtils.isIncrementalDrEnabled(). Both managers receive
 * the same plug-in context and replication processor. The lifecycle, unwrapping and validation
 * callbacks do nothing.
 */
package org.melvalia.grid.internal.processors.cache.dr;

import javax.cache.Cache;
import org.apache.ignite2.cluster.ClusterNode;
import org.apache.ignite2.configuration.CacheConfiguration;
import org.apache.ignite2.internal.processors.cache.GridCacheUtils;
import org.apache.ignite2.internal.processors.cache.dr.GridCacheDrManager;
import org.apache.ignite2.plugin.CachePluginContext;
import org.apache.ignite2.plugin.CachePluginProvider;
import org.melvalia.grid.configuration.GridGainCacheConfiguration;
import org.melvalia.grid.internal.processors.cache.dr.ist.IncrementalCacheDrManager;
import org.melvalia.grid.internal.processors.dr.DrProcessor;
import org.melvalia.grid.internal.processors.dr.DrUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Cache plug-in provider: hands the cache replication manager to caches carrying {@link GridGainCacheConfiguration}.
 */
public class CacheDrPluginProvider implements CachePluginProvider<GridGainCacheConfiguration> {
    /** Cache plug-in context. */
    private final CachePluginContext<GridGainCacheConfiguration> ctx;

    /** Replication processor. */
    private final DrProcessor drProc;

    /**
     * @param ctx Cache plug-in context.
     * @param drProc Replication processor.
     */
    public CacheDrPluginProvider(CachePluginContext<GridGainCacheConfiguration> ctx, DrProcessor drProc) {
        this.ctx = ctx;
        this.drProc = drProc;
    }

    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    @Override @Nullable public <T> T createComponent(Class<T> cls) {
        // Both conditions must hold: the requested class must be exactly GridCacheDrManager,
        // compared by identity so a subclass request does not match, and the cache must have the
        // plug-in configuration.
        if (cls == GridCacheDrManager.class && GridCacheUtils.cachePluginConfiguration(ctx.igniteCacheConfiguration(),
            GridGainCacheConfiguration.class) != null)
            return DrUtils.isIncrementalDrEnabled() ? (T)new IncrementalCacheDrManager(ctx, drProc) :
                (T)new GridGainCacheDrManager(ctx, drProc);

        // Reached for any other component class and for caches without the plug-in configuration,
        // so such caches get no replication manager from this provider.
        return null;
    }

    /** {@inheritDoc} */
    @Override public void start() {
        // No-op.
    }

    /** {@inheritDoc} */
    @Override public void stop(boolean cancel) {
        // No-op.
    }

    /** {@inheritDoc} */
    @Override public void onIgniteStart() {
        // No-op.
    }

    /** {@inheritDoc} */
    @Override public void onIgniteStop(boolean cancel) {
        // No-op.
    }

    /** {@inheritDoc} */
    @Override @Nullable public <T, K, V> T unwrapCacheEntry(Cache.Entry<K, V> entry, Class<T> cls) {
        // This plug-in exposes no unwrapped entry types, whatever class is asked for.
        return null;
    }

    /** {@inheritDoc} */
    @Override public void validate() {
        // No-op.
    }

    /** {@inheritDoc} */
    @Override public void validateRemote(CacheConfiguration locCfg, CacheConfiguration rmtCfg, ClusterNode rmtNode) {
        // No-op.
    }
}
