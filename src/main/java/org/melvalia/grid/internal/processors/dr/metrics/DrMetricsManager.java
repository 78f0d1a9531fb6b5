package org.melvalia.grid.internal.processors.dr.metrics;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.DoubleSupplier;
import java.util.function.LongSupplier;

import org.apache.ignite2.internal.GridKernalContext;
import org.apache.ignite2.internal.processors.cache.GridCacheContext;
import org.apache.ignite2.internal.util.typedef.F;
import org.apache.ignite2.internal.util.typedef.internal.CU;
import org.melvalia.grid.configuration.DrReceiverConfiguration;
import org.melvalia.grid.configuration.DrSenderConfiguration;
import org.melvalia.grid.configuration.GridGainConfiguration;
import org.melvalia.grid.dr.DrReceiverInMetrics;
import org.melvalia.grid.dr.DrReceiverOutMetrics;
import org.melvalia.grid.dr.DrSenderConnectionConfiguration;
import org.melvalia.grid.dr.DrSenderInMetrics;
import org.melvalia.grid.dr.DrSenderOutMetrics;
import org.jetbrains.annotations.Nullable;

/**
 * DR metrics manager.
 */
public class DrMetricsManager {
    /** Context. */
    private GridKernalContext ctx;

    /** Hub: input cache queue metrics. */
    private ConcurrentHashMap<String, DrSenderInMetricsAdapter> sndHubInMetrics;

    /** Hub: output per-cache and per-datacenter queue metrics. */
    private ConcurrentHashMap<String, DrSenderOutCacheMetricsAdapter>[] sndHubOutMetrics;

    /** Hub: input metrics. First level indexed by data center id, second level indexed by cache name. */
    private ConcurrentHashMap<String, DrReceiverCacheMetricsAdapter>[] rcvHubCacheMetrics;

    /** Non-DC aware event queue metrics. Cache name -> metrics. */
    private ConcurrentHashMap<String, DrReceiverOutMetricsAdapter> rcvHubOutMetrics;

    /** DR cache metrics. Cache name -> metrics. */
    private ConcurrentHashMap<String, DrCacheMetricsAdapter> drCacheMetrics = new ConcurrentHashMap<>();

    /** Store metrics per datacenter. */
    private Map<Byte, DrSenderStoreMetricsAdapter> sndOutDcStoreMetrics = new ConcurrentHashMap<>();

    /** Global store metrics. */
    private DrSenderStoreMetricsAdapter sndOutGlobalStoreMetrics;

    /** Global state transfer buffer metrics. */
    private DrSenderStoreMetricsAdapter sndGlobalFstBufferMetrics;

    /** Receiver input metrics. Not DC and Cache aware. */
    private DrReceiverInMetricsAdapter rcvInMetrics;

    /** */
    private final Object mux = new Object();

    /** */
    private volatile boolean stopped;

    /**
     * Constructor.
     *
     * @param ctx Kernal context.
     * @param cfg DR configuration.
     */
    public DrMetricsManager(GridKernalContext ctx, GridGainConfiguration cfg) {
        assert cfg != null;

        this.ctx = ctx;

        DrSenderConfiguration sndCfg = cfg.getDrSenderConfiguration();

        // A node acts as sender hub only with a sender configuration. Otherwise the sender fields
        // stay null and every sender query throws IllegalStateException.
        if (sndCfg != null) {
            sndHubInMetrics = new ConcurrentHashMap<>();

            // Indexed by data center id, so every id used must be in 0..31; a negative byte id
            // would throw ArrayIndexOutOfBoundsException. Only data centers listed in the sender
            // connections get a map; the other slots stay null, and every reader must skip or
            // reject null slots.
            sndHubOutMetrics = (ConcurrentHashMap<String, DrSenderOutCacheMetricsAdapter>[])new ConcurrentHashMap[32];

            for (DrSenderConnectionConfiguration rmtCfg : sndCfg.getConnectionConfiguration())
                sndHubOutMetrics[rmtCfg.getDataCenterId()] = new ConcurrentHashMap<>();
        }

        DrReceiverConfiguration rcvCfg = cfg.getDrReceiverConfiguration();

        // Same for the receiver role: without a receiver configuration the receiver fields stay
        // null and receiver queries throw IllegalStateException.
        if (rcvCfg != null) {
            rcvHubCacheMetrics = (ConcurrentHashMap<String, DrReceiverCacheMetricsAdapter>[])
                new ConcurrentHashMap[32];

            // Unlike the sender array, every one of the 32 slots gets a map. Receiver lookups for
            // any id in 0..31 therefore never meet a null map, whichever data center sends.
            for (int i = 0; i < 32; i++)
                rcvHubCacheMetrics[i] = new ConcurrentHashMap<>();

            rcvHubOutMetrics = new ConcurrentHashMap<>();
        }
    }

