/*
 * Tracks a per-partition state for DR update logs: a low watermark (LWM), a state transfer
 * watermark, a last update counter and a cleanup mark. These live in PartitionDrState objects in
 * one concurrent map that callers, the periodic sync task and cleanup jobs all share. start() must
 * run first: with persistence it reloads saved LWMs and registers for checkpoints, then subscribes
 * to a per-cache topic and, once affinity is ready, schedules sendStateToBackups. Each tick sends
 * the LWM and watermark of every local primary partition to the remote owners, which apply them in
 * onPrimaryDrStateMessage. Raising an LWM submits an UpdateLogCleanupJob, which deletes this
 * cache's update log rows up to that LWM and records it as the cleanup mark.
 */
package org.melvalia.grid.internal.processors.cache.dr.ist;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.IgniteException;
import org.apache.ignite2.IgniteLogger;
import org.apache.ignite2.cluster.ClusterNode;
import org.apache.ignite2.internal.GridKernalContext;
import org.apache.ignite2.internal.GridTopic;
import org.apache.ignite2.internal.IgniteInternalFuture;
import org.apache.ignite2.internal.NodeStoppingException;
import org.apache.ignite2.internal.cluster.ClusterTopologyCheckedException;
import org.apache.ignite2.internal.managers.communication.GridIoPolicy;
import org.apache.ignite2.internal.managers.communication.GridMessageListener;
import org.apache.ignite2.internal.processors.affinity.AffinityAssignment;
import org.apache.ignite2.internal.processors.affinity.AffinityTopologyVersion;
import org.apache.ignite2.internal.processors.cache.GridCacheContext;
import org.apache.ignite2.internal.processors.cache.GridCacheSharedContext;
import org.apache.ignite2.internal.processors.cache.distributed.dht.preloader.GridDhtPartitionsExchangeFuture;
import org.apache.ignite2.internal.processors.cache.distributed.dht.topology.GridDhtLocalPartition;
import org.apache.ignite2.internal.processors.cache.distributed.dht.topology.GridDhtPartitionState;
import org.apache.ignite2.internal.processors.cache.persistence.GridCacheDatabaseSharedManager;
import org.apache.ignite2.internal.processors.cache.persistence.IgniteCacheDatabaseSharedManager;
import org.apache.ignite2.internal.processors.cache.persistence.checkpoint.CheckpointListener;
import org.apache.ignite2.internal.processors.cache.persistence.metastorage.MetaStorage;
import org.apache.ignite2.internal.processors.cache.tree.updatelog.UpdateLog;
import org.apache.ignite2.internal.processors.cache.tree.updatelog.UpdateLogRow;
import org.apache.ignite2.internal.processors.timeout.GridTimeoutProcessor;
import org.apache.ignite2.internal.util.GridBusyLock;
import org.apache.ignite2.internal.util.lang.GridCursor;
import org.apache.ignite2.internal.util.typedef.F;
import org.apache.ignite2.internal.util.typedef.internal.CU;
import org.melvalia.grid.cache.dr.CacheDrSenderConfiguration;
import org.melvalia.grid.internal.GridGainFeatures;
import org.melvalia.grid.internal.processors.cache.dr.ist.messages.DrPartitionStatesMessage;
import org.melvalia.grid.internal.processors.cache.dr.ist.messages.DrStateRecord;
import org.melvalia.grid.internal.processors.dr.DrProcessor;
import org.melvalia.grid.internal.processors.dr.DrUtils;

/**
 * Partition state manager is responsible for:
 *  1. Persisting of partition LWM during the checkpoint and restoring it on start
 *  2. Syncing partition LWM from primary to backup nodes
 *  3. Cleaning up partition update logs up to LWM
 */

public class CachePartitionStateManager implements CheckpointListener, GridMessageListener {
    /** */
    private final GridCacheContext cctx;

    /** */
    private final IgniteLogger log;

    /** */
    private final Object topic;

    /** */
    private final long backupSyncFreq;

