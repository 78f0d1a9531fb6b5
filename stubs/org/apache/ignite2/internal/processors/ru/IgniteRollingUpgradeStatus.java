/*
 * Stand-in: the host library (Apache Ignite 2.17) has no rolling-upgrade processor; this is the status value the
 * plug-in's rolling-upgrade code keeps in a distributed property.
 */
package org.apache.ignite2.internal.processors.ru;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.ignite2.lang.IgniteProductVersion;

/**
 * Rolling upgrade status (immutable, serializable).
 */
public class IgniteRollingUpgradeStatus implements RollingUpgradeStatus, Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** */
    private final boolean enabled;

    /** */
    private final boolean forcedModeEnabled;

    /** */
    private final IgniteProductVersion initVer;

    /** */
    private final IgniteProductVersion targetVer;

    /** */
    private final byte[] features;

    /**
     * @param enabled Whether rolling upgrade is enabled.
     * @param forcedModeEnabled Whether forced mode is enabled.
     * @param initVer Initial version.
     * @param targetVer Target version, {@code null} if none.
     * @param features Supported features (bit set).
     */
    public IgniteRollingUpgradeStatus(boolean enabled, boolean forcedModeEnabled, IgniteProductVersion initVer,
        IgniteProductVersion targetVer, byte[] features) {
        this.enabled = enabled;
        this.forcedModeEnabled = forcedModeEnabled;
        this.initVer = initVer;
        this.targetVer = targetVer;
        this.features = features == null ? new byte[0] : features.clone();
    }

    /** {@inheritDoc} */
    @Override public boolean enabled() {
        return enabled;
    }

    /** {@inheritDoc} */
    @Override public boolean forcedModeEnabled() {
        return forcedModeEnabled;
    }

    /** {@inheritDoc} */
    @Override public IgniteProductVersion initialVersion() {
        return initVer;
    }

    /** {@inheritDoc} */
    @Override public IgniteProductVersion targetVersion() {
        return targetVer;
    }

    /** {@inheritDoc} */
    @Override public byte[] supportedFeatures() {
        return features.clone();
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return "IgniteRollingUpgradeStatus [enabled=" + enabled + ", forcedModeEnabled=" + forcedModeEnabled +
            ", initVer=" + initVer + ", targetVer=" + targetVer + ", features=" + Arrays.toString(features) + ']';
    }
}
