package org.melvalia.grid.internal.processors.dr.store;

import org.melvalia.grid.internal.processors.dr.DrSenderMetadataHolder;

/**
 * Told when the metadata to pass to receiver hubs changes.
 */
public interface DrMetadataListener {
    /** @param update Changed metadata. */
    public void onMetadataUpdate(DrSenderMetadataHolder update);
}
