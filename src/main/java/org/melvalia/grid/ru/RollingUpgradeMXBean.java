package org.melvalia.grid.ru;

import java.util.List;

import org.apache.ignite2.mxbean.MXBeanDescription;
import org.apache.ignite2.mxbean.MXBeanParameter;

/**
 * Rolling upgrade of the cluster, registered as the {@code RollingUpgrade} MBean of each server node once every alive
 * server supports distributed rolling upgrade. A change made on any node is made by the oldest server node.
 */
@MXBeanDescription("MBean that provides access to rolling upgrade.")
public interface RollingUpgradeMXBean {
    /** @return Whether rolling upgrade is enabled. */
    @MXBeanDescription("State of rolling upgrade (enabled/disabled).")
    public boolean isEnabled();

    /** @return Whether forced mode is enabled. */
    @MXBeanDescription("State of forced mode of rolling upgrade (enabled/disabled).")
    public boolean isForcedModeEnabled();

    /** @return Initial version, as a string. */
    @MXBeanDescription("Initial version of the cluster.")
    public String getInitialVersion();

    /** @return Target version, as a string, {@code null} if none. */
    @MXBeanDescription("Target version of the cluster.")
    public String getTargetVersion();

    /** @return Names of the features supported when the status was set. */
    @MXBeanDescription("Features supported by the cluster.")
    public List<String> getSupportedFeatures();

    /**
     * Enables or disables rolling upgrade.
     *
     * @param enable {@code true} to enable.
     * @throws RuntimeException With the reason, if the mode cannot be changed.
     */
    @MXBeanDescription("Enables or disables rolling upgrade mode.")
    public void changeMode(@MXBeanParameter(name = "enable", description = "True to enable.") boolean enable);

    /**
     * Enables forced mode of rolling upgrade.
     *
     * @throws RuntimeException With the reason, if forced mode cannot be enabled.
     */
    @MXBeanDescription("Enables forced mode of rolling upgrade.")
    public void enableForcedMode();
}
