/*
 * Validates nodes that join the cluster against the local node's build version, its compatible and
 * incompatible version templates, its rolling-updates flag and its feature set. It also manages a
 * cluster-wide rolling upgrade status that lets nodes of two versions coexist. start() publishes
 * these values as node attributes, and checkRemoteNode reads the same attributes back from the
 * other node; it runs for existing nodes at kernal start and for each joiner in validateNode. The
 * status lives in a distributed property, with a local copy guarded by mux. Mode changes are
 * forwarded as a task to the oldest alive server node when that node is remote and supports the
 * newer protocol.
 */
package org.melvalia.grid.internal.processors.nodevalidation;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.management.JMException;
import javax.management.ObjectName;

import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.IgniteException;
import org.apache.ignite2.cluster.ClusterNode;
import org.apache.ignite2.configuration.IgniteConfiguration;
import org.apache.ignite2.internal.GridKernalContext;
import org.apache.ignite2.internal.IgniteInternalFuture;
import org.apache.ignite2.internal.IgniteVersionUtils;
import org.apache.ignite2.internal.managers.eventstorage.DiscoveryEventListener;
import org.apache.ignite2.internal.processors.GridProcessorAdapter;
import org.apache.ignite2.internal.processors.nodevalidation.DiscoveryNodeValidationProcessor;
import org.apache.ignite2.internal.processors.ru.IgniteRollingUpgradeStatus;
import org.apache.ignite2.internal.processors.ru.RollingUpgradeModeChangeResult;
import org.apache.ignite2.internal.processors.ru.RollingUpgradeStatus;
import org.apache.ignite2.internal.util.future.GridFinishedFuture;
import org.apache.ignite2.internal.util.future.GridFutureAdapter;
import org.apache.ignite2.internal.util.tostring.GridToStringExclude;
import org.apache.ignite2.internal.util.typedef.F;
import org.apache.ignite2.internal.util.typedef.internal.LT;
import org.apache.ignite2.internal.util.typedef.internal.U;
import org.apache.ignite2.internal.visor.VisorTaskArgument;
import org.apache.ignite2.lang.IgniteProductVersion;
import org.apache.ignite2.spi.IgniteNodeValidationResult;
import org.melvalia.grid.GridGain;
import org.melvalia.grid.internal.GridGainFeatures;
import org.melvalia.grid.internal.GridGainPluginProvider;
import org.melvalia.grid.internal.util.GridGainProperties;
import org.melvalia.grid.internal.visor.nodevalidation.VisorRollingUpgradeChangeModeTask;
import org.melvalia.grid.internal.visor.nodevalidation.VisorRollingUpgradeChangeModeTaskArg;
import org.melvalia.grid.ru.RollingUpgradeMXBean;
import org.jetbrains.annotations.Nullable;

import static java.lang.String.format;
import static java.util.stream.Collectors.groupingBy;
import static java.util.stream.Collectors.joining;
import static java.util.stream.Collectors.mapping;
import static org.apache.ignite2.events.EventType.EVT_NODE_FAILED;
import static org.apache.ignite2.events.EventType.EVT_NODE_LEFT;
import static org.apache.ignite2.internal.IgniteNodeAttributes.ATTR_BUILD_VER;
import static org.apache.ignite2.internal.processors.task.TaskExecutionOptions.options;
import static org.melvalia.grid.internal.GridGainFeatures.DISTRIBUTED_ROLLING_UPGRADE_MODE;
import static org.melvalia.grid.internal.GridGainFeatures.DISTRIBUTED_ROLLING_UPGRADE_MODE_V2;
import static org.melvalia.grid.internal.GridGainFeatures.IGNITE_SECURITY_PROCESSOR;
import static org.melvalia.grid.internal.GridGainFeatures.allFeatures;
import static org.melvalia.grid.internal.GridGainFeatures.allNodesSupports;
import static org.melvalia.grid.internal.GridGainFeatures.nodeSupports;
import static org.apache.ignite2.internal.processors.ru.RollingUpgradeModeChangeResult.Result.FAIL;
import static org.apache.ignite2.internal.processors.ru.RollingUpgradeModeChangeResult.Result.SUCCESS;

