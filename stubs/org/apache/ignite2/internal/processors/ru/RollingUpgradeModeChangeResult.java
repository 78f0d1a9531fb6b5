/*
 * Stand-in: the host library (Apache Ignite 2.17) has no rolling-upgrade processor; this is the result type of the
 * plug-in's rolling-upgrade mode changes.
 */
package org.apache.ignite2.internal.processors.ru;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Result of a rolling upgrade mode change.
 */
public class RollingUpgradeModeChangeResult implements Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** Outcome. */
    public enum Result {
        /** The mode was changed (or already was as asked). */
        SUCCESS,

        /** The mode was not changed; see the cause. */
        FAIL
    }

    /** */
    private final Result res;

    /** */
    private final Exception cause;

    /** */
    private final RollingUpgradeStatus status;

    /**
     * @param res Outcome.
     * @param status Status after the change.
     */
    public RollingUpgradeModeChangeResult(Result res, RollingUpgradeStatus status) {
        this(res, null, status);
    }

    /**
     * @param res Outcome.
     * @param cause Why the change failed, {@code null} on success.
     * @param status Status after the attempt.
     */
    public RollingUpgradeModeChangeResult(Result res, @Nullable Exception cause, RollingUpgradeStatus status) {
        this.res = res;
        this.cause = cause;
        this.status = status;
    }

    /** @return Outcome. */
    public Result result() {
        return res;
    }

    /** @return Why the change failed, {@code null} on success. */
    public @Nullable Exception cause() {
        return cause;
    }

    /** @return Status after the attempt. */
    public RollingUpgradeStatus status() {
        return status;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return "RollingUpgradeModeChangeResult [res=" + res + ", cause=" + cause + ", status=" + status + ']';
    }
}
