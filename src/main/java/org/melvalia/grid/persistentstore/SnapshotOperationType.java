package org.melvalia.grid.persistentstore;

/**
 * Kind of a snapshot operation.
 */
public enum SnapshotOperationType {
    /** Create. */
    CREATE,

    /** Restore. */
    RESTORE,

    /** Move. */
    MOVE,

    /** Copy. */
    COPY,

    /** Delete. */
    DELETE,

    /** Check. */
    CHECK,

    /** Point-in-time recovery. */
    RECOVERY,

    /** Replication state change. */
    REPLICATION_STATE_CHANGE,

    /** Replication recovery. */
    REPLICATION_RECOVERY
}
