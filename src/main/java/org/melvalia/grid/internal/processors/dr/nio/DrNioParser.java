/*
 * Reassembles frames from the byte stream a little at a time. Each session keeps a Frame in its
 * metadata that collects the four-byte big-endian length and then the body across as many decode
 * calls as needed. decode returns null until a frame is complete, then resets the state and
 * returns the unmarshalled message. encode sends byte arrays unchanged and marshals any other
 * message.
 */
package org.melvalia.grid.internal.processors.dr.nio;

import java.io.IOException;
import java.nio.ByteBuffer;
import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.internal.util.nio.GridNioParser;
import org.apache.ignite2.internal.util.nio.GridNioSession;
import org.apache.ignite2.internal.util.nio.GridNioSessionMetaKey;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalMessage;

/**
 * Splits the stream into frames and hands them to the marshaller; writes a {@code byte[]} (a stored
 * frame) as it is.
 */
public class DrNioParser implements GridNioParser {
    /** Session key of the frame being read. */
    private static final int FRAME_META = GridNioSessionMetaKey.nextUniqueKey();

    /** */
    private final DrMessageMarshaller marsh;

    /** @param marsh Marshaller. */
    public DrNioParser(DrMessageMarshaller marsh) {
        this.marsh = marsh;
    }

    /** {@inheritDoc} */
    @Override public Object decode(GridNioSession ses, ByteBuffer buf) throws IOException, IgniteCheckedException {
        Frame frame = ses.meta(FRAME_META);

        // The first decode call on a session creates its read state.
        if (frame == null)
            ses.addMeta(FRAME_META, frame = new Frame());

        while (frame.hdrRead < 4) {
            if (!buf.hasRemaining())
                return null;

            // Each byte is shifted in big-endian: the bytes 0, 0, 1, 2 give a length of 258.
            frame.len = (frame.len << 8) | (buf.get() & 0xFF);

            if (++frame.hdrRead == 4) {
                // Zero or negative lengths are rejected, because every frame carries at least a
                // type byte. A first byte with its high bit set gives a negative length.
                if (frame.len <= 0)
                    throw new IOException("Invalid DR frame length: " + frame.len);

                frame.body = new byte[frame.len];
            }
        }

        // Reading stops at the end of this frame, so bytes of the next frame stay in the buffer
        // for later calls.
        int n = Math.min(buf.remaining(), frame.len - frame.bodyRead);

        buf.get(frame.body, frame.bodyRead, n);

        frame.bodyRead += n;

        if (frame.bodyRead < frame.len)
            return null;

        // The state is reset before unmarshalling, so the next frame starts clean even if
        // fromBytes throws.
        ses.addMeta(FRAME_META, new Frame());

        return marsh.fromBytes(frame.body);
    }

    /** {@inheritDoc} */
    @Override public ByteBuffer encode(GridNioSession ses, Object msg) throws IOException, IgniteCheckedException {
        // A byte array must already be a whole frame, prefix included, as stored batches are.
        byte[] bytes = msg instanceof byte[] ? (byte[])msg : marsh.toBytes((DrExternalMessage)msg);

        return ByteBuffer.wrap(bytes);
    }

    /**
     * Frame being read.
     */
    private static class Frame {
        /** */
        int hdrRead;

        /** */
        int len;

        /** */
        byte[] body;

        /** */
        int bodyRead;
    }
}
