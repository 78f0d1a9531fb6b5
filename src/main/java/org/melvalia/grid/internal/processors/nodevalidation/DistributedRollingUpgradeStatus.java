/*
 * Holds the cluster's rolling upgrade status as a distributed configuration property that cannot
 * be set from text. The private constructor leaves detachedProperty as the only way to build one,
 * and the caller must then register the result with the distributed configuration.
 */
package org.melvalia.grid.internal.processors.nodevalidation;

import org.apache.ignite2.internal.processors.configuration.distributed.SimpleDistributedProperty;
import org.apache.ignite2.internal.processors.ru.IgniteRollingUpgradeStatus;

/**
 * The cluster's rolling upgrade status, kept in the distributed configuration.
 */
public class DistributedRollingUpgradeStatus extends SimpleDistributedProperty<IgniteRollingUpgradeStatus> {
    /**
     * @param name Property name.
     */
    private DistributedRollingUpgradeStatus(String name) {
        // The parser given to the base class always throws, so any attempt to set this property
        // from a string fails.
        super(name, str -> {
            throw new UnsupportedOperationException("Rolling upgrade status cannot be set from text: " +
                "use the RollingUpgrade MBean.");
        }, "Rolling upgrade status.");
    }

    /**
     * @param name Property name.
     * @return A property not yet registered with the distributed configuration.
     */
    public static DistributedRollingUpgradeStatus detachedProperty(String name) {
        // Registration is left to the caller.
        return new DistributedRollingUpgradeStatus(name);
    }
}
