package org.melvalia.grid.configuration;

import java.io.Serializable;

import org.apache.ignite2.internal.util.typedef.internal.S;
import org.apache.ignite2.plugin.PluginConfiguration;

/**
 * Configuration of the grid plug-in, set on a node through {@code IgniteConfiguration.setPluginConfigurations(...)}.
 */
public class GridGainConfiguration implements PluginConfiguration, Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** Default value of {@link #isRollingUpdatesEnabled()}. */
    public static final boolean DFLT_ROLLING_UPDATES_ENABLED = false;

    /** Licence URL, {@code null} to use the {@code licenseUrl} system property or the default licence file. */
    private String licenseUrl;

    /** Whether nodes with different but compatible builds may join this node's cluster. */
    private boolean rollingUpdatesEnabled = DFLT_ROLLING_UPDATES_ENABLED;

    /** Creates a configuration with default values. */
    public GridGainConfiguration() {
        // No-op.
    }

    /**
     * Copy constructor.
     *
     * @param cfg Configuration to copy.
     */
    public GridGainConfiguration(GridGainConfiguration cfg) {
        licenseUrl = cfg.getLicenseUrl();
        rollingUpdatesEnabled = cfg.isRollingUpdatesEnabled();
    }

    /**
     * @return Licence URL or path, {@code null} if not set.
     */
    public String getLicenseUrl() {
        return licenseUrl;
    }

    /**
     * @param licenseUrl Licence URL or path.
     * @return {@code this} for chaining.
     */
    public GridGainConfiguration setLicenseUrl(String licenseUrl) {
        this.licenseUrl = licenseUrl;

        return this;
    }

    /**
     * @return Whether rolling updates are enabled on this node.
     */
    public boolean isRollingUpdatesEnabled() {
        return rollingUpdatesEnabled;
    }

    /**
     * @param rollingUpdatesEnabled Whether rolling updates are enabled on this node.
     * @return {@code this} for chaining.
     */
    public GridGainConfiguration setRollingUpdatesEnabled(boolean rollingUpdatesEnabled) {
        this.rollingUpdatesEnabled = rollingUpdatesEnabled;

        return this;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(GridGainConfiguration.class, this);
    }
}
