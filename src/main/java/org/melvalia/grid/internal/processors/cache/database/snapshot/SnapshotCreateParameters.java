/*
 * Holds the options of a snapshot create operation as an immutable, serializable value. The
 * constructor stores every argument as given, with no validation. The sentinels named in the field
 * comments (a null option, a null policy and a level of -1) therefore reach readers unchanged, and
 * whoever reads them must resolve them. Every field is a String, enum, int or boolean, so default
 * serialization is enough.
 */
package org.melvalia.grid.internal.processors.cache.database.snapshot;

import java.io.Serializable;

/**
 * Parameters of a snapshot create operation.
 */
public class SnapshotCreateParameters implements Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** Snapshot label. */
    private final String snapshotLabel;

    /** Compression option, {@code null} means {@link CompressionOption#NONE}. */
    private final CompressionOption compressionOption;

    /** Compression level, -1 means the option's default. */
    private final int compressionLevel;

    /** Latest snapshot mismatch handling policy, {@code null} means the default. */
    private final LatestSnapshotMismatchHandlingPolicy mismatchHandlingPlc;

    /** Write throttling threshold. */
    private final int writeThrottlingThreshold;

    /** Snapshot of all caches. */
    private final boolean allCaches;

    /**
     * @param snapshotLabel Snapshot label.
     * @param compressionOption Compression option.
     * @param compressionLevel Compression level.
     * @param mismatchHandlingPlc Latest snapshot mismatch handling policy.
     * @param writeThrottlingThreshold Write throttling threshold.
     * @param allCaches Snapshot of all caches.
     */
    public SnapshotCreateParameters(
        String snapshotLabel,
        CompressionOption compressionOption,
        int compressionLevel,
        LatestSnapshotMismatchHandlingPolicy mismatchHandlingPlc,
        int writeThrottlingThreshold,
        boolean allCaches
    ) {
        // A null label, option or policy is accepted; nothing here checks the arguments.
        this.snapshotLabel = snapshotLabel;
        this.compressionOption = compressionOption;
        this.compressionLevel = compressionLevel;
        this.mismatchHandlingPlc = mismatchHandlingPlc;
        this.writeThrottlingThreshold = writeThrottlingThreshold;
        this.allCaches = allCaches;
    }

    /** @return Snapshot label. */
    public String getSnapshotLabel() {
        return snapshotLabel;
    }

    /** @return Compression option. */
    public CompressionOption getCompressionOption() {
        // May return null; per the field comment, null means NONE, but this getter does not
        // substitute it.
        return compressionOption;
    }

    /** @return Compression level. */
    public int getCompressionLevel() {
        // Returns -1 unchanged; the option's defaultCompressionLevel supplies the actual level, so
        // NONE with -1 gives 1.
        return compressionLevel;
    }

    /** @return Latest snapshot mismatch handling policy. */
    public LatestSnapshotMismatchHandlingPolicy getMismatchHandlingPlc() {
        return mismatchHandlingPlc;
    }

    /** @return Write throttling threshold. */
    public int getWriteThrottlingThreshold() {
        return writeThrottlingThreshold;
    }

    /** @return Snapshot of all caches. */
    public boolean allCaches() {
        // Named without the get prefix, unlike the other getters.
        return allCaches;
    }
}