    /**
     * Register DC store metrics.
     *
     * @param dcId DC ID.
     * @param storeSizeSup Store size supplier.
     */
    public void registerSenderDcStoreMetrics(byte dcId, LongSupplier storeSizeSup) {
        // Writes to sndOutDcStoreMetrics go through mux; reads run without it.
        synchronized (mux) {
            DrSenderStoreMetricsAdapter m = new DrSenderStoreMetricsAdapter(ctx, "sender.store.dc" + dcId,
                storeSizeSup);

            // Keyed by data center id; a later registration for the same id replaces the map
            // entry.
            sndOutDcStoreMetrics.put(dcId, m);
        }
    }

    /**
     * Register global store metrics.
     *
     * @param storeSizeSup Store size supplier.
     */
    public void registerSenderGlobalStoreMetrics(LongSupplier storeSizeSup) {
        synchronized (mux) {
            // Only one global store may be registered per manager lifetime, or again after stop()
            // nulled it.
            assert Objects.isNull(sndOutGlobalStoreMetrics);

            sndOutGlobalStoreMetrics = new DrSenderStoreMetricsAdapter(ctx, "sender.store.global", storeSizeSup);
        }
    }

    /**
     * Register global state transfer buffer metrics.
     */
    public void registerSenderGlobalStateTransferBufferMetrics(LongSupplier storeSizeSup) {
        synchronized (mux) {
            // Same single-registration rule as the global store.
            assert Objects.isNull(sndGlobalFstBufferMetrics);

            sndGlobalFstBufferMetrics = new DrSenderStoreMetricsAdapter(ctx, "sender.buffer.global", storeSizeSup);
        }
    }

    /**
     * Register receiver metrics.
     *
     */
    public DrReceiverInMetricsAdapter registerReceiverMetrics() {
        synchronized (mux) {
            // A repeated registration reuses the same instance and only clears its counters, so
            // callers holding the old reference keep reporting into it.
            if (rcvInMetrics == null)
                rcvInMetrics = new DrReceiverInMetricsAdapter(ctx);
            else
                rcvInMetrics.reset();

            return rcvInMetrics;
        }
    }

    /**
     * Register DR cache metrics and return its instance.
     *
     * @param cctx Cache context.
     * @param pendingQueueSizeSupplier Pending queue size supplier.
     * @param backupQueueSizeSupplier Backup queue size supplier.
     * @return Cache metrics.
     */
    public DrCacheMetricsAdapter registerDrCacheMetrics(GridCacheContext<?, ?> cctx,
        LongSupplier pendingQueueSizeSupplier,
        LongSupplier backupQueueSizeSupplier
    ) {
        synchronized (mux) {
            // Keyed by the masked cache name. A second registration for the same cache returns the
            // existing instance, and the suppliers passed in that call are not used.
            return drCacheMetrics.computeIfAbsent(CU.mask(cctx.name()),
                k -> new DrCacheMetricsAdapter(cctx, pendingQueueSizeSupplier, backupQueueSizeSupplier));
        }
    }

    /**
     * Get hub input metrics.
     *
     * @param cacheName Cache name.
     * @return Hub input metrics.
     */
    public DrSenderInMetrics senderHubInMetrics(@Nullable String cacheName) {
        if (sndHubInMetrics != null) {
            DrSenderInMetricsAdapter metrics = senderHubInMetrics0(cacheName, false);

            // The cache's metric may be null when nothing was recorded for it; lookups never
            // create one.
            return new DrSenderInMetricsAggregate(metrics);
        }
        else
            throw new IllegalStateException("Node is not sender hub.");
    }

    /**
     * Get hub input metrics for whole cluster.
     *
     * @return Hub input metrics.
     */
    public DrSenderInMetrics senderHubInMetrics() {
        if (sndHubInMetrics != null) {
            DrSenderInMetricsAggregate metricAgg = new DrSenderInMetricsAggregate();

            sndHubInMetrics.values().forEach(metricAgg::aggregate);

            return metricAgg;
        }
        else
            throw new IllegalStateException("Node is not sender hub.");
    }

    /**
     * Obtain output metrics for hub.
     *
     * @param destDataCenterId Data center ID.
     * @param cacheName Cache name.
     * @return Aggregated metrics for all cache queues.
     */
    public DrSenderOutMetrics senderHubOutMetrics(byte destDataCenterId, @Nullable String cacheName) {
        if (sndHubOutMetrics != null) {
            DrSenderOutCacheMetricsAdapter metrics = senderHubOutMetrics0(destDataCenterId, cacheName, false);

            DrSenderOutMetricsHolder res = new DrSenderOutMetricsHolder(metrics);

            // The per-cache result also carries the store size of the whole destination data
            // center, not a per-cache share.
            res.storeSize(storeSizeBytes(destDataCenterId));
            res.stateTransferBufferSize(stateTransferBufferSizeBytes());

            return res;
        }
        else
            throw new IllegalStateException("Node is not sender hub.");
    }

