package org.melvalia.grid.internal.processors.cache.database.snapshot;

/**
 * What a snapshot create operation does when the latest snapshot does not match.
 */
public enum LatestSnapshotMismatchHandlingPolicy {
    /** Default policy. */
    DEFAULT
}
