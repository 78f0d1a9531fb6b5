package org.melvalia.grid.internal.processors.cache.database.snapshot;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.apache.ignite2.IgniteException;
import org.apache.ignite2.internal.managers.encryption.GroupKeyEncrypted;
import org.apache.ignite2.internal.processors.cache.persistence.snapshot.SnapshotOperation;
import org.apache.ignite2.internal.util.typedef.T2;
import org.apache.ignite2.spi.encryption.EncryptionSpi;
import org.melvalia.grid.internal.processors.cache.database.SnapshotUpdateOperationParameters;
import org.melvalia.grid.internal.processors.cache.database.snapshot.file.SnapshotRemotePath;
import org.melvalia.grid.persistentstore.SnapshotOperationType;
import org.melvalia.grid.persistentstore.SnapshotSecurityLevel;
import org.jetbrains.annotations.Nullable;

import static org.melvalia.grid.persistentstore.SnapshotOperationType.CHECK;
import static org.melvalia.grid.persistentstore.SnapshotOperationType.COPY;
import static org.melvalia.grid.persistentstore.SnapshotOperationType.CREATE;
import static org.melvalia.grid.persistentstore.SnapshotOperationType.DELETE;
import static org.melvalia.grid.persistentstore.SnapshotOperationType.MOVE;
import static org.melvalia.grid.persistentstore.SnapshotOperationType.RECOVERY;
import static org.melvalia.grid.persistentstore.SnapshotOperationType.RESTORE;

/**
 * Snapshot Operation and its arguments related internal definitions and utility methods.
 *
 * @see GridSnapshotOperationEx
 */
public class GridSnapshotOperationAttrs {
    /** Force restore key. */
    public static final String FORCE_RESTORE_KEY = "FORCE_RESTORE_KEY";

    /** Restore strategy. */
    public static final String SNAPSHOT_RESTORE_STRATEGY_KEY = "SNAPSHOT_RESTORE_STRATEGY";

    /** Point in time recovery time. */
    public static final String POINT_IN_TIME_KEY = "POINT_IN_TIME";

    /** Skip CRC key. */
    public static final String SKIP_CRC_KEY = "SKIP_CRC";

    /** Optional snapshot search paths. */
    public static final Attr<Collection<File>> OPTIONAL_SEARCH_PATHS_KEY = new Attr<>("OPTIONAL_PATHS");

    /** Optional snapshot search paths with node consistent id. */
    public static final Attr<Collection<SnapshotRemotePath>> OPTIONAL_SEARCH_PATHS_KEY_V2 = new Attr<>("OPTIONAL_PATHS_V2");

    /** Destination path of snapshot create operation. */
    public static final Attr<File> CREATE_PATH_KEY = new Attr<>("CREATE_PATH");

    /** Full snapshot key. */
    public static final String FULL_SNAPSHOT_KEY = "FULL_SNAPSHOT";

    /** Moving destination path. */
    public static final Attr<File> MOVING_PATH_KEY = new Attr<>("MOVING_PATH");

    /** Moving destination path with node consistent id. */
    public static final Attr<SnapshotRemotePath> MOVING_PATH_KEY_V2 = new Attr<>("MOVING_PATH_V2");

    /** Consistent identifiers mapping key. */
    public static final String CONSISTENT_ID_MAPPING_KEY = "CONSISTENT_ID_MAPPING";

    /** Attribute Force flag key. */
    public static final String FORCE_FLAG_KEY = "FORCE_FLAG";

    /** Skip WAL move flag key. */
    public static final String SKIP_WAL_MOVE_FLAG_KEY = "SKIP_WAL_MOVE_FLAG";

    /** Snapshot operation parameters key. */
    public static final String SNAPSHOT_UPDATE_OPERATION_PARAMETERS_KEY = "SNAPSHOT_UPDATE_OPERATION_PARAMS";

    /** Snapshot create parameters key. */
    public static final String SNAPSHOT_CREATE_PARAMETERS_KEY = "SNAPSHOT_CREATE_PARAMETERS";