    /** */
    private final DrProcessor drProc;

    /** */
    private final GridBusyLock busyLock;

    /** LWM state of UpdateLog. */
    private ConcurrentMap<Integer, PartitionDrState> partStates = new ConcurrentHashMap<>();

    /** Stopping cache flag. */
    private volatile boolean stopping = false;

    /** */
    private volatile GridTimeoutProcessor.CancelableTask scheduledTask;

    /**
     * @param cctx Cache context.
     */
    public CachePartitionStateManager(
        GridCacheContext cctx,
        CacheDrSenderConfiguration sndCfg,
        DrProcessor drProc,
        GridBusyLock busyLock
    ) {
        this.cctx = cctx;
        this.drProc = drProc;

        log = cctx.logger(CachePartitionStateManager.class);

        this.busyLock = busyLock;

        // The topic includes the cache name, so each manager receives only state messages from
        // managers of the same cache on other nodes.
        this.topic = GridTopic.TOPIC_CACHE.topic("DR-STATE-" + cctx.name());

        long backupSyncFreq = sndCfg.getBackupSyncFrequency();

        // A configured frequency of 0 means unset and becomes 5000, which the scheduler below uses
        // as both the first delay and the period.
        if (backupSyncFreq == 0)
            backupSyncFreq = 5000; // Set default.

        this.backupSyncFreq = backupSyncFreq;
    }

    /** */
    void start() {
        if (log.isDebugEnabled())
            log.debug("Start DR partition state manager: cache=" + cctx.name());

        GridCacheSharedContext sCtx = cctx.shared();

        // State is restored before the checkpoint listener is added, because beforeCheckpointBegin
        // saves the current map and a checkpoint running first could overwrite the stored LWMs
        // with an empty map.
        if (CU.isPersistenceEnabled(cctx.kernalContext().config())) {
            try {
                restoreState();
            }
            catch (IgniteCheckedException e) {
                log.error("Failed to restore DR state.", e);

                // Throwing ends start() here, so the message listener and sync task below are
                // never set up after a failed restore.
                throw new IllegalStateException();
            }

            ((GridCacheDatabaseSharedManager)sCtx.database()).addCheckpointListener(this);
        }

        cctx.gridIO().addMessageListener(topic, this);

        // Scheduling waits for the affinity of the last topology exchange, since
        // sendStateToBackups reads the ready affinity assignment and returns early while it is
        // uninitialized.
        GridDhtPartitionsExchangeFuture topFut = sCtx.exchange().lastTopologyFuture();

        assert topFut != null;

        IgniteInternalFuture<AffinityTopologyVersion> affFut =
            sCtx.exchange().affinityReadyFuture(topFut.initialVersion());

        affFut.listen(f -> {
            try {
                // get() rethrows the future's failure, for example a NodeStoppingException when
                // the node shuts down before affinity is ready, which is handled in the catch
                // below.
                f.get();

                assert f.result().initialized();

                if (log.isDebugEnabled())
                    log.debug("DR partition state manager initialized: cache=" + cctx.name());

                // With the default of 5000 the first sync runs 5000 after scheduling and then
                // every 5000 after that.
                scheduledTask = cctx.time().schedule(this::sendStateToBackups, backupSyncFreq, backupSyncFreq);

                // stop() may have run meanwhile and found no task to close.
                if (stopping)
                    scheduledTask.close();
            }
            catch (IgniteCheckedException ex) {
                // A failure caused by this manager or the node stopping is expected, so it is
                // logged only at debug level.
                if (!stopping && !(ex instanceof NodeStoppingException))
                    log.warning("Failed to start DR partition state manager.", ex);
                else if (log.isDebugEnabled())
                    log.debug("Failed to start DR partition state manager due to node is stopped concurrently.");
            }
        });
    }