    /**
     * Obtain output metrics for hub.
     *
     * @param destDataCenterId Data center ID.
     * @return Aggregated metrics for all cache queues.
     */
    public DrSenderOutMetrics senderHubOutMetrics(byte destDataCenterId) {
        if (sndHubOutMetrics != null) {
            DrSenderOutCacheMetricsAggregate metricsAgg = new DrSenderOutCacheMetricsAggregate();

            // A null slot means the data center is not in this hub's sender connection
            // configuration.
            Map<String, DrSenderOutCacheMetricsAdapter> metricsMap = sndHubOutMetrics[destDataCenterId];

            if (metricsMap == null)
                throw new IllegalArgumentException("Sender hub doesn't work with data center: " + destDataCenterId);

            metricsMap.values().forEach(metricsAgg::aggregate);

            DrSenderOutMetricsHolder res = new DrSenderOutMetricsHolder(metricsAgg);

            res.storeSize(storeSizeBytes(destDataCenterId));
            res.stateTransferBufferSize(stateTransferBufferSizeBytes());

            return res;
        }
        else
            throw new IllegalStateException("Node is not sender hub.");
    }

    /**
     * Obtain output metrics for given cache over all DCs.
     *
     * @param cacheName Cache name.
     * @return Aggregated metrics for all data centers and cache.
     */
    public DrSenderOutMetrics senderHubOutMetrics(@Nullable String cacheName) {
        if (sndHubOutMetrics != null) {
            DrSenderOutCacheMetricsAggregate metricsAgg = new DrSenderOutCacheMetricsAggregate();

            // Maps are keyed by masked cache names.
            String maskedName = CU.mask(cacheName);

            // Null slots are data centers this hub does not send to. Caches without a metric in a
            // given data center contribute nothing.
            Arrays.stream(sndHubOutMetrics)
                .filter(Objects::nonNull)
                .map(map -> map.get(maskedName))
                .filter(Objects::nonNull)
                .forEach(metricsAgg::aggregate);

            DrSenderOutMetricsHolder res = new DrSenderOutMetricsHolder(metricsAgg);

            // No single data center applies here, so the store size is taken across all of them.
            res.storeSize(storeSizeBytes(null));
            res.stateTransferBufferSize(stateTransferBufferSizeBytes());

            return res;
        }
        else
            throw new IllegalStateException("Node is not sender hub.");
    }

    /**
     * Obtain aggregated output metrics of this node for all DCs and cache queues to all DC.
     *
     * @return Aggregated metrics for all cache queues.
     */
    public DrSenderOutMetrics senderHubOutMetrics() {
        if (sndHubOutMetrics != null) {
            DrSenderOutCacheMetricsAggregate metricsAgg = new DrSenderOutCacheMetricsAggregate();

            // Skips the null slots of data centers this hub is not connected to.
            Arrays.stream(sndHubOutMetrics)
                .filter(Objects::nonNull)
                .forEach(map -> map.values().forEach(metricsAgg::aggregate));

            DrSenderOutMetricsHolder res = new DrSenderOutMetricsHolder(metricsAgg);

            res.storeSize(storeSizeBytes(null));
            res.stateTransferBufferSize(stateTransferBufferSizeBytes());

            return res;
        }
        else
            throw new IllegalStateException("Node is not sender hub.");
    }

    /**
     * Obtain just input metrics for receiver hub.
     *
     * @param srcDataCenterId Src data center ID.
     * @param cacheName Cache name.
     * @return Aggregate input metrics.
     */
    public DrReceiverInMetrics receiverHubInMetrics(byte srcDataCenterId, @Nullable String cacheName) {
        if (rcvHubCacheMetrics != null) {
            DrReceiverCacheMetricsAdapter metrics = receiverHubCacheMetrics0(srcDataCenterId, cacheName, false);

            DrReceiverInCacheMetricsAggregate metricsAgg = new DrReceiverInCacheMetricsAggregate(metrics);

            DrReceiverInMetricsHolder res = new DrReceiverInMetricsHolder(metricsAgg);

            // The receiver input metrics exist only after registerReceiverMetrics() and until
            // stop(); otherwise the queue size is left unset.
            if (rcvInMetrics != null)
                res.messageQueueSizeBytes(rcvInMetrics.messageQueueSizeBytes());

            return res;
        }
        else
            throw new IllegalStateException("Node is not receiver hub.");
    }

    /**
     * Obtain just input metrics for receiver hub (includes all cache queues).
     *
     * @param srcDataCenterId Src data center ID.
     * @return Aggregate input metrics.
     */
    public DrReceiverInMetrics receiverHubInMetrics(byte srcDataCenterId) {
        if (rcvHubCacheMetrics != null) {
            DrReceiverInCacheMetricsAggregate metricAgg = new DrReceiverInCacheMetricsAggregate();

            // Always non-null on a receiver hub, since every slot is filled in the constructor.
            ConcurrentHashMap<String, DrReceiverCacheMetricsAdapter> metricsMap = rcvHubCacheMetrics[srcDataCenterId];

            metricsMap.values()
                .stream()
                .forEach(metricAgg::aggregate);

            DrReceiverInMetricsHolder res = new DrReceiverInMetricsHolder(metricAgg);

            if (rcvInMetrics != null)
                res.messageQueueSizeBytes(rcvInMetrics.messageQueueSizeBytes());

            return res;
        }
        else
            throw new IllegalStateException("Node is not receiver hub.");
    }

