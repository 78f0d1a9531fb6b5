/*
 * Keeps each batch as a byte array referenced from its Item, so persist and load only set and read
 * that reference without copying, and onRemoved clears it so the store no longer holds the array.
 */
package org.melvalia.grid.dr.store.memory;

import org.melvalia.grid.dr.store.DrAbstractSenderStore;

/**
 * Sender hub store in heap memory. Its batches are lost when the hub stops.
 */
public class DrSenderInMemoryStore extends DrAbstractSenderStore {
    /** {@inheritDoc} */
    @Override protected void persist(Item item, byte[] data) {
        item.data = data;
    }

    /** {@inheritDoc} */
    @Override protected byte[] load(Item item) {
        return item.data;
    }

    /** {@inheritDoc} */
    @Override protected void onAcknowledged(Item item) {
        // No-op.
    }

    /** {@inheritDoc} */
    @Override protected void onRemoved(Item item) {
        item.data = null;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return "DrSenderInMemoryStore [size=" + sizeBytes() + ", maxSize=" + getMaxSize() + ']';
    }
}