    /** Replication bootstrap replica flag key. */
    public static final String REPLICATION_BOOTSTRAP_REPLICA_FLAG = "REPLICATION_BOOTSTRAP_REPLICA_FLAG";

    /** Replication bootstrap master flag key. */
    public static final String REPLICATION_BOOTSTRAP_MASTER_FLAG = "REPLICATION_BOOTSTRAP_MASTER_FLAG";

    /** Consistent cut testing snapshot create flag key. */
    public static final String CONISTENT_CUT_TESTING_SNAPSHOT_CREATE = "CONISTENT_CUT_TESTING_SNAPSHOT_CREATE";

    /** Implicit snapshot operation flag key. */
    public static final String IMPLICIT_SNAPSHOT_OPERATION = "IMPLICIT_SNAPSHOT_OPERATION";

    /** Need exchange on start. */
    public static final String NEED_EXCHANGE_ON_START = "NEED_EXCHANGE_ON_START";

    /** Replication state key. */
    public static final String REPLICATION_STATE = "REPLICATION_STATE";

    /** Replication session ID key. */
    public static final String REPLICATION_SESSION_ID = "REPLICATION_SESSION_ID";

    /** New replication session ID key. */
    public static final String REPLICATION_NEW_SESSION_ID = "REPLICATION_NEW_SESSION_ID";

    /** Replication cluster role key. */
    public static final String REPLICATION_CLUSTER_ROLE = "REPLICATION_CLUSTER_ROLE";

    /** Replication recovery nodes key. */
    public static final String REPLICATION_RECOVERY_NODES = "REPLICATION_RECOVERY_NODES";

    /** Snapshot common parameters key. */
    public static final String SNAPSHOT_COMMON_PARAMETERS_KEY = "SNAPSHOT_COMMON_PARAMETERS_KEY";

    /** Snapshot security level parameter key. */
    public static final String SNAPSHOT_SECURITY_LEVEL_KEY = "SNAPSHOT_SECURITY_LEVEL_KEY";

    /** Snapshot encryption options key. */
    public static final String SNAPSHOT_ENCRYPTION_OPS = "SNAPSHOT_ENCRYPTION_OPS";

    /** Encryption keys for snapshot restore operation. */
    public static final String SNAPSHOT_RESTORE_ENCRYPTION_KEYS = "SNAPSHOT_RESTORE_ENCRYPTION_KEYS";

    /** Exchangeless snapshot parameter key. */
    public static final String EXCHANGELESS_SNAPSHOT = "EXCHANGELESS_SNAPSHOT";

    /** Key to define custom stages configuration. */
    public static final String CUSTOM_STAGES_CONFIGURATION = "CUSTOM_STAGES_CONFIGURATION";

    /**
     * Strongly-typed key-value for internal purpose.
     * Note, a put and get operations must have the same {@code key} to retrieve a once stored value.
     *
     * @param <T> Stored value type.
     */
    public static class Attr<T> {
        /** Key name in the operations plugin properties collection. */
        private final String key;

        /** @param key Key name. */
        public Attr(String key) {
            // The key must match between put and get. Two Attr instances with the same name
            // address the same map entry.
            this.key = key;
        }

        /**
         * @param map Operation plugin's properties collection.
         * @param val Value to put.
         */
        public void put(Map<String, ? super T> map, T val) {
            map.put(key, val);
        }

        /**
         * @param map Operation plugin's properties collection.
         * @return Previous saved value for {@code this} key.
         */
        @SuppressWarnings("unchecked")
        public T get(Map<String, ?> map) {
            // The type is not checked on read. A value stored under this name by other code fails
            // with ClassCastException at the caller's assignment.
            return (T)map.get(key);
        }
    }

    /**
     * Returns optional paths or null if it is not defined
     * @param op GridSnapshotOperationEx
     * @return paths
     */
    public static Collection<SnapshotRemotePath> getOptionalPathsParameter(GridSnapshotOperationEx op) {
        return getOptionalPathsParameter(op.type(), op.extraParameter());
    }

