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

    /** ID of this node's data center (0..31). */
    private byte dataCenterId;

    /** Sender hub configuration, {@code null} if the node is not a sender hub. */
    private DrSenderConfiguration drSndCfg;

    /** Receiver hub configuration, {@code null} if the node is not a receiver hub. */
    private DrReceiverConfiguration drRcvCfg;

    /** Whether sender hubs serve caches by name rather than by sender group. */
    private boolean drUseCacheNames;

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
        dataCenterId = cfg.getDataCenterId();
        drSndCfg = cfg.getDrSenderConfiguration();
        drRcvCfg = cfg.getDrReceiverConfiguration();
        drUseCacheNames = cfg.isDrUseCacheNames();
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

    /**
     * @return ID of this node's data center (0..31).
     */
    public byte getDataCenterId() {
        return dataCenterId;
    }

    /**
     * @param dataCenterId ID of this node's data center (0..31).
     * @return {@code this} for chaining.
     */
    public GridGainConfiguration setDataCenterId(byte dataCenterId) {
        this.dataCenterId = dataCenterId;

        return this;
    }

    /**
     * @return Sender hub configuration, {@code null} if the node is not a sender hub.
     */
    public DrSenderConfiguration getDrSenderConfiguration() {
        return drSndCfg;
    }

    /**
     * @param drSndCfg Sender hub configuration.
     * @return {@code this} for chaining.
     */
    public GridGainConfiguration setDrSenderConfiguration(DrSenderConfiguration drSndCfg) {
        this.drSndCfg = drSndCfg;

        return this;
    }

    /**
     * @return Receiver hub configuration, {@code null} if the node is not a receiver hub.
     */
    public DrReceiverConfiguration getDrReceiverConfiguration() {
        return drRcvCfg;
    }

    /**
     * @param drRcvCfg Receiver hub configuration.
     * @return {@code this} for chaining.
     */
    public GridGainConfiguration setDrReceiverConfiguration(DrReceiverConfiguration drRcvCfg) {
        this.drRcvCfg = drRcvCfg;

        return this;
    }

    /**
     * @return Whether sender hubs serve caches by name rather than by sender group.
     */
    public boolean isDrUseCacheNames() {
        return drUseCacheNames;
    }

    /**
     * @param drUseCacheNames Whether sender hubs serve caches by name rather than by sender group.
     * @return {@code this} for chaining.
     */
    public GridGainConfiguration setDrUseCacheNames(boolean drUseCacheNames) {
        this.drUseCacheNames = drUseCacheNames;

        return this;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(GridGainConfiguration.class, this);
    }
}
