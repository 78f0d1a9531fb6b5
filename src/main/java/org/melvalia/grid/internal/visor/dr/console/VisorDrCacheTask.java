/*
 * Runs on several nodes and merges their answers about data replication for each cache. On each
 * node, VisorDrCacheJob keeps the cache names that pass a chain of filters: regex, system cache,
 * plugin configuration, sender group, then sender or receiver role. For the caches that the
 * argument's cache-name map assigns to that node, it may pause or resume replication or start a
 * full state transfer. It then gathers configuration and metrics for the kept caches. reduce0
 * combines the node results: it unions and sorts cache names, sums each metric counter per cache
 * across nodes, and groups identical result messages with the ids of the nodes that reported them.
 */
package org.melvalia.grid.internal.visor.dr.console;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.ignite2.IgniteException;
import org.apache.ignite2.compute.ComputeJobResult;
import org.apache.ignite2.internal.processors.cache.GridCacheUtils;
import org.apache.ignite2.internal.processors.cache.IgniteInternalCache;
import org.apache.ignite2.internal.processors.task.GridInternal;
import org.apache.ignite2.internal.util.future.IgniteFinishedFutureImpl;
import org.apache.ignite2.internal.util.typedef.T2;
import org.apache.ignite2.internal.util.typedef.T3;
import org.apache.ignite2.internal.util.typedef.internal.CU;
import org.apache.ignite2.internal.visor.VisorJob;
import org.apache.ignite2.internal.visor.VisorMultiNodeTask;
import org.apache.ignite2.internal.visor.dr.VisorDrCacheTaskArgs;
import org.apache.ignite2.internal.visor.dr.VisorDrCacheTaskResult;
import org.apache.ignite2.lang.IgniteFuture;
import org.melvalia.grid.GridDr;
import org.melvalia.grid.GridGain;
import org.melvalia.grid.cache.dr.CacheDrSenderConfiguration;
import org.melvalia.grid.cache.dr.CacheDrSenderMetrics;
import org.melvalia.grid.cache.dr.CacheDrStatus;
import org.melvalia.grid.configuration.DrSenderConfiguration;
import org.melvalia.grid.configuration.GridGainCacheConfiguration;
import org.melvalia.grid.configuration.GridGainConfiguration;
import org.melvalia.grid.dr.DrSender;
import org.melvalia.grid.internal.GridGainPluginProvider;
import org.melvalia.grid.internal.processors.dr.DrUtils;
import org.melvalia.grid.internal.visor.dr.VisorDrReceiverCacheMetrics;
import org.melvalia.grid.internal.visor.dr.VisorDrReceiverHubInMetrics;
import org.melvalia.grid.internal.visor.dr.VisorDrReceiverHubOutMetrics;
import org.melvalia.grid.internal.visor.dr.VisorDrSenderCacheMetrics;
import org.melvalia.grid.internal.visor.dr.VisorDrSenderHubInMetrics;
import org.melvalia.grid.internal.visor.dr.VisorDrSenderHubOutMetrics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Task that collects per-cache data replication information and performs replication actions.
 */
@GridInternal
public class VisorDrCacheTask extends VisorMultiNodeTask<VisorDrCacheTaskArgs, VisorDrCacheTaskResult, VisorDrCacheLocalTaskResult> {
    /** */
    private static final long serialVersionUID = 0L;

    /**
     * Job that collects data replication information on a node.
     */
    private static class VisorDrCacheJob extends VisorJob<VisorDrCacheTaskArgs, VisorDrCacheLocalTaskResult> {
        /** */
        private static final long serialVersionUID = 0L;

        /**
         * Create job with specified arguments.
         *
         * @param arg Job argument.
         * @param debug Flag indicating whether debug information should be printed into node log.
         */
        public VisorDrCacheJob(VisorDrCacheTaskArgs arg, boolean debug) {
            super(arg, debug);
        }

        /**
         * Compile cache filter regexp, using the pattern from task args.
         *
         * @param arg Job argument.
         * @return Compiled pattern or empty pattern if arguments' pattern has invalid syntax.
         */
        private Pattern compileCachePattern(@NotNull VisorDrCacheTaskArgs arg) {
            try {
                // The regex must match the whole cache name, because run calls matches() rather
                // than find().
                return Pattern.compile(arg.getRegex());
            }
            catch (PatternSyntaxException e) {
                // A malformed regex does not fail the job. Falls back to an empty pattern, which
                // under matches() accepts only a zero-length name, so no ordinary cache is
                // selected and the job still returns a result.
                return Pattern.compile("");
            }
        }

