package org.melvalia.grid.internal.processors.cache.database.snapshot;

import org.apache.ignite2.internal.processors.cache.persistence.snapshot.SnapshotOperation;
import org.melvalia.grid.persistentstore.SnapshotOperationType;

/**
 * Snapshot operation with its type.
 */
public interface GridSnapshotOperationEx extends SnapshotOperation {
    /** @return Operation type. */
    public SnapshotOperationType type();
}
