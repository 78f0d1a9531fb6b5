/*
 * Base for the sender hub store managers. Subclasses decide which store each data center uses.
 * This class routes regular and full state transfer batches, wakes the listeners of the target
 * data centers, and builds cursors that drain the shared full state transfer buffer before the
 * regular store. Call order: start starts the stores and then registers metrics, and onKernalStart
 * follows. At shutdown, onKernalStop drops the listeners and stop stops the stores. Listener lists
 * are copy-on-write inside a concurrent map, so notifying can run while others subscribe or
 * unsubscribe.
 */
package org.melvalia.grid.internal.processors.dr.store;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.IgniteLogger;
import org.apache.ignite2.internal.GridKernalContext;
import org.apache.ignite2.internal.util.future.GridFutureAdapter;
import org.apache.ignite2.lang.IgniteUuid;
import org.melvalia.grid.dr.store.DrSenderStore;
import org.melvalia.grid.dr.store.DrSenderStoreCursor;
import org.melvalia.grid.dr.store.DrSenderStoreEntry;
import org.melvalia.grid.dr.store.memory.DrSenderInMemoryStore;
import org.melvalia.grid.internal.processors.dr.DrProcessor;

/**
 * Sender hub stores: regular batches go to the data center stores, full state transfer batches to an
 * in-memory buffer; a data center's cursor reads the buffer first.
 */
public abstract class DrStoreManager {
    /** */
    protected final GridKernalContext kctx;

    /** */
    protected final DrProcessor proc;

    /** */
    protected final IgniteLogger log;

    /** Full state transfer buffer. */
    protected final DrSenderInMemoryStore fstBuf = new DrSenderInMemoryStore();

    /** */
    private final Map<Byte, List<StoreListener>> lsnrs = new ConcurrentHashMap<>();

    /**
     * @param kctx Kernal context.
     * @param proc DR processor.
     * @param fstBufSize Full state transfer buffer size.
     */
    protected DrStoreManager(GridKernalContext kctx, DrProcessor proc, long fstBufSize) {
        this.kctx = kctx;
        this.proc = proc;

        log = kctx.log(getClass());

        // The full state transfer buffer is shared by all data centers, and its limit comes from
        // configuration.
        fstBuf.setMaxSize(fstBufSize);
    }

    /** @return {@code True} if all data centers share one store. */
    public abstract boolean isGlobalStore();

    /**
     * @param dcId Data center ID.
     * @return Its store.
     */
    public abstract DrMetadataAwareStore getStore(byte dcId);

    /** @return Distinct stores. */
    protected abstract Collection<DrMetadataAwareStore> stores();

    /** Registers the store metrics. */
    protected abstract void registerMetrics();

    /**
     * @throws IgniteCheckedException If failed.
     */
    public void start() throws IgniteCheckedException {
        // Stores start before their metrics are registered, so size suppliers only ever read
        // started stores.
        for (DrMetadataAwareStore s : stores())
            s.start();

        registerMetrics();

        // One buffer metric is registered for all data centers, because the buffer is shared.
        proc.metrics().registerSenderGlobalStateTransferBufferMetrics(fstBuf::sizeBytes);
    }

    /**
     * @throws IgniteCheckedException If failed.
     */
    public void onKernalStart() throws IgniteCheckedException {
        for (DrMetadataAwareStore s : stores())
            s.onKernalStart();
    }

    /** Kernal stop. */
    public void onKernalStop() {
        // Only the listeners are dropped here; the stores keep running until stop.
        lsnrs.clear();
    }

    /** Stops the stores. */
    public void stop() {
        for (DrMetadataAwareStore s : stores())
            s.stop();
    }

    /**
     * @throws IgniteCheckedException If failed.
     */
    public void clearGlobalStore() throws IgniteCheckedException {
        // Despite its name, this clears every store, in per-data-center mode too. The full state
        // transfer buffer is left alone.
        for (DrMetadataAwareStore s : stores())
            s.clear();
    }

    /**
     * @throws IgniteCheckedException If failed.
     */
    public void clearFullStateTransferBuffer() throws IgniteCheckedException {
        // Only the full state transfer buffer is emptied; the data center stores keep their
        // batches.
        fstBuf.clear();
    }

