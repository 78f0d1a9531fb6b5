/*
 * Reply a sender hub returns for a DrInternalRequest, matched to that request by the request ID
 * and carrying an outcome code and an optional error. The Throwable is not written directly.
 * prepareMarshal must run before writeTo to turn it into errBytes, and on the receiving side
 * finishUnmarshal must run after readFrom to rebuild it; otherwise error() returns null there.
 * Serialization follows the same resumable writer and reader states as the other messages, over
 * code, errBytes and id.
 */
package org.melvalia.grid.internal.processors.dr.messages;

import java.nio.ByteBuffer;
import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.apache.ignite2.internal.util.typedef.internal.U;
import org.apache.ignite2.marshaller.Marshaller;
import org.apache.ignite2.plugin.extensions.communication.Message;
import org.apache.ignite2.plugin.extensions.communication.MessageReader;
import org.apache.ignite2.plugin.extensions.communication.MessageWriter;
import org.jetbrains.annotations.Nullable;

/**
 * Sender hub reply to a {@link DrInternalRequest}. Code 1: resend later; code 2: keep pending; none: done.
 */
public class DrInternalResponse implements Message {
    /** */
    public static final short TYPE_CODE = 2002;

    /** */
    private long id;

    /** Code, 0 for none. */
    private byte code;

    /** */
    private byte[] errBytes;

    /** */
    private Throwable err;

    /** For the message factory. */
    public DrInternalResponse() {
        // No-op.
    }

    /**
     * @param id Request ID.
     * @param err Error or {@code null}.
     * @param code Code or {@code null}.
     */
    public DrInternalResponse(long id, @Nullable Throwable err, @Nullable Byte code) {
        this.id = id;
        this.err = err;
        // A null code becomes 0, the value code() uses for no code; for example, new
        // DrInternalResponse(5, null, null) reports code 0 and no error.
        this.code = code == null ? 0 : code;
    }

    /** @return Request ID. */
    public long id() {
        return id;
    }

    /** @return Code, 0 for none. */
    public byte code() {
        return code;
    }

    /** @return Error or {@code null}. */
    @Nullable public Throwable error() {
        return err;
    }

    /**
     * @param marsh Marshaller.
     * @throws IgniteCheckedException If failed.
     */
    public void prepareMarshal(Marshaller marsh) throws IgniteCheckedException {
        // The errBytes check means repeated calls marshal the error only once; with no error,
        // errBytes stays null.
        if (err != null && errBytes == null)
            errBytes = U.marshal(marsh, err);
    }

    /**
     * @param marsh Marshaller.
     * @param ldr Class loader.
     * @throws IgniteCheckedException If failed.
     */
    public void finishUnmarshal(Marshaller marsh, ClassLoader ldr) throws IgniteCheckedException {
        // The err check keeps an error already set from being replaced; with no errBytes, nothing
        // is read.
        if (errBytes != null && err == null)
            err = U.unmarshal(marsh, errBytes, ldr);
    }

    /** {@inheritDoc} */
    @Override public boolean writeTo(ByteBuffer buf, MessageWriter writer) {
        writer.setBuffer(buf);

        if (!writer.isHeaderWritten()) {
            if (!writer.writeHeader(directType(), fieldsCount()))
                return false;

            writer.onHeaderWritten();
        }

        switch (writer.state()) {
            case 0:
                if (!writer.writeByte("code", code))
                    return false;

                writer.incrementState();

            case 1:
                // errBytes is null unless prepareMarshal ran while an error was set, so an error
                // that was never marshalled is not sent.
                if (!writer.writeByteArray("errBytes", errBytes))
                    return false;

                writer.incrementState();

            case 2:
                if (!writer.writeLong("id", id))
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
                code = reader.readByte("code");

                if (!reader.isLastRead())
                    return false;

                reader.incrementState();

            case 1:
                // Only the bytes arrive here; err stays null until finishUnmarshal is called with
                // a marshaller and a class loader.
                errBytes = reader.readByteArray("errBytes");

                if (!reader.isLastRead())
                    return false;

                reader.incrementState();

            case 2:
                id = reader.readLong("id");

                if (!reader.isLastRead())
                    return false;

                reader.incrementState();
        }

        return reader.afterMessageRead(DrInternalResponse.class);
    }

    /** {@inheritDoc} */
    @Override public short directType() {
        return TYPE_CODE;
    }

    /** {@inheritDoc} */
    @Override public byte fieldsCount() {
        // Three fields; err is not counted because only its marshalled bytes are sent.
        return 3;
    }

    /** {@inheritDoc} */
    @Override public void onAckReceived() {
        // No-op.
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(DrInternalResponse.class, this);
    }
}
