/*
 * Converts hub messages to length-prefixed frames and back. toBytes writes a placeholder length,
 * the type byte and a body specific to that type, then patches the real length in. fromBytes gets
 * a frame whose length DrNioParser has already stripped, switches on the type byte and reads the
 * fields back in the same order. Strings and IgniteUuid values go through shared helpers, so the
 * two switches must keep each message's field order identical. Any change to one side needs the
 * same change on the other.
 */
package org.melvalia.grid.internal.processors.dr.nio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.internal.binary.BinaryMetadata;
import org.apache.ignite2.lang.IgniteBiTuple;
import org.apache.ignite2.lang.IgniteUuid;
import org.melvalia.grid.internal.processors.dr.DrSenderMetadataHolder;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalBatchRequest;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalBatchResponse;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalHandshakeRequest;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalHandshakeResponse;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalMessage;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalMetadataRequest;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalMetadataResponse;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalPingRequest;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalPingResponse;

/**
 * Wire format of the hub messages: frame length (int, big-endian), type byte, body. A stored batch is
 * a whole frame, so it can be written to the socket as it is.
 */
public abstract class DrMessageMarshaller {
    /** Whether the node uses the binary marshaller. */
    protected final boolean binary;

    /** @param binary Whether the node uses the binary marshaller. */
    protected DrMessageMarshaller(boolean binary) {
        // The encoding in this class does not depend on this flag; it is kept for subclasses.
        this.binary = binary;
    }

    /**
     * @param msg Message.
     * @return Frame.
     * @throws IgniteCheckedException If failed.
     */
    public byte[] toBytes(DrExternalMessage msg) throws IgniteCheckedException {
        try {
            // The initial 64-byte capacity grows as needed, so large batches only cost extra
            // copying.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(64);
            DataOutputStream out = new DataOutputStream(bos);

            // The body length is unknown until the body is written, so four zero bytes reserve the
            // prefix, which is overwritten after toByteArray.
            out.writeInt(0); // Frame length, set below.
            // fromBytes reads this first byte to choose the decoder.
            out.writeByte(msg.type());

            switch (msg.type()) {
                case DrExternalHandshakeRequest.TYPE: {
                    DrExternalHandshakeRequest m = (DrExternalHandshakeRequest)msg;

                    // The handshake body is the data center ID byte, protocol version, marshaller
                    // class name, acknowledgement flag and tombstone TTL, in the order fromBytes
                    // reads them back.
                    out.writeByte(m.dataCenterId());
                    writeString(out, m.protocolVersion());
                    writeString(out, m.marshallerClassName());
                    out.writeBoolean(m.awaitAcknowledge());
                    out.writeLong(m.getTombstoneTtl());

                    break;
                }

                case DrExternalHandshakeResponse.TYPE:
                    // A null error message is written as length -1, so it decodes back to null
                    // rather than an empty string.
                    writeString(out, ((DrExternalHandshakeResponse)msg).errorMessage());

                    break;

                case DrExternalBatchRequest.TYPE: {
                    DrExternalBatchRequest m = (DrExternalBatchRequest)msg;

                    writeUuid(out, m.requestId());
                    writeString(out, m.cacheName());
                    out.writeByte(m.sourceDataCenterId());
                    out.writeInt(m.entryCount());
                    out.writeInt(m.dataSize());
                    // Only the first dataSize bytes of the array are written, so the array may be
                    // longer than the data. The preceding int tells the reader exactly how many
                    // bytes to allocate.
                    out.write(m.dataBytes(), 0, m.dataSize());

                    break;
                }

                case DrExternalBatchResponse.TYPE:
                    writeUuid(out, ((DrExternalBatchResponse)msg).requestId());
                    writeString(out, ((DrExternalBatchResponse)msg).errorMessage());

                    break;

                case DrExternalMetadataRequest.TYPE: {
                    DrExternalMetadataRequest m = (DrExternalMetadataRequest)msg;

                    // The metadata version comes first, then the count of named type entries, so
                    // the reader knows how many entries follow.
                    out.writeLong(m.version());
                    out.writeInt(m.metadata().size());

                    // Each entry is its name, its version, a byte and an int, matching the four
                    // reads in fromBytes.
                    for (Map.Entry<String, DrSenderMetadataHolder.Versioned<IgniteBiTuple<Byte, Integer>>> e :
                        m.metadata().entrySet()) {
                        writeString(out, e.getKey());
                        out.writeLong(e.getValue().version());
                        out.writeByte(e.getValue().value().get1());
                        out.writeInt(e.getValue().value().get2());
                    }

                    // A second count introduces the binary metadata list, which follows the named
                    // entries.
                    out.writeInt(m.binaryMetadata().size());

                    for (DrSenderMetadataHolder.Versioned<BinaryMetadata> v : m.binaryMetadata()) {
                        // Each binary metadata item is written as its version, then the serialized
                        // BinaryMetadata itself.
                        out.writeLong(v.version());
                        v.value().writeTo(out);
                    }

                    break;
                }

                case DrExternalMetadataResponse.TYPE:
                    out.writeLong(((DrExternalMetadataResponse)msg).version());
                    writeString(out, ((DrExternalMetadataResponse)msg).errorMessage());

                    break;

                // Pings fall through here with no body, so a ping frame is 5 bytes: a length of 1
                // plus the type byte.
                default:
                    // Pings have no body.
            }

            // This makes sure every byte has reached the byte array before it is copied out.
            out.flush();

            byte[] res = bos.toByteArray();

            // The length excludes its own four bytes: a 5-byte ping frame gets length 1.
            int len = res.length - 4;

            // The length is written big-endian, the same order DrNioParser uses when it shifts
            // each byte in; a ping produces 0, 0, 0, 1.
            res[0] = (byte)(len >>> 24);
            res[1] = (byte)(len >>> 16);
            res[2] = (byte)(len >>> 8);
            res[3] = (byte)len;

            return res;
        }
        catch (IOException e) {
            // Write failures are wrapped into IgniteCheckedException, with the message text
            // included for context.
            throw new IgniteCheckedException("Failed to marshal DR message: " + msg, e);
        }
    }

