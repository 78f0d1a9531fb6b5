package org.melvalia.grid.internal.processors.cache.dr;

/**
 * Permit to send a batch, released when the batch is finished.
 */
public interface Permit {
    /**
     * Releases the permit.
     *
     * @return {@code True} if the permit was released by this call.
     */
    public boolean release();
}
