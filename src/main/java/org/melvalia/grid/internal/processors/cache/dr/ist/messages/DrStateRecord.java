/*
 * Immutable value pairing a partition number with its low watermark and state transfer watermark.
 * DrPartitionStatesMessage splits these values into parallel arrays to send them and rebuilds
 * records from them on receipt. The class is Serializable with a fixed serialVersionUID of 0.
 */
package org.melvalia.grid.internal.processors.cache.dr.ist.messages;

import java.io.Serializable;
import org.apache.ignite2.internal.util.typedef.internal.S;

/**
 * Replication state of one partition: low watermark and state transfer watermark.
 */
public class DrStateRecord implements Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** Partition. */
    private final int part;

    /** Low watermark. */
    private final long lwm;

    /** State transfer watermark. */
    private final long fstWM;

    /**
     * @param part Partition.
     * @param lwm Low watermark.
     * @param fstWM State transfer watermark.
     */
    public DrStateRecord(int part, long lwm, long fstWM) {
        this.part = part;
        this.lwm = lwm;
        this.fstWM = fstWM;
    }

    /** @return Partition. */
    public int part() {
        return part;
    }

    /** @return Low watermark. */
    public long lwm() {
        return lwm;
    }

    /** @return State transfer watermark. */
    public long fstWM() {
        return fstWM;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(DrStateRecord.class, this);
    }
}
