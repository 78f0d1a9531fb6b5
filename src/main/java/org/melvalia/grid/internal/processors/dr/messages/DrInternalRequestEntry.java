/*
 * One source data center's slice of a DrInternalRequest: its ID, its entry count and the
 * serialized entries as a byte array. The sending side may pass a larger array together with a
 * length, and only that prefix is written. The receiving side gets an exactly sized array and
 * derives the length from it. writeTo and readFrom use the same resumable state machine as the
 * parent request, over three fields in a fixed order.
 */
package org.melvalia.grid.internal.processors.dr.messages;

import java.nio.ByteBuffer;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.apache.ignite2.plugin.extensions.communication.Message;
import org.apache.ignite2.plugin.extensions.communication.MessageReader;
import org.apache.ignite2.plugin.extensions.communication.MessageWriter;

/**
 * Entries of one source data center inside a {@link DrInternalRequest}.
 */
public class DrInternalRequestEntry implements Message {
    /** */
    public static final short TYPE_CODE = 2001;

    /** */
    private byte dataCenterId;

    /** */
    private int entryCnt;

    /** Serialized entries; only the first {@code dataLen} bytes count on the sending side. */
    private byte[] dataBytes;

    /** */
    private int dataLen;

    /** For the message factory. */
    public DrInternalRequestEntry() {
        // No-op.
    }

    /**
     * @param dataCenterId Source data center ID.
     * @param entryCnt Entries.
     * @param dataBytes Serialized entries.
     * @param dataLen Length of the serialized entries.
     */
    public DrInternalRequestEntry(byte dataCenterId, int entryCnt, byte[] dataBytes, int dataLen) {
        // The array is stored by reference, so its first dataLen bytes must stay unchanged until
        // the message has been written.
        this.dataCenterId = dataCenterId;
        this.entryCnt = entryCnt;
        this.dataBytes = dataBytes;
        this.dataLen = dataLen;
    }

    /** @return Source data center ID. */
    public byte dataCenterId() {
        return dataCenterId;
    }

    /** @return Entries. */
    public int entryCount() {
        return entryCnt;
    }

    /** @return Serialized entries. */
    public byte[] dataBytes() {
        return dataBytes;
    }

    /** @return Length of the serialized entries. */
    public int dataLength() {
        return dataLen;
    }

    /** {@inheritDoc} */
    @Override public boolean writeTo(ByteBuffer buf, MessageWriter writer) {
        writer.setBuffer(buf);

        if (!writer.isHeaderWritten()) {
            if (!writer.writeHeader(directType(), fieldsCount()))
                return false;

            writer.onHeaderWritten();
        }

        // The field order is dataBytes, dataCenterId, entryCnt and must be the same in readFrom; a
        // call that ran out of buffer resumes at the unfinished field.
        switch (writer.state()) {
            case 0:
                // Only bytes 0 to dataLen-1 are sent; for a 4096-byte array with dataLen 1200, the
                // receiver gets a 1200-byte array.
                if (!writer.writeByteArray("dataBytes", dataBytes, 0, dataLen))
                    return false;

                writer.incrementState();

            case 1:
                if (!writer.writeByte("dataCenterId", dataCenterId))
                    return false;

                writer.incrementState();

            case 2:
                if (!writer.writeInt("entryCnt", entryCnt))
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

        switch (reader.state()) {
            case 0:
                dataBytes = reader.readByteArray("dataBytes");

                if (!reader.isLastRead())
                    return false;

                // The read array is exactly as long as what was sent, so its length restores
                // dataLen; a null array yields 0.
                dataLen = dataBytes == null ? 0 : dataBytes.length;

                reader.incrementState();

            case 1:
                dataCenterId = reader.readByte("dataCenterId");

                if (!reader.isLastRead())
                    return false;

                reader.incrementState();

            case 2:
                entryCnt = reader.readInt("entryCnt");

                if (!reader.isLastRead())
                    return false;

                reader.incrementState();
        }

        return reader.afterMessageRead(DrInternalRequestEntry.class);
    }

    /** {@inheritDoc} */
    @Override public short directType() {
        return TYPE_CODE;
    }

    /** {@inheritDoc} */
    @Override public byte fieldsCount() {
        // Three fields, matching the three cases in writeTo and readFrom.
        return 3;
    }

    /** {@inheritDoc} */
    @Override public void onAckReceived() {
        // No-op.
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        // dataLen is passed explicitly so that it appears in the output next to the other fields.
        return S.toString(DrInternalRequestEntry.class, this, "dataLen", dataLen);
    }
}
