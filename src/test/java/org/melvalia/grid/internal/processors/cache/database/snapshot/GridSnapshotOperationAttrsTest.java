/*
 * Checks the static helpers of GridSnapshotOperationAttrs, which read an operation's settings from
 * its extra parameter. In the current form that parameter is a string-keyed map, and per-operation
 * values may sit in typed helper keys, in create or common parameter objects, or as bare entries.
 * Older operations carry a T2, a Boolean, a File or a list of files instead. Op is a minimal
 * operation built from a type and that parameter alone. The tests cover reading from each form,
 * writing back through setters, the defaults for missing keys, precedence between old and V2 keys,
 * and the values the helpers refuse with exceptions or assertions.
 */
package org.melvalia.grid.internal.processors.cache.database.snapshot;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.ignite2.IgniteException;
import org.apache.ignite2.internal.managers.encryption.GroupKeyEncrypted;
import org.apache.ignite2.internal.util.typedef.T2;
import org.apache.ignite2.spi.encryption.EncryptionSpi;
import org.apache.ignite2.spi.encryption.noop.NoopEncryptionSpi;
import org.melvalia.grid.internal.processors.cache.database.snapshot.file.SnapshotRemotePath;
import org.melvalia.grid.persistentstore.SnapshotOperationType;
import org.melvalia.grid.persistentstore.SnapshotSecurityLevel;
import org.junit.jupiter.api.Test;

import static org.melvalia.grid.internal.processors.cache.database.snapshot.GridSnapshotOperationAttrs.*;
import static org.melvalia.grid.persistentstore.SnapshotOperationType.CHECK;
import static org.melvalia.grid.persistentstore.SnapshotOperationType.CREATE;
import static org.melvalia.grid.persistentstore.SnapshotOperationType.DELETE;
import static org.melvalia.grid.persistentstore.SnapshotOperationType.MOVE;
import static org.melvalia.grid.persistentstore.SnapshotOperationType.RECOVERY;
import static org.melvalia.grid.persistentstore.SnapshotOperationType.REPLICATION_RECOVERY;
import static org.melvalia.grid.persistentstore.SnapshotOperationType.REPLICATION_STATE_CHANGE;
import static org.melvalia.grid.persistentstore.SnapshotOperationType.RESTORE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 5: snapshot operation attributes read from and written to an operation's extra parameter. */
class GridSnapshotOperationAttrsTest {
    /** Operation with a type and an extra parameter. */
    private record Op(SnapshotOperationType type, Object extraParameter) implements GridSnapshotOperationEx {
        /**
         * The helpers under test read only the type and the extra parameter, so the cache sets can
         * stay empty.
         */
        @Override public Set<Integer> cacheGroupIds() {
            return Set.of();
        }

        @Override public Set<String> cacheNames() {
            return Set.of();
        }
    }

    /** Options that record the SPI they were decrypted with. */
    private static class EncOpts implements SnapshotEncryptionOptions {
        /**
         * Keeps the SPI it was handed, so a test can prove that prepareEncryptionOptions really
         * called decryptEncryptionKeys.
         */
        EncryptionSpi spi;

        @Override public void decryptEncryptionKeys(EncryptionSpi spi) {
            this.spi = spi;
        }
    }

