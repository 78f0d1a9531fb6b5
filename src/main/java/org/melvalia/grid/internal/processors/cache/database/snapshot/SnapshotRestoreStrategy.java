package org.melvalia.grid.internal.processors.cache.database.snapshot;

/**
 * Strategy of a snapshot restore, check or recovery operation.
 */
public interface SnapshotRestoreStrategy {
}