    /**
     * Every type other than CHECK, RESTORE and RECOVERY, and every parameter shape they do not
     * accept, ends in the AssertionError below. That is an explicit throw, so it happens even with
     * assertions disabled. Null parameters return null for any type.
     */
    public static Collection<SnapshotRemotePath> getOptionalPathsParameter(SnapshotOperationType type, Object extraParams) {
        if (extraParams == null)
            return null;

        switch (type) {
            case CHECK:
            case RESTORE:
                // CHECK and RESTORE also accept a bare collection of files, converted to remote
                // paths. Any other value falls through to the map handling that RECOVERY uses.
                if (extraParams instanceof Collection)
                    return SnapshotRemotePath.convertToSnapshotPathCollection(
                            (Collection<File>)extraParams
                    );
                // Falls through to the map form.
            case RECOVERY:
                if (extraParams instanceof Map) {
                    // The V2 entry, which carries node consistent ids, wins when present. Only
                    // otherwise is the plain file collection under the older key converted.
                    Collection<SnapshotRemotePath> r = OPTIONAL_SEARCH_PATHS_KEY_V2.get((Map) extraParams);

                    if (r != null)
                        return r;

                    return SnapshotRemotePath.convertToSnapshotPathCollection(
                        OPTIONAL_SEARCH_PATHS_KEY.get((Map)extraParams)
                    );
                }
                break;
            default:
                break;
        }

        // Reached only for an unsupported type or a parameter that is neither a collection (CHECK
        // and RESTORE only) nor a map.
        throw new AssertionError(type);
    }

    public static SnapshotRestoreStrategy getRestoreStrategy(GridSnapshotOperationEx op) {
        if (op.extraParameter() == null)
            return null;

        switch (op.type()) {
            case CHECK:
            case RESTORE:
            case RECOVERY:
                // Enforced only with assertions enabled. Without them, a parameter that is not a
                // map fails on the cast below with ClassCastException.
                assert op.extraParameter() instanceof Map : op;

                return (SnapshotRestoreStrategy)((Map)op.extraParameter()).get(SNAPSHOT_RESTORE_STRATEGY_KEY);

            default:
                throw new AssertionError(op.type());
        }
    }

    /**
     * The default is used both when parameters are null and when the map holds no strategy.
     */
    public static SnapshotRestoreStrategy getRestoreStrategyOrDefault(
        GridSnapshotOperationEx op,
        SnapshotRestoreStrategy dfltStgy
    ) {
        assert dfltStgy != null;

        SnapshotRestoreStrategy stgy = getRestoreStrategy(op);

        return stgy != null ? stgy : dfltStgy;
    }

    /**
     * @return {@code PiT} recovery time from the operation parameter.
     */
    public static long getPointInTimeParameter(GridSnapshotOperationEx op) {
        Object extraParameter = op.extraParameter();

        assert op.type() == RECOVERY && (extraParameter instanceof Map);

        // The map must hold POINT_IN_TIME_KEY. A missing value fails with NullPointerException
        // when unboxed to long.
        return (Long)((Map)extraParameter).get(POINT_IN_TIME_KEY);
    }

    public static boolean getSkipCrcParameter(GridSnapshotOperationEx op) {
        Object extraParam = op.extraParameter();

        if (extraParam == null)
            return false;

        // Any non-null parameter implies a CHECK operation. A null parameter returns false for
        // every type, before this check.
        assert op.type() == CHECK
                : op;

        if (extraParam instanceof Map) {
            Map opParams = (Map)extraParam;

            // Once a map is supplied it must contain SKIP_CRC_KEY. A null value fails on unboxing
            // to boolean.
            return (Boolean)opParams.get(SKIP_CRC_KEY);
        }
        else
            throw new AssertionError(op.toString());
    }

    /** Returns Boolean flag to create full snapshot or null if it is not defined. */
    public static Boolean getFullSnapshotParameter(GridSnapshotOperationEx op) {
        assert op.type() == CREATE
                : "Operation type is " + op.type();

        Object extraParam = op.extraParameter();

        // Legacy T2 holds the full flag first and the create path second. getCreatePathParameter
        // reads the second element.
        if (extraParam instanceof T2) // Legacy parameters are a T2.
            return ((T2<Boolean, File>)extraParam).get1();

        // May return null when the map lacks FULL_SNAPSHOT_KEY, as the method's contract allows.
        if (extraParam instanceof Map)
            return (Boolean)((Map)extraParam).get(FULL_SNAPSHOT_KEY);

        if (extraParam instanceof Boolean)
           return (Boolean)extraParam;

        throw new AssertionError("Unexpected class - " + extraParam.getClass().getName());
    }

