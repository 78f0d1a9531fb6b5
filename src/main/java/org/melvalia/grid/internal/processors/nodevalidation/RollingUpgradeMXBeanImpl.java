/*
 * Exposes the node's rolling upgrade state and mode switches over JMX. Every call goes to the
 * RollingUpgradeProcessor that is found in the kernal context at the time of the call. Reads take
 * a fresh status snapshot. Writes pass to setMode or enableForcedMode, and a FAIL result is turned
 * into an IgniteException that carries only a message.
 */
package org.melvalia.grid.internal.processors.nodevalidation;

import java.util.List;

import org.apache.ignite2.IgniteException;
import org.apache.ignite2.internal.GridKernalContext;
import org.apache.ignite2.internal.processors.ru.RollingUpgradeModeChangeResult;
import org.apache.ignite2.internal.processors.ru.RollingUpgradeStatus;
import org.melvalia.grid.internal.GridGainFeatures;
import org.melvalia.grid.ru.RollingUpgradeMXBean;

/**
 * {@link RollingUpgradeMXBean} over the node's {@link RollingUpgradeProcessor}.
 */
public class RollingUpgradeMXBeanImpl implements RollingUpgradeMXBean {
    /** Kernal context. */
    private final GridKernalContext ctx;

    /**
     * @param ctx Kernal context.
     */
    public RollingUpgradeMXBeanImpl(GridKernalContext ctx) {
        this.ctx = ctx;
    }

    /** @return Current status. */
    private RollingUpgradeStatus status() {
        // The processor is looked up on every call and never cached, so every bean method throws
        // IgniteException on a node that has no such component.
        return RollingUpgradeProcessor.of(ctx).getStatus();
    }

    /** {@inheritDoc} */
    @Override public boolean isEnabled() {
        return status().enabled();
    }

    /** {@inheritDoc} */
    @Override public boolean isForcedModeEnabled() {
        return status().forcedModeEnabled();
    }

    /** {@inheritDoc} */
    @Override public String getInitialVersion() {
        // String.valueOf turns a null initial version into the text "null", while getTargetVersion
        // returns a real null.
        return String.valueOf(status().initialVersion());
    }

    /** {@inheritDoc} */
    @Override public String getTargetVersion() {
        // The status is fetched once, so the null check and the toString act on the same snapshot.
        RollingUpgradeStatus status = status();

        return status.targetVersion() == null ? null : status.targetVersion().toString();
    }

    /** {@inheritDoc} */
    @Override public List<String> getSupportedFeatures() {
        // The supported feature set is turned into a list of names by the features helper.
        return GridGainFeatures.names(status().supportedFeatures());
    }

    /** {@inheritDoc} */
    @Override public void changeMode(boolean enable) {
        // A failed change surfaces as an exception from check, and any other result returns
        // normally.
        check(RollingUpgradeProcessor.of(ctx).setMode(enable));
    }

    /** {@inheritDoc} */
    @Override public void enableForcedMode() {
        check(RollingUpgradeProcessor.of(ctx).enableForcedMode());
    }

    /**
     * @param res Result of a mode change.
     * @throws IgniteException With the cause's message, if the change failed.
     */
    private static void check(RollingUpgradeModeChangeResult res) {
        // Only FAIL throws. Every other result value counts as success here.
        if (res.result() == RollingUpgradeModeChangeResult.Result.FAIL) {
            // The cause may be null, and then a fixed generic message is used instead.
            Exception cause = res.cause();

            // Only the message crosses JMX: the client may lack the cause's class.
            throw new IgniteException(cause == null ? "Rolling upgrade mode change failed." : cause.getMessage());
        }
    }
}
