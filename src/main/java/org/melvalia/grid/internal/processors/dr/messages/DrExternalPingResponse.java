/*
 * Reply to a ping or to a batch sent without acknowledgement; it has no fields, so the type byte 6
 * from type() is its whole content.
 */
package org.melvalia.grid.internal.processors.dr.messages;

/**
 * Ping reply; a receiver hub also sends it for a batch when the sender hub does not wait for acknowledgements.
 */
public class DrExternalPingResponse extends DrExternalMessage {
    /** */
    public static final byte TYPE = 6;

    /** {@inheritDoc} */
    @Override public byte type() {
        return TYPE;
    }
}
