/*
 * Counts a cache's replication events in an optional sender part and an optional receiver part,
 * both chosen at construction. Every callback updates the part it concerns, if that part is
 * present, and then repeats the same call on the delegate. The delegate forwards to its own
 * delegate in turn, so every object in a chain sees each event. copyOf builds a detached snapshot
 * that copies both parts but not the delegate.
 */
package org.melvalia.grid.internal.processors.cache.dr;

import java.io.Serializable;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.melvalia.grid.cache.dr.CacheDrPauseReason;
import org.jetbrains.annotations.Nullable;

/**
 * Replication metrics of a cache: sender and receiver parts.
 */
public class CacheDrMetrics implements Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** Sender metrics, {@code null} if the cache does not send. */
    private final CacheDrSenderMetricsAdapter snd;

    /** Receiver metrics, {@code null} if the cache does not receive. */
    private final CacheDrReceiverMetricsAdapter rcv;

    /** Metrics that get every update too. */
    private volatile CacheDrMetrics delegate;

    /**
     * @param snd Sender metrics enabled.
     * @param rcv Receiver metrics enabled.
     */
    public CacheDrMetrics(boolean snd, boolean rcv) {
        // Each flag either creates a fresh adapter or leaves that part null. For example, (true,
        // false) counts sends, while receive callbacks only reach the delegate.
        this(snd ? new CacheDrSenderMetricsAdapter() : null, rcv ? new CacheDrReceiverMetricsAdapter() : null);
    }

    /**
     * @param snd Sender metrics.
     * @param rcv Receiver metrics.
     */
    private CacheDrMetrics(@Nullable CacheDrSenderMetricsAdapter snd, @Nullable CacheDrReceiverMetricsAdapter rcv) {
        this.snd = snd;
        this.rcv = rcv;
    }

    /**
     * @param m Metrics.
     * @return Copy, or {@code null} if {@code m} is {@code null}.
     */
    @Nullable public static CacheDrMetrics copyOf(@Nullable CacheDrMetrics m) {
        if (m == null)
            return null;

        // The copy's delegate stays null, so updates to the copy reach nothing else, and updates
        // to m do not reach the copy.
        return new CacheDrMetrics(m.snd == null ? null : m.snd.copy(), m.rcv == null ? null : m.rcv.copy());
    }

    /**
     * @return Sender metrics or {@code null}.
     */
    @Nullable public CacheDrSenderMetricsAdapter drSendMetrics0() {
        return snd;
    }

    /**
     * @return Receiver metrics or {@code null}.
     */
    @Nullable public CacheDrReceiverMetricsAdapter drReceiveMetrics0() {
        return rcv;
    }

    /**
     * @param delegate Metrics that get every update too.
     */
    public void delegate(CacheDrMetrics delegate) {
        // Replaces any earlier delegate, and null stops forwarding. The chain must not loop back
        // to this object, or every callback would recurse until the stack overflows.
        this.delegate = delegate;
    }

    /** Callback for an entry filtered out. */
    public void onSenderCacheEntryFiltered() {
        if (snd != null)
            snd.onEntryFiltered();

        // The volatile field is read once into a local, so a concurrent delegate(null) between the
        // check and the call cannot cause a NullPointerException.
        CacheDrMetrics d = delegate;

        if (d != null)
            d.onSenderCacheEntryFiltered();
    }

    /**
     * @param entries Entries in the batch.
     */
    public void onSenderCacheBatchSent(int entries) {
        // Counted here first and then in the delegate; for example, a batch of 5 with one delegate
        // passes 5 to both sender parts.
        if (snd != null)
            snd.onBatchSent(entries);

        CacheDrMetrics d = delegate;

        if (d != null)
            d.onSenderCacheBatchSent(entries);
    }

    /**
     * @param entries Entries in the batch.
     */
    public void onSenderCacheBatchAcknowledged(int entries) {
        if (snd != null)
            snd.onBatchAcked(entries);

        CacheDrMetrics d = delegate;

        if (d != null)
            d.onSenderCacheBatchAcknowledged(entries);
    }

    /**
     * @param entries Entries in the batch.
     */
    public void onSenderCacheBatchFailed(int entries) {
        if (snd != null)
            snd.onBatchFailed(entries);

        CacheDrMetrics d = delegate;

        if (d != null)
            d.onSenderCacheBatchFailed(entries);
    }

    /**
     * @param entries Entries in a batch the sender hub rejected or that was not delivered (counted as failed).
     */
    public void onSenderCacheBatchRejected(int entries) {
        // A rejected batch has no counter of its own. It updates the failed counters here and in
        // the delegate, just as a failure of the same size would.
        onSenderCacheBatchFailed(entries);
    }

    /**
     * @param millis Time a state transfer batch waited for buffer space (no metric keeps it here).
     */
    public void onFstThrottling(long millis) {
        // No-op.
    }

    /**
     * @param reason Pause reason, {@code null} if replication is active.
     * @param err Error message.
     */
    public void onStopStateChanged(@Nullable CacheDrPauseReason reason, @Nullable String err) {
        // The pause state is kept only in the sender part, but the delegate gets the change either
        // way.
        if (snd != null)
            snd.onStopStateChanged(reason, err);

        CacheDrMetrics d = delegate;

        if (d != null)
            d.onStopStateChanged(reason, err);
    }

    /**
     * @param cnt Entries received.
     */
    public void onReceiveCacheEntriesReceived(int cnt) {
        if (rcv != null)
            rcv.onEntriesReceived(cnt);

        CacheDrMetrics d = delegate;

        if (d != null)
            d.onReceiveCacheEntriesReceived(cnt);
    }

    /**
     * @param useNew New value used.
     * @param useOld Old value used.
     * @param merge Values merged.
     */
    public void onReceiveCacheConflictResolved(boolean useNew, boolean useOld, boolean merge) {
        // The three flags go unchanged to the receiver part and to the delegate; this method does
        // not check that only one of them is set.
        if (rcv != null)
            rcv.onConflictResolved(useNew, useOld, merge);

        CacheDrMetrics d = delegate;

        if (d != null)
            d.onReceiveCacheConflictResolved(useNew, useOld, merge);
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(CacheDrMetrics.class, this);
    }
}
