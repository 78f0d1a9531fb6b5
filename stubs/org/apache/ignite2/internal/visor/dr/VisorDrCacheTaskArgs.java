// Stands in for a part of the host library that Ignite 2.17 lacks: the argument of the
// per-cache data center replication management task.
package org.apache.ignite2.internal.visor.dr;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Map;
import java.util.UUID;
import org.apache.ignite2.internal.dto.IgniteDataTransferObject;
import org.apache.ignite2.internal.management.api.Argument;
import org.apache.ignite2.internal.management.api.Positional;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.apache.ignite2.internal.util.typedef.internal.U;

/**
 * Arguments of the per-cache data center replication task: which caches to select, what to show
 * and which action to perform.
 */
public class VisorDrCacheTaskArgs extends IgniteDataTransferObject {
    /** */
    private static final long serialVersionUID = 0L;

    /** Sender group selection. */
    public enum SenderGroup {
        /** All caches. */
        ALL,
        /** Caches of the default sender group. */
        DEFAULT,
        /** Caches replicated by cache names. */
        NONE
    }

    /** Cache status filter. */
    public enum CacheFilter {
        /** All caches. */
        ALL,
        /** Caches that send. */
        SENDING,
        /** Caches that receive. */
        RECEIVING,
        /** Caches whose replication is paused. */
        PAUSED,
        /** Caches whose replication has an error. */
        ERROR
    }

    /** Replication action. */
    public enum Action {
        /** Pause replication. */
        PAUSE,
        /** Resume replication. */
        RESUME,
        /** Full state transfer. */
        FULL_STATE_TRANSFER
    }

    /** Cache name regex. */
    @Positional
    @Argument(example = "regexToMatchCacheNames", description = "Regular expression the cache names must match")
    private String regex;

    /** Show configuration. */
    @Argument(optional = true, description = "Show the sender and receiver configuration of the caches")
    private boolean config;

    /** Show metrics. */
    @Argument(optional = true, description = "Show the replication metrics of the caches, summed over the nodes")
    private boolean metrics;

    /** Sender group: {@code all}, {@code default}, {@code none} or a group name. */
    @Argument(optional = true, example = "all|default|none|<groupName>",
        description = "Select the caches of a sender group")
    private String senderGroup;

    /** Status filter. */
    @Argument(optional = true, description = "Select the caches by replication status")
    private CacheFilter cacheFilter;

    /** Action. */
    @Argument(optional = true, description = "Action to perform on the selected caches")
    private Action action;

    /** Remote data center ID, {@code 0} for the selected caches. */
    @Argument(optional = true, example = "<remoteDataCenterId>",
        description = "Pause or resume replication to this remote data center on the sender hubs")
    private int remoteDataCenterId;

    /** Full state transfer waits for the data to be acknowledged. */
    @Argument(optional = true, description = "Full state transfer in sync mode")
    private boolean sync;

    /** Node that performs the action for each cache. */
    private Map<String, UUID> cacheNamesMap;

    /** Node that performs the data-center-wide action. */
    private UUID actionCoordinator;

    /** @return Cache name regex. */
    public String getRegex() {
        return regex;
    }

    /** @return Sender group kind: 0 all, 1 default, 2 cache names, 3 custom. */
    public int getSenderGroup() {
        if (senderGroup == null || SenderGroup.ALL.name().equalsIgnoreCase(senderGroup))
            return 0;

        if (SenderGroup.DEFAULT.name().equalsIgnoreCase(senderGroup))
            return 1;

        if (SenderGroup.NONE.name().equalsIgnoreCase(senderGroup))
            return 2;

        return 3;
    }

    /** @return Custom sender group name. */
    public String getSenderGroupName() {
        return senderGroup;
    }

    /** @return Status filter: the ordinal of {@link CacheFilter}. */
    public int getFilter() {
        return cacheFilter == null ? 0 : cacheFilter.ordinal();
    }

    /** @return Action: the ordinal of {@link Action}, {@code -1} for none. */
    public int getAction() {
        return action == null ? -1 : action.ordinal();
    }

