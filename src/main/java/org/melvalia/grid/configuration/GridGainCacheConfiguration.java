package org.melvalia.grid.configuration;

import org.apache.ignite2.plugin.CachePluginConfiguration;

/** TEMPORARY placeholder until the owning branch is merged. */
public class GridGainCacheConfiguration implements CachePluginConfiguration {
}