    /** */
    public void stop() {
        if (log.isDebugEnabled())
            log.debug("Stop DR partition state manager: cache=" + cctx.name());

        // The flag is set before scheduledTask is read; together with the check in start()'s
        // listener, the task gets closed whichever side runs last.
        stopping = true;

        if (scheduledTask != null)
            scheduledTask.close();

        cctx.gridIO().removeMessageListener(topic);

        if (CU.isPersistenceEnabled(cctx.kernalContext().config())) {
            ((GridCacheDatabaseSharedManager)cctx.shared().database()).removeCheckpointListener(this);

            try {
                // Saving on stop keeps LWMs reached since the last checkpoint; a failure is only
                // logged so the rest of cache stop still proceeds.
                saveState();
            }
            catch (Exception e) {
                log.warning("Failed to save DR progress on cache stop. ", e);
            }
        }
    }

    /** */
    public PartitionDrState getOrCreateState(int part) {
        // computeIfAbsent makes creation atomic, so concurrent callers for one partition share a
        // single state, and a new state starts with LWM 0.
        return partStates.computeIfAbsent(part, p -> new PartitionDrState(p, 0L));
    }

    /**
     * @param part ID of the partition to initialize.
     * @param newUpdCntr a transaction update counter to start with.
     */
    void initUpdateCounter(int part, long newUpdCntr) {
        PartitionDrState state = partStates.get(part);

        assert state != null;

        // Passes 0 as the expected previous counter, so the starting value is applied to a counter
        // that has not yet moved.
        state.lastUpdCntr(0, newUpdCntr);
    }

    /**
     * @param part a partition ID to update the counter for.
     * @param to a new update counter value, expected to follow the current one by 1.
     * @return result of updating the counter from {@code to - 1} to {@code to}.
     */
    public boolean updateCounter(int part, long to) {
        PartitionDrState state = partStates.get(part);

        assert state != null;

        // The expected previous value is to - 1; for to = 11 the counter moves only from 10 to 11.
        return state.lastUpdCntr(to - 1, to);
    }

    /**
     * @param part a partition ID to update the counter for.
     * @param from an old value of the update counter to compare with.
     * @param delta a update counter increment to be set as new last updated.
     * @return result of updating the {@code from} with {@code delta} value.
     */
    public boolean updateCounter(int part, long from, long delta) {
        PartitionDrState state = partStates.get(part);

        assert state != null;

        // For from = 10 and delta = 3 the counter moves from 10 to 13, provided it currently holds
        // 10.
        return state.lastUpdCntr(from, from + delta);
    }

    /**
     * @param part Partition ID.
     * @return Update counter stored by this manager for the partition.
     */
    public long updateCounter(int part) {
        PartitionDrState state = partStates.get(part);

        assert state != null;

        return state.lastUpdCntr();
    }

    /**
     * @param part Partition ID.
     * @return LWM stored by this manager for the partition.
     */
    public long lwm(int part) {
        PartitionDrState state = partStates.get(part);

        assert state != null;

        return state.lwm();
    }

    /**
     * Unlike lwm(int), a partition with no state, never assigned or already evicted, yields the
     * caller's default instead of failing an assertion.
     */
    public long lwmOrDefault(int part, long defVal) {
        PartitionDrState state = partStates.get(part);

        if (state == null)
            return defVal;

        return state.lwm();
    }

    /**
     * With no state the partition is evicted or unassigned and the update is dropped; when
     * PartitionDrState accepts the change, the log is cleaned up to the new LWM in the background.
     */
    public void lwm(int part, long from, long to) {
        PartitionDrState state = partStates.get(part);

        if (state == null)
            return;

        if (state.lwm(from, to))
            cleanupAsync(part);
    }

    public long fstWM(int part) {
        PartitionDrState state = partStates.get(part);

        assert state != null;

        return state.fstWM();
    }

    public void fstWM(int part, long from, long to) {
        PartitionDrState state = partStates.get(part);

        // An evicted partition has no state; a record for it is skipped, as lwm does.
        if (state == null)
            return;

        state.fstWM(from, to);
    }

