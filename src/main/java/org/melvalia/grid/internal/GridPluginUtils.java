/*
 * Looks up the node's plug-in configuration by scanning its plugin configurations and returning
 * the first one of the plug-in's type. Unlike the provider's own lookup, it returns null rather
 * than a default, so callers must handle the case where none is present.
 */
package org.melvalia.grid.internal;

import org.apache.ignite2.configuration.IgniteConfiguration;
import org.apache.ignite2.plugin.PluginConfiguration;
import org.melvalia.grid.configuration.GridGainConfiguration;
import org.jetbrains.annotations.Nullable;

/**
 * Plug-in utilities.
 */
public class GridPluginUtils {
    /**
     * @param cfg Node configuration.
     * @return Plug-in configuration or {@code null} if the node has none.
     */
    @Nullable public static GridGainConfiguration gridPluginConfiguration(IgniteConfiguration cfg) {
        PluginConfiguration[] pluginCfgs = cfg.getPluginConfigurations();

        if (pluginCfgs != null) {
            for (PluginConfiguration pluginCfg : pluginCfgs) {
                if (pluginCfg instanceof GridGainConfiguration)
                    return (GridGainConfiguration)pluginCfg;
            }
        }

        return null;
    }
}
