/*
 * A serializable snapshot of the sender hub's input counters, copied at construction from the live
 * metrics.
 */
package org.melvalia.grid.internal.visor.dr;

import java.io.Serializable;
import org.melvalia.grid.dr.DrSenderInMetrics;

/**
 * Input metrics of the sender hub for a cache.
 */
public class VisorDrSenderHubInMetrics implements Serializable {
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
    public VisorDrSenderHubInMetrics(DrSenderInMetrics m) {
        // The narrowing cast keeps only the low 32 bits, so 2,147,483,648 batches would be stored
        // as -2,147,483,648. The byte and entry counts stay long.
        batchesReceived = (int)m.batchesReceived();
        bytesReceived = m.bytesReceived();
        // Copied once, so later traffic is not seen.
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
