/*
 * Holds node-level settings of the grid plug-in as a mutable bean: licence location,
 * rolling-update permission, optional sender and receiver hub configurations, the local data
 * center ID, the cache-name flag and the batch size limit. Every setter returns this so calls
 * chain, and none of them checks its argument. The copy constructor reads each value through its
 * getter into the new object.
 */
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

    /** Sender hub configuration, {@code null} if the node is not a sender hub. */
    private DrSenderConfiguration drSndCfg;

    /** Receiver hub configuration, {@code null} if the node is not a receiver hub. */
    private DrReceiverConfiguration drRcvCfg;

    /** Data center ID. */
    private byte dataCenterId;

    /** Whether sender hubs list cache names instead of sender groups. */
    private boolean drUseCacheNames;

    /** Batch send size in bytes, non-positive for no limit. */
    private int batchSendSizeBytes;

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
        // The copy is shallow: drSndCfg and drRcvCfg are references, so both objects share the
        // same hub configurations afterwards. A null cfg throws NullPointerException on this first
        // read.
        licenseUrl = cfg.getLicenseUrl();
        rollingUpdatesEnabled = cfg.isRollingUpdatesEnabled();
        drSndCfg = cfg.getDrSenderConfiguration();
        drRcvCfg = cfg.getDrReceiverConfiguration();
        dataCenterId = cfg.getDataCenterId();
        drUseCacheNames = cfg.isDrUseCacheNames();
        // Copied as is, including a zero or negative value that means no limit.
        batchSendSizeBytes = cfg.getBatchSendSizeBytes();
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
        // Null is accepted and returns the lookup to the property or default file described on the
        // field.
        this.licenseUrl = licenseUrl;

        return this;
    }

    /**
     * @return Whether rolling updates are enabled on this node.
     */
    public boolean isRollingUpdatesEnabled() {
        // False unless set, from DFLT_ROLLING_UPDATES_ENABLED.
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
     * @return Sender hub configuration.
     */
    public DrSenderConfiguration getDrSenderConfiguration() {
        return drSndCfg;
    }

    /**
     * @param drSndCfg Sender hub configuration.
     * @return {@code this} for chaining.
     */
    public GridGainConfiguration setDrSenderConfiguration(DrSenderConfiguration drSndCfg) {
        // Passing null removes the sender hub role again; the object is kept as given, not copied.
        this.drSndCfg = drSndCfg;

        return this;
    }

    /**
     * @return Receiver hub configuration.
     */
    public DrReceiverConfiguration getDrReceiverConfiguration() {
        return drRcvCfg;
    }

    /**
     * @param drRcvCfg Receiver hub configuration.
     * @return {@code this} for chaining.
     */
    public GridGainConfiguration setDrReceiverConfiguration(DrReceiverConfiguration drRcvCfg) {
        // As with the sender setter, null removes the receiver hub role and the object is kept as
        // given.
        this.drRcvCfg = drRcvCfg;

        return this;
    }

    /**
     * @return Data center ID.
     */
    public byte getDataCenterId() {
        // Zero in a fresh configuration, since the byte field has no initializer.
        return dataCenterId;
    }

    /**
     * @param dataCenterId Data center ID.
     * @return {@code this} for chaining.
     */
    public GridGainConfiguration setDataCenterId(byte dataCenterId) {
        // Any byte from -128 to 127 is stored without a check.
        this.dataCenterId = dataCenterId;

        return this;
    }

    /**
     * @return Whether sender hubs list cache names instead of sender groups.
     */
    public boolean isDrUseCacheNames() {
        return drUseCacheNames;
    }

    /**
     * @param drUseCacheNames Whether sender hubs list cache names instead of sender groups.
     * @return {@code this} for chaining.
     */
    public GridGainConfiguration setDrUseCacheNames(boolean drUseCacheNames) {
        this.drUseCacheNames = drUseCacheNames;

        return this;
    }

    /**
     * @return Batch send size in bytes.
     */
    public int getBatchSendSizeBytes() {
        // Zero in a fresh configuration, which the field's rule reads as no limit.
        return batchSendSizeBytes;
    }

    /**
     * @param batchSendSizeBytes Batch send size in bytes.
     * @return {@code this} for chaining.
     */
    public GridGainConfiguration setBatchSendSizeBytes(int batchSendSizeBytes) {
        // No check is made: 0 or any negative value is kept as given, and only a positive value
        // sets an actual limit.
        this.batchSendSizeBytes = batchSendSizeBytes;

        return this;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(GridGainConfiguration.class, this);
    }
}
