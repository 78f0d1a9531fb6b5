/*
 * A mutable, serializable carrier that the per-cache replication job fills on one node. It holds
 * the local data center id, the matching cache names, sender and receiver configuration as
 * name-value pairs per cache, sender and receiver metrics as per-cache triples, and free-text
 * messages. Setters store the references they are given and getters return them unchanged, so
 * callers share these collections. Everything except the message list stays null, or zero for the
 * id, until it is set.
 */
package org.melvalia.grid.internal.visor.dr.console;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.apache.ignite2.internal.util.typedef.T2;
import org.apache.ignite2.internal.util.typedef.T3;
import org.melvalia.grid.internal.visor.dr.VisorDrReceiverCacheMetrics;
import org.melvalia.grid.internal.visor.dr.VisorDrReceiverHubInMetrics;
import org.melvalia.grid.internal.visor.dr.VisorDrReceiverHubOutMetrics;
import org.melvalia.grid.internal.visor.dr.VisorDrSenderCacheMetrics;
import org.melvalia.grid.internal.visor.dr.VisorDrSenderHubInMetrics;
import org.melvalia.grid.internal.visor.dr.VisorDrSenderHubOutMetrics;

/**
 * Result of the per-cache data center replication job on one node.
 */
public class VisorDrCacheLocalTaskResult implements Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** Data center ID. */
    private byte dataCenterId;

    /** Cache names. */
    private List<String> cacheNames;

    /** Sender configuration by cache. */
    private Map<String, List<T2<String, Object>>> sndCfg;

    /** Receiver configuration by cache. */
    private Map<String, List<T2<String, Object>>> rcvCfg;

    /** Sender metrics by cache. */
    private Map<String, T3<VisorDrSenderCacheMetrics, VisorDrSenderHubInMetrics, VisorDrSenderHubOutMetrics>> sndMetrics;

    /** Receiver metrics by cache. */
    private Map<String, T3<VisorDrReceiverCacheMetrics, VisorDrReceiverHubInMetrics, VisorDrReceiverHubOutMetrics>> rcvMetrics;

    /** Result messages. */
    private final List<String> resMsgs = new ArrayList<>();

    /** @return Data center ID. */
    public byte getDataCenterId() {
        // This is 0 until setDataCenterId is called.
        return dataCenterId;
    }

    /** @param dataCenterId Data center ID. */
    public void setDataCenterId(byte dataCenterId) {
        this.dataCenterId = dataCenterId;
    }

    /** @return Cache names. */
    public List<String> getCacheNames() {
        // This is null until set, and the caller gets the same list object that was stored.
        return cacheNames;
    }

    /** @param cacheNames Cache names. */
    public void setCacheNames(List<String> cacheNames) {
        // No copy is made, so later changes to the caller's list show up here.
        this.cacheNames = cacheNames;
    }

    /** @return Sender configuration by cache. */
    public Map<String, List<T2<String, Object>>> getSenderConfig() {
        // This is null until set. Each list keeps its name-value pairs in the order the list holds
        // them, and that order is the order printed.
        return sndCfg;
    }

    /** @param sndCfg Sender configuration by cache. */
    public void setSenderConfig(Map<String, List<T2<String, Object>>> sndCfg) {
        // The map is stored by reference without a copy.
        this.sndCfg = sndCfg;
    }

    /** @return Receiver configuration by cache. */
    public Map<String, List<T2<String, Object>>> getReceiverConfig() {
        // This is null until set, and it is shaped like the sender configuration.
        return rcvCfg;
    }

    /** @param rcvCfg Receiver configuration by cache. */
    public void setReceiverConfig(Map<String, List<T2<String, Object>>> rcvCfg) {
        this.rcvCfg = rcvCfg;
    }

    /** @return Sender metrics by cache. */
    public Map<String, T3<VisorDrSenderCacheMetrics, VisorDrSenderHubInMetrics, VisorDrSenderHubOutMetrics>> getSenderMetrics() {
        // Each triple holds, in order, the cache counters, the hub input counters and the hub
        // output counters. The value is null until set.
        return sndMetrics;
    }

    /** @param sndMetrics Sender metrics by cache. */
    public void setSenderMetrics(
        Map<String, T3<VisorDrSenderCacheMetrics, VisorDrSenderHubInMetrics, VisorDrSenderHubOutMetrics>> sndMetrics) {
        // The map is stored by reference without a copy.
        this.sndMetrics = sndMetrics;
    }

    /** @return Receiver metrics by cache. */
    public Map<String, T3<VisorDrReceiverCacheMetrics, VisorDrReceiverHubInMetrics, VisorDrReceiverHubOutMetrics>> getReceiverMetrics() {
        // This is null until set. The triple order matches the sender metrics: cache, hub input,
        // hub output.
        return rcvMetrics;
    }

    /** @param rcvMetrics Receiver metrics by cache. */
    public void setReceiverMetrics(
        Map<String, T3<VisorDrReceiverCacheMetrics, VisorDrReceiverHubInMetrics, VisorDrReceiverHubOutMetrics>> rcvMetrics) {
        this.rcvMetrics = rcvMetrics;
    }

    /** @return Result messages. */
    public List<String> getResultMessages() {
        // This is the live list, never null, so adding through it has the same effect as
        // addResultMessage.
        return resMsgs;
    }

    /** @param msg Result message. */
    public void addResultMessage(String msg) {
        // Duplicates are kept and the order of addition is preserved.
        resMsgs.add(msg);
    }
}
