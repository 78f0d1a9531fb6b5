/*
 * A serializable snapshot of the sender hub's output byte counters, sent and acknowledged, copied
 * at construction.
 */
package org.melvalia.grid.internal.visor.dr;

import java.io.Serializable;
import org.melvalia.grid.dr.DrSenderOutMetrics;

/**
 * Output metrics of the sender hub for a cache.
 */
public class VisorDrSenderHubOutMetrics implements Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** Bytes sent. */
    private final long bytesSent;

    /** Bytes acked. */
    private final long bytesAcked;

    /**
     * @param m Hub metrics.
     */
    public VisorDrSenderHubOutMetrics(DrSenderOutMetrics m) {
        bytesSent = m.bytesSent();
        // Both values are kept as long, and each comes from its own getter call.
        bytesAcked = m.bytesAcked();
    }

    /** @return Bytes sent. */
    public long getBytesSent() {
        return bytesSent;
    }

    /** @return Bytes acked. */
    public long getBytesAcked() {
        return bytesAcked;
    }
}
