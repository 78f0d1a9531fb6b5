/*
 * Marks the create parameters of a transferred snapshot with a subclass that adds no state and
 * passes every argument to the parent unchanged. Only its runtime type tells it apart, for example
 * through an instanceof check.
 */
package org.melvalia.grid.internal.processors.cache.database.snapshot;

/**
 * Create parameters of a snapshot that is transferred; stored under the same key as
 * {@link SnapshotCreateParameters}, whose getters read it too.
 */
public class SnapshotCreateTransferParameters extends SnapshotCreateParameters {
    /** */
    private static final long serialVersionUID = 0L;

    /** See {@link SnapshotCreateParameters#SnapshotCreateParameters}. */
    public SnapshotCreateTransferParameters(
        String snapshotLabel,
        CompressionOption compressionOption,
        int compressionLevel,
        LatestSnapshotMismatchHandlingPolicy mismatchHandlingPlc,
        int writeThrottlingThreshold,
        boolean allCaches
    ) {
        super(snapshotLabel, compressionOption, compressionLevel, mismatchHandlingPlc, writeThrottlingThreshold,
            allCaches);
    }
}
