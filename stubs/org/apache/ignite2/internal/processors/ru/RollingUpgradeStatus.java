/*
 * Stand-in: the host library (Apache Ignite 2.17) has no rolling-upgrade processor; this is the status type the
 * plug-in's rolling-upgrade code is written against.
 */
package org.apache.ignite2.internal.processors.ru;

import org.apache.ignite2.lang.IgniteProductVersion;

/**
 * Rolling upgrade status of a cluster.
 */
public interface RollingUpgradeStatus {
    /** @return Whether rolling upgrade is enabled. */
    public boolean enabled();

    /** @return Whether forced mode is enabled (nodes of any version may join). */
    public boolean forcedModeEnabled();

    /** @return Version of the cluster when rolling upgrade was enabled. */
    public IgniteProductVersion initialVersion();

    /** @return Version the cluster is being upgraded to, {@code null} until a newer node joins. */
    public IgniteProductVersion targetVersion();

    /** @return Features supported when the status was set (a bit set, as node attributes carry it). */
    public byte[] supportedFeatures();
}