        /**
         * Get {@link GridGainCacheConfiguration} from caches' {@link CacheConfiguration} or {@code null}.
         *
         * @param cachex Cache.
         * @return Cache configuration.
         */
        private GridGainCacheConfiguration ggCacheCfg(IgniteInternalCache<?, ?> cachex) {
            // May return null when the cache has no plugin configuration; run skips such caches,
            // and its second pass relies on that.
            return GridCacheUtils.cachePluginConfiguration(cachex.configuration(), GridGainCacheConfiguration.class);
        }

        /**
         * @param ggCcfg Cache configuration.
         * @return Collected cache individual sender hub configuration.
         */
        private List<T2<String, Object>> collectCacheSenderConfig(GridGainCacheConfiguration ggCcfg) {
            // Name/value pairs in a fixed order that becomes the display order. The list stays
            // empty when the cache has no sender configuration of its own, so the caller always
            // gets a list, never null.
            List<T2<String, Object>> cacheSndCfg = new ArrayList<>();
            CacheDrSenderConfiguration drSndCfg = ggCcfg.getDrSenderConfiguration();

            if (drSndCfg != null) {
                cacheSndCfg.add(new T2<>("PreferLocalSender", drSndCfg.isPreferLocalSender()));
                cacheSndCfg.add(new T2<>("BatchSendSize", drSndCfg.getBatchSendSize()));
                cacheSndCfg.add(new T2<>("BatchSendFrequency", drSndCfg.getBatchSendFrequency()));
                cacheSndCfg.add(new T2<>("EntryFilter", drSndCfg.getEntryFilter()));
                cacheSndCfg.add(new T2<>("LoadBalancingMode", drSndCfg.getLoadBalancingMode()));
                cacheSndCfg.add(new T2<>("StateTransferThreadsCount", drSndCfg.getStateTransferThreadsCount()));
                cacheSndCfg.add(new T2<>("MaxBatches", drSndCfg.getMaxBatches()));
                cacheSndCfg.add(new T2<>("SenderGroup", drSndCfg.getSenderGroup()));
                cacheSndCfg.add(new T2<>("StateTransferThrottleBytes", drSndCfg.getStateTransferThrottleBytes()));
                cacheSndCfg.add(new T2<>("MaxBackupQueueSize", drSndCfg.getMaxBackupQueueSize()));
            }

            return cacheSndCfg;
        }

        /**
         * @param ggCcfg Cache configuration.
         * @return Collected cache individual receiver hub configuration.
         */
        private List<T2<String, Object>> collectCacheReceiverConfig(GridGainCacheConfiguration ggCcfg) {
            // A receiver entry is added only when receiving is enabled, so a disabled receiver
            // shows up as an empty list rather than a false flag.
            List<T2<String, Object>> cacheRcvCfg = new ArrayList<>();

            if (ggCcfg.isDrReceiverEnabled())
                cacheRcvCfg.add(new T2<>("ReceiverEnabled", true));

            return cacheRcvCfg;
        }

        /**
         * Start replication for the specified cache.
         *
         * @param res Response.
         * @param dr Data replication facade.
         * @param cacheName Cache name.
         */
        private void startReplication(VisorDrCacheLocalTaskResult res, GridDr dr, String cacheName) {
            try {
                // A failure is turned into a result message instead of being rethrown, so one bad
                // cache does not stop the job from processing the remaining caches.
                dr.startReplication(cacheName);
            }
            catch (Exception e) {
                res.addResultMessage(String.format("Failed to start replication for cache \"%s\": %s",
                    cacheName, e.getMessage()));
            }
        }

        /**
         * Start replication for the specified data center.
         *
         * @param res Response.
         * @param dr Data replication facade.
         * @param remoteDataCenterId Data center id.
         */
        private void startReplication(VisorDrCacheLocalTaskResult res, GridDr dr, byte remoteDataCenterId) {
            // Resuming a whole data center needs a local sender and, on it, at least one
            // connection whose data center id equals the requested one. Each unmet condition
            // produces its own message instead of an exception.
            if (dr.isLocalSender()) {
                DrSender locSnd = dr.localSender();
                // The id compared here is the byte taken from the task argument; a resume is tried
                // only for a data center this sender actually connects to.
                if (locSnd.connections().stream().anyMatch(c -> c.dataCenterId() == remoteDataCenterId)) {
                    try {
                        locSnd.resume(remoteDataCenterId);
                    }
                    catch (Exception e) {
                        res.addResultMessage(String.format(
                            "Failed to start replication for data center %d: %s",
                            remoteDataCenterId, e.getMessage()));
                    }
                }
                else
                    res.addResultMessage(String.format(
                        "Data center replication for data center %d is not configured.",
                        remoteDataCenterId));
            }
            else
                res.addResultMessage("Data center replication is not configured.");
        }