    /**
     * @param frame Frame without its length prefix.
     * @return Message.
     * @throws IgniteCheckedException If the frame is malformed.
     */
    public DrExternalMessage fromBytes(byte[] frame) throws IgniteCheckedException {
        try {
            // The frame starts at the type byte, because the four-byte length has already been
            // consumed.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame));

            DrExternalMessage res;

            byte type = in.readByte();

            switch (type) {
                case DrExternalHandshakeRequest.TYPE:
                    // Java evaluates arguments left to right, so these reads follow the wire
                    // order; reordering the arguments would mix up the fields.
                    res = new DrExternalHandshakeRequest(in.readByte(), readString(in), readString(in),
                        in.readBoolean(), in.readLong());

                    break;

                case DrExternalHandshakeResponse.TYPE:
                    res = new DrExternalHandshakeResponse(readString(in));

                    break;

                case DrExternalBatchRequest.TYPE: {
                    IgniteUuid id = readUuid(in);
                    String cacheName = readString(in);
                    byte srcDc = in.readByte();
                    int entryCnt = in.readInt();
                    // If the frame holds fewer than len bytes, readFully throws EOFException,
                    // which the catch below wraps.
                    int len = in.readInt();

                    byte[] data = new byte[len];

                    in.readFully(data);

                    // The data array has exactly len bytes, so the data size equals the array
                    // length.
                    res = new DrExternalBatchRequest(id, cacheName, srcDc, entryCnt, data, len);

                    break;
                }

                case DrExternalBatchResponse.TYPE:
                    res = new DrExternalBatchResponse(readUuid(in), readString(in));

                    break;

                case DrExternalMetadataRequest.TYPE: {
                    long ver = in.readLong();

                    int n = in.readInt();

                    // If two entries share a name, the later one replaces the earlier.
                    Map<String, DrSenderMetadataHolder.Versioned<IgniteBiTuple<Byte, Integer>>> meta = new HashMap<>();

                    for (int i = 0; i < n; i++) {
                        String name = readString(in);
                        long v = in.readLong();
                        byte platformId = in.readByte();
                        int typeId = in.readInt();

                        meta.put(name, new DrSenderMetadataHolder.Versioned<>(v, new IgniteBiTuple<>(platformId, typeId)));
                    }

                    n = in.readInt();

                    List<DrSenderMetadataHolder.Versioned<BinaryMetadata>> binMeta = new ArrayList<>(n);

                    for (int i = 0; i < n; i++) {
                        long v = in.readLong();

                        // readFrom is the counterpart of the writeTo call in toBytes.
                        BinaryMetadata bm = new BinaryMetadata();

                        bm.readFrom(in);

                        binMeta.add(new DrSenderMetadataHolder.Versioned<>(v, bm));
                    }

                    res = new DrExternalMetadataRequest(ver, meta, binMeta);

                    break;
                }

                case DrExternalMetadataResponse.TYPE:
                    // As in the handshake, argument order gives version first, then the error
                    // string.
                    res = new DrExternalMetadataResponse(in.readLong(), readString(in));

                    break;

                case DrExternalPingRequest.TYPE:
                    res = new DrExternalPingRequest();

                    break;

                case DrExternalPingResponse.TYPE:
                    res = new DrExternalPingResponse();

                    break;

                default:
                    // An unknown type byte fails the whole frame instead of skipping it.
                    throw new IgniteCheckedException("Unknown DR message type: " + type);
            }

            // The size counts the bytes on the wire, including the four-byte length prefix: a
            // 1-byte ping frame reports 5.
            res.size(frame.length + 4);

            return res;
        }
        catch (IOException e) {
            // Truncated or malformed bodies end up here as a wrapped IOException.
            throw new IgniteCheckedException("Failed to unmarshal DR message.", e);
        }
    }

