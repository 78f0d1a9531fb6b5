/*
 * Carries the parallelism of a snapshot operation as an immutable, serializable value.
 */
package org.melvalia.grid.internal.processors.cache.database.snapshot;

import java.io.Serializable;

/**
 * Parameters common to snapshot operations.
 */
public class SnapshotCommonParameters implements Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** Operation parallelism. */
    private final int snapshotOperationParallelism;

    /** @param snapshotOperationParallelism Operation parallelism. */
    public SnapshotCommonParameters(int snapshotOperationParallelism) {
        // Any int is stored as given, with no range check; the getter returns it unchanged.
        this.snapshotOperationParallelism = snapshotOperationParallelism;
    }

    /** @return Operation parallelism. */
    public int getSnapshotOperationParallelism() {
        return snapshotOperationParallelism;
    }
}