    /**
     * Returns encryption options or null if it is not defined
     *
     * @param op Operation.
     * @return Encryption options.
     */
    public static SnapshotEncryptionOptions getEncryptionOptions(GridSnapshotOperationEx op) {
        return getOption(op, SNAPSHOT_ENCRYPTION_OPS, null);
    }

    /**
     * Prepares encryption options or null if it is not defined
     *
     * @param op Operation.
     * @param spi Encryption spi.
     * @return Prepared encryption options encrypted keys.
     */
    public static SnapshotEncryptionOptions prepareEncryptionOptions(GridSnapshotOperationEx op, EncryptionSpi spi) {
        // Decrypts keys in place on the stored options object and returns that same instance.
        // Anyone holding the object sees the change. Non-map parameters give null.
        Object extraParam = op.extraParameter();

        if (extraParam instanceof Map) {
            SnapshotEncryptionOptions ops = (SnapshotEncryptionOptions)((Map)extraParam).get(SNAPSHOT_ENCRYPTION_OPS);

            if (ops == null)
                return null;

            ops.decryptEncryptionKeys(spi);

            return ops;
        }

        return null;
    }

    /**
     * Feeds prepared encryption options.
     *
     * @param op Operation.
     * @param encryptionOps Prepared encryption options.
     */
    public static void setEncryptionOptions(GridSnapshotOperationEx op, SnapshotEncryptionOptions encryptionOps) {
        Object extraParam = op.extraParameter();

        // Silently does nothing when parameters are not a map, so the options are then lost.
        if (extraParam instanceof Map)
            ((Map)extraParam).put(SNAPSHOT_ENCRYPTION_OPS, encryptionOps);
    }

    /**
     * Returns encryption keys for snapshot restore operation.
     *
     * @param op Operation.
     * @return Encryption keys or null if it is not defined
     */
    public static Map<Integer, GroupKeyEncrypted> getRestoreEncryptionKeys(GridSnapshotOperationEx op) {
        return getOption(op, SNAPSHOT_RESTORE_ENCRYPTION_KEYS, null);
    }

    /**
     * Feeds encryption keys for snapshot restore.
     *
     * @param op Operation.
     * @param encryptionKeys Encryption keys.
     */
    public static void setRestoreEncryptionKeys(GridSnapshotOperationEx op, Map<Integer, GroupKeyEncrypted> encryptionKeys) {
        Object extraParam = op.extraParameter();

        // As with encryption options, a non-map parameter makes this a no-op.
        if (extraParam instanceof Map)
            ((Map)extraParam).put(SNAPSHOT_RESTORE_ENCRYPTION_KEYS, encryptionKeys);
    }

    /** Returns destination path parameter for move or copy snapshot operation. */
    public static SnapshotRemotePath getDestinationPathParameter(GridSnapshotOperationEx op) {
        // Not checked without assertions. Other operation types fall through the same parameter
        // shapes.
        assert op.type() == MOVE || op.type() == COPY
                : op;

        Object extraParam = op.extraParameter();

        if (extraParam instanceof Map) {
            // The V2 path, carrying a node consistent id, is preferred. Otherwise the older file
            // entry is wrapped.
            SnapshotRemotePath r = MOVING_PATH_KEY_V2.get((Map)extraParam);

            if (r != null)
                return r;

            return new SnapshotRemotePath(
                MOVING_PATH_KEY.get((Map)extraParam)
            );
        }
        else if (extraParam instanceof File)
            return new SnapshotRemotePath((File)extraParam);

        throw new AssertionError("Unexpected class - " + extraParam.getClass().getName());
    }

