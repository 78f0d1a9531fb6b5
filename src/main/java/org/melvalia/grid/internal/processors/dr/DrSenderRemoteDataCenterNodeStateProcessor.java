/*
 * Tracks one receiver hub connection and, on each periodic health check, picks the next action
 * from the current state and the stored timestamps. Network-side events arrive through the notify
 * methods. These stamp volatile times and flags so the health check worker sees them. The check
 * then calls back into the connection to connect, to disconnect with the crashed flag set, or to
 * send a ping. Each timeout is measured from a timestamp: the last disconnect, the handshake send,
 * or the last receive.
 */
package org.melvalia.grid.internal.processors.dr;

import org.apache.ignite2.IgniteLogger;
import org.apache.ignite2.internal.util.typedef.internal.U;
import org.melvalia.grid.configuration.DrSenderConfiguration;

/**
 * Connection state of one receiver hub and what the periodic health check does about it: connect when
 * disconnected (at once the first time, then after the reconnect delay), close a connection whose
 * handshake or receiver stays silent longer than the system request timeout, ping an idle receiver.
 */
public class DrSenderRemoteDataCenterNodeStateProcessor {
    /** */
    private final DrSenderConfiguration cfg;

    /** */
    private final IgniteLogger log;

    /** */
    private final DrSenderRemoteDataCenterNode node;

    /** */
    private volatile DataCenterNodeState state = DataCenterNodeState.DISCONNECTED;

    /** Time of the last disconnect, ms (0: never connected). */
    private volatile long disconnectTime;

    /** Time the handshake was sent, ms. */
    private volatile long handshakeTime;

    /** Time of the last message from the receiver, ms. */
    private volatile long lastRcvTime;

    /** Whether a ping is waiting for its reply. */
    private volatile boolean pingSent;

    /**
     * @param cfg Sender hub configuration.
     * @param log Logger.
     * @param node Receiver hub connection.
     */
    DrSenderRemoteDataCenterNodeStateProcessor(DrSenderConfiguration cfg, IgniteLogger log,
        DrSenderRemoteDataCenterNode node) {
        this.cfg = cfg;
        this.log = log;
        this.node = node;
    }

    /** @return State. */
    DataCenterNodeState getNodeState() {
        return state;
    }

    /** @param state New state. */
    void changeState(DataCenterNodeState state) {
        // The message reads this.state before the assignment below, so it shows the old state next
        // to the new one.
        if (log.isDebugEnabled())
            log.debug("Receiver hub connection state changed [from=" + this.state + ", to=" + state +
                ", node=" + node.rmtAddr() + ']');

        if (state == DataCenterNodeState.CONNECTED) {
            // Entering CONNECTED restarts the silence clock from now, so a receive time left from
            // an earlier connection cannot close the new one at the first check. Clearing pingSent
            // lets pings start again.
            lastRcvTime = U.currentTimeMillis();
            pingSent = false;
        }

        this.state = state;
    }

    /** Handshake sent. */
    void notifyHandshakeSent() {
        handshakeTime = U.currentTimeMillis();
    }

    /** @param crashed Whether the connection failed rather than closed. */
    void notifyDisconnect(boolean crashed) {
        // Stamped before the state change, so a health check that sees DISCONNECTED or CRASHED
        // always has the time for the reconnect delay.
        disconnectTime = U.currentTimeMillis();

        changeState(crashed ? DataCenterNodeState.CRASHED : DataCenterNodeState.DISCONNECTED);
    }

    /** Message received. */
    void notifyDataReceived() {
        lastRcvTime = U.currentTimeMillis();
    }

    /** Ping reply received. */
    void notifyPingResponseArrived() {
        pingSent = false;
    }

    /**
     * Periodic check; runs on the sender hub task worker.
     */
    void onHealthCheck() {
        long now = U.currentTimeMillis();

        switch (state) {
            case DISCONNECTED:
            case CRASHED:
                // A disconnectTime of 0 means no disconnect has been seen, so the first attempt is
                // immediate. Example: reconnect timeout 5000 ms and a disconnect at 10000: a check
                // at 14000 waits (4000 < 5000), a check at 15000 connects.
                if (disconnectTime == 0 || now - disconnectTime >= cfg.getReconnectOnFailureTimeout())
                    node.connect();

                break;

            case CONNECTING:
                // Before a handshake is sent, handshakeTime is 0 and no timeout applies. Example:
                // request timeout 10000 ms and a handshake at 1000: a check at 11000 waits, one at
                // 11001 closes the connection.
                if (handshakeTime > 0 && now - handshakeTime > cfg.getSystemRequestTimeout()) {
                    U.warn(log, "Receiver hub did not answer the handshake in time, closing the connection " +
                        "[node=" + node.rmtAddr() + ", timeout=" + cfg.getSystemRequestTimeout() + ']');

                    // Cleared so this stale timestamp cannot time out the next connection attempt
                    // before that attempt stamps its own handshake.
                    handshakeTime = 0;

                    node.disconnect(true);
                }

                break;

            case CONNECTED:
                // Silence counts from the later of the last received message and the moment
                // CONNECTED was entered, since both set lastRcvTime.
                if (now - lastRcvTime > cfg.getSystemRequestTimeout()) {
                    U.warn(log, "Receiver hub is silent for too long, closing the connection [node=" +
                        node.rmtAddr() + ", timeout=" + cfg.getSystemRequestTimeout() + ']');

                    node.disconnect(true);
                }
                else if (!pingSent && now - lastRcvTime >= cfg.getHealthCheckFrequency()) {
                    pingSent = true;

                    node.sendPing();
                }

                break;

            default:
                // Paused: nothing to do until resumed.
        }
    }

    /**
     * Receiver hub connection state.
     */
    public enum DataCenterNodeState {
        /** Not connected. */
        DISCONNECTED,

        /** Connecting or handshaking. */
        CONNECTING,

        /** Handshake accepted. */
        CONNECTED,

        /** Connection failed. */
        CRASHED,

        /** Paused by the user. */
        PAUSED
    }
}
