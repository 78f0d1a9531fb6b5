/*
 * A serializable snapshot of the receiver hub's output counters: batches, bytes and entries, each
 * as sent and as acknowledged. They are copied once from the live metrics at construction.
 */
package org.melvalia.grid.internal.visor.dr;

import java.io.Serializable;
import org.melvalia.grid.dr.DrReceiverOutMetrics;

/**
 * Output metrics of the receiver hub for a cache.
 */
public class VisorDrReceiverHubOutMetrics implements Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** Batches sent. */
    private final int batchesSent;

    /** Batches acked. */
    private final int batchesAcked;

    /** Bytes sent. */
    private final long bytesSent;

    /** Bytes acked. */
    private final long bytesAcked;

    /** Entries sent. */
    private final long entriesSent;

    /** Entries acked. */
    private final long entriesAcked;

    /**
     * @param m Hub metrics.
     */
    public VisorDrReceiverHubOutMetrics(DrReceiverOutMetrics m) {
        // The narrowing cast keeps only the low 32 bits, so a batch count above 2,147,483,647
        // wraps to a negative number. The same holds for the acknowledged batches on the next
        // line.
        batchesSent = (int)m.batchesSent();
        batchesAcked = (int)m.batchesAcked();
        // The byte and entry counters keep their full long range.
        bytesSent = m.bytesSent();
        bytesAcked = m.bytesAcked();
        entriesSent = m.entriesSent();
        // All six values are taken at one moment, but from separate getter calls, so they need not
        // be consistent with one another.
        entriesAcked = m.entriesAcked();
    }

    /** @return Batches sent. */
    public int getBatchesSent() {
        return batchesSent;
    }

    /** @return Batches acked. */
    public int getBatchesAcked() {
        return batchesAcked;
    }

    /** @return Bytes sent. */
    public long getBytesSent() {
        return bytesSent;
    }

    /** @return Bytes acked. */
    public long getBytesAcked() {
        return bytesAcked;
    }

    /** @return Entries sent. */
    public long getEntriesSent() {
        return entriesSent;
    }

    /** @return Entries acked. */
    public long getEntriesAcked() {
        return entriesAcked;
    }
}