    /**
     * @param out Output.
     * @param s String or {@code null}.
     * @throws IOException If failed.
     */
    static void writeString(DataOutputStream out, String s) throws IOException {
        // Writing -1 for null keeps null apart from an empty string, which is written as length 0.
        if (s == null)
            out.writeInt(-1);
        else {
            // The length is the UTF-8 byte count, not the character count: "é" takes 2 bytes.
            byte[] b = s.getBytes(StandardCharsets.UTF_8);

            out.writeInt(b.length);
            out.write(b);
        }
    }

    /**
     * @param in Input.
     * @return String or {@code null}.
     * @throws IOException If failed.
     */
    public static String readString(DataInputStream in) throws IOException {
        int len = in.readInt();

        // Any negative length decodes as null, not only -1.
        if (len < 0)
            return null;

        byte[] b = new byte[len];

        in.readFully(b);

        return new String(b, StandardCharsets.UTF_8);
    }

    /**
     * @param out Output.
     * @param id ID.
     * @throws IOException If failed.
     */
    static void writeUuid(DataOutputStream out, IgniteUuid id) throws IOException {
        // An IgniteUuid takes 24 bytes: the two halves of the global UUID, then the local ID.
        // readUuid reads them back in the same order.
        out.writeLong(id.globalId().getMostSignificantBits());
        out.writeLong(id.globalId().getLeastSignificantBits());
        out.writeLong(id.localId());
    }

    /**
     * @param in Input.
     * @return ID.
     * @throws IOException If failed.
     */
    public static IgniteUuid readUuid(DataInputStream in) throws IOException {
        // Left-to-right argument evaluation reads the most significant bits, then the least
        // significant bits, then the local ID.
        return new IgniteUuid(new UUID(in.readLong(), in.readLong()), in.readLong());
    }
}
