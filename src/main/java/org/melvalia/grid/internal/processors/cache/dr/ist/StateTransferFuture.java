/*
 * A future that completes with no value when a state transfer ends and carries that transfer's ID,
 * so waiters and log output can tell transfers apart.
 */
package org.melvalia.grid.internal.processors.cache.dr.ist;

import org.apache.ignite2.internal.util.future.GridFutureAdapter;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.apache.ignite2.lang.IgniteUuid;

/**
 * Future of a state transfer.
 */
public class StateTransferFuture extends GridFutureAdapter<Void> {
    /** State transfer ID. */
    private final IgniteUuid id;

    /**
     * @param id State transfer ID.
     */
    public StateTransferFuture(IgniteUuid id) {
        this.id = id;
    }

    /** @return State transfer ID. */
    public IgniteUuid id() {
        return id;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        // The string holds this class's fields followed by the parent future's own string form.
        return S.toString(StateTransferFuture.class, this, super.toString());
    }
}
