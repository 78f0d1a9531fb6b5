package org.melvalia.grid.dr;

/**
 * State of a sender hub connection to a remote data center.
 */
public enum DrSenderConnectionState {
    /** At least one receiver hub is connected. */
    CONNECTED,

    /** No receiver hub is connected. */
    DISCONNECTED
}
