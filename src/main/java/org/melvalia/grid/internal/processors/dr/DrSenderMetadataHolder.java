/*
 * Immutable snapshot of what a sender hub passes to receiver hubs: marshaller mappings keyed by
 * class name and binary metadata keyed by type name, plus the holder's own version. Each entry is
 * wrapped in Versioned, which pairs the value with the holder version it was added in. The maps
 * are kept by reference, so a holder is never edited in place. A caller wanting new content builds
 * another holder with a higher version. INITIAL starts at version 0 with empty maps.
 */
package org.melvalia.grid.internal.processors.dr;

import java.util.Collections;
import java.util.Map;
import org.apache.ignite2.internal.binary.BinaryMetadata;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.apache.ignite2.lang.IgniteBiTuple;

/**
 * Versioned marshaller mappings (class name to platform ID and type ID) and binary metadata (type name
 * to metadata) a sender hub passes to receiver hubs.
 */
public class DrSenderMetadataHolder {
    /** Empty holder, version 0. */
    public static final DrSenderMetadataHolder INITIAL =
        new DrSenderMetadataHolder(0, Collections.emptyMap(), Collections.emptyMap());

    /** */
    private final long ver;

    /** */
    private final Map<String, Versioned<IgniteBiTuple<Byte, Integer>>> meta;

    /** */
    private final Map<String, Versioned<BinaryMetadata>> binaryMeta;

    /**
     * @param ver Version.
     * @param meta Marshaller mappings.
     * @param binaryMeta Binary metadata.
     */
    public DrSenderMetadataHolder(long ver, Map<String, Versioned<IgniteBiTuple<Byte, Integer>>> meta,
        Map<String, Versioned<BinaryMetadata>> binaryMeta) {
        // The maps are stored as passed, not copied, so later changes to them by the caller change
        // what this holder reports.
        this.ver = ver;
        this.meta = meta;
        this.binaryMeta = binaryMeta;
    }

    /** @return Version. */
    public long version() {
        return ver;
    }

    /** @return Marshaller mappings. */
    public Map<String, Versioned<IgniteBiTuple<Byte, Integer>>> metadata() {
        return meta;
    }

    /** @return Binary metadata. */
    public Map<String, Versioned<BinaryMetadata>> binaryMetadata() {
        return binaryMeta;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        // Only the key sets are printed, never the mapped values.
        return "DrSenderMetadataHolder [ver=" + ver + ", mappings=" + meta.keySet() +
            ", binaryMeta=" + binaryMeta.keySet() + ']';
    }

    /**
     * Value with the holder version it was added in.
     */
    public static class Versioned<T> {
        /** */
        private final long ver;

        /** */
        private final T val;

        /**
         * @param ver Version.
         * @param val Value.
         */
        public Versioned(long ver, T val) {
            // Both fields are final, so a Versioned value cannot be retagged after it is built.
            this.ver = ver;
            this.val = val;
        }

        /** @return Version. */
        public long version() {
            return ver;
        }

        /** @return Value. */
        public T value() {
            return val;
        }

        /** {@inheritDoc} */
        @Override public String toString() {
            return S.toString(Versioned.class, this);
        }
    }
}
