package org.melvalia.grid.configuration;

import org.apache.ignite2.plugin.CachePluginConfiguration;

/**
 * Per-cache configuration of the grid plug-in (a cache carrying it takes part in replication).
 */
public class GridGainCacheConfiguration implements CachePluginConfiguration {
}
