/*
 * Carries one topology version plus the replication state of several partitions, kept as three
 * parallel arrays (partition, low watermark, state transfer watermark). addPartState grows the
 * three arrays together, and partStates zips them back into DrStateRecord objects. writeTo and
 * readFrom move the four fields in a fixed order through the communication writer and reader. They
 * use the writer's and reader's state counter, so a call that runs out of buffer returns false and
 * the next call resumes at the same field.
 */
package org.melvalia.grid.internal.processors.cache.dr.ist.messages;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import org.apache.ignite2.internal.processors.affinity.AffinityTopologyVersion;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.apache.ignite2.plugin.extensions.communication.Message;
import org.apache.ignite2.plugin.extensions.communication.MessageReader;
import org.apache.ignite2.plugin.extensions.communication.MessageWriter;

/**
 * Partition replication states a primary sends to a backup node.
 */
public class DrPartitionStatesMessage implements Message {
    /** Direct type. */
    public static final short TYPE_CODE = 2010;

    /** Topology version of the primary's assignment. */
    private AffinityTopologyVersion topVer;

    /** Partitions. */
    private int[] parts = new int[0];

    /** Low watermarks. */
    private long[] lwms = new long[0];

    /** State transfer watermarks. */
    private long[] fstWMs = new long[0];

    /** For communication. */
    public DrPartitionStatesMessage() {
        // No-op.
    }

    /**
     * @param topVer Topology version.
     */
    public DrPartitionStatesMessage(AffinityTopologyVersion topVer) {
        this.topVer = topVer;
    }

    /** @return Topology version. */
    public AffinityTopologyVersion topVer() {
        return topVer;
    }

    /**
     * @param rec Partition state.
     */
    public void addPartState(DrStateRecord rec) {
        int n = parts.length;

        // Each add copies all three arrays one slot longer, so index n holds the same partition in
        // every array. Adding three records to an empty message gives lengths 1, 2 and 3, with a
        // full copy of each array on every call.
        parts = java.util.Arrays.copyOf(parts, n + 1);
        lwms = java.util.Arrays.copyOf(lwms, n + 1);
        fstWMs = java.util.Arrays.copyOf(fstWMs, n + 1);

        parts[n] = rec.part();
        lwms[n] = rec.lwm();
        fstWMs[n] = rec.fstWM();
    }

    /** @return Partition states. */
    public List<DrStateRecord> partStates() {
        List<DrStateRecord> res = new ArrayList<>(parts.length);

        // Builds one record per index, which relies on the three arrays having equal length as
        // addPartState keeps them. The list is new on every call, so changing it does not change
        // the message.
        for (int i = 0; i < parts.length; i++)
            res.add(new DrStateRecord(parts[i], lwms[i], fstWMs[i]));

        return res;
    }

    /** {@inheritDoc} */
    @Override public boolean writeTo(ByteBuffer buf, MessageWriter writer) {
        writer.setBuffer(buf);

        // The header, with the type code and field count, is written only once; on a resumed call
        // the writer reports it as already written and it is skipped.
        if (!writer.isHeaderWritten()) {
            if (!writer.writeHeader(directType(), fieldsCount()))
                return false;

            writer.onHeaderWritten();
        }

        // The cases fall through on purpose: state() counts the fields already fully written.
        // After a false return for lack of buffer space, the next call with a fresh buffer
        // restarts at the unfinished field; for example, state 2 resumes at lwms.
        switch (writer.state()) {
            case 0:
                if (!writer.writeAffinityTopologyVersion("topVer", topVer))
                    return false;

                writer.incrementState();

            case 1:
                if (!writer.writeIntArray("parts", parts))
                    return false;

                writer.incrementState();

            case 2:
                if (!writer.writeLongArray("lwms", lwms))
                    return false;

                writer.incrementState();

            case 3:
                if (!writer.writeLongArray("fstWMs", fstWMs))
                    return false;

                writer.incrementState();
        }

        return true;
    }

    /** {@inheritDoc} */
    @Override public boolean readFrom(ByteBuffer buf, MessageReader reader) {
        reader.setBuffer(buf);

        if (!reader.beforeMessageRead())
            return false;

        // Mirrors writeTo and must read the fields in the same order, 0 to 3. When isLastRead is
        // false the field did not fit in this buffer, so the call returns false and later resumes
        // at that field.
        switch (reader.state()) {
            case 0:
                topVer = reader.readAffinityTopologyVersion("topVer");

                if (!reader.isLastRead())
                    return false;

                reader.incrementState();

            case 1:
                parts = reader.readIntArray("parts");

                if (!reader.isLastRead())
                    return false;

                reader.incrementState();

            case 2:
                lwms = reader.readLongArray("lwms");

                if (!reader.isLastRead())
                    return false;

                reader.incrementState();

            case 3:
                fstWMs = reader.readLongArray("fstWMs");

                if (!reader.isLastRead())
                    return false;

                reader.incrementState();
        }

        return reader.afterMessageRead(DrPartitionStatesMessage.class);
    }

    /** {@inheritDoc} */
    @Override public short directType() {
        return TYPE_CODE;
    }

    /** {@inheritDoc} */
    @Override public byte fieldsCount() {
        // Must equal the number of cases in writeTo and readFrom, because it is sent in the
        // header.
        return 4;
    }

    /** {@inheritDoc} */
    @Override public void onAckReceived() {
        // No-op.
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(DrPartitionStatesMessage.class, this);
    }
}
