package org.melvalia.grid.dr.store;

import org.apache.ignite2.lang.IgniteUuid;
import org.jetbrains.annotations.Nullable;

/**
 * Batch kept in a sender hub store.
 */
public interface DrSenderStoreEntry {
    /** @return Batch bytes. */
    public byte[] data();

    /** @return Full state transfer ID or {@code null} for a regular batch. */
    @Nullable public IgniteUuid stateTransferId();

    /**
     * Marks the batch delivered to a data center; once every target has it, the batch leaves the store.
     *
     * @param dataCenterId Data center ID.
     */
    public void acknowledge(byte dataCenterId);
}
