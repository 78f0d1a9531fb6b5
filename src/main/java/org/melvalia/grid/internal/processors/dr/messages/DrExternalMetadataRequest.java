/*
 * Wire message type 7 carrying a versioned snapshot of marshaller mappings and binary metadata
 * from a sender hub to a receiver hub. It mirrors DrSenderMetadataHolder, except that binary
 * metadata travels as a collection of versioned values rather than a map keyed by type name. Each
 * value keeps the version it was added in, and the message carries the overall version.
 */
package org.melvalia.grid.internal.processors.dr.messages;

import java.util.Collection;
import java.util.Map;
import org.apache.ignite2.internal.binary.BinaryMetadata;
import org.apache.ignite2.lang.IgniteBiTuple;
import org.melvalia.grid.internal.processors.dr.DrSenderMetadataHolder;

/**
 * Marshaller mappings and binary metadata a sender hub passes to a receiver hub.
 */
public class DrExternalMetadataRequest extends DrExternalMessage {
    /** */
    public static final byte TYPE = 7;

    /** */
    private final long ver;

    /** Class name to (platform ID, type ID). */
    private final Map<String, DrSenderMetadataHolder.Versioned<IgniteBiTuple<Byte, Integer>>> meta;

    /** */
    private final Collection<DrSenderMetadataHolder.Versioned<BinaryMetadata>> binaryMeta;

    /**
     * @param ver Version.
     * @param meta Class name to (platform ID, type ID).
     * @param binaryMeta Binary metadata.
     */
    public DrExternalMetadataRequest(long ver,
        Map<String, DrSenderMetadataHolder.Versioned<IgniteBiTuple<Byte, Integer>>> meta,
        Collection<DrSenderMetadataHolder.Versioned<BinaryMetadata>> binaryMeta) {
        this.ver = ver;
        this.meta = meta;
        // Both collections are kept by reference, not copied.
        this.binaryMeta = binaryMeta;
    }

    /** @return Version. */
    public long version() {
        return ver;
    }

    /** @return Class name to (platform ID, type ID). */
    public Map<String, DrSenderMetadataHolder.Versioned<IgniteBiTuple<Byte, Integer>>> metadata() {
        return meta;
    }

    /** @return Binary metadata. */
    public Collection<DrSenderMetadataHolder.Versioned<BinaryMetadata>> binaryMetadata() {
        return binaryMeta;
    }

    /** {@inheritDoc} */
    @Override public byte type() {
        return TYPE;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        // Prints counts only, so neither mappings nor metadata bodies appear in the string.
        return "DrExternalMetadataRequest [ver=" + ver + ", mappings=" + meta.size() +
            ", binaryMeta=" + binaryMeta.size() + ']';
    }
}
