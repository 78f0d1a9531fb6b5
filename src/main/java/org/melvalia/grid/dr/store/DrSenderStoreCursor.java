package org.melvalia.grid.dr.store;

import org.apache.ignite2.IgniteCheckedException;
import org.jetbrains.annotations.Nullable;

/**
 * Cursor over the batches a store keeps for one data center, oldest first.
 */
public interface DrSenderStoreCursor extends AutoCloseable {
    /**
     * @return Next batch or {@code null} if there is none now.
     * @throws DrSenderStoreCursorClosedException If the cursor is no longer valid.
     * @throws IgniteCheckedException If failed to read.
     */
    @Nullable public DrSenderStoreEntry next() throws IgniteCheckedException;

    /** {@inheritDoc} */
    @Override public void close() throws IgniteCheckedException;
}