public class GridEntDiscoveryNodeValidationProcessor extends GridProcessorAdapter implements DiscoveryNodeValidationProcessor,
    RollingUpgradeProcessor {
    /**
     * Name under which the rolling upgrade status is registered in the distributed configuration;
     * every node must use the same name to share the value.
     */
    public static final String DISTRIBUTED_ROLLING_UPGRADE_STATUS = "distributedRollingUpgradeStatus";

    /**
     * Format with two %s slots, filled with the local and then the remote version, so the same
     * pattern can be formatted twice with the arguments swapped for each side.
     */
    public static final String ROLLING_UPGRADE_REJECT_MSG = "Local node's build version differs from remote node's " +
        "[locBuildVer=%s, rmtBuildVer=%s]. The node has been rejected due to disabled Rolling Upgrade." +
        " Please consider to enable it via control.sh utility with the following command:" +
        " `--rolling-upgrade start` or using GridGain.rollingUpgrade().start() method.";

    private static final String ROLLING_UPGRADE_MBEAN_NAME = "RollingUpgrade";

    /**
     * Comma-separated version templates read once per class load; the constructor splits and trims
     * them into compatibleVers.
     */
    private static String compVers = GridGainProperties.get("gridgain.compatible.vers");

    private static String incompVers = GridGainProperties.get("gridgain.incompatible.vers");

    private static String vers = GridGainProperties.get("gridgain.version");

    /**
     * The build property is multiplied by 1000, so it is treated as seconds and turned into
     * milliseconds before formatting; a non-numeric value fails class initialization.
     */
    private static final String BUILD_TSTAMP_STR =
        IgniteVersionUtils.formatBuildTimeStamp(Long.valueOf(GridGainProperties.get("gridgain.build")) * 1000L);

    /**
     * Detached until the constructor's configuration listener registers it with the dispatcher;
     * propagateAsync is only used after that registration.
     */
    private final DistributedRollingUpgradeStatus distributedRollingUpgradeStatus =
        DistributedRollingUpgradeStatus.detachedProperty(DISTRIBUTED_ROLLING_UPGRADE_STATUS);

    /**
     * Templates such as "8.9.*" that other nodes match their build version against; published as a
     * node attribute in start().
     */
    @GridToStringExclude
    private final Collection<String> compatibleVers;

    @GridToStringExclude
    private final Collection<String> incompatibleVers;

    /** Rolling updates enabled/disabled */
    @GridToStringExclude
    private final boolean isRolUpd;

    /**
     * Guards rollingUpgradeStatus and makes each read-check-propagate sequence in validation and
     * mode changes atomic with respect to the others.
     */
    @GridToStringExclude
    private final Object mux = new Object();

    /**
     * Local copy of the distributed status; stays null until getStatus creates a default disabled
     * status or the property listener or a mode change assigns one.
     */
    @GridToStringExclude
    private IgniteRollingUpgradeStatus rollingUpgradeStatus;

    /** Enables forced mode once all alive server nodes support distributed rolling upgrade. */
    @GridToStringExclude
    private final DiscoveryEventListener forceModeActivatorLsnr = (evt, discoCache) -> {
        // Runs on node left and node failed events, because a departing node without the feature
        // can be the last thing keeping the cluster from supporting distributed rolling upgrade.
        if (distributedRollingUpgradeAvailable()) {
            if (log.isInfoEnabled())
                log.info("All nodes already support distributed rolling upgrade. It activated in force mode.");

            // 2.17 has no ctx.rollingUpgrade(): this processor is the rolling upgrade processor.
            enableForcedMode();

            // The listener removes itself after the first success, so forced mode is requested at
            // most once per registration.
            ctx.event().removeDiscoveryEventListener(this.forceModeActivatorLsnr);
        }
    };

    /**
     * Volatile because registration and unregistration run from different lifecycle calls; a
     * non-null value also marks the bean as already registered.
     */
    private volatile ObjectName rollingUpgradeMBeanName;

    /**
     * @param ctx Context.
     */
    public GridEntDiscoveryNodeValidationProcessor(GridKernalContext ctx) {
        super(ctx);

        // The property can only be registered once the distributed configuration is ready, so
        // registration and listener setup are deferred to this callback.
        ctx.internalSubscriptionProcessor().registerDistributedConfigurationListener(dispatcher -> {
            // Every cluster-wide update of the property replaces the local copy under mux, keeping
            // validation and getStatus in step with other nodes' changes.
            distributedRollingUpgradeStatus.addListener((name, oldVal, newVal) -> {
                synchronized (mux) {
                    if (log.isDebugEnabled()) {
                        log.debug("Rolling upgrade state was updated [oldVal= " + oldVal
                            + ", newVal=" + newVal + ']');
                    }

                    rollingUpgradeStatus = newVal;
                }
            });

            dispatcher.registerProperty(distributedRollingUpgradeStatus);
        });

        // Each entry is trimmed, so " 8.9.*, 8.8.* " becomes ["8.9.*", "8.8.*"] and template
        // matching is not thrown off by spaces.
        String[] compatibleVers = compVers.split(",");

        for (int i = 0; i < compatibleVers.length; i++)
            compatibleVers[i] = compatibleVers[i].trim();

        String[] incompatibleVers = incompVers.split(",");

        for (int i = 0; i < incompatibleVers.length; i++)
            incompatibleVers[i] = incompatibleVers[i].trim();

        this.compatibleVers = Collections.unmodifiableList(Arrays.asList(compatibleVers));
        this.incompatibleVers = Collections.unmodifiableList(Arrays.asList(incompatibleVers));

        // The rolling-updates flag is read once from the plugin configuration and never changes
        // for the life of this processor.
        GridGain gg = (GridGain)ctx.pluginProvider(GridGainPluginProvider.NAME).plugin();

        isRolUpd = gg.configuration().isRollingUpdatesEnabled();
    }

    /** {@inheritDoc} */
    @Override public void start() throws IgniteCheckedException {
        // These attribute names must match the ones read in versionsCompatibilityCheck and
        // rollingUpdatesCompatibilityCheck, since other nodes validate this node through them.
        ctx.addNodeAttribute("plugins.gg.build.ver", vers);
        ctx.addNodeAttribute("plugins.gg.compatible.vers", compatibleVers);
        ctx.addNodeAttribute("plugins.gg.incompatible.vers", incompatibleVers);
        ctx.addNodeAttribute("plugins.gg.build.date", BUILD_TSTAMP_STR);
        ctx.addNodeAttribute("plugins.ggrolling.updates", isRolUpd);
        ctx.addNodeAttribute(GridGainFeatures.ATTR_FEATURES, GridGainFeatures.allFeatures());
    }

    /** {@inheritDoc} */
    @Override public void onKernalStart(boolean active) throws IgniteCheckedException {
        // Nodes already in the topology are checked with the same rules as a joining node; a
        // failure here propagates out of kernal start.
        Collection<ClusterNode> remotes = ctx.discovery().remoteNodes();

        for (ClusterNode node : remotes)
            checkRemoteNode(node);

        // If some alive server node lacks the feature, the bean is not registered and the listener
        // waits for such nodes to leave; otherwise the bean is registered at once.
        if (!distributedRollingUpgradeAvailable())
            ctx.event().addDiscoveryEventListener(forceModeActivatorLsnr, EVT_NODE_FAILED, EVT_NODE_LEFT);
        else
            registerRollingUpgradeMXBean();
    }

    /** {@inheritDoc} */
    @Override public void onKernalStop(boolean cancel) {
        // Removing the listener is done unconditionally, since it may still be registered if the
        // feature never became available.
        ctx.event().removeDiscoveryEventListener(forceModeActivatorLsnr);

        unregisterRollingUpgradeMXBean();
    }

    /** {@inheritDoc} */
    @Nullable @Override public IgniteNodeValidationResult validateNode(ClusterNode joiningNode) {
        // Checks run in order: security feature, build version compatibility, rolling-updates
        // flag, then rolling upgrade rules only if every alive server node supports the
        // distributed mode.
        try {
            securitySupportCheck(joiningNode);

            checkRemoteNode(joiningNode);

            return distributedRollingUpgradeAvailable() ? rollingUpgradeProcessValidation(joiningNode) : null;
        }
        catch (NodeValidationException e) {
            // Any thrown validation failure becomes a rejection carrying both the local message
            // and the message sent to the joining node.
            return new IgniteNodeValidationResult(joiningNode.id(), e.getMessage(), e.getSendMessage());
        }
    }

    /** {@inheritDoc} */
    @Override public RollingUpgradeModeChangeResult setMode(boolean enable) {
        try {
            // The oldest alive server node owns the decision; when it is another node that
            // supports the newer protocol, the change runs there as a task and its result is
            // returned directly.
            ClusterNode crd = ctx.discovery().discoCache().oldestAliveServerNode();

            if (!crd.isLocal() && nodeSupports(ctx, crd, DISTRIBUTED_ROLLING_UPGRADE_MODE_V2)) {
                return ctx.task().execute(
                    VisorRollingUpgradeChangeModeTask.class,
                    new VisorTaskArgument<>(crd.id(),
                        VisorRollingUpgradeChangeModeTaskArg.create(enable),
                        false),
                    // 2.17 asserts that a task outside Ignite's own packages comes from a public request.
                    options().asPublicRequest()
                ).get();
            }

            IgniteInternalFuture<RollingUpgradeStatus> changeModeFut;

            // The availability and configuration checks and the status change happen under one
            // lock so that a concurrent join validation sees either the old status or the new one.
            synchronized (mux) {
                if (!distributedRollingUpgradeAvailable())
                    return new RollingUpgradeModeChangeResult(
                        FAIL,
                        new UnsupportedOperationException("Rolling Upgrade is not supported."),
                        getStatus()
                    );

                if (enable && !isRolUpd)
                    return new RollingUpgradeModeChangeResult(
                        FAIL,
                        new IgniteException(
                            "Rolling Upgrade mode cannot be enabled. Consider changing " +
                                "'GridGainConfiguration.rollingUpdatesEnabled' configuration property."
                        ),
                        getStatus()
                    );

                // Both helpers return at once with a finished future when the status already
                // matches the request, making repeated calls harmless.
                changeModeFut = enable ? enableRollingUpgrade() : disableRollingUpgrade();
            }

            // The future is waited on only after mux is released, so the property listener, which
            // also takes mux, can still run while the caller blocks.
            return new RollingUpgradeModeChangeResult(SUCCESS, changeModeFut.get());
        }
        catch (IgniteCheckedException e) {
            return new RollingUpgradeModeChangeResult(
                FAIL,
                new IgniteException("Rolling Upgrade mode cannot be " + (enable ? "enabled" : "disabled") + ". " +
                    e.getMessage(), e),
                getStatus()
            );
        }
    }

    /** {@inheritDoc} */
    @Override public RollingUpgradeModeChangeResult enableForcedMode() {
        try {
            ClusterNode crd = ctx.discovery().discoCache().oldestAliveServerNode();

            if (!crd.isLocal() && nodeSupports(ctx, crd, DISTRIBUTED_ROLLING_UPGRADE_MODE_V2)) {
                return ctx.task().execute(
                    VisorRollingUpgradeChangeModeTask.class,
                    new VisorTaskArgument<>(crd.id(),
                        VisorRollingUpgradeChangeModeTaskArg.createForce(),
                        false),
                    // 2.17 asserts that a task outside Ignite's own packages comes from a public request.
                    options().asPublicRequest()
                ).get();
            }

            // The future is completed by the propagation callback, with either the propagation
            // error or the new status, and is waited on outside the lock.
            GridFutureAdapter<RollingUpgradeStatus> changeModeFut = new GridFutureAdapter<>();

            synchronized (mux) {
                if (!distributedRollingUpgradeAvailable())
                    return new RollingUpgradeModeChangeResult(
                        FAIL,
                        new UnsupportedOperationException("Forced mode of Rolling Upgrade is not supported."),
                        getStatus()
                    );

                // Forced mode enables rolling upgrade, so it is refused on a node whose
                // rolling-updates flag is off, just as setMode(true) is.
                if (!isRolUpd)
                    return new RollingUpgradeModeChangeResult(
                        FAIL,
                        new IgniteException(
                            "Rolling Upgrade mode cannot be enabled. Consider changing " +
                                "'GridGainConfiguration.rollingUpdatesEnabled' configuration property."
                        ),
                        getStatus()
                    );

                // Forced mode sets both enabled and forced, takes the local version as initial and
                // leaves the target unset; join validation then accepts any version.
                IgniteRollingUpgradeStatus newStatus = new IgniteRollingUpgradeStatus(true,
                    true, ctx.discovery().localNode().version(), null, allFeatures(ctx));

                distributedRollingUpgradeStatus.propagateAsync(newStatus).listen(f -> {
                    if (f.error() != null)
                        changeModeFut.onDone(f.error());
                    else
                        changeModeFut.onDone(newStatus);
                });

                // The local copy is set before propagation finishes, so local reads see forced
                // mode at once even if propagation later fails.
                rollingUpgradeStatus = newStatus;

                if (log.isInfoEnabled())
                    log.info("Forced rolling upgrade mode enabled.");
            }

            return new RollingUpgradeModeChangeResult(SUCCESS, changeModeFut.get());
        }
        catch (IgniteCheckedException e) {
            return new RollingUpgradeModeChangeResult(
                FAIL,
                new IgniteException("Forced mode of rolling upgrade cannot be enabled. " + e.getMessage(), e),
                getStatus()
            );
        }
    }

    /** {@inheritDoc} */
    @Override public IgniteRollingUpgradeStatus getStatus() {
        synchronized (mux) {
            // A status that was never set is treated as disabled, with the local node's version as
            // initial and no target; it is cached so later calls return the same object.
            if (rollingUpgradeStatus == null) {
                rollingUpgradeStatus = new IgniteRollingUpgradeStatus(false, false,
                    ctx.discovery().localNode().version(), null, allFeatures(ctx));
            }

            return rollingUpgradeStatus;
        }
    }

    /**
     * @param joiningNode Joining node.
     * @return Return {@code null} if join is allowed or {@link IgniteNodeValidationResult} if join is prohibited.
     * @throws NodeValidationException If validation failed and join is prohibited.
     */
    private IgniteNodeValidationResult rollingUpgradeProcessValidation(ClusterNode joiningNode)
        throws NodeValidationException {
        synchronized (mux) {
            IgniteRollingUpgradeStatus status = getStatus();

            IgniteProductVersion crdNodeVer = ctx.discovery().localNode().version();
            IgniteProductVersion joiningNodeVer = joiningNode.version();

            // When the mode is off, only a joiner whose version equals the local version, ignoring
            // build timestamps, is accepted; when it is on, the initial or target version is
            // accepted.
            boolean sameVer = !status.enabled() && crdNodeVer.compareToIgnoreTimestamp(joiningNodeVer) == 0;
            boolean acceptableVer = status.enabled() &&
                (joiningNodeVer.compareToIgnoreTimestamp(status.initialVersion()) == 0 ||
                    (status.targetVersion() != null && joiningNodeVer.compareToIgnoreTimestamp(status.targetVersion()) == 0));

            if (status.forcedModeEnabled() || sameVer || acceptableVer)
                return null;

            // Mode off with differing versions: the local message names the local version first,
            // while the copy sent to the joiner swaps the two so it reads from that node's side.
            if (!status.enabled()) {
                throw new NodeValidationException(
                    String.format(ROLLING_UPGRADE_REJECT_MSG, crdNodeVer, joiningNodeVer),
                    String.format(ROLLING_UPGRADE_REJECT_MSG, joiningNodeVer, crdNodeVer)
                );
            }
            else if (joiningNodeVer.compareToIgnoreTimestamp(status.initialVersion()) != 0
                && status.targetVersion() != null
                && joiningNodeVer.compareToIgnoreTimestamp(status.targetVersion()) != 0) {
                String msg = "The cluster has already two versions for rolling upgrade " +
                    "[initVer=" + status.initialVersion() + ", targetVer=" + status.targetVersion() +
                    ", nodeVer=" + joiningNodeVer + ']';

                return new IgniteNodeValidationResult(joiningNode.id(), "Node was rejected. " + msg, msg);
            }

            // With no target yet, a newer joiner becomes the target: initial 8.9.0 and joiner
            // 8.9.1 set target 8.9.1, and later joiners must be on one of those two versions.
            if (status.targetVersion() == null &&
                joiningNodeVer.compareToIgnoreTimestamp(status.initialVersion()) > 0) {
                IgniteRollingUpgradeStatus newState = new IgniteRollingUpgradeStatus(status.enabled(),
                    status.forcedModeEnabled(), status.initialVersion(), joiningNodeVer, status.supportedFeatures());

                // The local copy is updated before propagation, so a second joiner validated right
                // after this one already sees the new target.
                rollingUpgradeStatus = newState;

                try {
                    // The propagation future is not waited on; only an exception thrown by the
                    // call itself turns into a rejection.
                    distributedRollingUpgradeStatus.propagateAsync(newState);

                    if (log.isInfoEnabled()) {
                        log.info("Target version was set. [initVer=" + newState.initialVersion() +
                            ", targetVer=" + newState.targetVersion() + ']');
                    }

                    return null;
                }
                catch (IgniteCheckedException e) {
                    String msg = "Distributed metastore can't propagate value.";

                    log.error(msg, e);

                    return new IgniteNodeValidationResult(joiningNode.id(), msg, msg);
                }
            }

            // Only reached with the mode on, no target set and a joiner older than the initial
            // version, because an equal version was accepted above and a newer one became the
            // target.
            String msg = "The cluster mustn't contain node older than initial " +
                "[initVer=" + status.initialVersion() + ", nodeVer=" + joiningNodeVer + ']';

            return new IgniteNodeValidationResult(joiningNode.id(),"Node was rejected. " + msg, msg);
        }
    }

    /**
     * Check remote node version and rolling update.
     *
     * @param remote Remote node.
     * @throws NodeValidationException If validation failed.
     */
    private void checkRemoteNode(ClusterNode remote) throws NodeValidationException {
        // Version compatibility is checked first because it may already require the
        // rolling-updates flag to be true; the second check then only requires both nodes to
        // agree.
        ClusterNode loc = ctx.discovery().localNode();

        try {
            versionsCompatibilityCheck(loc, remote);

            rollingUpdatesCompatibilityCheck(loc, remote, null);
        }
        catch (NodeValidationException e) {
            // The failure is logged here before rethrowing, so both the kernal start path and the
            // join path log it.
            warnAndDebug(e.getMessage());

            throw e;
        }
    }

    /**
     * @param loc Local node.
     * @param remote Remote node.
     * @throws NodeValidationException If validation is fail.
     */
    private void versionsCompatibilityCheck(ClusterNode loc, ClusterNode remote) throws NodeValidationException {
        String locBuildVer = loc.attribute("plugins.gg.build.ver");
        String rmtBuildVer = remote.attribute("plugins.gg.build.ver");

        // A remote node without the plugin's build attribute but with the platform's build
        // attribute is a plain platform node, and it cannot share a cluster with this one.
        if (rmtBuildVer == null) {
            String rmtIgniteVer = remote.attribute(ATTR_BUILD_VER);

            if (rmtIgniteVer != null) {
                String ptrn = "GridGain node cannot be in one cluster with Ignite node " +
                    "[locNodeAddrs=%s, rmtNodeAddrs=%s]";
                String locNodeAddrs = U.addressesAsString(loc);
                String rmtNodeAddrs = U.addressesAsString(remote);

                throw new NodeValidationException(
                    format(ptrn, locNodeAddrs, rmtNodeAddrs),
                    format(ptrn, rmtNodeAddrs, locNodeAddrs)
                );
            }
        }

        // Differing builds are compatible if either node lists the other's version as compatible,
        // but a listing as incompatible on either side rejects the pair even then.
        if (!F.eq(rmtBuildVer, locBuildVer)) {
            Collection<String> locCompatibleVers = loc.attribute("plugins.gg.compatible.vers");
            Collection<String> rmtCompatibleVers = remote.attribute("plugins.gg.compatible.vers");
            Collection<String> locIncompatibleVers = loc.attribute("plugins.gg.incompatible.vers");
            Collection<String> rmtIncompatibleVers = remote.attribute("plugins.gg.incompatible.vers");

            boolean compatible = matchesAny(locBuildVer, rmtCompatibleVers) || matchesAny(rmtBuildVer, locCompatibleVers);

            boolean incompatible = matchesAny(locBuildVer, rmtIncompatibleVers) ||
                matchesAny(rmtBuildVer, locIncompatibleVers);

            if (!compatible || incompatible) {
                String ptrn = "Local node's and remote node's build versions are not compatible " +
                    "[locBuildVer=%s, rmtBuildVer=%s, locNodeAddrs=%s, rmtNodeAddrs=%s, locNodeId=%s, rmtNodeId=%s]";

                // Parameters are grouped per node and interleaved so they fill the pattern's
                // loc/rmt pairs in order; the second format swaps the groups for the copy sent to
                // the remote node.
                Object[] locParams = new Object[] {locBuildVer, U.addressesAsString(loc), loc.id()};
                Object[] rmtParams = new Object[] {rmtBuildVer, U.addressesAsString(remote), remote.id()};

                throw new NodeValidationException(
                    format(ptrn, interleave(locParams, rmtParams)),
                    format(ptrn, interleave(rmtParams, locParams))
                );
            }
            else {
                String warnMsg = "Local node's build version differs from remote node's, but they are compatible (will try to continue join process)."
                    + " Rolling updates should be set to TRUE on both nodes in this case "
                    + "[locBuildVer=" + locBuildVer + ", rmtBuildVer=" + rmtBuildVer + ", locNodeAddrs=" + U
                    .addressesAsString(loc) + ", rmtNodeAddrs=" + U.addressesAsString(remote) + ", locNodeId=" + loc.id()
                    + ", rmtNodeId=" + remote.id() + ']';

                warnAndDebug(warnMsg);

                // Compatible but differing builds can only coexist when both nodes have rolling
                // updates enabled, so the expected value is fixed to true.
                rollingUpdatesCompatibilityCheck(loc, remote, true);
            }
        }
    }

    /**
     * Rolling update compatibility check. If the local and remote nodes has different values - this is not compatible.
     *
     * @param loc Local node.
     * @param remote Remote node.
     * @param expVal Expected value of property or null if both nodes must have the same value.
     * @throws NodeValidationException If validation is fail.
     */
    private void rollingUpdatesCompatibilityCheck(ClusterNode loc, ClusterNode remote, @Nullable Boolean expVal)
            throws NodeValidationException {
        Boolean isRmtRollUpd = remote.attribute("plugins.ggrolling.updates");

        // A missing remote attribute, or a flag different from the local one, always fails; the
        // check only succeeds when both nodes agree.
        if (isRmtRollUpd != null && isRmtRollUpd == isRolUpd) {
            // With an expected value, agreeing is not enough: both nodes set to false fail when
            // true is required.
            if (expVal != null && isRolUpd != expVal) {
                String ptrn = "Rolling updates property should be set to " + expVal +
                    "[locNodeAddrs=%s, rmtNodeAddrs=%s, locNodeId=%s, rmtNodeId=%s, locNodeIgniteVersion=%s, " +
                    "rmtNodeIgniteVersion=%s, locRollingUpdatesEnabled=%b, rmtRollingUpdatesEnabled=%b, " +
                    "rollingUpdatesExpectedValue="
                    + expVal
                    + ']';

                Object[] locParams = new Object[] {U.addressesAsString(loc), loc.id(), loc.version(), isRolUpd};
                Object[] rmtParams = new Object[] {U.addressesAsString(remote), remote.id(), remote.version(), isRmtRollUpd};

                throw new NodeValidationException(
                    format(ptrn, interleave(locParams, rmtParams)),
                    format(ptrn, interleave(rmtParams, locParams))
                );
            }

            return;
        }

        String ptrn = "Rolling updates are not properly configured" +
            " [locNodeAddrs=%s, rmtNodeAddrs=%s, locNodeId=%s, rmtNodeId=%s, locNodeIgniteVersion=%s," +
            " rmtNodeIgniteVersion=%s, locRollingUpdatesEnabled=%b, rmtRollingUpdatesEnabled=%b]";

        Object [] locParams = new Object[] {U.addressesAsString(loc), loc.id(), loc.version(), isRolUpd};
        Object [] rmtParams = new Object[] {U.addressesAsString(remote), remote.id(), remote.version(), isRmtRollUpd};

        throw new NodeValidationException(
            format(ptrn, interleave(locParams, rmtParams)),
            format(ptrn, interleave(rmtParams, locParams))
        );
    }

    /**
     * Interleaves two arrays with same size: 1st, 2nd, 3rd etc.
     *
     * @param a1 First array.
     * @param a2 Second array.
     * @return Interleaved array.
     */
    private Object [] interleave(Object [] a1, Object [] a2) {
        // Each result position 2i holds a1[i] and 2i+1 holds a2[i]; for {a, b} and {x, y} the
        // result is {a, x, b, y}.
        assert a1.length == a2.length;

        Object [] res = new Object[a1.length + a2.length];

        for (int i = 0; i < a1.length; i ++) {
            res[i * 2] = a1[i];
            res[i * 2 + 1] = a2[i];
        }

        return res;
    }

    /**
     * @param msg Message to be printed to logs.
     */
    private void warnAndDebug(String msg) {
        LT.warn(log, msg);

        if (log.isDebugEnabled())
            log.debug(msg);
    }

    /**
     * @param joiningNode Joining node.
     * @throws NodeValidationException If validation failed and join is prohibited.
     */
    private void securitySupportCheck(ClusterNode joiningNode) throws NodeValidationException {
        // Once every node in the cluster supports the security processor feature, a joiner lacking
        // it is rejected; while any existing node lacks it, joiners are not checked.
        if (allNodesSupports(ctx, ctx.discovery().allNodes(), IGNITE_SECURITY_PROCESSOR) &&
            !nodeSupports(ctx, joiningNode, IGNITE_SECURITY_PROCESSOR)) {
            String msg = "The cluster with security messages can't connect node without support it.";

            throw new NodeValidationException(msg, msg);
        }
    }

    /**
     * Called with mux held by setMode; enabling records the local version as initial, with no
     * target until a newer node joins.
     */
    private IgniteInternalFuture<RollingUpgradeStatus> enableRollingUpgrade() throws IgniteCheckedException {
        RollingUpgradeStatus status = getStatus();

        if (!status.enabled()) {
            IgniteProductVersion initVer = ctx.discovery().localNode().version();

            IgniteRollingUpgradeStatus newState =
                new IgniteRollingUpgradeStatus(true, false, initVer, null, allFeatures(ctx));

            GridFutureAdapter<RollingUpgradeStatus> ret = new GridFutureAdapter<>();

            distributedRollingUpgradeStatus.propagateAsync(newState).listen(f -> {
                if (f.error() != null)
                    ret.onDone(f.error());
                else
                    ret.onDone(newState);
            });

            // As in forced mode, the local copy changes at once while the returned future reflects
            // whether propagation succeeded.
            rollingUpgradeStatus = newState;

            if (log.isInfoEnabled())
                log.info("Rolling upgrade successfully enabled [status=" + newState + ']');

            return ret;
        }

        return new GridFinishedFuture<>(status);
    }

    /**
     * Called with mux held by setMode; disabling is refused while nodes of more than one version
     * remain, because the mode off only admits the local version.
     */
    private IgniteInternalFuture<RollingUpgradeStatus> disableRollingUpgrade() throws IgniteCheckedException {
        RollingUpgradeStatus status = getStatus();

        if (status.enabled()) {
            Collection<ClusterNode> nodes = ctx.discovery().allNodes();

            validateNodeVersions(nodes);

            // The disabled status resets initial to the local version and clears the target,
            // matching the default that getStatus creates.
            IgniteRollingUpgradeStatus newState = new IgniteRollingUpgradeStatus(false,
                false, ctx.discovery().localNode().version(), null, allFeatures(ctx));

            GridFutureAdapter<RollingUpgradeStatus> ret = new GridFutureAdapter<>();

            distributedRollingUpgradeStatus.propagateAsync(newState).listen(f -> {
                if (f.error() != null)
                    ret.onDone(f.error());
                else
                    ret.onDone(newState);
            });

            rollingUpgradeStatus = newState;

            if (log.isInfoEnabled())
                log.info("Rolling upgrade successfully disabled.");

            return ret;
        }

        return new GridFinishedFuture<>(status);
    }

    /** Fails if the given nodes run more than one product version. */
    private void validateNodeVersions(Collection<ClusterNode> nodes) throws IgniteCheckedException {
        // Groups node consistent IDs by product version; two nodes on 8.9.0 and one on 8.9.1 give
        // a map of size 2, so the exception message lists both groups.
        Map<IgniteProductVersion, String> nodeVersions = nodes
            .stream()
            .collect(groupingBy(ClusterNode::version, mapping(n -> n.consistentId().toString(),
                joining(", ", "Nodes: [", "]"))));

        if (nodeVersions.size() > 1) {
            throw new IgniteCheckedException(
                "Rolling upgrade cannot be disabled because there is more than one node " +
                    "with different product version. " + nodeVersions);
        }
    }

    /**
     * Checks whether specified version matches any of the templates.
     *
     * @param ver Version string.
     * @param templates Templates.
     * @return Whether version matches any of the templates.
     */
    protected static boolean matchesAny(String ver, Collection<String> templates) {
        // No templates means no match, so a missing compatible list makes differing builds
        // incompatible unless the other side lists this version.
        if (F.isEmpty(templates))
            return false;

        for (String template : templates) {
            if (matches(ver, template))
                return true;
        }

        return false;
    }

    /**
     * Checks whether specified version matches a template.
     *
     * @param ver Version string.
     * @param template Template.
     * @return Whether version matches a template.
     */
    protected static boolean matches(String ver, String template) {
        String[] verTokens = ver.split("\\.");
        String[] templateTokens = template.split("\\.");

        // Only compare major/minor/patch part.
        int maxIdx = Math.min(templateTokens.length, 3);

        // A version with fewer tokens than the template compares never matches; "8" against "8.9"
        // fails here.
        if (verTokens.length < maxIdx)
            return false;

        for (int i = 0; i < maxIdx; ++i) {
            String verTok = verTokens[i];
            String templateTok = templateTokens[i];

            if (!"*".equals(templateTok) && !F.eq(verTok, templateTok))
                return false;
        }

        return true;
    }

    private boolean distributedRollingUpgradeAvailable() {
        // Only alive server nodes are considered, so client nodes without the feature do not block
        // distributed rolling upgrade.
        return allNodesSupports(ctx, ctx.discovery().aliveServerNodes(), DISTRIBUTED_ROLLING_UPGRADE_MODE);
    }

    private void registerRollingUpgradeMXBean() {
        // The null check keeps a second call from registering the bean twice.
        if (U.IGNITE_MBEANS_DISABLED || rollingUpgradeMBeanName != null)
            return;

        RollingUpgradeMXBeanImpl ruMXBean = new RollingUpgradeMXBeanImpl(ctx);

        try {
            IgniteConfiguration cfg = ctx.config();

            rollingUpgradeMBeanName = U.registerMBean(
                cfg.getMBeanServer(),
                cfg.getIgniteInstanceName(),
                ROLLING_UPGRADE_MBEAN_NAME,
                ruMXBean.getClass().getSimpleName(),
                ruMXBean,
                RollingUpgradeMXBean.class);

            if (log.isDebugEnabled())
                log.debug("Registered RollingUpgrade MBean: " + rollingUpgradeMBeanName);
        }
        catch (JMException e) {
            // A registration failure is only logged, leaving the name null so the node keeps
            // running without the bean.
            U.error(log, "Failed to register RollingUpgrade MBean", e);
        }
    }

    private void unregisterRollingUpgradeMXBean() {
        // The volatile field is read once into a local so the null check and the unregister use
        // the same name.
        ObjectName mBeanName = rollingUpgradeMBeanName;

        if (mBeanName == null)
            return;

        assert !U.IGNITE_MBEANS_DISABLED;

        try {
            ctx.config().getMBeanServer().unregisterMBean(mBeanName);

            // The name is cleared only after a successful unregister, so a failed attempt leaves
            // it set and a later call tries again.
            rollingUpgradeMBeanName = null;

            if (log.isDebugEnabled())
                log.debug("Unregistered RollingUpgrade MBean: " + mBeanName);
        }
        catch (JMException e) {
            U.error(log, "Failed to unregister RollingUpgrade MBean: " + mBeanName, e);
        }
    }
}