    /** Returns destination path parameter for creating snapshot operation or {@code null} if it is not defined. */
    @Nullable public static File getCreatePathParameter(GridSnapshotOperationEx op) {
        assert op.type() == CREATE;

        Object extraParam = op.extraParameter();

        // Three accepted shapes: legacy T2 (second element is the path), a map, or a bare Boolean.
        // A bare Boolean carries only the full flag, so no path is defined.
        if (extraParam instanceof T2) // Legacy parameters are a T2.
            return (File)((T2)extraParam).get2();
        else if (extraParam instanceof Map)
            return CREATE_PATH_KEY.get((Map)extraParam);
        else if (extraParam instanceof Boolean)
            return null;

        throw new AssertionError(op);
    }

    /** Returns Force flag parameter or {@code false} if it is not defined. */
    public static boolean getRestoreForceOption(GridSnapshotOperationEx op) {
        assert op.type() == RESTORE || op.type() == RECOVERY || op.type() == CHECK;

        if (op.extraParameter() instanceof Map) {
            Map<String, Object> extraParams = (Map<String, Object>)op.extraParameter();

            Boolean forceOpt = (Boolean)(extraParams.get(FORCE_RESTORE_KEY));

            // A missing entry and a non-map parameter both mean false.
            return forceOpt != null ? forceOpt : false;
        }
        else
            return false;
    }

    /** @return boolean value force flag from params in operation plugin for delete op. */
    public static boolean getForceFlag(GridSnapshotOperationEx op) {
        assert op.type() == DELETE;

        if (op.extraParameter() instanceof Map) {
            Map<String, Object> extraParams = (Map<String, Object>)op.extraParameter();

            // The map must hold FORCE_FLAG_KEY, because a missing value fails on unboxing. Without
            // a map, the parameter itself must be a non-null Boolean.
            return (boolean)extraParams.get(FORCE_FLAG_KEY);
        }
        else
            return (boolean)op.extraParameter();
    }

    /** Returns custom parallelism for an operation or default if it is not defined. */
    public static int getSnapshotOperationParallelism(GridSnapshotOperationEx op) {
        Object extraParams = op.extraParameter();

        // Default parallelism is 2 when no common parameters are attached.
        if ((extraParams instanceof Map) && ((Map)extraParams).get(SNAPSHOT_COMMON_PARAMETERS_KEY) != null) {
            SnapshotCommonParameters snapshotCommonParameters =
                (SnapshotCommonParameters)((Map)extraParams).get(SNAPSHOT_COMMON_PARAMETERS_KEY);

            return snapshotCommonParameters.getSnapshotOperationParallelism();
        }

        return 2;
    }

    /** Returns snapshot label or an empty string if it is not defined. */
    public static String getSnapshotLabel(GridSnapshotOperationEx snapshotOp) {
        Object extraParams = snapshotOp.extraParameter();

        // Absent parameters give an empty label, not null.
        if ((extraParams instanceof Map) && ((Map)extraParams).get(SNAPSHOT_CREATE_PARAMETERS_KEY) != null) {
            SnapshotCreateParameters createParams =
                (SnapshotCreateParameters)((Map)extraParams).get(SNAPSHOT_CREATE_PARAMETERS_KEY);

            return createParams.getSnapshotLabel();
        }

        return "";
    }

    /** Returns Skip WAL flag parameter or {@code false} if it is not defined. */
    public static boolean getSkipWalParameter(GridSnapshotOperationEx op) {
        assert op.type() == MOVE || op.type() == COPY
            : op;

        Object extraParams = op.extraParameter();

        // Boolean.TRUE.equals turns a missing, null or non-Boolean entry into false without
        // unboxing. The flag getters below do the same.
        return (extraParams instanceof Map) && Boolean.TRUE.equals(((Map)extraParams).get(SKIP_WAL_MOVE_FLAG_KEY));
    }

    /** Returns need exchange on start flag or {@code false} if it is not defined. */
    public static boolean getNeedExchangeOnStart(GridSnapshotOperationEx op) {
        Object extraParams = op.extraParameter();

        return (extraParams instanceof Map) && Boolean.TRUE.equals(((Map)extraParams).get(NEED_EXCHANGE_ON_START));
    }

