/*
 * A serializable snapshot of the receiver hub's input counters, copied at construction from the
 * live metrics.
 */
package org.melvalia.grid.internal.visor.dr;

import java.io.Serializable;
import org.melvalia.grid.dr.DrReceiverInMetrics;

/**
 * Input metrics of the receiver hub for a cache.
 */
public class VisorDrReceiverHubInMetrics implements Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** Batches received. */
    private final int batchesReceived;

    /** Bytes received. */
    private final long bytesReceived;

    /** Entries received. */
    private final long entriesReceived;

    /**
     * @param m Hub metrics.
     */
    public VisorDrReceiverHubInMetrics(DrReceiverInMetrics m) {
        // The narrowing cast keeps only the low 32 bits, so a count of 2,147,483,648 is stored as
        // -2,147,483,648. The byte and entry counts stay long.
        batchesReceived = (int)m.batchesReceived();
        // Copied once, so later traffic is not seen.
        bytesReceived = m.bytesReceived();
        entriesReceived = m.entriesReceived();
    }

    /** @return Batches received. */
    public int getBatchesReceived() {
        return batchesReceived;
    }

    /** @return Bytes received. */
    public long getBytesReceived() {
        return bytesReceived;
    }

    /** @return Entries received. */
    public long getEntriesReceived() {
        return entriesReceived;
    }
}