    /**
     * Obtain just input metrics for receiver hub (includes all DC queues).
     *
     * @param cacheName Cache name.
     * @return Aggregate input metrics.
     */
    public DrReceiverInMetrics receiverHubInMetrics(@Nullable String cacheName) {
        if (rcvHubCacheMetrics != null) {
            DrReceiverInCacheMetricsAggregate metricAgg = new DrReceiverInCacheMetricsAggregate();

            // Walks every possible data center id 0..31 without creating metrics. Data centers
            // that never sent this cache yield null from the lookup.
            for (byte i = 0; i < 32; i++) {
                DrReceiverCacheMetricsAdapter metrics = receiverHubCacheMetrics0(i, cacheName, false);

                metricAgg.aggregate(metrics);
            }

            DrReceiverInMetricsHolder res = new DrReceiverInMetricsHolder(metricAgg);

            if (rcvInMetrics != null)
                res.messageQueueSizeBytes(rcvInMetrics.messageQueueSizeBytes());

            return res;
        }
        else
            throw new IllegalStateException("Node is not receiver hub.");
    }

    /**
     * Obtain just input metrics for receiver hub (includes all cache and DC queues).
     *
     * @return Aggregate input metrics.
     */
    public DrReceiverInMetrics receiverHubInMetrics() {
        if (rcvHubCacheMetrics != null) {
            DrReceiverInCacheMetricsAggregate metricAgg = new DrReceiverInCacheMetricsAggregate();

            // No null filter is needed: the receiver constructor fills all 32 slots.
            Arrays.stream(rcvHubCacheMetrics)
                .forEach(map -> map.values().forEach(metricAgg::aggregate));

            DrReceiverInMetricsHolder res = new DrReceiverInMetricsHolder(metricAgg);

            if (rcvInMetrics != null)
                res.messageQueueSizeBytes(rcvInMetrics.messageQueueSizeBytes());

            return res;
        }
        else
            throw new IllegalStateException("Node is not receiver hub.");
    }

    /**
     * Obtain just output metrics for receiver hub.
     *
     * @param cacheName Cache name.
     * @return Output metrics.
     */
    public DrReceiverOutMetrics receiverHubOutMetrics(String cacheName) {
        if (rcvHubOutMetrics != null) {
            DrReceiverOutMetricsAdapter metrics = receiverHubOutMetrics0(cacheName, false);

            // Queries pass create=false, so reading metrics never registers new ones.
            return new DrReceiverOutMetricsAggregate(metrics);
        }
        else
            throw new IllegalStateException("Node is not receiver hub.");
    }

    /**
     * Obtain just output metrics for receiver hub.
     *
     * @param srcDataCenterId Src data center ID.
     * @param cacheName Cache name.
     * @return Output metrics.
     */
    public DrReceiverOutMetrics receiverHubOutMetrics(byte srcDataCenterId, String cacheName) {
        if (rcvHubCacheMetrics != null) {
            // Receiver output for one data center is read from the per-DC receiver cache metrics,
            // not from rcvHubOutMetrics.
            DrReceiverCacheMetricsAdapter metrics = receiverHubCacheMetrics0(srcDataCenterId, cacheName, false);

            return new DrReceiverOutMetricsAggregate(metrics);
        }
        else
            throw new IllegalStateException("Node is not receiver hub.");
    }

    /**
     * Obtain aggregated output metrics for receiver hub.
     *
     * @return Output metrics.
     */
    public DrReceiverOutMetrics receiverHubOutMetrics() {
        if (rcvHubOutMetrics != null) {
            DrReceiverOutMetricsAggregate metricAgg = new DrReceiverOutMetricsAggregate();

            rcvHubOutMetrics.values().forEach(metricAgg::aggregate);

            return metricAgg;
        }
        else
            throw new IllegalStateException("Node is not receiver hub.");
    }

    /**
     * Obtain receiver hub metrics.
     *
     * @param srcDataCenterId Source data center ID.
     * @param cacheName Cache name.
     * @param create Whether to create metrics, if not exist.
     * @return Metrics.
     */
    private @Nullable DrReceiverCacheMetricsAdapter receiverHubCacheMetrics0(
        byte srcDataCenterId,
        @Nullable String cacheName,
        boolean create
    ) {
        if (rcvHubCacheMetrics != null) {
            // Keyed by the masked name and created only while not stopped and the cache has a
            // descriptor, as the sender's per-DC metrics are.
            return getOrCreateDcMetric(rcvHubCacheMetrics[srcDataCenterId], srcDataCenterId, cacheName, create,
                DrReceiverCacheMetricsAdapter::new);
        }

        return null;
    }

