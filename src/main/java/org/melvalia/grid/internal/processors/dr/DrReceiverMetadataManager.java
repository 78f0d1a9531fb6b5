/*
 * Holds binary type metadata received from sender hubs in a concurrent map keyed by type id. A
 * metadata entry goes to the binary processor only when registerMetadataIfNeed sees an incoming
 * key or value of that type. updateMetadata and registerMetadataIfNeed may run on different
 * threads.
 */
package org.melvalia.grid.internal.processors.dr;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.apache.ignite2.internal.binary.BinaryObjectEx;
import org.apache.ignite2.internal.GridKernalContext;
import org.apache.ignite2.internal.binary.BinaryMetadata;
import org.apache.ignite2.internal.processors.cache.binary.CacheObjectBinaryProcessorImpl;

/**
 * Lazy binary metadata registration on a receiver hub: metadata from sender hubs is kept aside and
 * registered when an incoming entry first uses its type.
 */
public class DrReceiverMetadataManager {
    /** */
    private final GridKernalContext ctx;

    /** Received, not yet registered metadata by type ID. */
    private final Map<Integer, BinaryMetadata> pending = new ConcurrentHashMap<>();

    /** @param ctx Kernal context. */
    DrReceiverMetadataManager(GridKernalContext ctx) {
        this.ctx = ctx;
    }

    /** @param meta Metadata from a sender hub. */
    void updateMetadata(BinaryMetadata meta) {
        // A later metadata for the same type id replaces the one still pending; the two are not
        // merged.
        pending.merge(meta.typeId(), meta, (a, b) -> b);
    }

    /** @param obj Key or value of an incoming entry. */
    void registerMetadataIfNeed(Object obj) {
        if (!(obj instanceof BinaryObjectEx))
            return;

        int typeId = ((BinaryObjectEx)obj).typeId();

        // remove both fetches and clears the entry, so threads racing on one type register it
        // once. A type with nothing pending, or one already registered, leads to no call.
        BinaryMetadata meta = pending.remove(typeId);

        if (meta != null) {
            CacheObjectBinaryProcessorImpl proc = (CacheObjectBinaryProcessorImpl)ctx.cacheObjects();

            proc.addMeta(typeId, meta.wrap(proc.binaryContext()), false);
        }
    }
}