    /** A create operation's options read from the map form; the setters write back into it. */
    @Test
    void createOptionsFromMapAndSetters() {
        File dir = new File("snp");
        Map<String, Object> m = new HashMap<>();

        // The path goes in through the typed key's own put, while the other entries are plain map
        // entries under string keys.
        CREATE_PATH_KEY.put(m, dir);
        m.put(FULL_SNAPSHOT_KEY, true);
        m.put(SNAPSHOT_CREATE_PARAMETERS_KEY, new SnapshotCreateTransferParameters("lbl", CompressionOption.NONE, 5,
            LatestSnapshotMismatchHandlingPolicy.DEFAULT, 7, true));
        m.put(SNAPSHOT_COMMON_PARAMETERS_KEY, new SnapshotCommonParameters(4));
        // The security level is stored by constant name and parsed when read, so it must match the
        // constant's case exactly, as refusals() shows.
        m.put(SNAPSHOT_SECURITY_LEVEL_KEY, "DISABLED");
        m.put(REPLICATION_BOOTSTRAP_MASTER_FLAG, true);
        m.put(EXCHANGELESS_SNAPSHOT, true);

        Op op = new Op(CREATE, m);

        assertSame(dir, getCreatePathParameter(op));
        assertTrue(getFullSnapshotParameter(op));
        assertEquals("lbl", getSnapshotLabel(op));
        assertEquals(CompressionOption.NONE, getCompressionOptionParameter(op));
        assertEquals(5, getCompressionLevel(op));
        assertEquals(7, getWriteThrottlingThreshold(op));
        assertTrue(isForAllCaches(op));
        // The same object is returned, not a copy, and the label, compression, level and threshold
        // above all come from inside it.
        assertSame(m.get(SNAPSHOT_CREATE_PARAMETERS_KEY), getCreateTransferParameters(op));
        assertEquals(4, getSnapshotOperationParallelism(op));
        assertEquals(SnapshotSecurityLevel.DISABLED, getSecurityLevel(op));
        assertTrue(getReplicationBootstrapMasterFlag(op));
        assertTrue(exchangelessSnapshot(op));
        // No implicit flag was put in the map, so it reads as false.
        assertFalse(implicitSnapshotOperation(op));

        EncOpts opts = new EncOpts();
        Map<Integer, GroupKeyEncrypted> keys = Map.of(1, new GroupKeyEncrypted(1, new byte[] {1}));
        EncryptionSpi spi = new NoopEncryptionSpi();

        // The setters write into the same map the getters read from, so the values are seen
        // straight away.
        setEncryptionOptions(op, opts);
        setRestoreEncryptionKeys(op, keys);

        assertSame(opts, getEncryptionOptions(op));
        assertSame(keys, getRestoreEncryptionKeys(op));
        // Returns the stored options after handing them the SPI to decrypt their keys.
        assertSame(opts, prepareEncryptionOptions(op, spi));
        assertSame(spi, opts.spi);

        // Without a map the setters have nowhere to write.
        Op legacy = new Op(CREATE, Boolean.TRUE);

        // With a Boolean as the extra parameter the setters have no map to write into and do
        // nothing, without throwing.
        setEncryptionOptions(legacy, opts);
        setRestoreEncryptionKeys(legacy, keys);

        assertNull(getEncryptionOptions(legacy));
        assertNull(getRestoreEncryptionKeys(legacy));
        assertNull(prepareEncryptionOptions(legacy, spi));
    }