    /**
     * Obtain receiver hub metrics.
     *
     * @param cacheName Cache name.
     * @param create Whether to create metrics, if not exist.
     * @return Metrics.
     */
    private @Nullable DrReceiverOutMetricsAdapter receiverHubOutMetrics0(String cacheName, boolean create) {
        // Receiver output metrics have no data center dimension: one entry per masked cache name.
        return getOrCreateCacheMetric(
            rcvHubOutMetrics,
            cacheName,
            create,
            DrReceiverOutMetricsAdapter::new
        );
    }

    /**
     * Obtain sender hub input metrics.
     *
     * @param cacheName Cache name.
     * @param create Whether to create metrics, if not exist.
     * @return Metrics.
     */
    private @Nullable DrSenderInMetricsAdapter senderHubInMetrics0(String cacheName, boolean create) {
        // Sender input metrics are kept per cache only, over all data centers.
        return getOrCreateCacheMetric(
            sndHubInMetrics,
            cacheName,
            create,
            DrSenderInMetricsAdapter::new
        );
    }

    /**
     * Obtain sender metrics for hub.
     *
     * @param destDataCenterId Data center ID.
     * @param cacheName Cache name.
     * @param create Whether to create metrics, if not exist.
     * @return Metrics.
     */
    private @Nullable DrSenderOutCacheMetricsAdapter senderHubOutMetrics0(
        byte destDataCenterId,
        String cacheName,
        boolean create
    ) {
        if (sndHubOutMetrics != null) {
            Map<String, DrSenderOutCacheMetricsAdapter> metricsMap = sndHubOutMetrics[destDataCenterId];

            // For a data center without a map (not configured as a sender connection) this returns
            // null, so sent/acked/failed events for it are dropped.
            return getOrCreateDcMetric(metricsMap, destDataCenterId, cacheName, create,
                DrSenderOutCacheMetricsAdapter::new);
        }

        return null;
    }

    /**
     * Callback to notify metrics that batch was received from particular client (sender hub).
     *
     * @param cacheName Cache name.
     * @param entryCnt Entry count.
     * @param byteCnt Byte count.
     */
    public void onSenderHubBatchReceived(String cacheName, int entryCnt, int byteCnt) {
        // Sender-in callbacks are only valid on a sender hub; the fields stay null otherwise.
        assert sndHubInMetrics != null;

        DrSenderInMetricsAdapter cacheMetrics = senderHubInMetrics0(cacheName, true);

        // Null when the manager is stopped or the cache is not configured; the event is then not
        // counted.
        if (cacheMetrics != null)
            cacheMetrics.onBatchReceived(entryCnt, byteCnt);
    }

    /**
     * Callback to notify metrics that event is filtered.
     *
     * @param cacheName Cache name.
     * @param entryCnt Entry count.
     * @param byteCnt Byte count.
     */
    public void onSenderHubEntryFiltered(String cacheName, long entryCnt, long byteCnt) {
        assert sndHubInMetrics != null;

        DrSenderInMetricsAdapter cacheMetrics = senderHubInMetrics0(cacheName, true);

        if (cacheMetrics != null)
            cacheMetrics.onEntriesFiltered(entryCnt, byteCnt);
    }

    /**
     * Callback to notify metrics that batch is rejected from particular client (sender hub).
     *
     * @param cacheName Cache name.
     * @param fst Whether state transfer.
     */
    public void onSenderHubBatchRejected(String cacheName, boolean fst) {
        assert sndHubInMetrics != null;

        DrSenderInMetricsAdapter cacheMetrics = senderHubInMetrics0(cacheName, true);

        if (cacheMetrics != null)
            cacheMetrics.onBatchRejected(fst);
    }

    /**
     * Callback to notify metrics that batch was sent to particular data center (sender hub).
     *
     * @param destDataCenterId Destination data center Ids.
     * @param cacheName Cache name.
     * @param entryCnt Entry count.
     * @param byteCnt Byte count.
     * @param fst Whether batch was sent as a part of full state transfer.
     */
    public void onSenderHubBatchSent(byte destDataCenterId, @Nullable String cacheName,
        int entryCnt, int byteCnt, boolean fst) {
        // Sender-out callbacks require a sender hub node.
        assert sndHubOutMetrics != null;

        DrSenderOutCacheMetricsAdapter metrics = senderHubOutMetrics0(destDataCenterId, cacheName, true);

        if (metrics != null)
            metrics.onBatchSent(entryCnt, byteCnt, fst);
    }

    /**
     * Callback to notify metrics that batch was acked from particular data center (sender hub).
     *
     * @param destDataCenterId Destination data center ID.
     * @param cacheName Cache name.
     * @param entryCnt Entry count.
     * @param byteCnt Byte count.
     * @param dur Batch processing duration.
     * @param fst Whether acked batch was a part of full state transfer.
     */
    public void onSenderHubBatchAcked(byte destDataCenterId, @Nullable String cacheName,
        int entryCnt, int byteCnt, double dur, boolean fst) {
        assert sndHubOutMetrics != null;

        DrSenderOutCacheMetricsAdapter metrics = senderHubOutMetrics0(destDataCenterId, cacheName, true);

        if (metrics != null)
            metrics.onBatchAcked(entryCnt, byteCnt, dur, fst);
    }

