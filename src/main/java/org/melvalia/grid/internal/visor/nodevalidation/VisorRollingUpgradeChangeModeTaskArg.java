/*
 * An immutable, serializable argument with two flags. The constructor is private, so the factories
 * allow only three combinations: create(true) enables, create(false) disables, and createForce()
 * turns on forced mode. A combination with force set and enable unset cannot be built.
 */
package org.melvalia.grid.internal.visor.nodevalidation;

import java.io.Serializable;

import org.apache.ignite2.internal.util.typedef.internal.S;

/**
 * Argument of {@link VisorRollingUpgradeChangeModeTask}: enable, disable, or enable forced mode.
 */
public class VisorRollingUpgradeChangeModeTaskArg implements Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** Whether to enable (ignored when forced). */
    private final boolean enable;

    /** Whether to enable forced mode. */
    private final boolean force;

    /**
     * @param enable Whether to enable.
     * @param force Whether to enable forced mode.
     */
    private VisorRollingUpgradeChangeModeTaskArg(boolean enable, boolean force) {
        this.enable = enable;
        // Both flags are final and are fixed when the object is constructed.
        this.force = force;
    }

    /**
     * @param enable {@code true} to enable rolling upgrade, {@code false} to disable it.
     * @return Argument.
     */
    public static VisorRollingUpgradeChangeModeTaskArg create(boolean enable) {
        // force is always false here, so the job calls setMode with this value.
        return new VisorRollingUpgradeChangeModeTaskArg(enable, false);
    }

    /** @return Argument that enables forced mode. */
    public static VisorRollingUpgradeChangeModeTaskArg createForce() {
        // enable is set to true as well, but the job checks force first, so enable is never read
        // for this argument.
        return new VisorRollingUpgradeChangeModeTaskArg(true, true);
    }

    /** @return Whether to enable. */
    public boolean enable() {
        return enable;
    }

    /** @return Whether to enable forced mode. */
    public boolean force() {
        // When this is true, ChangeModeJob calls enableForcedMode and not setMode.
        return force;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(VisorRollingUpgradeChangeModeTaskArg.class, this);
    }
}
