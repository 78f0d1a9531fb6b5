/*
 * Collects the serialized entries of one source data center into one growing byte array and counts
 * them. Callers write entries, then read the array with its valid length; flush and close do
 * nothing.
 */
package org.melvalia.grid.internal.processors.cache.dr;

import java.io.Closeable;
import org.apache.ignite2.internal.processors.cache.GridCacheContext;
import org.apache.ignite2.internal.util.io.GridByteArrayOutputStream;

/**
 * Buffer of serialized entries of one source data center.
 */
public class EntryBuffer implements Closeable {
    /** Cache context. */
    private final GridCacheContext cctx;

    /** Output. */
    private GridByteArrayOutputStream out = new GridByteArrayOutputStream(1024);

    /** Entries count. */
    private int entriesCnt;

    /**
     * @param cctx Cache context.
     */
    public EntryBuffer(GridCacheContext cctx) {
        this.cctx = cctx;
    }

    /**
     * @param e Serialized entry.
     */
    public void writeEntry(SerializedDrEntry e) {
        // Appends the entry's whole array, since size() is the array length.
        out.write(e.bytes(), 0, e.size());

        // Counts entries, not bytes: two entries of 10 and 20 bytes give a count of 2 and
        // sizeBytes() of 30.
        entriesCnt++;
    }

    /**
     * Flushes written entries.
     */
    public void flush() {
        // No-op: entries are written straight to the array.
    }

    /**
     * @return Entries count.
     */
    public int entriesCnt() {
        return entriesCnt;
    }

    /**
     * @return Internal array; only the first {@link #sizeBytes()} bytes are valid.
     */
    public byte[] getBytes() {
        // The stream starts with 1024 bytes of capacity, so after 30 bytes are written this array
        // is still 1024 long and only its first 30 bytes hold data.
        return out.internalArray();
    }

    /**
     * @return Number of bytes written.
     */
    public int sizeBytes() {
        return out.size();
    }

    /** {@inheritDoc} */
    @Override public void close() {
        // No-op: the array is handed over to the request.
    }
}