        /**
         * Stop replication for the specified cache.
         *
         * @param res Response.
         * @param dr Data replication facade.
         * @param cacheName Cache name.
         */
        private void stopReplication(VisorDrCacheLocalTaskResult res, GridDr dr, String cacheName) {
            try {
                dr.stopReplication(cacheName);
            }
            catch (Exception e) {
                res.addResultMessage(String.format("Failed to stop replication for cache \"%s\": %s",
                    cacheName, e.getMessage()));
            }
        }

        /**
         * Stop replication for the specified data center.
         *
         * @param res Response.
         * @param dr Data replication facade.
         * @param remoteDataCenterId Data center id.
         */
        private void stopReplication(VisorDrCacheLocalTaskResult res, GridDr dr, byte remoteDataCenterId) {
            if (dr.isLocalSender()) {
                // Same lookup as the resume path: the pause is sent only when some local sender
                // connection targets the requested data center.
                DrSender locSnd = dr.localSender();
                if (locSnd.connections().stream().anyMatch(c -> c.dataCenterId() == remoteDataCenterId)) {
                    try {
                        locSnd.pause(remoteDataCenterId);
                    }
                    catch(Exception e) {
                        res.addResultMessage(String.format(
                            "Failed to stop replication for data center %d: %s",
                            remoteDataCenterId, e.getMessage()));
                    }
                }
                else
                    res.addResultMessage(String.format(
                        "Data center replication for data center %d is not configured.",
                        remoteDataCenterId));
            }
        }

        /**
         * Perform full state transfer for cache.
         *
         * @param dr Data replication facade.
         * @param cacheName Name of cache.
         * @param syncMode Flag indicating whether to wait for the operation synchronously or not.
         * @return Future that completes when full state transfer finishes.
         */
        private IgniteFuture<?> stateTransfer(GridDr dr, String cacheName, boolean syncMode) {
            try {
                // The flag is passed through, so the returned future may complete immediately or
                // only when the transfer ends.
                return dr.stateTransfer(cacheName, syncMode);
            }
            catch (Exception e) {
                // A synchronous exception is wrapped in an already-finished future that carries
                // the error. run then reports it when it waits on the futures, in the same message
                // form as a failure that happens during the transfer.
                return new IgniteFinishedFutureImpl<>(e);
            }
        }

