/*
 * Wire message type 1 that opens a connection. In it the sender states its data center ID,
 * protocol version and marshaller class name. It also says whether it waits for batch
 * acknowledgements and gives its tombstone TTL. The receiver answers with a
 * DrExternalHandshakeResponse. The state processor closes a connection whose answer does not
 * arrive within the system request timeout.
 */
package org.melvalia.grid.internal.processors.dr.messages;

import org.apache.ignite2.internal.util.typedef.internal.S;

/**
 * Handshake a sender hub sends first on a connection.
 */
public class DrExternalHandshakeRequest extends DrExternalMessage {
    /** */
    public static final byte TYPE = 1;

    /** */
    private final byte dataCenterId;

    /** */
    private final String protoVer;

    /** */
    private final String marshClsName;

    /** */
    private final boolean awaitAck;

    /** */
    private final long tombstoneTtl;

    /**
     * @param dataCenterId Sender data center ID.
     * @param protoVer Protocol version.
     * @param marshClsName Marshaller class name.
     * @param awaitAck Whether the sender waits for batch acknowledgements.
     * @param tombstoneTtl Sender tombstone TTL.
     */
    public DrExternalHandshakeRequest(byte dataCenterId, String protoVer, String marshClsName, boolean awaitAck,
        long tombstoneTtl) {
        this.dataCenterId = dataCenterId;
        this.protoVer = protoVer;
        this.marshClsName = marshClsName;
        this.awaitAck = awaitAck;
        // All fields are final and set only here, so a request cannot change after it is built.
        this.tombstoneTtl = tombstoneTtl;
    }

    /** @return Sender data center ID. */
    public byte dataCenterId() {
        return dataCenterId;
    }

    /** @return Protocol version. */
    public String protocolVersion() {
        return protoVer;
    }

    /** @return Marshaller class name. */
    public String marshallerClassName() {
        return marshClsName;
    }

    /** @return Whether the sender waits for batch acknowledgements. */
    public boolean awaitAcknowledge() {
        // When false, the sender does not wait for a DrExternalBatchResponse per batch.
        return awaitAck;
    }

    /** @return Sender tombstone TTL. */
    public long getTombstoneTtl() {
        return tombstoneTtl;
    }

    /** {@inheritDoc} */
    @Override public byte type() {
        return TYPE;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(DrExternalHandshakeRequest.class, this);
    }
}
