/*
 * A control-utility command that runs VisorDrCacheTask on the server nodes and prints what it
 * returns. Before the task runs, prepare finds the oldest server node, maps every known cache name
 * to it, and makes it the action coordinator inside the argument. printResult then prints the data
 * center id, the matching caches, each cache's configuration and metrics sections that are not
 * empty, the requested action, and finally the task's own messages.
 */
package org.melvalia.grid.internal.visor.dr.console;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import org.apache.ignite2.Ignite;
import org.apache.ignite2.client.IgniteClient;
import org.apache.ignite2.internal.client.GridClient;
import org.apache.ignite2.internal.client.GridClientNode;
import org.apache.ignite2.internal.management.api.ComputeCommand;
import org.apache.ignite2.internal.management.api.PreparableCommand;
import org.apache.ignite2.internal.util.typedef.T2;
import org.apache.ignite2.internal.util.typedef.internal.U;
import org.apache.ignite2.internal.visor.dr.VisorDrCacheTaskArgs;
import org.apache.ignite2.internal.visor.dr.VisorDrCacheTaskResult;

/**
 * Management command that lists the replicated caches and pauses, resumes or fully transfers them:
 * {@code control.sh --dr-cache <regex> [--config] [--metrics] [--sender-group ...] [--cache-filter ...]
 * [--action ...] [--remote-data-center-id ...] [--sync]}.
 */
public class DrCacheCommand implements ComputeCommand<VisorDrCacheTaskArgs, VisorDrCacheTaskResult>,
    PreparableCommand<VisorDrCacheTaskArgs, VisorDrCacheTaskResult> {
    /** {@inheritDoc} */
    @Override public String description() {
        return "Print the data center replication state of caches and pause, resume or fully transfer them";
    }

    /** {@inheritDoc} */
    @Override public Class<VisorDrCacheTaskArgs> argClass() {
        return VisorDrCacheTaskArgs.class;
    }

    /** {@inheritDoc} */
    @Override public Class<VisorDrCacheTask> taskClass() {
        // This is the task class the framework runs with an argument of argClass.
        return VisorDrCacheTask.class;
    }

    /** {@inheritDoc} */
    @Override public Collection<GridClientNode> nodes(Collection<GridClientNode> nodes, VisorDrCacheTaskArgs arg) {
        // The task runs on every server node.
        return nodes.stream().filter(n -> !n.isClient()).collect(Collectors.toList());
    }

    /**
     * Maps every cache to the oldest server node, which performs the per-cache actions and the
     * data-center-wide ones.
     */
    @Override public boolean prepare(GridClient cli, IgniteClient client, Ignite ignite, VisorDrCacheTaskArgs arg,
        Consumer<String> printer) throws Exception {
        // Exactly one of the three connection kinds supplies the coordinator and the names,
        // checked in order: thin client, then Ignite instance, then the legacy GridClient.
        UUID crd;
        Collection<String> cacheNames;

        if (client != null) {
            // The coordinator is the oldest of the server nodes only, so client nodes are never
            // chosen.
            crd = U.oldest(client.cluster().forServers().nodes(), null).id();
            cacheNames = client.cacheNames();
        }
        else if (ignite != null) {
            crd = U.oldest(ignite.cluster().forServers().nodes(), null).id();
            cacheNames = ignite.cacheNames();
        }
        else {
            // With only the legacy client, the servers are sorted by join order, so the first one
            // has the lowest order, that is, the oldest.
            List<GridClientNode> srvs = cli.compute().nodes().stream().filter(n -> !n.isClient())
                .sorted(Comparator.comparingLong(GridClientNode::order)).collect(Collectors.toList());

            // If no server node is visible, get(0) throws IndexOutOfBoundsException and prepare
            // fails.
            crd = srvs.get(0).nodeId();
            // A TreeSet merges a cache hosted on several servers into one name and keeps the names
            // sorted.
            cacheNames = new TreeSet<>();

            // Each server's cache names are added, so the union covers caches that live only on
            // some nodes.
            for (GridClientNode node : srvs)
                cacheNames.addAll(node.caches().keySet());
        }

        // Every entry points to the same coordinator. For example, caches "a" and "b" with
        // coordinator X give {a=X, b=X}.
        Map<String, UUID> cacheNamesMap = new HashMap<>();

        for (String cacheName : cacheNames)
            cacheNamesMap.put(cacheName, crd);

        arg.setCacheNamesMap(cacheNamesMap);
        // The same node runs the data-center-wide actions, so all actions go through one place.
        arg.setActionCoordinator(crd);

        // This method always returns true.
        return true;
    }

    /** {@inheritDoc} */
    @Override public void printResult(VisorDrCacheTaskArgs arg, VisorDrCacheTaskResult res, Consumer<String> printer) {
        printer.accept("Data Center ID: " + res.getDataCenterId());
        // The count and the list come from the same result collection, so they always agree.
        printer.accept(res.getCacheNames().size() + " matching cache(s): " + res.getCacheNames());

        // Every cache gets all four sections in a fixed order. The print helper skips sections
        // that have no data.
        for (String cacheName : res.getCacheNames()) {
            print(printer, "Sender configuration", cacheName, res.getSenderConfig());
            print(printer, "Receiver configuration", cacheName, res.getReceiverConfig());
            print(printer, "Sender metrics", cacheName, res.getSenderMetrics());
            print(printer, "Receiver metrics", cacheName, res.getReceiverMetrics());
        }

        // A negative action means none was requested. Otherwise the value is an index into
        // Action.values(), so 0 prints the first constant's name.
        if (arg.getAction() >= 0) {
            // A remote data center id of 0 leaves out the "for data center" part.
            printer.accept(VisorDrCacheTaskArgs.Action.values()[arg.getAction()] +
                (arg.getRemoteDataCenterId() != 0 ? " for data center " + arg.getRemoteDataCenterId() : "") +
                " requested.");
        }

        // The task's messages are printed last, after every cache section.
        res.getResultMessages().forEach(printer);
    }

    /**
     * @param printer Printer.
     * @param title Title.
     * @param cacheName Cache name.
     * @param vals Values by cache.
     */
    private static void print(Consumer<String> printer, String title, String cacheName,
        Map<String, List<T2<String, Object>>> vals) {
        // Both a null map and a cache that is missing from the map lead to the early return below.
        List<T2<String, Object>> cacheVals = vals == null ? null : vals.get(cacheName);

        // An empty list is also skipped, so no title line is printed without values after it.
        if (cacheVals == null || cacheVals.isEmpty())
            return;

        printer.accept(title + " of cache \"" + cacheName + "\":");

        // Pairs are printed in list order as indented name=value lines.
        for (T2<String, Object> val : cacheVals)
            printer.accept("  " + val.get1() + "=" + val.get2());
    }
}