    /** */
    public void cleanFstWM() {
        // Resets the state transfer watermark of every partition currently tracked, primary and
        // backup alike.
        partStates.forEach((p, s) -> s.resetFstWM());
    }

    /**
     * @param primaryParts Primary partitions.
     * @param backupParts Backup partitions.
     */
    public void onPartitionAssignment(Set<Integer> primaryParts, Set<Integer> backupParts) {
        // Creates state for each owned partition. If its LWM is ahead of the cleanup mark, for
        // example LWM 120 restored while cleanup last reached 100, a cleanup job removes the
        // remaining rows.
        Stream.concat(primaryParts.stream(), backupParts.stream()).forEach(p -> {
            PartitionDrState state = getOrCreateState(p);

            if (state.lwm() > state.cwm())
                cleanupAsync(p);
        });
    }

    /**
     * @param part Partition evicted or moving.
     */
    public void onPartitionEvicted(int part) {
        // Dropping the state turns later lwm and fstWM updates for the partition into no-ops and
        // makes a queued cleanup job exit early.
        partStates.remove(part);
    }

    /** {@inheritDoc} */
    @Override public void onMessage(UUID nodeId, Object msg, byte plc) {
        // Other message types on this topic are ignored, and the policy byte is not used.
        if (msg instanceof DrPartitionStatesMessage)
            onPrimaryDrStateMessage(nodeId, (DrPartitionStatesMessage)msg);
    }

    /**
     * @param nodeId Node ID.
     * @param msg Received message.
     */
    private void onPrimaryDrStateMessage(UUID nodeId, DrPartitionStatesMessage msg) {
        // Messages only come from remote primaries, since sendStateToBackups skips the local node
        // when choosing recipients.
        assert !nodeId.equals(cctx.localNode().id());

        // The busy lock is shared with the owner; when it cannot be entered, shutdown is under way
        // and the message is dropped.
        if (!busyLock.enterBusy())
            return;

        try {
            // Skip messages from previous topologies.
            if (cctx.startTopologyVersion().after(msg.topVer()))
                return;

            // Each record covers one partition; records for partitions this node no longer tracks
            // are discarded inside lwm and fstWM.
            for (DrStateRecord s : msg.partStates()) {
                // An LWM of 0 and a state transfer watermark of Long.MIN_VALUE are treated as "no value"
                // and are not applied.
                if (s.lwm() > 0)
                    lwm(s.part(), 0, s.lwm());

                if (s.fstWM() > Long.MIN_VALUE)
                    fstWM(s.part(), Long.MIN_VALUE, s.fstWM());
            }
        }
        finally {
            busyLock.leaveBusy();
        }
    }

    /** {@inheritDoc} */
    @Override public void onMarkCheckpointBegin(Context ctx) throws IgniteCheckedException {
    }

    /** {@inheritDoc} */
    @Override public void onCheckpointBegin(Context ctx) throws IgniteCheckedException {
    }

    /**
     * Persist current LWM partition counters into metastore here.
     *
     * {@inheritDoc}
     */
    @Override public void beforeCheckpointBegin(Context ctx) throws IgniteCheckedException {
        // Runs before each checkpoint begins, so every checkpoint takes the LWMs held at that
        // moment.
        saveState();
    }

    /**
     * Submit a cleanup task for the partition.
     *
     * @param part Partition ID.
     */
    public void cleanupAsync(int part) {
        // Cleanup runs on the DR processor rather than the caller's thread; the job reads the LWM
        // only when it runs, so jobs queued for one partition all clean up to its latest value.
        UpdateLogCleanupJob task = new UpdateLogCleanupJob(part);

        drProc.submit(task);
    }

