/*
 * Lists snapshot file compression options, each with a default level fixed in the constructor;
 * NONE, the only constant, has level 1, which defaultCompressionLevel returns unchanged.
 */
package org.melvalia.grid.internal.processors.cache.database.snapshot;

/**
 * Compression of snapshot files.
 */
public enum CompressionOption {
    /** No compression; its level is the one a create operation without create parameters uses. */
    NONE(1);

    /** Default compression level. */
    private final int dfltLvl;

    /** @param dfltLvl Default compression level. */
    CompressionOption(int dfltLvl) {
        this.dfltLvl = dfltLvl;
    }

    /** @return Level used when the parameters give -1. */
    public int defaultCompressionLevel() {
        return dfltLvl;
    }
}