    /**
     * Callback to notify metrics that batch was failed to be acked from particular data center (sender hub).
     *
     * @param destDataCenterId Destination data center ID.
     * @param cacheName Cache name.
     * @param entryCnt Entry count.
     * @param byteCnt Byte count.
     * @param fst Whether acked batch was a part of full state transfer.
     */
    public void onSenderHubBatchFailed(byte destDataCenterId, @Nullable String cacheName,
        int entryCnt, int byteCnt, boolean fst) {
        assert sndHubOutMetrics != null;

        DrSenderOutCacheMetricsAdapter metrics = senderHubOutMetrics0(destDataCenterId, cacheName, true);

        if (metrics != null)
            metrics.onBatchFailed(entryCnt, byteCnt, fst);
    }

    /**
     * React on the event 'batch received' (receiver hub).
     *
     * @param srcDataCenterId Source data center ID.
     * @param cacheName Cache name.
     * @param entryCnt Received entries count.
     * @param byteCnt Received bytes count.
     */
    public void onReceiverHubBatchReceived(byte srcDataCenterId, @Nullable String cacheName,
        int entryCnt, int byteCnt) {
        // Receiver callbacks require a receiver hub node.
        assert rcvHubCacheMetrics != null;

        DrReceiverCacheMetricsAdapter metrics = receiverHubCacheMetrics0(srcDataCenterId, cacheName, true);

        if (metrics != null)
            metrics.onBatchReceived(entryCnt, byteCnt);
    }

    /**
     * React on the event 'batch sent' (receiver hub).
     *
     * @param dataCenterId Cache data center ID.
     * @param cacheName Cache name.
     * @param entryCnt Sent entries count.
     * @param byteCnt Sent bytes count.
     */
    public void onReceiverHubBatchSent(Byte dataCenterId, @Nullable String cacheName, int entryCnt, int byteCnt) {
        assert rcvHubOutMetrics != null;

        DrReceiverOutMetricsAdapter metrics = receiverHubOutMetrics0(cacheName, true);

        if (metrics != null)
            metrics.onBatchSent(entryCnt, byteCnt);

        // Uses create=false, so per-DC receiver metrics only come into existence on batch receipt.
        // A send for a cache/DC pair never received is counted only in the non-DC metrics.
        // dataCenterId is unboxed here and must not be null.
        DrReceiverCacheMetricsAdapter dcMetrics = receiverHubCacheMetrics0(dataCenterId, cacheName, false);

        if (dcMetrics != null)
            dcMetrics.onBatchSent(entryCnt, byteCnt);
    }

    /**
     * React on the event 'batch acked' (receiver hub).
     *
     * @param dataCenterId Cache data center ID.
     * @param cacheName Cache name.
     * @param entryCnt Acked entries count.
     * @param byteCnt Acked bytes count.
     * @param dur Batch processing duration supplier.
     */
    public void onReceiverHubBatchAcked(Byte dataCenterId, @Nullable String cacheName, int entryCnt, int byteCnt,
        DoubleSupplier dur) {
        assert rcvHubOutMetrics != null;

        DrReceiverOutMetricsAdapter metrics = receiverHubOutMetrics0(cacheName, true);
        DrReceiverCacheMetricsAdapter dcMetrics = receiverHubCacheMetrics0(dataCenterId, cacheName, false);

        // The duration supplier is called only when at least one metric will use it. It is called
        // once, so both metrics record the same value.
        if (metrics != null || dcMetrics != null) {
            double duration = dur.getAsDouble();

            if (metrics != null)
                metrics.onBatchAcked(entryCnt, byteCnt, duration);

            if (dcMetrics != null)
                dcMetrics.onBatchAcked(entryCnt, byteCnt, duration);
        }
    }

    /**
     * Cache metric factory.
     */
    @FunctionalInterface
    interface MetricFactory<T> {
        /**
         * Create metrics instance.
         *
         * @param ctx Kernal context.
         * @param cacheName Cache name.
         */
        public T create(GridKernalContext ctx, String cacheName);
    }

    /**
     * DC metric factory.
     */
    @FunctionalInterface
    interface DcMetricFactory<T> {
        /**
         * Create metrics instance.
         *
         * @param ctx Kernal context.
         * @param dc Data center ID.
         * @param cacheName Cache name.
         */
        public T create(GridKernalContext ctx, byte dc, String cacheName);
    }

