// Stands in for a part of the host library that Ignite 2.17 lacks: the cache replication manager
// contract with the two-argument exchange callback.
package org.apache.ignite2.internal.processors.cache.dr;

import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.internal.processors.affinity.AffinityTopologyVersion;

/**
 * Cache replication manager.
 */
public interface GridCacheReplicationManager extends GridCacheDrManager {
    /**
     * Handles a partition map exchange.
     *
     * @param topVer Topology version.
     * @param left {@code True} if exchange has been caused by node leave.
     * @throws IgniteCheckedException If failed.
     */
    public void onExchange(AffinityTopologyVersion topVer, boolean left) throws IgniteCheckedException;

    /** {@inheritDoc} */
    @Override public default void onExchange(AffinityTopologyVersion topVer, boolean left, boolean activate)
        throws IgniteCheckedException {
        onExchange(topVer, left);
    }
}