    /** */
    void sendStateToBackups() {
        if (stopping)
            return;

        // The topology read lock keeps the assignment and partition set steady while messages are
        // built, and it is released before sending so network calls do not hold it.
        cctx.topology().readLock();

        Map<ClusterNode, DrPartitionStatesMessage> msgs = null;

        try {
            if (cctx.topology().stopping())
                return;

            AffinityTopologyVersion topVer = cctx.shared().exchange().readyAffinityVersion();

            if (!topVer.initialized())
                return;

            AffinityAssignment assignment = cctx.affinity().assignment(topVer);

            Set<Integer> primaryParts = assignment.primaryPartitions(cctx.localNodeId());

            // A node with no primary partitions has nothing to share with backups.
            if (primaryParts.isEmpty())
                return;

            GridKernalContext kctx = cctx.kernalContext();

            msgs = new HashMap<>();

            // Example: primaries {3, 7} with owners 3 -> [local, B] and 7 -> [local, B, C] give B
            // one message holding records for 3 and 7 and C one holding a record for 7.
            for (Integer part : primaryParts) {
                List<ClusterNode> nodes = assignment.get(part);

                PartitionDrState state = partStates.get(part);

                assert state != null;

                for (ClusterNode node : nodes) {
                    // Owners lacking the INCREMENTAL_DR feature get no message at all.
                    if (!node.isLocal() && GridGainFeatures.nodeSupports(kctx, node, GridGainFeatures.INCREMENTAL_DR)) {
                        DrPartitionStatesMessage msg = msgs.computeIfAbsent(node, n -> new DrPartitionStatesMessage(topVer));

                        msg.addPartState(new DrStateRecord(part, state.lwm(), state.fstWM()));
                    }
                }
            }
        }
        finally {
            cctx.topology().readUnlock();
        }

        // msgs stays null when the try block returned early, so nothing is sent in that case.
        if (!F.isEmpty(msgs)) {
            if (log.isDebugEnabled())
                log.debug("Sending cache DR state to backups: locNode=" + cctx.localNode().id());

            for (Map.Entry<ClusterNode, DrPartitionStatesMessage> e : msgs.entrySet()) {
                try {
                    DrPartitionStatesMessage msg = e.getValue();

                    // Sent via the system pool.
                    cctx.gridIO().sendToCustomTopic(e.getKey(), topic, msg, GridIoPolicy.SYSTEM_POOL);
                }
                catch (ClusterTopologyCheckedException ex) {
                    // A backup leaving the topology is expected and logged at debug level; the
                    // next tick sends the current state again anyway.
                    if (log.isDebugEnabled())
                        log.debug("Failed to sync DR state with backup node (is it gone?): " + e.getKey());
                }
                catch (IgniteCheckedException ex) {
                    log.warning("Failed to sync DR state with backup node (is it gone?): " + e.getKey(), ex);
                }
            }
        }
    }

