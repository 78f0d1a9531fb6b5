/*
 * Keeps sender hub batches on disk, one file per batch named by its zero-padded sequence number
 * inside the configured directory. start creates the directory and replays every existing batch
 * file in sequence order, reading only its header and passing sequence, mask, state transfer ID
 * and length to restore of the base class. After that the base class calls persist to write a
 * file, load to read the batch bytes back, onAcknowledged to rewrite the mask in place and
 * onRemoved to delete the file. The directory path must be set before start, because every file is
 * resolved against dir.
 */
package org.melvalia.grid.dr.store.fs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;
import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.IgniteLogger;
import org.apache.ignite2.internal.util.typedef.internal.U;
import org.apache.ignite2.lang.IgniteUuid;
import org.apache.ignite2.lifecycle.LifecycleAware;
import org.apache.ignite2.resources.LoggerResource;
import org.melvalia.grid.dr.store.DrAbstractSenderStore;
import org.melvalia.grid.dr.store.DrSenderStoreCorruptedException;

/**
 * Sender hub store on disk: one file per batch, so batches survive a restart of the hub.
 * File layout: unacknowledged data center mask (int), state transfer flag (byte), state transfer ID
 * (UUID and long, when the flag is set), batch length (int), batch bytes.
 */
public class DrSenderFsStore extends DrAbstractSenderStore implements LifecycleAware {
    /** Batch file suffix. */
    private static final String SUFFIX = ".batch";

    /** */
    @LoggerResource
    private IgniteLogger log;

    /** */
    private String dirPath;

    /** */
    private File dir;

    /** @return Directory of the store. */
    public String getDirectoryPath() {
        return dirPath;
    }

    /** @param dirPath Directory of the store. */
    public void setDirectoryPath(String dirPath) {
        this.dirPath = dirPath;
    }

    /** {@inheritDoc} */
    @Override public void start() {
        dir = new File(dirPath);

        // An existing directory is reused, and mkdirs runs only when there is none; if it cannot
        // be created, start fails with an exception.
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new IllegalStateException("Failed to create sender hub store directory: " + dir);

        File[] files = dir.listFiles((d, name) -> name.endsWith(SUFFIX));

        if (files == null)
            return;

        // Names are 20-digit zero-padded numbers, so sorting them as strings orders batches by
        // sequence, e.g. ...00009.batch before ...00010.batch.
        Arrays.sort(files);

        for (File f : files) {
            long seq = Long.parseLong(f.getName().substring(0, f.getName().length() - SUFFIX.length()));

            try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
                int mask = raf.readInt();

                IgniteUuid fstId = raf.readByte() == 1 ? new IgniteUuid(new UUID(raf.readLong(), raf.readLong()),
                    raf.readLong()) : null;

                int len = raf.readInt();

                // The header ends at the file pointer, so the file must be exactly header plus len
                // bytes; e.g. a 100-byte batch without a state transfer ID has a 9-byte header and
                // a 109-byte file.
                if (raf.length() != raf.getFilePointer() + len)
                    throw new IOException("Batch file length does not match its header: " + f);

                restore(seq, mask, fstId, len);
            }
            catch (IOException e) {
                // A truncated file, or one that does not match its header, is only logged and
                // skipped; it stays on disk and is not restored.
                U.warn(log, "Skipping unreadable sender hub store file: " + f + " (" + e + ')');
            }
        }
    }

    /** {@inheritDoc} */
    @Override public void stop() {
        // No-op: batches stay on disk.
    }

    /**
     * @param item Batch.
     * @return Its file.
     */
    private File file(Item item) {
        // E.g. seq 42 gives 00000000000000000042.batch.
        return new File(dir, String.format("%020d", item.seq) + SUFFIX);
    }

    /** {@inheritDoc} */
    @Override protected void persist(Item item, byte[] data) throws IgniteCheckedException {
        try (RandomAccessFile raf = new RandomAccessFile(file(item), "rw")) {
            raf.writeInt(item.mask);

            // Flag byte 1 is followed by 24 bytes of ID, so the header is 33 bytes with an ID and
            // 9 without; start reads the fields back in this same order.
            if (item.fstId != null) {
                raf.writeByte(1);
                raf.writeLong(item.fstId.globalId().getMostSignificantBits());
                raf.writeLong(item.fstId.globalId().getLeastSignificantBits());
                raf.writeLong(item.fstId.localId());
            }
            else
                raf.writeByte(0);

            raf.writeInt(data.length);
            raf.write(data);
        }
        catch (IOException e) {
            throw new IgniteCheckedException("Failed to write a batch to the sender hub store: " + dir, e);
        }
    }

    /** {@inheritDoc} */
    @Override protected byte[] load(Item item) throws IgniteCheckedException {
        File f = file(item);

        try {
            byte[] bytes = Files.readAllBytes(f.toPath());

            // A shorter file falls into the catch below and, because it still exists, is reported
            // as corrupted.
            if (bytes.length < item.len)
                throw new IOException("Batch file is shorter than its batch: " + bytes.length + " < " + item.len);

            // The batch is the last item.len bytes, so the header, whose size depends on the flag,
            // need not be parsed again.
            return Arrays.copyOfRange(bytes, bytes.length - item.len, bytes.length);
        }
        catch (IOException e) {
            if (!f.exists())
                return null; // Acknowledged meanwhile.

            throw new DrSenderStoreCorruptedException("Failed to read a batch from the sender hub store: " + f, e);
        }
    }

    /** {@inheritDoc} */
    @Override protected void onAcknowledged(Item item) {
        try (RandomAccessFile raf = new RandomAccessFile(file(item), "rw")) {
            // Only the leading int is overwritten and the rest of the file stays as persisted; a
            // failed write is only logged, so the file then keeps its older mask for the next
            // start.
            raf.writeInt(item.mask);
        }
        catch (IOException e) {
            U.warn(log, "Failed to record a batch acknowledgement in the sender hub store: " + e);
        }
    }

    /** {@inheritDoc} */
    @Override protected void onRemoved(Item item) {
        U.delete(file(item));
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return "DrSenderFsStore [dir=" + dirPath + ", size=" + sizeBytes() + ", maxSize=" + getMaxSize() + ']';
    }
}