    /** @return Remote data center ID. */
    public byte getRemoteDataCenterId() {
        return (byte)remoteDataCenterId;
    }

    /** @return Show configuration. */
    public boolean isConfig() {
        return config;
    }

    /** @return Show metrics. */
    public boolean isMetrics() {
        return metrics;
    }

    /** @return Full state transfer sync mode. */
    public boolean isFstSyncMode() {
        return sync;
    }

    /** @return Node that performs the action for each cache. */
    public Map<String, UUID> getCacheNamesMap() {
        return cacheNamesMap;
    }

    /** @param cacheNamesMap Node that performs the action for each cache. */
    public void setCacheNamesMap(Map<String, UUID> cacheNamesMap) {
        this.cacheNamesMap = cacheNamesMap;
    }

    /** @return Node that performs the data-center-wide action. */
    public UUID getActionCoordinator() {
        return actionCoordinator;
    }

    /** @param actionCoordinator Node that performs the data-center-wide action. */
    public void setActionCoordinator(UUID actionCoordinator) {
        this.actionCoordinator = actionCoordinator;
    }

    // The management API reads and sets each argument through a getter and a setter named after its field.

    /** @return Cache name regex. */
    public String regex() {
        return regex;
    }

    /** @param regex Cache name regex. */
    public void regex(String regex) {
        this.regex = regex;
    }

    /** @return Show configuration. */
    public boolean config() {
        return config;
    }

    /** @param config Show configuration. */
    public void config(boolean config) {
        this.config = config;
    }

    /** @return Show metrics. */
    public boolean metrics() {
        return metrics;
    }

    /** @param metrics Show metrics. */
    public void metrics(boolean metrics) {
        this.metrics = metrics;
    }

    /** @return Sender group. */
    public String senderGroup() {
        return senderGroup;
    }

    /** @param senderGroup Sender group. */
    public void senderGroup(String senderGroup) {
        this.senderGroup = senderGroup;
    }

    /** @return Status filter. */
    public CacheFilter cacheFilter() {
        return cacheFilter;
    }

    /** @param cacheFilter Status filter. */
    public void cacheFilter(CacheFilter cacheFilter) {
        this.cacheFilter = cacheFilter;
    }

    /** @return Action. */
    public Action action() {
        return action;
    }

    /** @param action Action. */
    public void action(Action action) {
        this.action = action;
    }

    /** @return Remote data center ID. */
    public int remoteDataCenterId() {
        return remoteDataCenterId;
    }

    /** @param remoteDataCenterId Remote data center ID. */
    public void remoteDataCenterId(int remoteDataCenterId) {
        this.remoteDataCenterId = remoteDataCenterId;
    }

    /** @return Full state transfer sync mode. */
    public boolean sync() {
        return sync;
    }

    /** @param sync Full state transfer sync mode. */
    public void sync(boolean sync) {
        this.sync = sync;
    }

    /** {@inheritDoc} */
    @Override protected void writeExternalData(ObjectOutput out) throws IOException {
        U.writeString(out, regex);
        out.writeBoolean(config);
        out.writeBoolean(metrics);
        U.writeString(out, senderGroup);
        U.writeEnum(out, cacheFilter);
        U.writeEnum(out, action);
        out.writeInt(remoteDataCenterId);
        out.writeBoolean(sync);
        U.writeMap(out, cacheNamesMap);
        U.writeUuid(out, actionCoordinator);
    }

    /** {@inheritDoc} */
    @Override protected void readExternalData(byte protoVer, ObjectInput in) throws IOException, ClassNotFoundException {
        regex = U.readString(in);
        config = in.readBoolean();
        metrics = in.readBoolean();
        senderGroup = U.readString(in);
        cacheFilter = U.readEnum(in, CacheFilter.class);
        action = U.readEnum(in, Action.class);
        remoteDataCenterId = in.readInt();
        sync = in.readBoolean();
        cacheNamesMap = U.readMap(in);
        actionCoordinator = U.readUuid(in);
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(VisorDrCacheTaskArgs.class, this);
    }
}