        /** {@inheritDoc} */
        @Override protected VisorDrCacheLocalTaskResult run(@Nullable VisorDrCacheTaskArgs arg) throws IgniteException {
            // Fails fast with an exception whose message is "arg" when no argument was supplied.
            Objects.requireNonNull(arg, "arg");

            VisorDrCacheLocalTaskResult res = new VisorDrCacheLocalTaskResult();

            GridGain plugin = ignite.plugin(GridGainPluginProvider.NAME);
            GridGainConfiguration pluginCfg = plugin.configuration();

            // The local data center id from the plugin configuration is reported with every node
            // result; reduce0 keeps one of these values.
            res.setDataCenterId(pluginCfg.getDataCenterId());

            // This single data-replication facade is shared by every action and metric call below.
            GridDr dr = plugin.dr();

            Pattern cachePattern = compileCachePattern(arg);
            List<String> cacheNames = new ArrayList<>();
            // Zero selects per-cache actions inside the loop; a nonzero id selects a single
            // data-center-wide action after the loop.
            byte remoteDataCenterId = arg.getRemoteDataCenterId();
            UUID localNodeId = ignite.localNode().id();
            boolean hasActionCoordinator = arg.getActionCoordinator() != null;
            // Insertion order is kept so that state-transfer failure messages come out in the
            // order the caches were visited.
            Map<String, IgniteFuture<?>> transferFuts = new LinkedHashMap<>();

            // Each filter below ends with continue, so a cache reaches cacheNames only if it
            // passes every step in turn.
            for (String cacheName : ignite.cacheNames()) {
                if (!cachePattern.matcher(cacheName).matches())
                    continue;

                IgniteInternalCache<?, ?> cachex = ignite.cachex(cacheName);
                // A name can be listed without a cache instance being available, and system caches
                // are never reported.
                if (cachex == null || CU.isSystemCache(cachex.name()))
                    continue;

                GridGainCacheConfiguration ggCcfg = ggCacheCfg(cachex);
                if (ggCcfg == null)
                    continue;

                // The effective sender group is computed only in sender-group mode for a cache
                // with its own sender configuration; otherwise it stays null. For example, when
                // cache names are used instead of groups, sndGrp is null.
                String sndGrp = !pluginCfg.isDrUseCacheNames() && ggCcfg.getDrSenderConfiguration() != null ?
                    DrUtils.effectiveSenderGroup(ggCcfg.getDrSenderConfiguration()) : null;

                // Validate if cache belongs to a sender group.
                switch (arg.getSenderGroup()) {
                    // Group codes 1 to 3 restrict by sender group; any other code applies no group
                    // filter. Code 1 keeps a cache only if its effective group equals the default
                    // sender group, so a null group is dropped.
                    case 1: // DEFAULT
                        if (pluginCfg.isDrUseCacheNames() || !DrSenderConfiguration.DFLT_SENDER_GROUP.equals(sndGrp))
                            continue;
                        break;
                    case 2: // CACHE_NAMES
                        // Keeps caches only when the plugin routes replication by cache names; in
                        // that mode no cache is kept under codes 1 or 3.
                        if (!pluginCfg.isDrUseCacheNames())
                            continue;
                        break;
                    case 3: // CUSTOM
                        // The custom name is the receiver of equals, so a cache with a null group
                        // never matches, while a null name in the argument would throw.
                        if (pluginCfg.isDrUseCacheNames() || !arg.getSenderGroupName().equals(sndGrp))
                            continue;
                        break;
                }

                // Filters 1, 3 and 4 all require sender metrics, and a cache without them is
                // dropped. Filter 3 also requires a stopped status and filter 4 an error on the
                // status. Filter 2 requires receiver metrics. Any other value keeps every cache.
                int cacheFilter = arg.getFilter();
                switch (cacheFilter) {
                    case 1:
                    case 3: // SENDER_STOPPED
                    case 4: // SENDER_ERRORS
                        try {
                            CacheDrSenderMetrics sndMetrics = dr.senderCacheMetrics(cacheName);
                            if (sndMetrics == null)
                                continue;

                            CacheDrStatus status = sndMetrics.status();
                            // Example: under filter 4, a sender cache whose status is present but
                            // has no error is skipped; under filter 1 the same cache is kept.
                            if ((cacheFilter == 4 && (status == null || status.error() == null)) ||
                                (cacheFilter == 3 && (status == null || !status.stopped())))
                                continue;
                        }
                        catch (IllegalStateException e) {
                            // A cache that is not a sender cache is dropped under filters 1, 3
                            // and 4.
                            continue;
                        }
                        break;
                    case 2: // RECEIVER
                        try {
                            // The returned metrics are discarded; the call only probes whether the
                            // cache receives, which is signalled by an IllegalStateException.
                            dr.receiverCacheMetrics(cacheName);
                        }
                        catch (IllegalStateException notReceiverCacheException) {
                            continue;
                        }
                        break;
                }

                // Handle an action if needed.
                switch (arg.getAction()) {
                    case 0: // PAUSE
                        // The map decides which single node acts on each cache, so the cache is
                        // paused only on that node even though every node runs this job. A cache
                        // missing from the map gets null here and is not acted on by any node.
                        if (remoteDataCenterId == 0 && localNodeId.equals(arg.getCacheNamesMap().get(cacheName)))
                            stopReplication(res, dr, cacheName);
                        break;
                    case 1: // RESUME
                        if (remoteDataCenterId == 0 && localNodeId.equals(arg.getCacheNamesMap().get(cacheName)))
                            startReplication(res, dr, cacheName);
                        break;
                    case 2: // STATE_TRANSFER
                        // State transfer does not check the remote data center id. It is started
                        // for every selected cache owned by this node, and nothing waits inside
                        // the loop, so all transfers are started before any wait.
                        if (localNodeId.equals(arg.getCacheNamesMap().get(cacheName)))
                            transferFuts.put(cacheName, stateTransfer(dr, cacheName, arg.isFstSyncMode()));
                        break;
                }

                // A cache is reported whether or not an action ran or succeeded on it; action
                // failures reach the result only as messages.
                cacheNames.add(cacheName);
            }

            switch (arg.getAction()) {
                case 0: // PAUSE
                    // The data-center-wide action runs at most once per job, and only when an
                    // action coordinator is named; this check does not compare the coordinator
                    // with the local node.
                    if (remoteDataCenterId != 0 && hasActionCoordinator)
                        stopReplication(res, dr, remoteDataCenterId);
                    break;
                case 1: // RESUME
                    if (remoteDataCenterId != 0 && hasActionCoordinator)
                        startReplication(res, dr, remoteDataCenterId);
                    break;
                case 2: // STATE_TRANSFER
                    // Waits for each transfer in turn. A failure becomes a per-cache message and
                    // does not stop the waits for later caches.
                    for (Map.Entry<String, IgniteFuture<?>> entry : transferFuts.entrySet())
                    {
                        try {
                            entry.getValue().get();
                        }
                        catch (Exception e) {
                            res.addResultMessage(String.format(
                                "Failed to execute full state transfer for cache \"%s\": %s",
                                entry.getKey(), e.getMessage()));
                        }
                    }
                    break;
            }

            // Only names that passed every filter are reported; the configuration and metric
            // passes below visit exactly these names.
            res.setCacheNames(cacheNames);

            // Sender configuration.
            Map<String, List<T2<String, Object>>> sndHubCfgs = new HashMap<>();

            // Receiver configuration.
            Map<String, List<T2<String, Object>>> rcvHubCfgs = new HashMap<>();

            res.setSenderConfig(sndHubCfgs);
            res.setReceiverConfig(rcvHubCfgs);

            // Sender metrics.
            Map<String, T3<VisorDrSenderCacheMetrics, VisorDrSenderHubInMetrics, VisorDrSenderHubOutMetrics>> sndMetrics = new HashMap<>();

            // Receiver metrics.
            Map<String, T3<VisorDrReceiverCacheMetrics, VisorDrReceiverHubInMetrics, VisorDrReceiverHubOutMetrics>> rcvMetrics = new HashMap<>();

            res.setSenderMetrics(sndMetrics);
            res.setReceiverMetrics(rcvMetrics);

            // Second pass over the kept caches. The cache is looked up again by name rather than
            // carried over from the first pass.
            for (String cacheName : cacheNames) {
                IgniteInternalCache<?, ?> cachex = ignite.cachex(cacheName);

                GridGainCacheConfiguration ggCcfg = ggCacheCfg(cachex);
                // Holds because the first pass dropped every cache whose plugin configuration was
                // null.
                assert ggCcfg != null;

                // With configuration requested, every kept cache gets an entry in both maps, even
                // when the lists are empty.
                if (arg.isConfig()) {
                    sndHubCfgs.put(cacheName, collectCacheSenderConfig(ggCcfg));
                    rcvHubCfgs.put(cacheName, collectCacheReceiverConfig(ggCcfg));
                }
                if (arg.isMetrics()) {
                    // An IllegalStateException marks a cache without that role, so a cache may end
                    // up with sender metrics, receiver metrics, both or neither. The triple is
                    // built before put, so a failure leaves no partial entry.
                    try {
                        sndMetrics.put(cacheName, new T3<>(new VisorDrSenderCacheMetrics(dr, cacheName),
                            new VisorDrSenderHubInMetrics(dr.senderInMetrics(cacheName)),
                            new VisorDrSenderHubOutMetrics(dr.senderAggregatedOutMetrics(cacheName))));
                    }
                    catch (IllegalStateException ignored) { }

                    try {
                        rcvMetrics.put(cacheName, new T3<>(new VisorDrReceiverCacheMetrics(dr, cacheName),
                            new VisorDrReceiverHubInMetrics(dr.receiverAggregatedInMetrics(cacheName)),
                            new VisorDrReceiverHubOutMetrics(dr.receiverOutMetrics(cacheName))));
                    }
                    catch (IllegalStateException ignored) { }
                }
            }

            return res;
        }
    }

