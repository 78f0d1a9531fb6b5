package org.melvalia.grid.internal.processors.cache.dr.ist.distributed;

import org.melvalia.grid.internal.processors.cache.dr.ist.StateTransferInfo;
import org.jetbrains.annotations.Nullable;

/**
 * Listener of state transfer changes of a cache.
 */
public interface StateTransferListener {
    /**
     * @param oldInfo Old state, {@code null} for a new state transfer.
     * @param newInfo New state, {@code null} for a finished one.
     */
    public void onStateTransferInfoChanged(@Nullable StateTransferInfo oldInfo, @Nullable StateTransferInfo newInfo);
}
