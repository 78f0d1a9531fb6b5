/*
 * Holds the per-partition replication counters, each changed through its own atomic or volatile
 * field so threads can read and update them without a shared lock. The last update counter moves
 * only by compare-and-set against an exact expected value. The low watermark and the state
 * transfer watermark only move forward, and only while the current value is at least the caller's
 * lower bound. The cleaned watermark only rises.
 */
package org.melvalia.grid.internal.processors.cache.dr.ist;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Replication state of a partition: last update counter written to the update log, low watermark (last
 * acknowledged counter), cleaned watermark (log cleaned up to) and state transfer watermark.
 */
public class PartitionDrState {
    /** Partition. */
    private final int part;

    /** Last update counter. */
    private final AtomicLong lastUpdCntr = new AtomicLong();

    /** Low watermark. */
    private final AtomicLong lwm;

    /** Cleaned watermark. */
    private volatile long cwm;

    /** State transfer watermark. */
    private final AtomicLong fstWM = new AtomicLong(Long.MIN_VALUE);

    /**
     * @param part Partition.
     * @param lwm Low watermark.
     */
    public PartitionDrState(int part, long lwm) {
        this.part = part;
        // The starting low watermark comes from the caller, while the last update counter starts
        // at zero and the state transfer watermark starts at its reset value.
        this.lwm = new AtomicLong(lwm);
    }

    /** @return Partition. */
    public int part() {
        return part;
    }

    /** @return Last update counter. */
    public long lastUpdCntr() {
        return lastUpdCntr.get();
    }

    /**
     * @param from Expected value.
     * @param to New value.
     * @return {@code True} if set.
     */
    public boolean lastUpdCntr(long from, long to) {
        // This is an exact compare-and-set: it fails if another thread changed the counter first,
        // and it does not check that the value grows.
        return lastUpdCntr.compareAndSet(from, to);
    }

    /** @return Low watermark. */
    public long lwm() {
        return lwm.get();
    }

    /**
     * Advances the low watermark monotonically: {@code from} is a lower bound of the current value.
     *
     * @param from Lower bound of the current value.
     * @param to New value.
     * @return {@code True} if advanced.
     */
    public boolean lwm(long from, long to) {
        while (true) {
            long cur = lwm.get();

            // The update fails if the current value is below the caller's bound or is already at
            // or past the target. Example: with a current value of 5, lwm(3, 8) moves it to 8,
            // lwm(6, 8) fails, and lwm(5, 4) fails.
            if (cur < from || cur >= to)
                return false;

            // A failed compare-and-set means another thread changed the value, so the loop reads
            // it again and checks again.
            if (lwm.compareAndSet(cur, to))
                return true;
        }
    }

    /** @return Cleaned watermark. */
    public long cwm() {
        return cwm;
    }

    /**
     * @param cwm Cleaned watermark.
     */
    public void cwm(long cwm) {
        // A lower or equal value is ignored, so the cleaned watermark never moves back through
        // this method.
        if (cwm > this.cwm)
            this.cwm = cwm;
    }

    /** @return State transfer watermark. */
    public long fstWM() {
        return fstWM.get();
    }

    /**
     * Advances the state transfer watermark monotonically.
     *
     * @param from Lower bound of the current value.
     * @param to New value.
     */
    public void fstWM(long from, long to) {
        while (true) {
            long cur = fstWM.get();

            // Uses the same rule as the low watermark update but gives no result. When the bound
            // check fails, the method returns without telling the caller.
            if (cur < from || cur >= to || fstWM.compareAndSet(cur, to))
                return;
        }
    }

    /** Resets the state transfer watermark. */
    public void resetFstWM() {
        // After a reset, any call whose lower bound is above Long.MIN_VALUE fails the check, so
        // only a call with that bound can raise the watermark again.
        fstWM.set(Long.MIN_VALUE);
    }
}
