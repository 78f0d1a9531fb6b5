/*
 * Pairs one entry's serialized bytes with the ID of the data center where the entry was updated,
 * so buffers can be grouped by source data center.
 */
package org.melvalia.grid.internal.processors.cache.dr;

/**
 * Cache entry serialized for replication.
 */
public class SerializedDrEntry {
    /** ID of the data center where the entry was updated. */
    private final byte dcId;

    /** Serialized entry. */
    private final byte[] bytes;

    /**
     * @param dcId ID of the data center where the entry was updated.
     * @param bytes Serialized entry.
     */
    public SerializedDrEntry(byte dcId, byte[] bytes) {
        this.dcId = dcId;
        // The array is kept as given, without copying.
        this.bytes = bytes;
    }

    /**
     * @return ID of the data center where the entry was updated.
     */
    public byte dcID() {
        return dcId;
    }

    /**
     * @return Serialized entry.
     */
    public byte[] bytes() {
        return bytes;
    }

    /**
     * @return Size in bytes.
     */
    public int size() {
        // The whole array counts as entry data: every byte of it is written when the entry is
        // buffered.
        return bytes.length;
    }
}
