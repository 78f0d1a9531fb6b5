/*
 * Exposes receiver hub figures through management bean getters. The inbound host and port come
 * from values fixed at construction. Every counter is read live from the processor's metrics
 * manager on each call: received counts from the input metrics, acknowledged counts from the
 * output metrics. Nothing is cached, so each getter shows the metrics as they are at the moment of
 * the call.
 */
package org.melvalia.grid.internal.processors.dr;

import java.net.InetAddress;
import org.melvalia.grid.configuration.DrReceiverConfiguration;
import org.melvalia.grid.dr.DrReceiverInMetrics;
import org.melvalia.grid.dr.DrReceiverMBean;
import org.melvalia.grid.dr.DrReceiverOutMetrics;

/**
 * Receiver hub MBean.
 */
public class DrReceiverMBeanImpl implements DrReceiverMBean {
    /** */
    private final DrProcessor proc;

    /** */
    private final DrReceiverConfiguration cfg;

    /** */
    private final InetAddress host;

    /**
     * @param proc DR processor.
     * @param cfg Receiver hub configuration.
     * @param host Host the hub listens on.
     */
    DrReceiverMBeanImpl(DrProcessor proc, DrReceiverConfiguration cfg, InetAddress host) {
        this.proc = proc;
        this.cfg = cfg;
        this.host = host;
    }

    /** @return Input metrics. */
    private DrReceiverInMetrics in() {
        // Looked up on every call rather than stored, so the bean follows whatever object
        // proc.metrics() returns at that time.
        return proc.metrics().receiverHubInMetrics();
    }

    /** @return Output metrics. */
    private DrReceiverOutMetrics out() {
        return proc.metrics().receiverHubOutMetrics();
    }

    /** {@inheritDoc} */
    @Override public String getLocalInboundHost() {
        return host.getHostAddress();
    }

    /** {@inheritDoc} */
    @Override public int getLocalInboundPort() {
        return cfg.getLocalInboundPort();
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
}
