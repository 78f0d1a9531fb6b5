/*
 * Numbers the plug-in features by bit index and turns them into the byte array a node publishes in
 * the features attribute. allFeatures gives this build's set or the local node's published set.
 * nodeSupports and allNodesSupports test a bit in other nodes' attributes, and names lists the
 * known features in a set. A feature's bit is its featureId, so the ids must stay unique and
 * unchanged for nodes to read each other's sets.
 */
package org.melvalia.grid.internal;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.apache.ignite2.cluster.ClusterNode;
import org.apache.ignite2.internal.GridKernalContext;

/**
 * Features of the plug-in a node supports. Each node publishes them, as a bit set, in node attribute
 * {@value #ATTR_FEATURES} (Ignite 2.17's own feature set does not know them).
 */
public enum GridGainFeatures {
    /** Security processor messages. */
    IGNITE_SECURITY_PROCESSOR(0),

    /** Rolling upgrade mode kept in the distributed configuration. */
    DISTRIBUTED_ROLLING_UPGRADE_MODE(1),

    /** Rolling upgrade mode changes delegated to the oldest server node. */
    DISTRIBUTED_ROLLING_UPGRADE_MODE_V2(2),

    /** Incremental data center replication. */
    INCREMENTAL_DR(3),

    /** Data nodes throttle replication by the sender hub's answers. */
    DR_DATA_NODE_SMART_THROTTLING(4);

    /** Node attribute with the bit set of supported features. */
    public static final String ATTR_FEATURES = "plugins.gg.supported.features";

    /** Feature ID: its bit in the set. */
    private final int featureId;

    /**
     * @param featureId Feature ID.
     */
    GridGainFeatures(int featureId) {
        this.featureId = featureId;
    }

    /** @return Feature ID: its bit in the set. */
    public int getFeatureId() {
        return featureId;
    }

    /** @return The features this build supports, as a bit set. */
    public static byte[] allFeatures() {
        BitSet set = new BitSet();

        for (GridGainFeatures f : values())
            set.set(f.featureId);

        // BitSet.toByteArray puts bit 0 in the lowest bit of the first byte, so ids 0 to 4 give
        // the single byte 0x1F.
        return set.toByteArray();
    }

    /**
     * @param ctx Kernal context.
     * @return The features the local node supports, as a bit set.
     */
    public static byte[] allFeatures(GridKernalContext ctx) {
        byte[] features = ctx.discovery() == null || ctx.discovery().localNode() == null ? null :
            ctx.discovery().localNode().attribute(ATTR_FEATURES);

        // Falls back to this build's set until discovery and the local node are available; a
        // published set is cloned so callers cannot change the node attribute.
        return features == null ? allFeatures() : features.clone();
    }

    /**
     * @param ctx Kernal context.
     * @param node Node.
     * @param feature Feature.
     * @return Whether the node supports the feature (a node without the plug-in supports none).
     */
    public static boolean nodeSupports(GridKernalContext ctx, ClusterNode node, GridGainFeatures feature) {
        byte[] features = node.attribute(ATTR_FEATURES);

        // A node without the attribute supports nothing, and bits past the end of a shorter set
        // read as false; e.g. a node publishing 0x0F lacks bit 4, DR_DATA_NODE_SMART_THROTTLING.
        return features != null && BitSet.valueOf(features).get(feature.featureId);
    }

    /**
     * @param ctx Kernal context.
     * @param nodes Nodes.
     * @param feature Feature.
     * @return Whether every node supports the feature.
     */
    public static boolean allNodesSupports(GridKernalContext ctx, Iterable<ClusterNode> nodes,
        GridGainFeatures feature) {
        for (ClusterNode node : nodes) {
            if (!nodeSupports(ctx, node, feature))
                return false;
        }

        // An empty collection of nodes yields true.
        return true;
    }

    /**
     * @param features Bit set of features.
     * @return Names of the known features in it.
     */
    public static List<String> names(byte[] features) {
        List<String> res = new ArrayList<>();
        // null is read as an empty set, and bits that no constant uses are ignored.
        BitSet set = BitSet.valueOf(features == null ? new byte[0] : features);

        for (GridGainFeatures f : values()) {
            if (set.get(f.featureId))
                res.add(f.name());
        }

        return res;
    }
}
