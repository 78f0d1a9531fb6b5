package org.melvalia.grid.dr;

import java.util.Collection;
import org.melvalia.grid.configuration.DrSenderConfiguration;

/**
 * Sender hub API.
 */
public interface DrSender {
    /** @return {@code True} if all remote data centers share one store. */
    public boolean isGlobalStore();

    /** Clears the global store. */
    public void clearGlobalStore();

    /** Clears the full state transfer buffer. */
    public void clearFullStateTransferBuffer();

    /** Pauses replication to all remote data centers. */
    public void pause();

    /** Resumes replication to all remote data centers. */
    public void resume();

    /** @param dcId Remote data center ID. */
    public void pause(byte dcId);

    /**
     * @param dcId Remote data center ID.
     * @return {@code True} if paused.
     */
    public boolean paused(byte dcId);

    /** @param dcId Remote data center ID. */
    public void resume(byte dcId);

    /** @return Connections to remote data centers. */
    public Collection<DrSenderConnection> connections();

    /**
     * @param dcId Remote data center ID.
     * @return {@code True} if a connection to the data center is configured.
     */
    public boolean hasConnection(byte dcId);

    /**
     * @param dcId Remote data center ID.
     * @return Connection.
     * @throws IllegalStateException If not configured.
     */
    public DrSenderConnection connection(byte dcId) throws IllegalStateException;

    /** @return Sender hub configuration. */
    public DrSenderConfiguration getConfiguration();
}
