package org.melvalia.grid.dr;

/**
 * Sender hub connection to a remote data center.
 */
public interface DrSenderConnection {
    /** @return Remote data center ID. */
    public byte dataCenterId();

    /** @return Connection state. */
    public DrSenderConnectionState connectionState();

    /** @return {@code True} if replication to the data center is paused. */
    public boolean paused();

    /** @return {@code True} if the connection store has overflowed. */
    public boolean isStoreOverflow();

    /** @return Connection configuration. */
    public DrSenderConnectionConfiguration getConfiguration();

    /** Clears the connection store. */
    public void clearStore();
}
