/*
 * Maps each supported limit name to a node-count check. A caller looks up a checker by the limit's
 * name with getChecker, then passes the limit's value and the nodes to check, which records any
 * excess in a LicenseViolationInfoHolder. Each constant counts either client or server nodes, as
 * chosen by its client flag.
 */
package org.melvalia.grid.internal.processors.license;

import java.util.Collection;
import java.util.Optional;

import org.apache.ignite2.cluster.ClusterNode;

/**
 * Checkers of named licence limits ({@link GridLicenseLimit}).
 */
public enum GridLicenseLimitChecker {
    /** Maximum number of server nodes. */
    MAX_SERVER_NODES("max-server-nodes", false),

    /** Maximum number of client nodes. */
    MAX_CLIENT_NODES("max-client-nodes", true);

    /** Limit name. */
    private final String limitName;

    /** Whether client nodes are counted (else server nodes). */
    private final boolean client;

    /**
     * @param limitName Limit name.
     * @param client Whether client nodes are counted.
     */
    GridLicenseLimitChecker(String limitName, boolean client) {
        this.limitName = limitName;
        this.client = client;
    }

    /** @return Limit name. */
    public String limitName() {
        return limitName;
    }

    /**
     * @param name Limit name.
     * @return Its checker, empty for an unknown name.
     */
    public static Optional<GridLicenseLimitChecker> getChecker(String name) {
        // A linear scan comparing names exactly and case-sensitively; equals is called on the
        // constant's name, so a null name matches nothing and gives empty.
        for (GridLicenseLimitChecker checker : values()) {
            if (checker.limitName.equals(name))
                return Optional.of(checker);
        }

        return Optional.empty();
    }

    /**
     * Adds a violation (a long and a short message) if the nodes exceed the limit. A value that is not a number or is
     * 0 or less means no limit.
     *
     * @param hld Violations.
     * @param nodes Nodes the licence counts.
     * @param val Limit value.
     */
    public void check(LicenseViolationInfoHolder hld, Collection<ClusterNode> nodes, String val) {
        int max;

        try {
            // Null becomes an empty string, so it takes the same NumberFormatException path as
            // text like abc; surrounding whitespace is trimmed, so " 10 " parses as 10.
            max = Integer.parseInt(val == null ? "" : val.trim());
        }
        catch (NumberFormatException ignored) {
            return;
        }

        if (max <= 0)
            return;

        // Counts nodes whose isClient equals this checker's flag: for MAX_CLIENT_NODES, 12 nodes
        // of which 3 are clients give cnt 3.
        long cnt = nodes.stream().filter(n -> n.isClient() == client).count();

        // Strictly greater, so a count equal to the limit passes; with max 10 and 11 client nodes
        // the long message reads (11/10). Both kinds record the same field, MAX_NODES.
        if (cnt > max) {
            String kind = client ? "client" : "server";

            hld.addErrMsg("Maximum number of " + kind + " nodes (" + cnt + '/' + max + ") is exceeded.");
            hld.addShortMsg("Number of " + kind + " nodes is exceeded.");
            hld.addViolatedField(LicenseField.MAX_NODES);
        }
    }
}
