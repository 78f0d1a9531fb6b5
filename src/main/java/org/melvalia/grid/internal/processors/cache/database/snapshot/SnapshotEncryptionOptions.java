package org.melvalia.grid.internal.processors.cache.database.snapshot;

import org.apache.ignite2.spi.encryption.EncryptionSpi;

/**
 * Encryption options of a snapshot operation.
 */
public interface SnapshotEncryptionOptions {
    /**
     * Decrypts the encryption keys these options hold, in place.
     *
     * @param spi Encryption SPI.
     */
    public void decryptEncryptionKeys(EncryptionSpi spi);
}