    /** Booting up for the replication replica cluster flag. */
    public static boolean getReplicationBootstrapReplicaFlag(GridSnapshotOperationEx op) {
        assert op.type() == RESTORE || op.type() == RECOVERY : op;

        Object extraParams = op.extraParameter();

        return (extraParams instanceof Map) && Boolean.TRUE.equals(((Map)extraParams).get(REPLICATION_BOOTSTRAP_REPLICA_FLAG));
    }

    /** Booting up for the replication master cluster flag. */
    public static boolean getReplicationBootstrapMasterFlag(GridSnapshotOperationEx op) {
        assert op.type() == CREATE;

        Object extraParams = op.extraParameter();

        return (extraParams instanceof Map) && Boolean.TRUE.equals(((Map)extraParams).get(REPLICATION_BOOTSTRAP_MASTER_FLAG));
    }

    /** Consistent cut testing snapshot create flag. */
    public static boolean getConsistentCutTestingSnapshotCreateFlag(GridSnapshotOperationEx op) {
        assert op.type() == CREATE;

        Object extraParams = op.extraParameter();

        return (extraParams instanceof Map) && Boolean.TRUE.equals(((Map)extraParams).get(CONISTENT_CUT_TESTING_SNAPSHOT_CREATE));
    }

    public static int getReplicationState(GridSnapshotOperationEx op) {
        assert op.type() == SnapshotOperationType.REPLICATION_STATE_CHANGE : op;

        Object extraParams = op.extraParameter();

        assert extraParams instanceof Map;

        // REPLICATION_STATE must be present. A missing value fails on unboxing to int. The session
        // id and cluster role getters below share this rule.
        return (Integer)((Map)extraParams).get(REPLICATION_STATE);
    }

    public static long getReplicationSessionId(GridSnapshotOperationEx op) {
        assert op.type() == SnapshotOperationType.REPLICATION_STATE_CHANGE ||
               op.type() == SnapshotOperationType.REPLICATION_RECOVERY : op;

        Object extraParams = op.extraParameter();

        assert extraParams instanceof Map;

        return (Long)((Map)extraParams).get(REPLICATION_SESSION_ID);
    }

    /**
     * Returns a boxed Long, so an absent new session id comes back as null instead of failing.
     */
    public static Long getReplicationNewSessionId(GridSnapshotOperationEx op) {
        assert op.type() == SnapshotOperationType.REPLICATION_STATE_CHANGE;

        Object extraParams = op.extraParameter();

        assert extraParams instanceof Map;

        return (Long)((Map)extraParams).get(REPLICATION_NEW_SESSION_ID);
    }

    public static int getReplicationClusterRole(GridSnapshotOperationEx op) {
        assert op.type() == SnapshotOperationType.REPLICATION_STATE_CHANGE : op;

        Object extraParams = op.extraParameter();

        assert extraParams instanceof Map;

        return (Integer)((Map)extraParams).get(REPLICATION_CLUSTER_ROLE);
    }

    public static Set<UUID> getReplicationRecoveryNodes(GridSnapshotOperationEx op) {
        assert op.type() == SnapshotOperationType.REPLICATION_RECOVERY : op;

        Object extraParams = op.extraParameter();

        assert extraParams instanceof Map;

        return (Set<UUID>)((Map)extraParams).get(REPLICATION_RECOVERY_NODES);
    }

    public static CompressionOption getCompressionOptionParameter(GridSnapshotOperationEx op) {
        assert op.type() == SnapshotOperationType.CREATE : op;

        Object extraParams = op.extraParameter();

        CompressionOption opt;

        if ((extraParams instanceof Map) && ((Map)extraParams).get(SNAPSHOT_CREATE_PARAMETERS_KEY) != null) {
            SnapshotCreateParameters createParams =
                (SnapshotCreateParameters)((Map)extraParams).get(SNAPSHOT_CREATE_PARAMETERS_KEY);

            opt = createParams.getCompressionOption();
        }
        else
            opt = CompressionOption.NONE;

        // Covers create parameters whose compression option is unset. NONE is returned in that
        // case as well as when there are no create parameters.
        return opt != null ? opt : CompressionOption.NONE;
    }

