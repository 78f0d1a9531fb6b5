/*
 * Batch of replication entries a data node hands to a sender hub. The entries are grouped per
 * source data center in DrInternalRequestEntry children, and the batch is tagged with a request
 * ID, a cache name, optional target data centers and an optional full state transfer ID. It
 * serializes through the communication layer's resumable writer and reader: writeTo and readFrom
 * walk the seven fields in one fixed order and keep their place in the writer's or reader's state.
 * A call that runs out of buffer returns false, and the next call continues at the same field. The
 * no-argument constructor lets the factory create an empty instance for readFrom to fill.
 */
package org.melvalia.grid.internal.processors.dr.messages;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.apache.ignite2.lang.IgniteUuid;
import org.apache.ignite2.plugin.extensions.communication.Message;
import org.apache.ignite2.plugin.extensions.communication.MessageCollectionItemType;
import org.apache.ignite2.plugin.extensions.communication.MessageReader;
import org.apache.ignite2.plugin.extensions.communication.MessageWriter;
import org.jetbrains.annotations.Nullable;

/**
 * Replication request a data node sends to a sender hub.
 */
public class DrInternalRequest implements Message {
    /** */
    public static final short TYPE_CODE = 2000;

    /** */
    private long id;

    /** */
    private String cacheName;

    /** Target data centers, {@code null} for all. */
    private Collection<Byte> dataCenterIds;

    /** */
    private List<DrInternalRequestEntry> entries;

    /** */
    private int entryCnt;

    /** Full state transfer ID, {@code null} for a regular batch. */
    private IgniteUuid fstId;

    /** Whether the hub may not decline the request. */
    private boolean force;

    /** For the message factory. */
    public DrInternalRequest() {
        // No-op.
    }

    /**
     * @param id Request ID.
     * @param cacheName Cache name.
     * @param dataCenterIds Target data centers, {@code null} for all.
     * @param entries Entries by source data center.
     * @param entryCnt Entries in total.
     * @param fstId Full state transfer ID, {@code null} for a regular batch.
     */
    public DrInternalRequest(long id, String cacheName, @Nullable Collection<Byte> dataCenterIds,
        List<DrInternalRequestEntry> entries, int entryCnt, @Nullable IgniteUuid fstId) {
        // The force flag is not a constructor argument; it stays false unless force(true) is
        // called before the message is written.
        this.id = id;
        this.cacheName = cacheName;
        this.dataCenterIds = dataCenterIds;
        this.entries = entries;
        this.entryCnt = entryCnt;
        this.fstId = fstId;
    }

    /** @return Request ID. */
    public long id() {
        return id;
    }

    /** @return Cache name. */
    public String cacheName() {
        return cacheName;
    }

    /** @return Target data centers, {@code null} for all. */
    @Nullable public Collection<Byte> dataCenterIds() {
        return dataCenterIds;
    }

    /** @return Entries by source data center. */
    public List<DrInternalRequestEntry> entries() {
        return entries;
    }

    /** @return Entries in total. */
    public int entryCount() {
        return entryCnt;
    }

    /** @return Full state transfer ID, {@code null} for a regular batch. */
    @Nullable public IgniteUuid stateTransferId() {
        return fstId;
    }

    /** @return Whether the hub may not decline the request. */
    public boolean force() {
        return force;
    }

    /** @param force Whether the hub may not decline the request. */
    public void force(boolean force) {
        this.force = force;
    }

    /** {@inheritDoc} */
    @Override public boolean writeTo(ByteBuffer buf, MessageWriter writer) {
        writer.setBuffer(buf);

        // The header holds type code 2000 and the field count 7 and goes out once per message; on
        // a resumed call it is already marked written, so it is skipped.
        if (!writer.isHeaderWritten()) {
            if (!writer.writeHeader(directType(), fieldsCount()))
                return false;

            writer.onHeaderWritten();
        }

        // The cases fall through on purpose: a fresh message starts at 0 and writes every field,
        // while a call resumed after a full buffer jumps straight to the field that failed. For
        // example, state 2 restarts at entries after cacheName and dataCenterIds went out on an
        // earlier call.
        switch (writer.state()) {
            case 0:
                if (!writer.writeString("cacheName", cacheName))
                    return false;

                writer.incrementState();

            case 1:
                // A null value, meaning all data centers, is handed to the writer as is.
                if (!writer.writeCollection("dataCenterIds", dataCenterIds, MessageCollectionItemType.BYTE))
                    return false;

                writer.incrementState();

            case 2:
                // Each entry is a nested message written by its own writeTo, so the buffer can
                // fill part-way through the list, and then this case runs again on the next call.
                if (!writer.writeCollection("entries", entries, MessageCollectionItemType.MSG))
                    return false;

                writer.incrementState();

            case 3:
                if (!writer.writeInt("entryCnt", entryCnt))
                    return false;

                writer.incrementState();

            case 4:
                if (!writer.writeBoolean("force", force))
                    return false;

                writer.incrementState();

            case 5:
                if (!writer.writeIgniteUuid("fstId", fstId))
                    return false;

                writer.incrementState();

            case 6:
                if (!writer.writeLong("id", id))
                    return false;

                writer.incrementState();
        }

        // Reaching this line means every field from the current state onward fit, and the writer's
        // state now equals the field count.
        return true;
    }

    /** {@inheritDoc} */
    @Override public boolean readFrom(ByteBuffer buf, MessageReader reader) {
        reader.setBuffer(buf);

        if (!reader.beforeMessageRead())
            return false;

        // Reads must follow the writer's field order exactly, cacheName first and id last. A field
        // whose bytes have not all arrived leaves isLastRead false, and the next call resumes at
        // that case.
        switch (reader.state()) {
            case 0:
                cacheName = reader.readString("cacheName");

                if (!reader.isLastRead())
                    return false;

                reader.incrementState();

            case 1:
                dataCenterIds = reader.readCollection("dataCenterIds", MessageCollectionItemType.BYTE);

                if (!reader.isLastRead())
                    return false;

                reader.incrementState();

            case 2:
                // Elements are nested messages, created from their type codes through the
                // registered factory, which is why DrInternalRequestEntry is registered alongside
                // this class.
                entries = reader.readCollection("entries", MessageCollectionItemType.MSG);

                if (!reader.isLastRead())
                    return false;

                reader.incrementState();

            case 3:
                entryCnt = reader.readInt("entryCnt");

                if (!reader.isLastRead())
                    return false;

                reader.incrementState();

            case 4:
                force = reader.readBoolean("force");

                if (!reader.isLastRead())
                    return false;

                reader.incrementState();

            case 5:
                fstId = reader.readIgniteUuid("fstId");

                if (!reader.isLastRead())
                    return false;

                reader.incrementState();

            case 6:
                id = reader.readLong("id");

                if (!reader.isLastRead())
                    return false;

                reader.incrementState();
        }

        return reader.afterMessageRead(DrInternalRequest.class);
    }

    /** {@inheritDoc} */
    @Override public short directType() {
        return TYPE_CODE;
    }

    /** {@inheritDoc} */
    @Override public byte fieldsCount() {
        // Must equal the number of switch cases. Adding a field means raising this count and
        // adding a case at the same position in both writeTo and readFrom.
        return 7;
    }

    /** {@inheritDoc} */
    @Override public void onAckReceived() {
        // No-op.
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(DrInternalRequest.class, this);
    }
}
