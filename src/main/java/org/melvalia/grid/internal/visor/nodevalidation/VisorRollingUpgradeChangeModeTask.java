/*
 * A compute task that sends a single ChangeModeJob to the node whose id comes first in the
 * argument's node list. The job runs the mode change through that node's RollingUpgradeProcessor,
 * and the task returns the job's RollingUpgradeModeChangeResult unchanged. map finds that node in
 * the subgrid. reduce either rethrows the job's exception or returns its data, so the caller sees
 * the outcome of exactly one node.
 */
package org.melvalia.grid.internal.visor.nodevalidation;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.ignite2.IgniteException;
import org.apache.ignite2.cluster.ClusterNode;
import org.apache.ignite2.compute.ComputeJob;
import org.apache.ignite2.compute.ComputeJobAdapter;
import org.apache.ignite2.compute.ComputeJobResult;
import org.apache.ignite2.compute.ComputeTaskAdapter;
import org.apache.ignite2.internal.IgniteEx;
import org.apache.ignite2.internal.processors.ru.RollingUpgradeModeChangeResult;
import org.apache.ignite2.internal.processors.task.GridInternal;
import org.apache.ignite2.internal.visor.VisorTaskArgument;
import org.apache.ignite2.resources.IgniteInstanceResource;
import org.melvalia.grid.internal.processors.nodevalidation.RollingUpgradeProcessor;

/**
 * Changes the rolling upgrade mode on one node (the first of the argument's nodes, the oldest server node when the
 * node validation delegates to it) and returns that node's result.
 * <p>
 * A plain compute task rather than a 2.17 Visor task, so that its result is the mode change result itself.
 */
@GridInternal
public class VisorRollingUpgradeChangeModeTask extends
    ComputeTaskAdapter<VisorTaskArgument<VisorRollingUpgradeChangeModeTaskArg>, RollingUpgradeModeChangeResult> {
    /** */
    private static final long serialVersionUID = 0L;

    /** {@inheritDoc} */
    @Override public Map<? extends ComputeJob, ClusterNode> map(List<ClusterNode> subgrid,
        VisorTaskArgument<VisorRollingUpgradeChangeModeTaskArg> arg) {
        // Only the first id is used and any others are ignored. An empty node list makes get(0)
        // throw IndexOutOfBoundsException.
        UUID nodeId = arg.getNodes().get(0);

        // The target must be in the subgrid passed to map. Being in the topology somewhere else is
        // not enough.
        for (ClusterNode node : subgrid) {
            if (node.id().equals(nodeId))
                return Collections.singletonMap(new ChangeModeJob(arg.getArgument()), node);
        }

        // This is reached only when no node in the subgrid has the id, so no job is mapped.
        throw new IgniteException("Node to change rolling upgrade mode on has left the topology [nodeId=" +
            nodeId + ']');
    }

    /** {@inheritDoc} */
    @Override public RollingUpgradeModeChangeResult reduce(List<ComputeJobResult> results) {
        // Exactly one job is ever mapped, so the list holds exactly one result.
        ComputeJobResult res = results.get(0);

        // The job's IgniteException is rethrown as it is, not wrapped, so the caller sees the
        // original failure.
        if (res.getException() != null)
            throw res.getException();

        // This is the object returned by execute, that is, the processor's mode change result.
        return res.getData();
    }

    /**
     * Changes the mode on the node it runs on.
     */
    private static class ChangeModeJob extends ComputeJobAdapter {
        /** */
        private static final long serialVersionUID = 0L;

        /** */
        @IgniteInstanceResource
        private transient IgniteEx ignite;

        /** */
        private final VisorRollingUpgradeChangeModeTaskArg arg;

        /**
         * @param arg Argument.
         */
        private ChangeModeJob(VisorRollingUpgradeChangeModeTaskArg arg) {
            // Only arg is serialized with the job, because the ignite field is transient and is
            // injected on the node that runs the job.
            this.arg = arg;
        }

        /** {@inheritDoc} */
        @Override public Object execute() {
            // The lookup happens on the executing node and throws IgniteException if that node has
            // no rolling upgrade processor.
            RollingUpgradeProcessor proc = RollingUpgradeProcessor.of(ignite.context());

            // force takes precedence over enable. With force set, enable is never read and
            // enableForcedMode runs.
            return arg.force() ? proc.enableForcedMode() : proc.setMode(arg.enable());
        }
    }
}