    /** Returns compression level; -1 in the parameters means the option's default level. */
    public static int getCompressionLevel(GridSnapshotOperationEx op) {
        assert op.type() == SnapshotOperationType.CREATE : op;

        Object extraParams = op.extraParameter();

        int lvl;

        if ((extraParams instanceof Map) && ((Map)extraParams).get(SNAPSHOT_CREATE_PARAMETERS_KEY) != null) {
            SnapshotCreateParameters createParams =
                (SnapshotCreateParameters)((Map)extraParams).get(SNAPSHOT_CREATE_PARAMETERS_KEY);

            lvl = createParams.getCompressionLevel();

            CompressionOption opt = createParams.getCompressionOption();

            // -1 is the marker for the option's own default. For example, a stored level of -1
            // returns opt.defaultCompressionLevel().
            if (lvl == -1)
                lvl = (opt != null ? opt : CompressionOption.NONE).defaultCompressionLevel();
        }
        else
            lvl = 1;

        return lvl;
    }

    public static LatestSnapshotMismatchHandlingPolicy getMismatchHandlingPolicy(GridSnapshotOperationEx op) {
        assert op.type() == SnapshotOperationType.CREATE : op;

        Object extraParams = op.extraParameter();

        if ((extraParams instanceof Map) && ((Map)extraParams).get(SNAPSHOT_CREATE_PARAMETERS_KEY) != null) {
            SnapshotCreateParameters createParams =
                (SnapshotCreateParameters)((Map)extraParams).get(SNAPSHOT_CREATE_PARAMETERS_KEY);

            LatestSnapshotMismatchHandlingPolicy policy = createParams.getMismatchHandlingPlc();

            // A null policy inside create parameters falls back to DEFAULT, the same as having no
            // create parameters.
            if (policy != null)
                return policy;
        }

        return LatestSnapshotMismatchHandlingPolicy.DEFAULT;
    }

    public static int getWriteThrottlingThreshold(GridSnapshotOperationEx op) {
        assert op.type() == SnapshotOperationType.CREATE : op;

        Object extraParams = op.extraParameter();

        if ((extraParams instanceof Map) && ((Map)extraParams).get(SNAPSHOT_CREATE_PARAMETERS_KEY) != null) {
            SnapshotCreateParameters createParams =
                (SnapshotCreateParameters)((Map)extraParams).get(SNAPSHOT_CREATE_PARAMETERS_KEY);

            return createParams.getWriteThrottlingThreshold();
        }

        // 0 is returned when no create parameters are attached.
        return 0;
    }

    public static SnapshotCreateTransferParameters getCreateTransferParameters(GridSnapshotOperationEx op) {
        assert op.type() == SnapshotOperationType.CREATE : op;

        Object data = op.extraParameter();

        if (data instanceof Map) {
            Map<String, Object> m = (Map<String, Object>)data;

            Object createParams = m.get(SNAPSHOT_CREATE_PARAMETERS_KEY);

            if (createParams == null)
                return null;

            // Other getters read this same key as SnapshotCreateParameters. Here the stored object
            // must be a SnapshotCreateTransferParameters, and that is checked only with assertions
            // enabled.
            assert createParams instanceof SnapshotCreateTransferParameters
                : "class=" + createParams.getClass() + ", obj=" + createParams;

            return (SnapshotCreateTransferParameters)createParams;
        }

        return null;
    }

    /** @return Operation parameters. */
    public static SnapshotUpdateOperationParameters getUpdateOperationsParameters(GridSnapshotOperationEx op) {
        Object data = op.extraParameter();

        if (data instanceof Map) {
            Map<String, Object> m = (Map<String, Object>)data;

            Object createParams = m.get(SNAPSHOT_UPDATE_OPERATION_PARAMETERS_KEY);

            if (createParams == null)
                return null;

            assert createParams instanceof SnapshotUpdateOperationParameters
                : "class=" + createParams.getClass() + ", obj=" + createParams;

            return (SnapshotUpdateOperationParameters)createParams;
        }

        return null;
    }