    /** {@inheritDoc} */
    @Override protected VisorJob<VisorDrCacheTaskArgs, VisorDrCacheLocalTaskResult> job(VisorDrCacheTaskArgs arg) {
        // Every node gets the same argument; what each job does is decided locally from the node
        // id and the cache-name map.
        return new VisorDrCacheJob(arg, debug);
    }

    /**
     * Increment the integer map value by specified amount.
     *
     * @param map Integer map.
     * @param key Key.
     * @param val Increment value.
     */
    private void addInt(Map<String, AtomicInteger> map, String key, int val) {
        // The first call for a key creates a counter at zero, and later calls add to it. For
        // example, two nodes reporting 3 and 5 batches leave 8. The atomic type here is a mutable
        // holder; int overflow wraps.
        map.computeIfAbsent(key, k -> new AtomicInteger()).addAndGet(val);
    }

    /**
     * Increment the long map value by specified amount.
     *
     * @param map Long map.
     * @param key Key.
     * @param val Increment value.
     */
    private void addLong(Map<String, AtomicLong> map, String key, long val) {
        // Same accumulation as addInt, but for counters that need a long range, such as bytes and
        // entries.
        map.computeIfAbsent(key, k -> new AtomicLong()).addAndGet(val);
    }

    /** {@inheritDoc} */
    @Nullable @Override protected VisorDrCacheTaskResult reduce0(List<ComputeJobResult> results) throws IgniteException {
        VisorDrCacheTaskResult res = new VisorDrCacheTaskResult();

        // A sorted set removes the duplicates that arise when several nodes report the same cache
        // and gives the final list a stable alphabetical order.
        Set<String> cacheNames = new TreeSet<>();

        // Sender configuration.
        Map<String, List<T2<String, Object>>> sndCfg = new HashMap<>();

        // Receiver configuration.
        Map<String, List<T2<String, Object>>> rcvCfg = new HashMap<>();

        // Sender metrics.
        Map<String, List<T2<String, Object>>> sndMetrics = new HashMap<>();

        // Receiver metrics.
        Map<String, List<T2<String, Object>>> rcvMetrics = new HashMap<>();

        // Sender cache metrics.
        Map<String, AtomicInteger> sndBatchesSent = new HashMap<>();
        // One counter map per metric, all keyed by cache name. The maps for one side are always
        // filled together, so if a cache has a batches-sent counter, every other counter for that
        // side exists too.
        Map<String, AtomicInteger> sndBatchesRcv = new HashMap<>();
        Map<String, AtomicInteger> sndBatchesAcked = new HashMap<>();
        Map<String, AtomicInteger> sndBatchesFailed = new HashMap<>();
        Map<String, AtomicLong> sndBytesSent = new HashMap<>();
        Map<String, AtomicLong> sndBytesRcv = new HashMap<>();
        Map<String, AtomicLong> sndBytesAcked = new HashMap<>();
        Map<String, AtomicLong> sndEntriesSent = new HashMap<>();
        Map<String, AtomicLong> sndEntriesRcv = new HashMap<>();
        Map<String, AtomicLong> sndEntriesAcked = new HashMap<>();
        Map<String, AtomicLong> sndEntriesFiltered = new HashMap<>();

        // Receiver cache metrics.
        Map<String, AtomicInteger> rcvBatchesSent = new HashMap<>();
        // The receiver-side counters follow the same rule as the sender ones: all twelve are
        // filled together for a cache or not at all.
        Map<String, AtomicInteger> rcvBatchesRcv = new HashMap<>();
        Map<String, AtomicInteger> rcvBatchesAcked = new HashMap<>();
        Map<String, AtomicLong> rcvBytesSent = new HashMap<>();
        Map<String, AtomicLong> rcvBytesRcv = new HashMap<>();
        Map<String, AtomicLong> rcvBytesAcked = new HashMap<>();
        Map<String, AtomicLong> rcvEntriesSent = new HashMap<>();
        Map<String, AtomicLong> rcvEntriesRcv = new HashMap<>();
        Map<String, AtomicLong> rcvEntriesAcked = new HashMap<>();
        Map<String, AtomicLong> rcvConflictMerge = new HashMap<>();
        Map<String, AtomicLong> rcvConflictNew = new HashMap<>();
        Map<String, AtomicLong> rcvConflictOld = new HashMap<>();

        // Keyed by message text in order of first appearance, so the same failure reported by
        // several nodes is shown once with all their ids.
        final Map<String, List<Object>> msgs = new LinkedHashMap<>();

        for (ComputeJobResult result : results) {
            VisorDrCacheLocalTaskResult data = result.getData();

            // A node that produced no result contributes nothing: no names, no counters and no
            // messages.
            if (data == null)
                continue;

            // Map caches' data replication's metrics to cache name.
            Map<String, T3<VisorDrSenderCacheMetrics, VisorDrSenderHubInMetrics, VisorDrSenderHubOutMetrics>> cacheSndMetrics = data.getSenderMetrics();
            Map<String, T3<VisorDrReceiverCacheMetrics, VisorDrReceiverHubInMetrics, VisorDrReceiverHubOutMetrics>> cacheRcvMetrics = data.getReceiverMetrics();

            // Overwritten for every node with data, so the value from the last such result in the
            // list is the one returned.
            res.setDataCenterId(data.getDataCenterId());

            cacheNames.addAll(data.getCacheNames());

            // putAll replaces per cache, so for a cache reported by several nodes the
            // configuration from the later result wins; configuration is not summed.
            if (data.getSenderConfig() != null)
                sndCfg.putAll(data.getSenderConfig());

            if (data.getReceiverConfig() != null)
                rcvCfg.putAll(data.getReceiverConfig());

            // Metrics are read only for the names this node reported, so a metrics entry for any
            // other name is ignored.
            for (String cacheName : data.getCacheNames()) {
                if (cacheSndMetrics != null) {
                    T3<VisorDrSenderCacheMetrics, VisorDrSenderHubInMetrics, VisorDrSenderHubOutMetrics> t3 = cacheSndMetrics.get(cacheName);

                    if (t3 != null) {
                        VisorDrSenderCacheMetrics sndCacheMetrics = t3.get1();
                        VisorDrSenderHubInMetrics sndInMetrics = t3.get2();
                        VisorDrSenderHubOutMetrics sndOutMetrics = t3.get3();

                        // The sender figures draw on three sources: batches and entries sent,
                        // acked, failed and filtered come from the cache metrics, the received
                        // counts from hub-in metrics, and bytes sent and acked from hub-out
                        // metrics.
                        addInt(sndBatchesSent, cacheName, sndCacheMetrics.getBatchesSent());
                        addInt(sndBatchesRcv, cacheName, sndInMetrics.getBatchesReceived());
                        addInt(sndBatchesAcked, cacheName, sndCacheMetrics.getBatchesAcked());
                        addInt(sndBatchesFailed, cacheName, sndCacheMetrics.getBatchesFailed());
                        addLong(sndBytesSent, cacheName, sndOutMetrics.getBytesSent());
                        addLong(sndBytesRcv, cacheName, sndInMetrics.getBytesReceived());
                        addLong(sndBytesAcked, cacheName, sndOutMetrics.getBytesAcked());
                        addLong(sndEntriesSent, cacheName, sndCacheMetrics.getEntriesSent());
                        addLong(sndEntriesRcv, cacheName, sndInMetrics.getEntriesReceived());
                        addLong(sndEntriesAcked, cacheName, sndCacheMetrics.getEntriesAcked());
                        addLong(sndEntriesFiltered, cacheName, sndCacheMetrics.getEntriesFiltered());
                    }
                }

                if (cacheRcvMetrics != null) {
                    T3<VisorDrReceiverCacheMetrics, VisorDrReceiverHubInMetrics, VisorDrReceiverHubOutMetrics> t3 = cacheRcvMetrics.get(cacheName);

                    if (t3 != null) {
                        VisorDrReceiverCacheMetrics rcvCacheMetrics = t3.get1();
                        VisorDrReceiverHubInMetrics rcvInMetrics = t3.get2();
                        VisorDrReceiverHubOutMetrics rcvOutMetrics = t3.get3();

                        // On the receiver side, sent and acked counts come from hub-out metrics,
                        // received counts from hub-in metrics, and conflict counts from the cache
                        // metrics.
                        addInt(rcvBatchesSent, cacheName, rcvOutMetrics.getBatchesSent());
                        addInt(rcvBatchesRcv, cacheName, rcvInMetrics.getBatchesReceived());
                        addInt(rcvBatchesAcked, cacheName, rcvOutMetrics.getBatchesAcked());
                        addLong(rcvBytesSent, cacheName, rcvOutMetrics.getBytesSent());
                        addLong(rcvBytesRcv, cacheName, rcvInMetrics.getBytesReceived());
                        addLong(rcvBytesAcked, cacheName, rcvOutMetrics.getBytesAcked());
                        addLong(rcvEntriesSent, cacheName, rcvOutMetrics.getEntriesSent());
                        addLong(rcvEntriesRcv, cacheName, rcvInMetrics.getEntriesReceived());
                        addLong(rcvEntriesAcked, cacheName, rcvOutMetrics.getEntriesAcked());
                        addLong(rcvConflictMerge, cacheName, rcvCacheMetrics.getConflictMerge());
                        addLong(rcvConflictNew, cacheName, rcvCacheMetrics.getConflictNew());
                        addLong(rcvConflictOld, cacheName, rcvCacheMetrics.getConflictOld());
                    }
                }
            }

            // Example: if nodes A and B both report the same failure text, msgs maps that text to
            // [A, B].
            for (String msg : data.getResultMessages())
                msgs.computeIfAbsent(msg, k -> new ArrayList<>()).add(result.getNode().id());
        }

        // Add combined messages to result.
        for (Map.Entry<String, List<Object>> entry : msgs.entrySet()) {
            // Each distinct message produces two lines: the list of node ids, then the indented
            // message text.
            res.addResultMessage("Problem occurred on nodes " + entry.getValue());
            res.addResultMessage("  " + entry.getKey());
        }

        // Walks the sorted names, so the metric lists are assembled per cache in alphabetical
        // order.
        for (String cacheName : cacheNames) {
            // Sender metrics.
            if (sndBatchesSent.get(cacheName) != null) {
                // Built only when some node supplied sender metrics for this cache; a batches-sent
                // counter is the marker, since all sender counters are created together.
                List<T2<String, Object>> cacheSndMetrics = new ArrayList<>();

                // The summed counter objects are stored as values, not read into primitives.
                cacheSndMetrics.add(new T2<>("BatchesSent", sndBatchesSent.get(cacheName)));
                cacheSndMetrics.add(new T2<>("BatchesReceived", sndBatchesRcv.get(cacheName)));
                cacheSndMetrics.add(new T2<>("BatchesAcked", sndBatchesAcked.get(cacheName)));
                cacheSndMetrics.add(new T2<>("BatchesFailed", sndBatchesFailed.get(cacheName)));
                cacheSndMetrics.add(new T2<>("BytesSent", sndBytesSent.get(cacheName)));
                cacheSndMetrics.add(new T2<>("BytesReceived", sndBytesRcv.get(cacheName)));
                cacheSndMetrics.add(new T2<>("BytesAcked", sndBytesAcked.get(cacheName)));
                cacheSndMetrics.add(new T2<>("EntriesSent", sndEntriesSent.get(cacheName)));
                cacheSndMetrics.add(new T2<>("EntriesReceived", sndEntriesRcv.get(cacheName)));
                cacheSndMetrics.add(new T2<>("EntriesAcked", sndEntriesAcked.get(cacheName)));
                cacheSndMetrics.add(new T2<>("EntriesFiltered", sndEntriesFiltered.get(cacheName)));

                sndMetrics.put(cacheName, cacheSndMetrics);
            }

            // Receiver metrics.
            if (rcvBatchesSent.get(cacheName) != null) {
                // The same presence rule applies to receivers: the batches-sent counter marks that
                // at least one node supplied receiver metrics for the cache.
                List<T2<String, Object>> cacheRcvMetrics = new ArrayList<>();

                cacheRcvMetrics.add(new T2<>("BatchesSent", rcvBatchesSent.get(cacheName)));
                cacheRcvMetrics.add(new T2<>("BatchesReceived", rcvBatchesRcv.get(cacheName)));
                cacheRcvMetrics.add(new T2<>("BatchesAcked", rcvBatchesAcked.get(cacheName)));
                cacheRcvMetrics.add(new T2<>("BytesSent", rcvBytesSent.get(cacheName)));
                cacheRcvMetrics.add(new T2<>("BytesReceived", rcvBytesRcv.get(cacheName)));
                cacheRcvMetrics.add(new T2<>("BytesAcked", rcvBytesAcked.get(cacheName)));
                cacheRcvMetrics.add(new T2<>("EntriesSent", rcvEntriesSent.get(cacheName)));
                cacheRcvMetrics.add(new T2<>("EntriesReceived", rcvEntriesRcv.get(cacheName)));
                cacheRcvMetrics.add(new T2<>("EntriesAcked", rcvEntriesAcked.get(cacheName)));
                cacheRcvMetrics.add(new T2<>("ConflictMerge", rcvConflictMerge.get(cacheName)));
                cacheRcvMetrics.add(new T2<>("ConflictNew", rcvConflictNew.get(cacheName)));
                cacheRcvMetrics.add(new T2<>("ConflictOld", rcvConflictOld.get(cacheName)));

                rcvMetrics.put(cacheName, cacheRcvMetrics);
            }
        }

        // Converted from the sorted set, so the result lists each cache once, in alphabetical
        // order.
        res.setCacheNames(new ArrayList<>(cacheNames));
        res.setSenderConfig(sndCfg);
        res.setReceiverConfig(rcvCfg);
        // The metric maps hold only caches that had data on some node; a cache with neither sender
        // nor receiver metrics appears in cacheNames but in no metrics map.
        res.setSenderMetrics(sndMetrics);
        res.setReceiverMetrics(rcvMetrics);

        return res;
    }
}
