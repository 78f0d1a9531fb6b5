package org.melvalia.grid.persistentstore;

/**
 * Security level of a snapshot operation; an operation's parameters carry it by constant name.
 */
public enum SnapshotSecurityLevel {
    /** Security is off. */
    DISABLED
}