    /** The other operations' options read from the map form. */
    @Test
    void otherOptionsFromMap() {
        CustomStagesConfiguration stages = new CustomStagesConfiguration() { };
        // One map serves several operation types at once, since each getter reads only its own
        // key.
        Map<String, Object> m = new HashMap<>(Map.of(FORCE_RESTORE_KEY, true, SKIP_CRC_KEY, true, POINT_IN_TIME_KEY, 42L,
            FORCE_FLAG_KEY, true, SKIP_WAL_MOVE_FLAG_KEY, true, NEED_EXCHANGE_ON_START, true,
            REPLICATION_BOOTSTRAP_REPLICA_FLAG, true, IMPLICIT_SNAPSHOT_OPERATION, true, CUSTOM_STAGES_CONFIGURATION, stages));

        // Restore, check, recovery, delete and move each read their own flag from that shared map.
        assertTrue(getRestoreForceOption(new Op(RESTORE, m)));
        assertTrue(getSkipCrcParameter(new Op(CHECK, m)));
        assertEquals(42L, getPointInTimeParameter(new Op(RECOVERY, m)));
        assertTrue(getForceFlag(new Op(DELETE, m)));
        assertTrue(getSkipWalParameter(new Op(MOVE, m)));
        assertTrue(getNeedExchangeOnStart(new Op(MOVE, m)));
        assertTrue(getReplicationBootstrapReplicaFlag(new Op(RECOVERY, m)));
        assertTrue(implicitSnapshotOperation(new Op(RESTORE, m)));
        assertSame(stages, customStagesConfiguration(new Op(RESTORE, m)));

        Set<UUID> nodes = Set.of(UUID.randomUUID());
        Map<String, Object> repl = Map.of(REPLICATION_STATE, 3, REPLICATION_SESSION_ID, 5L,
            REPLICATION_CLUSTER_ROLE, 1, REPLICATION_RECOVERY_NODES, nodes);
        Op chg = new Op(REPLICATION_STATE_CHANGE, repl);

        assertEquals(3, getReplicationState(chg));
        assertEquals(5L, getReplicationSessionId(chg));
        // With no new session id entry the getter returns null, not a default number.
        assertNull(getReplicationNewSessionId(chg));
        assertEquals(1, getReplicationClusterRole(chg));
        assertSame(nodes, getReplicationRecoveryNodes(new Op(REPLICATION_RECOVERY, repl)));
    }

    /** What the getters give when the map holds nothing for them. */
    @Test
    void defaults() {
        // An empty map, so every value below is the getter's own fallback.
        Op op = new Op(CREATE, new HashMap<>());

        assertNull(getCreatePathParameter(op));
        assertNull(getFullSnapshotParameter(op));
        assertEquals("", getSnapshotLabel(op));
        assertEquals(CompressionOption.NONE, getCompressionOptionParameter(op));
        // With no create parameters at all the compression level falls back to 1, and parallelism
        // to 2 a few lines down.
        assertEquals(1, getCompressionLevel(op));
        assertEquals(LatestSnapshotMismatchHandlingPolicy.DEFAULT, getMismatchHandlingPolicy(op));
        assertEquals(0, getWriteThrottlingThreshold(op));
        assertFalse(isForAllCaches(op));
        assertNull(getCreateTransferParameters(op));
        assertNull(getUpdateOperationsParameters(op));
        assertEquals(2, getSnapshotOperationParallelism(op));
        // A missing security level reads as DISABLED, not null.
        assertEquals(SnapshotSecurityLevel.DISABLED, getSecurityLevel(op));
        assertFalse(exchangelessSnapshot(op));

        SnapshotRestoreStrategy dflt = new SnapshotRestoreStrategy() { };
        SnapshotRestoreStrategy stgy = new SnapshotRestoreStrategy() { };

        // A null parameter and a map without the key both give back the caller's default, and only
        // a stored strategy replaces it.
        assertSame(dflt, getRestoreStrategyOrDefault(new Op(RESTORE, null), dflt));
        assertSame(dflt, getRestoreStrategyOrDefault(new Op(RESTORE, Map.of()), dflt));
        assertSame(stgy, getRestoreStrategyOrDefault(new Op(RESTORE, Map.of(SNAPSHOT_RESTORE_STRATEGY_KEY, stgy)), dflt));
        assertFalse(getRestoreForceOption(new Op(RESTORE, Map.of())));
        assertFalse(getSkipCrcParameter(new Op(CHECK, null)));
        // A File as the extra parameter is a legacy move form, so the skip WAL flag reads as false
        // rather than failing.
        assertFalse(getSkipWalParameter(new Op(MOVE, new File("d"))));
        assertNull(getOptionalPathsParameter(new Op(RESTORE, null)));
        assertNull(customStagesConfiguration(new Op(RESTORE, null)));
    }

