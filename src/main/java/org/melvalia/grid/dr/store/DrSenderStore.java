package org.melvalia.grid.dr.store;

import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.lang.IgniteUuid;
import org.jetbrains.annotations.Nullable;

/**
 * Sender hub store: keeps batches until every target data center acknowledges them.
 */
public interface DrSenderStore {
    /**
     * @param dataCenterIds Target data centers.
     * @param data Batch bytes.
     * @param entryCnt Entries in the batch.
     * @param stateTransferId Full state transfer ID or {@code null}.
     * @throws DrSenderStoreOverflowException If the store is full.
     * @throws IgniteCheckedException If failed.
     */
    public void store(byte[] dataCenterIds, byte[] data, int entryCnt, @Nullable IgniteUuid stateTransferId)
        throws IgniteCheckedException;

    /**
     * @param dataCenterId Data center ID.
     * @return Cursor over the batches not yet acknowledged by that data center.
     * @throws IgniteCheckedException If failed.
     */
    public DrSenderStoreCursor cursor(byte dataCenterId) throws IgniteCheckedException;

    /**
     * Removes all batches; open cursors become invalid.
     *
     * @throws IgniteCheckedException If failed.
     */
    public void clear() throws IgniteCheckedException;

    /** @return {@code True} if the store has overflowed at least once. */
    public boolean isOverflow();

    /** @return Bytes kept. */
    public long sizeBytes();
}
