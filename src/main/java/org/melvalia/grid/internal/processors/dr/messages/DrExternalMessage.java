/*
 * Base of every hub message: subclasses supply their wire type byte, and the encoded size is a
 * settable field that stays 0 until something sets it.
 */
package org.melvalia.grid.internal.processors.dr.messages;

/**
 * Message between a sender hub and a receiver hub.
 */
public abstract class DrExternalMessage {
    /** Encoded size, bytes (known for received messages). */
    private int size;

    /** @return Type byte on the wire. */
    public abstract byte type();

    /** @return Encoded size, bytes. */
    public int size() {
        return size;
    }

    /** @param size Encoded size, bytes. */
    public void size(int size) {
        this.size = size;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        // Falls back to the simple class name; the subclasses shown override it.
        return getClass().getSimpleName();
    }
}
