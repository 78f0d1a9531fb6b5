package org.melvalia.grid.internal.processors.cache.dr.ist;

import org.jetbrains.annotations.Nullable;

/**
 * Listener of one batch sent to a sender hub: {@link #onSent()} once, then {@link #onAcked()} or {@link #onRejected}.
 */
public interface DrBatchStateListener {
    /** The batch left the node's buffer (its permit is released). */
    public void onSent();

    /** The batch was acknowledged by the sender hub. */
    public void onAcked();

    /**
     * The batch was not delivered and must be sent again.
     *
     * @param err Error, if any.
     */
    public void onRejected(@Nullable Throwable err);
}