    /** @return Security level. */
    public static SnapshotSecurityLevel getSecurityLevel(GridSnapshotOperationEx op) {
        Object data = op.extraParameter();

        if (data instanceof Map) {
            Map<String, Object> m = (Map<String, Object>)data;

            Object level = m.get(SNAPSHOT_SECURITY_LEVEL_KEY);

            // Both an absent level and a non-map parameter mean DISABLED.
            if (level == null)
                return SnapshotSecurityLevel.DISABLED;

            // The level is stored as the enum constant's name. valueOf needs an exact,
            // case-sensitive match.
            assert level instanceof String
                : "class=" + level.getClass() + ", obj=" + level;

            try {
                return SnapshotSecurityLevel.valueOf(level.toString());
            }
            catch (IllegalArgumentException e) {
                // An unknown name becomes IgniteException. The IllegalArgumentException is kept as
                // the cause.
                throw new IgniteException("Unknown value of security level: '" + level.toString() + "'", e);
            }
        }

        return SnapshotSecurityLevel.DISABLED;
    }

    /** Returns {@code true} if the create parameters request a snapshot of all caches. */
    public static boolean isForAllCaches(GridSnapshotOperationEx op) {
        assert op.type() == SnapshotOperationType.CREATE : op;

        Object extraParams = op.extraParameter();

        // Non-map parameters and missing create parameters both count as not all caches.
        SnapshotCreateParameters createParams =
            !(extraParams instanceof Map) ? null :
                (SnapshotCreateParameters)((Map)extraParams).get(SNAPSHOT_CREATE_PARAMETERS_KEY);

        return createParams != null && createParams.allCaches();
    }

    /**
     * @param snOp Snapshot operation.
     * @return Ignite snapshot exchangeless parameter.
     */
    public static boolean exchangelessSnapshot(SnapshotOperation snOp) {
        // A null supplier makes the default false.
        return getBoolean(snOp, EXCHANGELESS_SNAPSHOT, null);
    }

    /**
     * @param snOp Snapshot operation.
     * @return Ignite snapshot implicitSnapshotOperation parameter.
     */
    public static boolean implicitSnapshotOperation(SnapshotOperation snOp) {
        return getBoolean(snOp, IMPLICIT_SNAPSHOT_OPERATION, null);
    }

    /**
     * @param op Operation.
     * @return Stages configuration entity defined in parameters.
     */
    public static @Nullable CustomStagesConfiguration customStagesConfiguration(SnapshotOperation op) {
        if (op.extraParameter() instanceof Map) {
            Map<String, Object> params = (Map<String, Object>)op.extraParameter();

            Object cfg = params.get(CUSTOM_STAGES_CONFIGURATION);

            // Once parameters are a map, this entry is required. A missing (null) entry fails the
            // instanceof check and throws, just like a wrong type.
            if (cfg instanceof CustomStagesConfiguration)
                return (CustomStagesConfiguration)cfg;
            else
                throw new IgniteException("Incorrect stages configuration [stages=" + cfg + "]");
        }
        else
            return null;
    }

    /** Returns a boolean value of the {@code paramName} parameter or the {@code dfltVSupplier} default value. */
    private static boolean getBoolean(SnapshotOperation op, String paramName, BooleanSupplier dfltVSupplier) {
        if (op.extraParameter() instanceof Map) {
            Map<String, Object> params = (Map<String, Object>)op.extraParameter();

            // A non-Boolean value under paramName throws ClassCastException here.
            Boolean param = (Boolean)params.get(paramName);

            if (param != null)
                return param;
        }

        // Consulted only when the value is absent or parameters are not a map. A null supplier
        // means false.
        return dfltVSupplier != null && dfltVSupplier.getAsBoolean();
    }

    /** Returns the {@code paramName} parameter or the {@code dflt} default value. */
    public static <T> T getOption(SnapshotOperation op, String paramName, T dflt) {
        if (op.extraParameter() instanceof Map) {
            Map<String, Object> params = (Map<String, Object>)op.extraParameter();

            Object param = params.get(paramName);

            // Unchecked cast. Because of erasure, a value of the wrong type fails with
            // ClassCastException where the caller uses it, not here.
            if (param != null)
                return (T)param;
        }

        return dflt;
    }
}
