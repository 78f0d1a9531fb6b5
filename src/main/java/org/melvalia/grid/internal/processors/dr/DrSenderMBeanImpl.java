/*
 * Management bean for the sender hub. The metric getters read the processor's metrics manager on
 * every call: received counts from the input metrics, and sent, acknowledged and store-size
 * figures from the output metrics. The control operations pass straight to the sender hub given at
 * construction: pause and resume for one data center id or for all of them, and clearing the store
 * of one data center's connection.
 */
package org.melvalia.grid.internal.processors.dr;

import org.melvalia.grid.dr.DrSenderInMetrics;
import org.melvalia.grid.dr.DrSenderMBean;
import org.melvalia.grid.dr.DrSenderOutMetrics;

/**
 * Sender hub MBean.
 */
public class DrSenderMBeanImpl implements DrSenderMBean {
    /** */
    private final DrProcessor proc;

    /** */
    private final DrSenderImpl snd;

    /**
     * @param proc DR processor.
     * @param snd Sender hub.
     */
    DrSenderMBeanImpl(DrProcessor proc, DrSenderImpl snd) {
        this.proc = proc;
        this.snd = snd;
    }

    /** @return Input metrics. */
    private DrSenderInMetrics in() {
        // Fetched fresh on each call, so the values follow the processor's current metrics object.
        return proc.metrics().senderHubInMetrics();
    }

    /** @return Output metrics. */
    private DrSenderOutMetrics out() {
        return proc.metrics().senderHubOutMetrics();
    }

    /** {@inheritDoc} */
    @Override public long getBatchesReceived() {
        return in().batchesReceived();
    }

    /** {@inheritDoc} */
    @Override public long getEntriesReceived() {
        return in().entriesReceived();
    }

    /** {@inheritDoc} */
    @Override public long getBytesReceived() {
        return in().bytesReceived();
    }

    /** {@inheritDoc} */
    @Override public long getBatchesSent() {
        return out().batchesSent();
    }

    /** {@inheritDoc} */
    @Override public long getEntriesSent() {
        return out().entriesSent();
    }

    /** {@inheritDoc} */
    @Override public long getBytesSent() {
        return out().bytesSent();
    }

    /** {@inheritDoc} */
    @Override public long getBatchesAcked() {
        return out().batchesAcked();
    }

    /** {@inheritDoc} */
    @Override public long getEntriesAcked() {
        return out().entriesAcked();
    }

    /** {@inheritDoc} */
    @Override public long getBytesAcked() {
        return out().bytesAcked();
    }

    /** {@inheritDoc} */
    @Override public long getStoreSize() {
        return out().storeSize();
    }

    /** {@inheritDoc} */
    @Override public void pause(byte dcId) {
        snd.pause(dcId);
    }

    /** {@inheritDoc} */
    @Override public void resume(byte dcId) {
        snd.resume(dcId);
    }

    /** {@inheritDoc} */
    @Override public void pauseAll() {
        // Uses the hub's no-argument pause, which is separate from the per-data-center pause(dcId)
        // above.
        snd.pause();
    }

    /** {@inheritDoc} */
    @Override public void resumeAll() {
        snd.resume();
    }

    /** {@inheritDoc} */
    @Override public void clearStore(byte dcId) {
        snd.connection(dcId).clearStore();
    }
}
