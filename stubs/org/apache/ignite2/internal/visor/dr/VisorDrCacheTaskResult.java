// Stands in for a part of the host library that Ignite 2.17 lacks: the result of the per-cache
// data center replication management task.
package org.apache.ignite2.internal.visor.dr;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.apache.ignite2.internal.dto.IgniteDataTransferObject;
import org.apache.ignite2.internal.util.typedef.T2;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.apache.ignite2.internal.util.typedef.internal.U;

/**
 * Result of the per-cache data center replication task: the selected caches, their configuration
 * and metrics summed over the nodes, and the messages of the nodes.
 */
public class VisorDrCacheTaskResult extends IgniteDataTransferObject {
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
    private Map<String, List<T2<String, Object>>> sndMetrics;

    /** Receiver metrics by cache. */
    private Map<String, List<T2<String, Object>>> rcvMetrics;

    /** Result messages. */
    private List<String> resMsgs = new ArrayList<>();

    /** @return Data center ID. */
    public byte getDataCenterId() {
        return dataCenterId;
    }

    /** @param dataCenterId Data center ID. */
    public void setDataCenterId(byte dataCenterId) {
        this.dataCenterId = dataCenterId;
    }

    /** @return Cache names. */
    public List<String> getCacheNames() {
        return cacheNames;
    }

    /** @param cacheNames Cache names. */
    public void setCacheNames(List<String> cacheNames) {
        this.cacheNames = cacheNames;
    }

    /** @return Sender configuration by cache. */
    public Map<String, List<T2<String, Object>>> getSenderConfig() {
        return sndCfg;
    }

    /** @param sndCfg Sender configuration by cache. */
    public void setSenderConfig(Map<String, List<T2<String, Object>>> sndCfg) {
        this.sndCfg = sndCfg;
    }

    /** @return Receiver configuration by cache. */
    public Map<String, List<T2<String, Object>>> getReceiverConfig() {
        return rcvCfg;
    }

    /** @param rcvCfg Receiver configuration by cache. */
    public void setReceiverConfig(Map<String, List<T2<String, Object>>> rcvCfg) {
        this.rcvCfg = rcvCfg;
    }

    /** @return Sender metrics by cache. */
    public Map<String, List<T2<String, Object>>> getSenderMetrics() {
        return sndMetrics;
    }

    /** @param sndMetrics Sender metrics by cache. */
    public void setSenderMetrics(Map<String, List<T2<String, Object>>> sndMetrics) {
        this.sndMetrics = sndMetrics;
    }

    /** @return Receiver metrics by cache. */
    public Map<String, List<T2<String, Object>>> getReceiverMetrics() {
        return rcvMetrics;
    }

    /** @param rcvMetrics Receiver metrics by cache. */
    public void setReceiverMetrics(Map<String, List<T2<String, Object>>> rcvMetrics) {
        this.rcvMetrics = rcvMetrics;
    }

    /** @return Result messages. */
    public List<String> getResultMessages() {
        return resMsgs;
    }

    /** @param msg Result message. */
    public void addResultMessage(String msg) {
        resMsgs.add(msg);
    }

    /** {@inheritDoc} */
    @Override protected void writeExternalData(ObjectOutput out) throws IOException {
        out.writeByte(dataCenterId);
        U.writeCollection(out, cacheNames);
        U.writeMap(out, sndCfg);
        U.writeMap(out, rcvCfg);
        U.writeMap(out, sndMetrics);
        U.writeMap(out, rcvMetrics);
        U.writeCollection(out, resMsgs);
    }

    /** {@inheritDoc} */
    @Override protected void readExternalData(byte protoVer, ObjectInput in) throws IOException, ClassNotFoundException {
        dataCenterId = in.readByte();
        cacheNames = U.readList(in);
        sndCfg = U.readMap(in);
        rcvCfg = U.readMap(in);
        sndMetrics = U.readMap(in);
        rcvMetrics = U.readMap(in);
        resMsgs = U.readList(in);
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(VisorDrCacheTaskResult.class, this);
    }
}
