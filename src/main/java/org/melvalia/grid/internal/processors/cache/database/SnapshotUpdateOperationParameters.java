package org.melvalia.grid.internal.processors.cache.database;

import java.io.Serializable;

/**
 * Parameters of a snapshot update operation, carried in the operation's extra parameter map.
 */
public class SnapshotUpdateOperationParameters implements Serializable {
    /** */
    private static final long serialVersionUID = 0L;
}
