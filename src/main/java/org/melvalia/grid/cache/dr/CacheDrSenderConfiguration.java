/*
 * Holds the per-cache settings a data node uses when it hands replication batches to sender hubs:
 * group choice, entry filtering, batch size and timing, the bound on unacknowledged batches, the
 * backup queue limit and state transfer throttling. Every field starts from a public DFLT_
 * constant or from the language default, so a freshly built instance already carries a complete
 * set of values. Each setter stores its argument as given and returns the same instance, so
 * settings chain in one expression, for example new
 * CacheDrSenderConfiguration().setBatchSendSize(512).setMaxBatches(8). No setter checks ranges or
 * relations between fields, and every getter returns the stored value unchanged, leaving the
 * meaning of zero, negative or null values to the code that reads them.
 */
package org.melvalia.grid.cache.dr;

import java.io.Serializable;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.melvalia.grid.dr.DrSenderLoadBalancingMode;

/**
 * Sender side replication configuration of a cache.
 */
public class CacheDrSenderConfiguration implements Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** Default batch send size. */
    public static final int DFLT_BATCH_SND_SIZE = 2048;

    /** Default batch send frequency in milliseconds. */
    public static final long DFLT_BATCH_SND_FREQ = 2000L;

    /** Default maximum number of batches waiting for acknowledgement. */
    public static final int DFLT_MAX_BATCHES = 32;

    /** Default load balancing mode. */
    public static final DrSenderLoadBalancingMode DFLT_SND_LOAD_BALANCING_MODE = DrSenderLoadBalancingMode.DR_RANDOM;

    /** Default state transfer threads count. */
    public static final int DFLT_STATE_TRANSFER_THREADS_CNT = 2;

    /** Default state transfer throttle in bytes per second. */
    public static final long DFLT_STATE_TRANSFER_THROTTLE_BYTES = 10L * 1024 * 1024;

    /** Sender group. */
    private String sndGrp;

    /** Entry filter. */
    private CacheDrEntryFilter entryFilter;

    /** Prefer local sender flag. */
    private boolean preferLocSnd = true;

    /** Load balancing mode. */
    private DrSenderLoadBalancingMode loadBalancingMode = DFLT_SND_LOAD_BALANCING_MODE;

    /** Batch send size. */
    private int batchSndSize = DFLT_BATCH_SND_SIZE;

    /** Batch send frequency. */
    private long batchSndFreq = DFLT_BATCH_SND_FREQ;

    /** Maximum batches. */
    private int maxBatches = DFLT_MAX_BATCHES;

    /** Maximum backup queue size, non-positive to derive it. */
    private int maxBackupQueueSize;

    /** State transfer threads count. */
    private int stateTransferThreadsCnt = DFLT_STATE_TRANSFER_THREADS_CNT;

    /** State transfer throttle in bytes per second. */
    private long stateTransferThrottleBytes = DFLT_STATE_TRANSFER_THROTTLE_BYTES;

    /** State transfer throttle in milliseconds between batches. */
    private long stateTransferThrottle;

    /**
     * @return Sender group or {@code null} for the default one.
     */
    public String getSenderGroup() {
        // Returns null until setSenderGroup is called, because the field has no initialiser; null
        // is the value that stands for the default group.
        return sndGrp;
    }

    /**
     * @param sndGrp Sender group.
     * @return {@code this} for chaining.
     */
    public CacheDrSenderConfiguration setSenderGroup(String sndGrp) {
        // Null is stored as is, which matches the null-for-default convention of the getter.
        this.sndGrp = sndGrp;

        return this;
    }

    /**
     * @return Entry filter.
     */
    public CacheDrEntryFilter getEntryFilter() {
        // Null both before any setter call and after setEntryFilter(null), so readers cannot tell
        // an unset filter from a cleared one.
        return entryFilter;
    }

    /**
     * @param entryFilter Entry filter.
     * @return {@code this} for chaining.
     */
    public CacheDrSenderConfiguration setEntryFilter(CacheDrEntryFilter entryFilter) {
        this.entryFilter = entryFilter;

        return this;
    }

    /**
     * @return Prefer local sender flag.
     */
    public boolean isPreferLocalSender() {
        // True unless changed, because the field is initialised to true rather than to the boolean
        // default of false.
        return preferLocSnd;
    }

    /**
     * @param preferLocSnd Prefer local sender flag.
     * @return {@code this} for chaining.
     */
    public CacheDrSenderConfiguration setPreferLocalSender(boolean preferLocSnd) {
        this.preferLocSnd = preferLocSnd;

        return this;
    }

    /**
     * @return Load balancing mode.
     */
    public DrSenderLoadBalancingMode getLoadBalancingMode() {
        // Starts as DFLT_SND_LOAD_BALANCING_MODE, which is DR_RANDOM.
        return loadBalancingMode;
    }

    /**
     * @param loadBalancingMode Load balancing mode.
     * @return {@code this} for chaining.
     */
    public CacheDrSenderConfiguration setLoadBalancingMode(DrSenderLoadBalancingMode loadBalancingMode) {
        // Passing null stores null; it does not restore DR_RANDOM.
        this.loadBalancingMode = loadBalancingMode;

        return this;
    }

    /**
     * @return Batch send size.
     */
    public int getBatchSendSize() {
        // Default DFLT_BATCH_SND_SIZE, 2048.
        return batchSndSize;
    }

    /**
     * @param batchSndSize Batch send size.
     * @return {@code this} for chaining.
     */
    public CacheDrSenderConfiguration setBatchSendSize(int batchSndSize) {
        // Any int is kept, including zero or a negative number.
        this.batchSndSize = batchSndSize;

        return this;
    }

    /**
     * @return Batch send frequency in milliseconds.
     */
    public long getBatchSendFrequency() {
        // Default DFLT_BATCH_SND_FREQ, 2000 ms, which is two seconds.
        return batchSndFreq;
    }

    /**
     * @param batchSndFreq Batch send frequency in milliseconds.
     * @return {@code this} for chaining.
     */
    public CacheDrSenderConfiguration setBatchSendFrequency(long batchSndFreq) {
        this.batchSndFreq = batchSndFreq;

        return this;
    }

    /**
     * @return Maximum batches.
     */
    public int getMaxBatches() {
        // Default DFLT_MAX_BATCHES, 32.
        return maxBatches;
    }

    /**
     * @param maxBatches Maximum batches.
     * @return {@code this} for chaining.
     */
    public CacheDrSenderConfiguration setMaxBatches(int maxBatches) {
        this.maxBatches = maxBatches;

        return this;
    }

    /**
     * @return Maximum backup queue size.
     */
    public int getMaxBackupQueueSize() {
        // Returns the raw stored value, 0 by default; deriving a size for a non-positive value, as
        // the field comment describes, is left to whoever reads it, so callers see 0 or a negative
        // number exactly as set.
        return maxBackupQueueSize;
    }

    /**
     * @param maxBackupQueueSize Maximum backup queue size.
     * @return {@code this} for chaining.
     */
    public CacheDrSenderConfiguration setMaxBackupQueueSize(int maxBackupQueueSize) {
        this.maxBackupQueueSize = maxBackupQueueSize;

        return this;
    }

    /**
     * @return State transfer threads count.
     */
    public int getStateTransferThreadsCount() {
        // Default DFLT_STATE_TRANSFER_THREADS_CNT, 2.
        return stateTransferThreadsCnt;
    }

    /**
     * @param stateTransferThreadsCnt State transfer threads count.
     * @return {@code this} for chaining.
     */
    public CacheDrSenderConfiguration setStateTransferThreadsCount(int stateTransferThreadsCnt) {
        this.stateTransferThreadsCnt = stateTransferThreadsCnt;

        return this;
    }

    /**
     * @return State transfer throttle in bytes per second.
     */
    public long getStateTransferThrottleBytes() {
        // Default DFLT_STATE_TRANSFER_THROTTLE_BYTES is 10L * 1024 * 1024 = 10,485,760 bytes per
        // second; the leading long literal makes the product a long.
        return stateTransferThrottleBytes;
    }

    /**
     * @param stateTransferThrottleBytes State transfer throttle in bytes per second.
     * @return {@code this} for chaining.
     */
    public CacheDrSenderConfiguration setStateTransferThrottleBytes(long stateTransferThrottleBytes) {
        this.stateTransferThrottleBytes = stateTransferThrottleBytes;

        return this;
    }

    /**
     * @return State transfer throttle in milliseconds.
     */
    public long getStateTransferThrottle() {
        // Kept separately from the bytes-per-second throttle and 0 by default; nothing here keeps
        // the two throttle fields consistent with each other.
        return stateTransferThrottle;
    }

    /**
     * @param stateTransferThrottle State transfer throttle in milliseconds.
     * @return {@code this} for chaining.
     */
    public CacheDrSenderConfiguration setStateTransferThrottle(long stateTransferThrottle) {
        this.stateTransferThrottle = stateTransferThrottle;

        return this;
    }

    /** Incremental mode: how often primaries send partition watermarks to backups, 0 for the default. */
    private long backupSyncFreq;

    /**
     * @return Backup watermark sync frequency in milliseconds (0: default).
     */
    public long getBackupSyncFrequency() {
        // 0 unless set, and 0 stands for the default frequency rather than for no syncing.
        return backupSyncFreq;
    }

    /**
     * @param backupSyncFreq Backup watermark sync frequency in milliseconds (0: default).
     * @return {@code this} for chaining.
     */
    public CacheDrSenderConfiguration setBackupSyncFrequency(long backupSyncFreq) {
        // Negative values are stored unchanged, just like 0.
        this.backupSyncFreq = backupSyncFreq;

        return this;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(CacheDrSenderConfiguration.class, this);
    }
}
