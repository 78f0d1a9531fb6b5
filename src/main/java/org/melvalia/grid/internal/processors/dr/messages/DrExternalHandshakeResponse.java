/*
 * Wire message type 2 answering a handshake; a null error text means the connection was accepted,
 * otherwise it holds the reason for refusal.
 */
package org.melvalia.grid.internal.processors.dr.messages;

import org.apache.ignite2.internal.util.typedef.internal.S;
import org.jetbrains.annotations.Nullable;

/**
 * Handshake reply.
 */
public class DrExternalHandshakeResponse extends DrExternalMessage {
    /** */
    public static final byte TYPE = 2;

    /** */
    private final String errMsg;

    /** @param errMsg Error text, {@code null} if accepted. */
    public DrExternalHandshakeResponse(@Nullable String errMsg) {
        // The only field is final, so the reply is fixed once built.
        this.errMsg = errMsg;
    }

    /** @return Error text, {@code null} if accepted. */
    @Nullable public String errorMessage() {
        return errMsg;
    }

    /** {@inheritDoc} */
    @Override public byte type() {
        return TYPE;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(DrExternalHandshakeResponse.class, this);
    }
}