    /** */
    void saveState() throws IgniteCheckedException {
        IgniteCacheDatabaseSharedManager database = cctx.shared().database();

        // Without a metastore there is nowhere to persist, so nothing is written.
        if (database.metaStorage() == null)
            return;

        if (log.isDebugEnabled())
            log.debug("Persist IncrementalDR state: cache=" + cctx.cache().name());

        // Only each partition's LWM is stored; the watermark, update counter and cleanup mark are
        // not saved.
        Map<Integer, Long> partCounters = partStates.entrySet().stream()
            .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().lwm()));

        DrUtils.writeDrState(database, DrUtils.drStateMetastorageKey(cctx.name()), partCounters);
    }

    /** */
    void restoreState() throws IgniteCheckedException {
        IgniteCacheDatabaseSharedManager database = cctx.shared().database();

        if (database.metaStorage() == null)
            return;

        if (log.isInfoEnabled())
            log.info("Restore IncrementalDR state: cache=" + cctx.cache().name());

        Collection<DrStateRecord> drStateRecords = DrUtils.readDrState(
            database,
            DrUtils.drStateMetastorageKey(cctx.name()));

        // The restored map replaces the current one wholesale, and each saved partition starts
        // again from its stored LWM.
        partStates = drStateRecords.stream().collect(Collectors.toConcurrentMap(
            DrStateRecord::part,
            s -> new PartitionDrState(s.part(), s.lwm())));
    }

    /** */
    void onCacheDestroy() {
        MetaStorage metaStorage = cctx.shared().database().metaStorage();

        if (metaStorage == null)
            return;

        if (log.isDebugEnabled())
            log.debug("Drop IncrementalDR state: cache=" + cctx.cache().name());

        // The key is removed under the checkpoint read lock, as cleanupPartition does for its tree
        // changes.
        cctx.shared().database().checkpointReadLock();

        try {
            metaStorage.removeData(DrUtils.drStateMetastorageKey(cctx.name()));
        }
        catch (IgniteCheckedException e) {
            // The checked failure is wrapped because this method declares no checked exceptions.
            throw new IgniteException(e);
        }
        finally {
            cctx.shared().database().checkpointReadUnlock();
        }
    }

    /** */
    private class UpdateLogCleanupJob implements Runnable {
        /** */
        private final int part;

        /**
         * @param part Partition ID.
         */
        public UpdateLogCleanupJob(int part) {
            this.part = part;
        }

        /** {@inheritDoc} */
        @Override public void run() {
            PartitionDrState drState = partStates.get(part);

            if (drState == null)
                return;

            // The LWM is read when the job runs, not when it was submitted.
            long toCntr = drState.lwm();

            // The cleanup mark moves only after rows were removed; a skipped run leaves it behind
            // the LWM so onPartitionAssignment can submit cleanup again.
            if (cleanupPartition(toCntr))
                drState.cwm(toCntr);
        }

        /**
         * Removes update log rows of the given cache from the partition.
         *
         * @param toCntr Update counter limit for removing.
         * @return {@code True} if the partition update log was cleaned.
         */
        private boolean cleanupPartition(long toCntr) {
            // Returning false during shutdown leaves the cleanup mark unchanged.
            if (!busyLock.enterBusy())
                return false;

            try {
                GridDhtLocalPartition locPart = cctx.topology().localPartition(part);

                // Reserving keeps the partition from being evicted while rows are removed; the
                // reservation is always released in the finally block.
                if (locPart == null || !locPart.reserve())
                    return false;

                try {
                    // Only owned partitions are cleaned; moving or renting ones return false and
                    // keep the old mark.
                    if (locPart.state() != GridDhtPartitionState.OWNING)
                        return false;

                    int rowsCleaned = 0;

                    // Tree removals run under the checkpoint read lock so that a checkpoint cannot
                    // start partway through them.
                    cctx.shared().database().checkpointReadLock();

                    try {
                        try {
                            UpdateLog tree = UpdateLog.of(cctx.offheap().dataStore(locPart)); // 2.17's store has no logTree().

                            // The bounds pair this cache's id with counters 0 and toCntr, so only
                            // this cache's rows up to and including the LWM are visited, leaving
                            // rows of other caches in the same store alone.
                            GridCursor<UpdateLogRow> cursor = tree.find(
                                new UpdateLogRow(cctx.cacheId(), 0l), new UpdateLogRow(cctx.cacheId(), toCntr));

                            while (cursor.next()) {
                                UpdateLogRow row = cursor.get();

                                assert row.updateCounter() <= toCntr;

                                tree.remove(row);

                                rowsCleaned++;
                            }

                            if (log.isDebugEnabled())
                                log.info("Partition update log cleaned: cache=" + cctx.cacheId() +
                                    ", part=" + part + ", CWM=" + toCntr + ", rowsCleaned=" + rowsCleaned);
                        }
                        catch (IgniteCheckedException ex) {
                            // A tree failure leaves the job as an unchecked exception, while the
                            // finally blocks still release the locks and the reservation.
                            throw new IgniteException(ex);
                        }
                    }
                    finally {
                        cctx.shared().database().checkpointReadUnlock();
                    }

                    return true;
                }
                finally {
                    locPart.release();
                }
            }
            finally {
                busyLock.leaveBusy();
            }
        }
    }
}
