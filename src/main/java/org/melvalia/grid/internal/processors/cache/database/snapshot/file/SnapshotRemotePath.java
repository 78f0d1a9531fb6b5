/*
 * Wraps a File as a serializable snapshot location and converts collections of files into such
 * wrappers.
 */
package org.melvalia.grid.internal.processors.cache.database.snapshot.file;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Path of a snapshot location.
 */
public class SnapshotRemotePath implements Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** Path. */
    private final File file;

    /** @param file Path. */
    public SnapshotRemotePath(File file) {
        this.file = file;
    }

    /** @return Path. */
    public File file() {
        return file;
    }

    /**
     * @param files Paths, may be {@code null}.
     * @return Remote paths in the same order, or {@code null} for {@code null}.
     */
    public static Collection<SnapshotRemotePath> convertToSnapshotPathCollection(Collection<File> files) {
        // A null input gives null rather than an empty collection, while an empty input gives an
        // empty list.
        if (files == null)
            return null;

        // Presized to the input size. Iteration order is kept, and null elements become wrappers
        // that hold null.
        Collection<SnapshotRemotePath> res = new ArrayList<>(files.size());

        for (File f : files)
            res.add(new SnapshotRemotePath(f));

        return res;
    }
}
