package org.melvalia.grid.cache.dr;

import java.util.Collection;
import org.apache.ignite2.lang.IgniteUuid;

/**
 * Full state transfer in progress.
 */
public interface CacheDrStateTransfer {
    /**
     * @return Transfer ID.
     */
    public IgniteUuid id();

    /**
     * @return Target data center IDs.
     */
    public Collection<Byte> dataCenterIds();
}
