package org.melvalia.grid.configuration;

import org.apache.ignite2.plugin.PluginConfiguration;

/** TEMPORARY placeholder until branch plugin is merged (DR members are this branch's). */
public class GridGainConfiguration implements PluginConfiguration {
    private DrSenderConfiguration drSndCfg;
    private DrReceiverConfiguration drRcvCfg;
    private byte dataCenterId;
    private boolean drUseCacheNames;
    private int batchSendSizeBytes;

    public DrSenderConfiguration getDrSenderConfiguration() {
        return drSndCfg;
    }

    public GridGainConfiguration setDrSenderConfiguration(DrSenderConfiguration drSndCfg) {
        this.drSndCfg = drSndCfg;
        return this;
    }

    public DrReceiverConfiguration getDrReceiverConfiguration() {
        return drRcvCfg;
    }

    public GridGainConfiguration setDrReceiverConfiguration(DrReceiverConfiguration drRcvCfg) {
        this.drRcvCfg = drRcvCfg;
        return this;
    }

    public byte getDataCenterId() {
        return dataCenterId;
    }

    public GridGainConfiguration setDataCenterId(byte dataCenterId) {
        this.dataCenterId = dataCenterId;
        return this;
    }

    public boolean isDrUseCacheNames() {
        return drUseCacheNames;
    }

    public GridGainConfiguration setDrUseCacheNames(boolean drUseCacheNames) {
        this.drUseCacheNames = drUseCacheNames;
        return this;
    }

    public int getBatchSendSizeBytes() {
        return batchSendSizeBytes;
    }

    public GridGainConfiguration setBatchSendSizeBytes(int batchSendSizeBytes) {
        this.batchSendSizeBytes = batchSendSizeBytes;
        return this;
    }
}
