/*
 * Tracks one sender hub from the data node's side: sends requests to it over the replication
 * topic, keeps the IDs of requests still awaiting a final answer, and can be switched off for a
 * short time after a failed send. active() and temporarilySwitchOff() share the volatile time
 * stamp; send() and onResponse() share the concurrent set of outstanding IDs.
 */
package org.melvalia.grid.internal.processors.cache.dr.ist;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.internal.managers.communication.GridIoManager;
import org.apache.ignite2.internal.processors.timeout.GridTimeoutProcessor;
import org.apache.ignite2.internal.util.typedef.internal.CU;
import org.melvalia.grid.internal.processors.dr.DrProcessor;
import org.melvalia.grid.internal.processors.dr.messages.DrInternalRequest;
import org.melvalia.grid.internal.processors.dr.messages.DrInternalResponse;

/**
 * A sender hub as seen by a data node: sends batches to it and tracks the ones it has not answered.
 */
public class DrSenderNode {
    /** How long a node that failed a send is skipped. */
    private static final long SWITCH_OFF_TIMEOUT = 1000;

    /** IO manager. */
    private final GridIoManager ioMgr;

    /** Timeout processor. */
    private final GridTimeoutProcessor time;

    /** Node ID. */
    private final UUID id;

    /** Requests sent and not answered yet. */
    private final Set<Long> unprocessed = ConcurrentHashMap.newKeySet();

    /** Time until which the node is switched off. */
    private volatile long offUntil;

    /**
     * @param ioMgr IO manager.
     * @param time Timeout processor.
     * @param id Node ID.
     */
    public DrSenderNode(GridIoManager ioMgr, GridTimeoutProcessor time, UUID id) {
        this.ioMgr = ioMgr;
        this.time = time;
        this.id = id;
    }

    /** @return Node ID. */
    public UUID id() {
        return id;
    }

    /** @return Whether the node takes requests now. */
    public boolean active() {
        // offUntil starts at 0, so a new node is active at once. Switched off at 5000 ms, it
        // becomes active again at 6000 ms.
        return System.currentTimeMillis() >= offUntil;
    }

    /**
     * @param req Request.
     * @throws IgniteCheckedException If failed.
     */
    public void send(DrInternalRequest req) throws IgniteCheckedException {
        // Recorded before sending, so a response that arrives before sendToCustomTopic returns
        // still finds the ID to remove.
        unprocessed.add(req.id());

        try {
            ioMgr.sendToCustomTopic(id, CU.replicationTopicSend(), req, DrProcessor.DR_IO_POLICY);
        }
        catch (IgniteCheckedException e) {
            // A request that never left is not left outstanding; the caller still gets the error.
            unprocessed.remove(req.id());

            throw e;
        }
    }

    /**
     * @param resp Response of this node.
     */
    public void onResponse(DrInternalResponse resp) {
        // Code 2 only confirms receipt: the request stays outstanding until its final answer.
        if (resp.code() != 2)
            unprocessed.remove(resp.id());
    }

    /** Skips the node for a while after a failed send. */
    public void temporarilySwitchOff() {
        // A later call restarts the interval from now rather than extending the one already
        // running.
        offUntil = System.currentTimeMillis() + SWITCH_OFF_TIMEOUT;
    }

    /** @return Requests sent and not answered yet. */
    public Collection<Long> unprocessedRequests() {
        // Returns the live concurrent set, so callers see later additions and removals and can
        // iterate it while it changes.
        return unprocessed;
    }

    /** Forgets outstanding requests. */
    public void clearUnprocessedRequests() {
        unprocessed.clear();
    }
}
