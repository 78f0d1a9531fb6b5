/*
 * Ping message with no payload; it has no fields, so the type byte 5 that type() returns is its
 * whole content.
 */
package org.melvalia.grid.internal.processors.dr.messages;

/**
 * Ping.
 */
public class DrExternalPingRequest extends DrExternalMessage {
    /** */
    public static final byte TYPE = 5;

    /** {@inheritDoc} */
    @Override public byte type() {
        return TYPE;
    }
}