    /** Options set in create parameters that leave the compression option and policy unset. */
    @Test
    void createParametersWithUnsetOptions() {
        // Create parameters with a null compression option, a level of -1 and a null policy.
        Op op = new Op(CREATE, Map.of(SNAPSHOT_CREATE_PARAMETERS_KEY,
            new SnapshotCreateParameters("", null, -1, null, 0, false)));

        // Unset values inside the create parameters fall back to NONE, to NONE's default level and
        // to the DEFAULT policy.
        assertEquals(CompressionOption.NONE, getCompressionOptionParameter(op));
        assertEquals(CompressionOption.NONE.defaultCompressionLevel(), getCompressionLevel(op));
        assertEquals(LatestSnapshotMismatchHandlingPolicy.DEFAULT, getMismatchHandlingPolicy(op));
    }

    /** The legacy forms: a T2 or a Boolean for create, a File for move, a Boolean for delete, files for restore. */
    @Test
    void legacyForms() {
        File dir = new File("snp");

        // In the T2 form the first element is the full snapshot flag and the second is the path.
        Op t2 = new Op(CREATE, new T2<>(false, dir));

        assertFalse(getFullSnapshotParameter(t2));
        assertSame(dir, getCreatePathParameter(t2));
        // A bare Boolean is the full snapshot flag alone and carries no path.
        assertTrue(getFullSnapshotParameter(new Op(CREATE, true)));
        assertNull(getCreatePathParameter(new Op(CREATE, true)));

        // A bare File for a move is wrapped in a SnapshotRemotePath whose file() returns that same
        // File.
        assertSame(dir, getDestinationPathParameter(new Op(MOVE, dir)).file());
        assertTrue(getForceFlag(new Op(DELETE, true)));

        Map<String, Object> restore = new HashMap<>();
        OPTIONAL_SEARCH_PATHS_KEY.put(restore, List.of(dir));
        assertSame(dir, getOptionalPathsParameter(new Op(RECOVERY, restore)).iterator().next().file());
        assertSame(dir, getOptionalPathsParameter(new Op(RESTORE, List.of(dir))).iterator().next().file());
        // A bare list of files is accepted only for restore; the same list for recovery, or any
        // optional paths for a create, fails an assert, so these lines need assertions enabled in
        // the test JVM.
        assertThrows(AssertionError.class, () -> getOptionalPathsParameter(new Op(RECOVERY, List.of(dir))));
        assertThrows(AssertionError.class, () -> getOptionalPathsParameter(new Op(CREATE, restore)));

        // The V2 entries win over the older ones in the same map.
        Map<String, Object> move = new HashMap<>();
        // With only the older key present, the destination is read from it.
        MOVING_PATH_KEY.put(move, new File("old"));
        assertEquals(new File("old"), getDestinationPathParameter(new Op(MOVE, move)).file());

        SnapshotRemotePath v2 = new SnapshotRemotePath(dir);
        MOVING_PATH_KEY_V2.put(move, v2);
        OPTIONAL_SEARCH_PATHS_KEY_V2.put(restore, List.of(v2));
        // Once the V2 key is also set it wins over the older one in the same map; the same holds
        // for optional search paths, which check reads too.
        assertSame(v2, getDestinationPathParameter(new Op(MOVE, move)));
        assertEquals(List.of(v2), getOptionalPathsParameter(new Op(CHECK, restore)));
    }

    /** Values the getters refuse. */
    @Test
    void refusals() {
        // A lowercase name is refused; the cause is an IllegalArgumentException, wrapped in an
        // IgniteException.
        IgniteException e = assertThrows(IgniteException.class,
            () -> getSecurityLevel(new Op(CREATE, Map.of(SNAPSHOT_SECURITY_LEVEL_KEY, "disabled"))));

        assertTrue(e.getCause() instanceof IllegalArgumentException);
        // A create operation without custom stages is refused with an exception, while a restore
        // with a null parameter just gives null.
        assertThrows(IgniteException.class, () -> customStagesConfiguration(new Op(CREATE, Map.of())));
        // A String is none of the accepted create forms and fails an assert.
        assertThrows(AssertionError.class, () -> getCreatePathParameter(new Op(CREATE, "snp")));
    }
}
