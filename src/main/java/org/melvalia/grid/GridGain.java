package org.melvalia.grid;

import org.apache.ignite2.plugin.IgnitePlugin;
import org.melvalia.grid.configuration.GridGainConfiguration;

/**
 * The grid plug-in's public face, reached through {@code ignite.plugin("GridGain")}.
 */
public interface GridGain extends IgnitePlugin {
    /**
     * @return The plug-in configuration this node was started with (a default one if the node configuration carries
     *      none).
     */
    public GridGainConfiguration configuration();
}
