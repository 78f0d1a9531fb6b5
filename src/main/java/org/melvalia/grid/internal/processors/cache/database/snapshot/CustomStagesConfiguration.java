package org.melvalia.grid.internal.processors.cache.database.snapshot;

/**
 * Custom stages configuration of a snapshot operation.
 */
public interface CustomStagesConfiguration {
}
