/*
 * Indexes pending replication batches and tracks which target data centers still owe an
 * acknowledgement; subclasses keep the bytes through persist, load, onAcknowledged and onRemoved.
 * store() turns target IDs into a bit mask, evicts or rejects when the byte budget is exceeded,
 * then persists and indexes the batch under the next sequence number. Per-data-center cursors walk
 * the sorted index and hand out entries whose acknowledge() clears that center's bit, dropping the
 * batch once no bits remain. The store monitor guards every index change, while cursors read the
 * skip list without it and are invalidated by the epoch that clear() bumps.
 */
package org.melvalia.grid.dr.store;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;
import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.lang.IgniteUuid;
import org.jetbrains.annotations.Nullable;

/**
 * Index shared by the sender hub stores: batches in arrival order, each with the set of data centers
 * that have not acknowledged it yet. Subclasses decide where the bytes live.
 */
public abstract class DrAbstractSenderStore implements DrSenderStore {
    /** Default maximum store size, bytes. */
    public static final long DFLT_MAX_SIZE = 256L * 1024 * 1024;

    /** Batches by sequence number. */
    private final ConcurrentSkipListMap<Long, Item> items = new ConcurrentSkipListMap<>();

    /** */
    private final AtomicLong seqGen = new AtomicLong();

    /** */
    private final AtomicLong size = new AtomicLong();

    /** Changes on clear, invalidating open cursors. */
    private volatile int epoch;

    /** */
    private volatile boolean overflow;

    /** */
    private long maxSize = DFLT_MAX_SIZE;

    /** */
    private DrSenderStoreOverflowMode overflowMode = DrSenderStoreOverflowMode.STOP;

    /** @return Maximum store size, bytes. */
    public long getMaxSize() {
        return maxSize;
    }

    /** @param maxSize Maximum store size, bytes. */
    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    /** @return Overflow mode. */
    public DrSenderStoreOverflowMode getOverflowMode() {
        return overflowMode;
    }

    /** @param overflowMode Overflow mode. */
    public void setOverflowMode(DrSenderStoreOverflowMode overflowMode) {
        this.overflowMode = overflowMode;
    }

    /** {@inheritDoc} */
    @Override public void store(byte[] dataCenterIds, byte[] data, int entryCnt, @Nullable IgniteUuid fstId)
        throws IgniteCheckedException {
        int mask = 0;

        // Each target sets bit 1 << id; targets 1 and 3 give 0b1010 = 10, and a repeated ID
        // changes nothing.
        for (byte id : dataCenterIds)
            mask |= 1 << id;

        synchronized (this) {
            // Loops until the new batch fits. With maxSize 100, size 90 and a 20-byte batch, 110 >
            // 100, so the oldest batch is evicted. If it held 15 bytes, 75 + 20 = 95 fits.
            while (size.get() + data.length > maxSize) {
                overflow = true;

                Map.Entry<Long, Item> oldest = items.firstEntry();

                // STOP rejects at once; otherwise eviction runs until the store is empty, so a
                // batch larger than maxSize drains every batch before this exception is thrown.
                if (overflowMode == DrSenderStoreOverflowMode.STOP || oldest == null)
                    throw new DrSenderStoreOverflowException("Sender hub store is full [size=" + size.get() +
                        ", maxSize=" + maxSize + ", batchSize=" + data.length + ']');

                remove(oldest.getValue());
            }

            // Sequence numbers start at 1, so a cursor whose lastSeq starts at 0 sees the first
            // batch.
            Item item = new Item(seqGen.incrementAndGet(), mask, fstId, data.length);

            // Bytes are persisted before the item is indexed, so a failure here leaves size and
            // index untouched and cursors never meet a batch without bytes; its sequence number is
            // still used up.
            persist(item, data);

            items.put(item.seq, item);

            size.addAndGet(data.length);
        }
    }

    /**
     * Adds a batch found at start.
     *
     * @param seq Sequence number.
     * @param mask Data centers that have not acknowledged it.
     * @param fstId Full state transfer ID.
     * @param len Batch length.
     */
    protected synchronized void restore(long seq, int mask, @Nullable IgniteUuid fstId, int len) {
        Item item = new Item(seq, mask, fstId, len);

        items.put(seq, item);

        size.addAndGet(len);

        // Keeps the generator at the highest restored number, so after restoring seq 7 the next
        // stored batch gets 8 whatever order restores arrive in.
        if (seqGen.get() < seq)
            seqGen.set(seq);
    }

    /** {@inheritDoc} */
    @Override public DrSenderStoreCursor cursor(byte dataCenterId) {
        return new Cursor(dataCenterId);
    }

    /** {@inheritDoc} */
    @Override public synchronized void clear() throws IgniteCheckedException {
        // Bumping the epoch first makes every cursor opened before this call throw on its next
        // call to next().
        epoch++;

        for (Item item : items.values())
            remove(item);
    }

