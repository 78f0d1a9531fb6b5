/*
 * The contract for enabling or disabling rolling upgrade, forcing it, and reading its status.
 * Implementations are kernal components and are never injected: callers such as the MBean and the
 * change-mode job call of() each time, and of() scans the context's components for the first one
 * that implements this interface.
 */
package org.melvalia.grid.internal.processors.nodevalidation;

import org.apache.ignite2.IgniteException;
import org.apache.ignite2.internal.GridComponent;
import org.apache.ignite2.internal.GridKernalContext;
import org.apache.ignite2.internal.processors.ru.RollingUpgradeModeChangeResult;
import org.apache.ignite2.internal.processors.ru.RollingUpgradeStatus;

/**
 * Rolling upgrade of a node's cluster. Ignite 2.17 has no such processor: the plug-in's node validation processor
 * plays it, see {@link #of(GridKernalContext)}.
 */
public interface RollingUpgradeProcessor {
    /**
     * Enables or disables rolling upgrade in the cluster.
     *
     * @param enable {@code true} to enable.
     * @return Result.
     */
    public RollingUpgradeModeChangeResult setMode(boolean enable);

    /**
     * Enables forced mode: nodes of any version may join.
     *
     * @return Result.
     */
    public RollingUpgradeModeChangeResult enableForcedMode();

    /** @return The cluster's rolling upgrade status as this node knows it. */
    public RollingUpgradeStatus getStatus();

    /**
     * @param ctx Kernal context.
     * @return The node's rolling upgrade processor.
     * @throws IgniteException If the node has none (it does not run the plug-in).
     */
    public static RollingUpgradeProcessor of(GridKernalContext ctx) {
        // This is a linear scan in the order the context lists its components. The first match
        // wins, so if two components implement the interface, the one listed earlier is used.
        for (GridComponent comp : ctx.components()) {
            if (comp instanceof RollingUpgradeProcessor)
                return (RollingUpgradeProcessor)comp;
        }

        // The local node id in the message shows which node lacked the processor.
        throw new IgniteException("Rolling upgrade is not available: the node does not run the grid plug-in " +
            "[node=" + ctx.localNodeId() + ']');
    }
}