    /**
     * @param targets Target data centers.
     * @param data Batch frame.
     * @param cnt Entries.
     * @throws IgniteCheckedException If failed.
     */
    public void storeRegularBatch(byte[] targets, byte[] data, int cnt) throws IgniteCheckedException {
        // With one global store, a single write carries all targets, and targets[0] only picks
        // that store, so targets must not be empty.
        if (isGlobalStore())
            getStore(targets[0]).store(targets, data, cnt);
        else {
            // In per-data-center mode, the same frame is stored once per target with a one-element
            // target array: targets {1, 3} give two writes.
            for (byte dcId : targets)
                getStore(dcId).store(new byte[] {dcId}, data, cnt);
        }

        // Listeners hear about the batch only after every write has succeeded; a failed write
        // throws before any notification.
        notifyListeners(targets);
    }

    /**
     * @param targets Target data centers.
     * @param data Batch frame.
     * @param cnt Entries.
     * @param fstId State transfer ID.
     * @param fut Request future, counted down once the batch is stored.
     * @throws IgniteCheckedException If failed.
     */
    public void storeFSTBatch(byte[] targets, byte[] data, int cnt, IgniteUuid fstId, GridFutureAdapter<Void> fut)
        throws IgniteCheckedException {
        try {
            // The batch goes to the shared buffer, and the state transfer ID is passed along to
            // it.
            fstBuf.store(targets, data, cnt, fstId);
        }
        catch (IgniteCheckedException e) {
            // On failure the future completes with the error and the exception is rethrown, so
            // both the waiter and the caller see it.
            fut.onDone(e);

            throw e;
        }

        // The future completes only once the batch is stored, and before listeners run.
        fut.onDone();

        notifyListeners(targets);
    }

    /** @param targets Data centers to notify. */
    private void notifyListeners(byte[] targets) {
        for (byte dcId : targets) {
            List<StoreListener> l = lsnrs.get(dcId);

            // Listeners run on the caller's thread, one after another.
            if (l != null)
                l.forEach(StoreListener::onBatchAdded);
        }
    }

    /**
     * @param dcId Data center ID.
     * @param lsnr Listener.
     */
    public void subscribeToDcUpdates(byte dcId, StoreListener lsnr) {
        // The list is created atomically on first use. Adding the same listener twice makes it run
        // twice per batch.
        lsnrs.computeIfAbsent(dcId, k -> new CopyOnWriteArrayList<>()).add(lsnr);
    }

    /**
     * @param dcId Data center ID.
     * @param lsnr Listener.
     */
    public void unsubscribeFromDcUpdates(byte dcId, StoreListener lsnr) {
        List<StoreListener> l = lsnrs.get(dcId);

        // Each remove takes away one registration of the listener.
        if (l != null)
            l.remove(lsnr);
    }

    /**
     * @param dcId Data center ID.
     * @return Cursor over the full state transfer buffer, then the data center store.
     * @throws IgniteCheckedException If failed.
     */
    public DrSenderStoreCursor createCursor(byte dcId) throws IgniteCheckedException {
        // Both cursors open now, when the combined cursor is created, not on the first next call.
        DrSenderStoreCursor fst = fstBuf.cursor(dcId);
        DrSenderStoreCursor regular = getStore(dcId).createCursor(dcId);

        return new DrSenderStoreCursor() {
            @Override public DrSenderStoreEntry next() throws IgniteCheckedException {
                // The buffer is polled again on every call, so state transfer batches that arrive
                // later still go ahead of the remaining regular entries.
                DrSenderStoreEntry e = fst.next();

                // The regular store is read only when the buffer has nothing for this data center.
                return e != null ? e : regular.next();
            }

            @Override public void close() throws IgniteCheckedException {
                // Closing the combined cursor closes the buffer cursor first, then the regular
                // one.
                fst.close();
                regular.close();
            }
        };
    }

    /**
     * @param store Store or {@code null}.
     * @return The store, or a new in-memory one.
     */
    protected static DrSenderStore orInMemory(DrSenderStore store) {
        // Each null store gets its own new in-memory store, so connections without a store never
        // share one.
        return store != null ? store : new DrSenderInMemoryStore();
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        // For example, two connections give "DrReplicaStoreManager [global=false, stores=2]".
        return getClass().getSimpleName() + " [global=" + isGlobalStore() + ", stores=" + stores().size() + ']';
    }
}
