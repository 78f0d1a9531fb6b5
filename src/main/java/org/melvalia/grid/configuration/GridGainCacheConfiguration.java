/*
 * Holds one cache's replication settings as a cache plug-in configuration. The sender
 * configuration is nullable and set through a chaining setter, while the receiver flag is fixed.
 */
package org.melvalia.grid.configuration;

import org.apache.ignite2.internal.util.typedef.internal.S;
import org.apache.ignite2.plugin.CachePluginConfiguration;
import org.melvalia.grid.cache.dr.CacheDrSenderConfiguration;

/**
 * Cache plug-in configuration: a cache carrying it receives replicated updates, and sends its own updates to
 * remote data centers when it has a sender configuration.
 */
public class GridGainCacheConfiguration implements CachePluginConfiguration {
    /** */
    private static final long serialVersionUID = 0L;

    /** Sender configuration. */
    private CacheDrSenderConfiguration drSndCfg;

    /**
     * @return Sender configuration or {@code null} if the cache does not send.
     */
    public CacheDrSenderConfiguration getDrSenderConfiguration() {
        return drSndCfg;
    }

    /**
     * @param drSndCfg Sender configuration.
     * @return {@code this} for chaining.
     */
    public GridGainCacheConfiguration setDrSenderConfiguration(CacheDrSenderConfiguration drSndCfg) {
        // Passing null turns sending off again; the object is kept as given, not copied.
        this.drSndCfg = drSndCfg;

        return this;
    }

    /**
     * @return {@code true}: a cache carrying this configuration receives replicated updates.
     */
    public boolean isDrReceiverEnabled() {
        // Constant with no backing field, so every cache carrying this configuration reports
        // itself as a receiver whatever its sender setting.
        return true;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(GridGainCacheConfiguration.class, this);
    }
}