    /**
     * Obtain output metrics for cache.
     *
     * @param metricsMap Map.
     * @param cacheName Cache name.
     * @param create Whether to create metrics, if not exist.
     * @param metricFactory Metric factory.
     * @return Metrics.
     */
    private @Nullable <T extends DrAbstractMetricsAdapter> T getOrCreateCacheMetric(
        Map<String, T> metricsMap,
        String cacheName,
        boolean create,
        MetricFactory<T> metricFactory
    ) {
        if (metricsMap != null) {
            // Masked before both the map lookup and the descriptor check, so a null cache name
            // maps to the same key everywhere.
            cacheName = CU.mask(cacheName);

            T metrics = metricsMap.get(cacheName);

            if (metrics == null && create) {
                // The cheap check outside the lock skips locking when creation is pointless. The
                // recheck under mux is what counts: stop() sets stopped and clears the maps while
                // holding mux. Without the recheck, a metric could be created and registered after
                // stop() cleared the maps, and nothing would ever unregister it.
                if (!stopped && isCacheConfigured(cacheName)) {
                    synchronized (mux) {
                        if (!stopped && isCacheConfigured(cacheName)) {
                            metrics = metricsMap.computeIfAbsent(cacheName, cName ->
                                metricFactory.create(ctx, cName));

                            return metrics;
                        }
                    }

                    // Reached when stop() ran, or the cache descriptor vanished, between the two
                    // checks; the event is dropped and no metric is created.
                    return null;
                }
                else
                    return null;
            }

            return metrics;
        }

        return null;
    }

    /**
     * @param cacheName Cache name.
     * @return {@code True} if cache is configured and {@code false} otherwise.
     */
    private boolean isCacheConfigured(String cacheName) {
        // A cache with no descriptor (not started or already destroyed) gets no metrics. Events
        // for it are then dropped instead of creating orphan entries.
        return ctx.cache().cacheDescriptor(cacheName) != null;
    }

    /**
     * Obtain output metrics for cache.
     *
     * @param metricsMap Map.
     * @param dc DC ID.
     * @param cacheName Cache name.
     * @param create Whether to create metrics, if not exist.
     * @param metricFactory Metric factory.
     * @return Metrics.
     */
    private @Nullable <T extends DrAbstractMetricsAdapter> T getOrCreateDcMetric(
        Map<String, T> metricsMap,
        byte dc,
        String cacheName,
        boolean create,
        DcMetricFactory<T> metricFactory
    ) {
        if (metricsMap != null) {
            cacheName = CU.mask(cacheName);

            T metrics = metricsMap.get(cacheName);

            if (metrics == null && create) {
                // Same double check as in getOrCreateCacheMetric. A metric must not be created and
                // registered after stop() has cleared the maps under mux.
                if (!stopped && isCacheConfigured(cacheName)) {
                    synchronized (mux) {
                        if (!stopped && isCacheConfigured(cacheName)) {
                            metrics = metricsMap.computeIfAbsent(cacheName, cName ->
                                metricFactory.create(ctx, dc, cName));

                            return metrics;
                        }
                    }

                    return null;
                }
                else
                    return null;
            }

            return metrics;
        }

        return null;
    }

    /**
     * Reset all metrics.
     */
    public void reset() {
        // Held so a reset cannot interleave with stop() or cache destroy clearing the same maps.
        synchronized (mux) {
            if (rcvHubCacheMetrics != null) {
                // Null slots appear only in the sender array, but the filter keeps both arrays
                // handled the same way.
                Arrays.stream(rcvHubCacheMetrics)
                    .filter(Objects::nonNull)
                    .forEach(map -> map.values().forEach(DrAbstractMetricsAdapter::reset));
            }

            if (rcvHubOutMetrics != null)
                rcvHubOutMetrics.values().forEach(DrAbstractMetricsAdapter::reset);

            if (sndHubOutMetrics != null) {
                Arrays.stream(sndHubOutMetrics)
                    .filter(Objects::nonNull)
                    .forEach(map -> map.values().forEach(DrAbstractMetricsAdapter::reset));
            }

            if (sndHubInMetrics != null)
                sndHubInMetrics.values().forEach(DrAbstractMetricsAdapter::reset);

            drCacheMetrics.values().forEach(DrAbstractMetricsAdapter::reset);
        }
    }

    /**
     * Cache destroy callback.
     *
     * @param cacheName Cache name.
     */
    public void onCacheDestroy(String cacheName) {
        // Under mux so removal cannot race a creator that rechecked stopped and the descriptor
        // inside the lock.
        synchronized (mux) {
            // A non-null array here always has 32 slots. The check therefore only guards the
            // non-sender case, where the array is null.
            if (!F.isEmpty(sndHubOutMetrics)) {
                for (ConcurrentHashMap<String, DrSenderOutCacheMetricsAdapter> map : sndHubOutMetrics) {
                    if (map != null) {
                        DrSenderOutCacheMetricsAdapter metric = map.remove(cacheName);

                        if (metric != null)
                            metric.unregister();
                    }
                }
            }

            if (!F.isEmpty(sndHubInMetrics)) {
                DrSenderInMetricsAdapter metric = sndHubInMetrics.remove(cacheName);

                if (metric != null)
                    metric.unregister();
            }

            if (!F.isEmpty(rcvHubCacheMetrics)) {
                for (ConcurrentHashMap<String, DrReceiverCacheMetricsAdapter> map : rcvHubCacheMetrics) {
                    if (map != null) {
                        DrReceiverCacheMetricsAdapter metric = map.remove(cacheName);

                        if (metric != null)
                            metric.unregister();
                    }
                }
            }

            if (!F.isEmpty(rcvHubOutMetrics)) {
                DrReceiverOutMetricsAdapter metric = rcvHubOutMetrics.remove(cacheName);

                if (metric != null)
                    metric.unregister();
            }

            if (!F.isEmpty(drCacheMetrics)) {
                DrCacheMetricsAdapter metric = drCacheMetrics.remove(cacheName);

                if (metric != null)
                    metric.unregister();
            }
        }
    }

