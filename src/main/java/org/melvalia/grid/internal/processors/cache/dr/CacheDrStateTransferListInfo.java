/*
 * Wraps the list of keys of all active state transfers so it can be stored in the utility cache as
 * one value.
 */
package org.melvalia.grid.internal.processors.cache.dr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.apache.ignite2.internal.util.typedef.internal.S;

/**
 * Active state transfers of all caches (incremental mode), kept in the utility cache.
 */
public class CacheDrStateTransferListInfo implements Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** Keys of active state transfers. */
    private final List<CacheDrStateTransferKey> keys;

    /**
     * @param keys Keys of active state transfers.
     */
    public CacheDrStateTransferListInfo(List<CacheDrStateTransferKey> keys) {
        // A snapshot of the caller's list; activeStateTransfers() returns this internal copy, so
        // changes through it alter this object.
        this.keys = new ArrayList<>(keys);
    }

    /** @return Keys of active state transfers. */
    public List<CacheDrStateTransferKey> activeStateTransfers() {
        return keys;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(CacheDrStateTransferListInfo.class, this);
    }
}