    /** {@inheritDoc} */
    @Override public boolean isOverflow() {
        return overflow;
    }

    /** {@inheritDoc} */
    @Override public long sizeBytes() {
        return size.get();
    }

    /**
     * @param item Item to drop.
     */
    private void remove(Item item) {
        // Removal by key and instance succeeds only once, so a batch reached by both eviction and
        // acknowledgement is subtracted from size and passed to onRemoved one time.
        if (items.remove(item.seq, item)) {
            size.addAndGet(-item.len);

            onRemoved(item);
        }
    }

    /**
     * Keeps the bytes of a new batch.
     *
     * @param item Batch.
     * @param data Bytes.
     * @throws IgniteCheckedException If failed.
     */
    protected abstract void persist(Item item, byte[] data) throws IgniteCheckedException;

    /**
     * @param item Batch.
     * @return Its bytes.
     * @throws IgniteCheckedException If failed.
     */
    protected abstract byte[] load(Item item) throws IgniteCheckedException;

    /**
     * Called when some, not all, data centers acknowledged a batch.
     *
     * @param item Batch.
     */
    protected abstract void onAcknowledged(Item item);

    /**
     * Called when a batch leaves the store.
     *
     * @param item Batch.
     */
    protected abstract void onRemoved(Item item);

    /**
     * Batch in the index.
     */
    protected class Item {
        /** */
        public final long seq;

        /** Data centers that have not acknowledged it. */
        public volatile int mask;

        /** */
        public final IgniteUuid fstId;

        /** */
        public final int len;

        /** Bytes, for stores that keep them in memory. */
        public volatile byte[] data;

        /**
         * @param seq Sequence number.
         * @param mask Data centers that have not acknowledged it.
         * @param fstId Full state transfer ID.
         * @param len Length.
         */
        Item(long seq, int mask, IgniteUuid fstId, int len) {
            this.seq = seq;
            this.mask = mask;
            this.fstId = fstId;
            this.len = len;
        }

        /** @param dcId Data center ID. */
        void acknowledge(byte dcId) {
            // Takes the same monitor that store() and clear() hold, so an acknowledgement cannot
            // interleave with eviction or clearing.
            synchronized (DrAbstractSenderStore.this) {
                // A repeated acknowledgement from the same data center finds its bit already
                // cleared and returns without effect.
                if ((mask & (1 << dcId)) == 0)
                    return;

                mask &= ~(1 << dcId);

                // With targets 1 and 3 (mask 10), acknowledging 1 leaves 8 and calls
                // onAcknowledged; acknowledging 3 then leaves 0 and removes the batch.
                if (mask == 0)
                    remove(this);
                else
                    onAcknowledged(this);
            }
        }
    }

    /**
     * Batch handed out by a cursor.
     */
    private static class Entry implements DrSenderStoreEntry {
        /** */
        private final Item item;

        /** */
        private final byte[] data;

        /**
         * @param item Batch.
         * @param data Bytes.
         */
        Entry(Item item, byte[] data) {
            this.item = item;
            this.data = data;
        }

        /** {@inheritDoc} */
        @Override public byte[] data() {
            return data;
        }

        /** {@inheritDoc} */
        @Override public IgniteUuid stateTransferId() {
            return item.fstId;
        }

        /** {@inheritDoc} */
        @Override public void acknowledge(byte dataCenterId) {
            item.acknowledge(dataCenterId);
        }
    }

    /**
     * Cursor for one data center.
     */
    private class Cursor implements DrSenderStoreCursor {
        /** */
        private final byte dcId;

        /** */
        private final int cursorEpoch = epoch;

        /** */
        private long lastSeq;

        /** */
        private boolean closed;

        /** @param dcId Data center ID. */
        Cursor(byte dcId) {
            this.dcId = dcId;
        }

        /** {@inheritDoc} */
        @Override public DrSenderStoreEntry next() throws IgniteCheckedException {
            // The epoch captured at construction is compared with the current one, so clear()
            // invalidates the cursor even though close() was never called.
            if (closed || cursorEpoch != epoch)
                throw new DrSenderStoreCursorClosedException("Cursor is closed.");

            Map.Entry<Long, Item> e;

            while ((e = items.higherEntry(lastSeq)) != null) {
                // lastSeq advances even for skipped batches, so each batch is visited at most once
                // per cursor.
                lastSeq = e.getKey();

                Item item = e.getValue();

                // Batches this data center already acknowledged, or never targeted, are skipped.
                if ((item.mask & (1 << dcId)) != 0) {
                    byte[] data = load(item);

                    // A null from load is skipped too, moving on to the next batch.
                    if (data != null)
                        return new Entry(item, data);
                }
            }

            // End of the index for now; because lastSeq is kept, a later call returns batches
            // stored after this point.
            return null;
        }

        /** {@inheritDoc} */
        @Override public void close() {
            closed = true;
        }
    }
}
