package org.melvalia.grid.internal.processors.dr.store;

/**
 * Told when a batch for its data center enters a store.
 */
public interface StoreListener {
    /** A batch was added. */
    public void onBatchAdded();
}