    /**
     * Obtain store size in bytes.
     *
     * @param dcId Data center ID.
     * @return Store size in bytes.
     */
    @Deprecated
    private long storeSizeBytes(Byte dcId) {
        // A registered global store takes precedence, and dcId is then ignored. Per-DC sizes are
        // used only when no global store was registered.
        if (sndOutGlobalStoreMetrics != null)
            return sndOutGlobalStoreMetrics.storeSize();

        if (sndOutDcStoreMetrics != null) {
            // A null dcId means all data centers: per-DC store sizes are summed, giving 0 when
            // none are registered. For example, stores of 100 and 250 bytes give 350.
            if (dcId == null)
                return sndOutDcStoreMetrics.values().stream().mapToLong(DrSenderStoreMetricsAdapter::storeSize).sum();

            // Precondition: without a global store, a store must have been registered for every
            // dcId queried.
            assert Objects.nonNull(sndOutDcStoreMetrics.get(dcId));

            return sndOutDcStoreMetrics.get(dcId).storeSize();
        }

        return 0;
    }

    /**
     * Gets state transfer buffer size in bytes.
     *
     * @return State transfer buffer size in bytes.
     */
    private long stateTransferBufferSizeBytes() {
        // No buffer registered, or stopped: reports 0 bytes.
        return sndGlobalFstBufferMetrics == null ? 0 : sndGlobalFstBufferMetrics.storeSize();
    }

    /**
     * Stop metrics manager while some metrics may still register.
     */
    public void stop() {
        // Everything below runs under mux. Creators recheck the stopped flag inside mux, so none
        // can register a metric between the flag being set and the maps being cleared.
        synchronized (mux) {
            // Set first and under mux, so any creator that rechecks stopped inside mux sees it
            // before the maps are cleared below.
            stopped = true;

            if (!F.isEmpty(sndHubOutMetrics)) {
                for (ConcurrentHashMap<String, DrSenderOutCacheMetricsAdapter> map : sndHubOutMetrics) {
                    if (map != null) {
                        for (DrSenderOutCacheMetricsAdapter adapter : map.values())
                            adapter.unregister();

                        // Cleared so later lookups miss; recreation is then blocked by the stopped
                        // flag in the create paths.
                        map.clear();
                    }
                }
            }

            if (!F.isEmpty(sndHubInMetrics)) {
                for (DrSenderInMetricsAdapter adapter : sndHubInMetrics.values())
                    adapter.unregister();

                sndHubInMetrics.clear();
            }

            if (!F.isEmpty(rcvHubCacheMetrics)) {
                for (ConcurrentHashMap<String, DrReceiverCacheMetricsAdapter> map : rcvHubCacheMetrics) {
                    if (map != null) {
                        for (DrReceiverCacheMetricsAdapter adapter : map.values())
                            adapter.unregister();

                        map.clear();
                    }
                }
            }

            if (!F.isEmpty(rcvHubOutMetrics)) {
                for (DrReceiverOutMetricsAdapter adapter : rcvHubOutMetrics.values())
                    adapter.unregister();

                rcvHubOutMetrics.clear();
            }

            if (sndOutGlobalStoreMetrics != null) {
                sndOutGlobalStoreMetrics.unregister();

                // Nulled so the assert in registerSenderGlobalStoreMetrics passes again, and store
                // size falls back to per-DC stores or 0.
                sndOutGlobalStoreMetrics = null;
            }

            if (sndGlobalFstBufferMetrics != null) {
                sndGlobalFstBufferMetrics.unregister();

                // Nulled so the state transfer buffer size reads as 0 and a new buffer may be
                // registered.
                sndGlobalFstBufferMetrics = null;
            }

            if (!F.isEmpty(sndOutDcStoreMetrics)) {
                for (DrSenderStoreMetricsAdapter adapter : sndOutDcStoreMetrics.values())
                    adapter.unregister();

                sndOutDcStoreMetrics.clear();
            }

            if (rcvInMetrics != null) {
                rcvInMetrics.unregister();

                // Cleared so the next registerReceiverMetrics() builds a fresh instance instead of
                // resetting an unregistered one. Receiver queries then leave the message queue
                // size unset.
                rcvInMetrics = null;
            }

            if (!F.isEmpty(drCacheMetrics)) {
                for (DrCacheMetricsAdapter adapter : drCacheMetrics.values())
                    adapter.unregister();

                drCacheMetrics.clear();
            }
        }
    }
}
