/*
 * Starts real nodes in one JVM and checks two things: how a joining node is accepted or refused by
 * its build version and rolling-updates flag, and how the RollingUpgrade MBean changes and reports
 * cluster mode. Another build is simulated by swapping the validation processor's static version
 * fields for the length of one node start and then restoring them. Every test starts from an empty
 * JVM because all nodes are stopped after each one. Mode changes made through one node are checked
 * on the others by polling.
 */
package org.melvalia.grid.internal.processors.nodevalidation;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.management.JMX;
import javax.management.ObjectName;

import org.apache.ignite2.Ignite;
import org.apache.ignite2.Ignition;
import org.apache.ignite2.internal.IgniteEx;
import org.apache.ignite2.internal.IgniteVersionUtils;
import org.apache.ignite2.internal.util.typedef.internal.U;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.melvalia.grid.internal.GridTestNodes;
import org.melvalia.grid.ru.RollingUpgradeMXBean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job 3: joining nodes are validated (build version, rolling-updates flag); the RollingUpgrade MBean.
 */
public class GridEntNodeValidationTest {
    /** */
    @AfterEach
    public void stopAll() {
        // Cancels every node left by the test, including nodes started after a mid-test stopAll.
        Ignition.stopAll(true);
    }

    /**
     * Starts a node as if it were of another build: the build properties are static, read when a node's processor
     * is created (compatible versions) and started (version).
     */
    private static Ignite startAsBuild(String name, boolean rollingUpdates, String ver, String compVers) throws Exception {
        // The old values are kept before anything changes, so finally can restore them even when
        // start throws, which incompatibleBuildRejected expects. Without the restore, later starts
        // in the JVM would claim the fake build.
        Field verFld = field("vers");
        Field compFld = field("compVers");
        Object ver0 = verFld.get(null);
        Object comp0 = compFld.get(null);

        verFld.set(null, ver);
        compFld.set(null, compVers);

        try {
            // By the time start returns or throws, the node has read both fields, so restoring
            // them here does not change that node's build.
            return Ignition.start(GridTestNodes.testConfig(name, rollingUpdates));
        }
        finally {
            verFld.set(null, ver0);
            compFld.set(null, comp0);
        }
    }

    /** */
    private static Field field(String name) throws Exception {
        // Both fields are static, so callers get and set them with a null target.
        Field f = GridEntDiscoveryNodeValidationProcessor.class.getDeclaredField(name);

        f.setAccessible(true);

        return f;
    }

    /** */
    private static String joinError(Executable start) {
        // Any exception counts as a refusal. GridTestNodes.messages turns the exception chain into
        // one string for matching.
        Exception e = assertThrows(Exception.class, start::run);

        return GridTestNodes.messages(e);
    }

    /** */
    private interface Executable {
        /** */
        void run() throws Exception;
    }

    /** A node of an incompatible build is refused at join. */
    @Test
    public void incompatibleBuildRejected() throws Exception {
        // Runs the real build. The expected message below is produced on the joining node: its
        // fake 0.9.0 is the local version, and this node's 1.0.0 is the remote version.
        Ignition.start(GridTestNodes.testConfig("n1", true));

        // The compatibility pattern 0.9.* does not cover the running 1.0.0 build.
        String msgs = joinError(() -> startAsBuild("n2", true, "0.9.0", "0.9.*"));

        assertTrue(msgs.contains("Local node's and remote node's build versions are not compatible " +
            "[locBuildVer=0.9.0, rmtBuildVer=1.0.0"), msgs);
        // Only n1 is left, so the refused node did not stay in the grid.
        assertEquals(1, Ignition.allGrids().size());
    }

    /** A node of a compatible build joins when both enable rolling updates, and is refused when they don't. */
    @Test
    public void compatibleBuildJoinsOnlyWithRollingUpdates() throws Exception {
        Ignite n1 = Ignition.start(GridTestNodes.testConfig("n1", true));

        // Version 1.0.1 with pattern 1.0.* covers the running 1.0.0, and both nodes enable rolling
        // updates, so the join succeeds.
        Ignite n2 = startAsBuild("n2", true, "1.0.1", "1.0.*");

        assertEquals(2, n1.cluster().nodes().size());
        // Shows that the swapped version field reached the node's published attributes.
        assertEquals("1.0.1", n2.cluster().localNode().attribute("plugins.gg.build.ver"));

        Ignition.stopAll(true);

        // Same fake build, but rolling updates are off on both nodes. Compatible versions alone do
        // not let the node join.
        Ignition.start(GridTestNodes.testConfig("n1", false));

        String msgs = joinError(() -> startAsBuild("n2", false, "1.0.1", "1.0.*"));

        assertTrue(msgs.contains("Rolling updates property should be set to true"), msgs);
    }

    /** Same build, different rolling-updates flags: refused, whichever node is the joining one. */
    @Test
    public void rollingUpdatesFlagDiffersRejected() {
        Ignition.start(GridTestNodes.testConfig("n1", false));

        // The builds are equal. n2 joins with the flag true, so from its side the local value is
        // true and the remote value is false.
        String msgs = joinError(() -> Ignition.start(GridTestNodes.testConfig("n2", true)));

        assertTrue(msgs.contains("Rolling updates are not properly configured"), msgs);
        assertTrue(msgs.contains("locRollingUpdatesEnabled=true, rmtRollingUpdatesEnabled=false"), msgs);

        Ignition.stopAll(true);

        Ignition.start(GridTestNodes.testConfig("n1", true));

        // With the roles reversed, the message shows the flags reversed, so the check fires
        // whichever side enables rolling updates.
        msgs = joinError(() -> Ignition.start(GridTestNodes.testConfig("n2", false)));

        assertTrue(msgs.contains("locRollingUpdatesEnabled=false, rmtRollingUpdatesEnabled=true"), msgs);
    }

    /** */
    private static RollingUpgradeMXBean mbean(Ignite ignite) throws Exception {
        // The name is built from the instance name, the group "RollingUpgrade" and the
        // implementation class's simple name. Renaming that class changes the name the proxy
        // targets.
        ObjectName name = U.makeMBeanName(ignite.name(), "RollingUpgrade", RollingUpgradeMXBeanImpl.class.getSimpleName());

        // Each proxy call goes through the platform MBean server, as a JMX client's would.
        return JMX.newMBeanProxy(ManagementFactory.getPlatformMBeanServer(), name, RollingUpgradeMXBean.class);
    }

    /** */
    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Polls every 50 ms for up to 10 s. The last check fails the test if the condition is
        // still false when time runs out.
        long end = System.currentTimeMillis() + 10_000;

        while (!cond.getAsBoolean() && System.currentTimeMillis() < end)
            Thread.sleep(50);

        assertTrue(cond.getAsBoolean());
    }

    /** Enable, disable, force and status through the MBean, on the oldest node and on a non-oldest one. */
    @Test
    public void rollingUpgradeMBean() throws Exception {
        Ignite n1 = Ignition.start(GridTestNodes.testConfig("n1", true));
        Ignite n2 = Ignition.start(GridTestNodes.testConfig("n2", true));

        RollingUpgradeMXBean oldest = mbean(n1);
        RollingUpgradeMXBean other = mbean(n2);

        // Rolling upgrade starts disabled on both nodes. The initial version is the running
        // build's, and there is no target version yet.
        assertFalse(oldest.isEnabled());
        assertFalse(other.isEnabled());
        assertEquals(IgniteVersionUtils.VER.toString(), oldest.getInitialVersion());
        assertNull(oldest.getTargetVersion());
        assertTrue(oldest.getSupportedFeatures().contains("DISTRIBUTED_ROLLING_UPGRADE_MODE"));

        // Enabled on the oldest node: every node sees it.
        oldest.changeMode(true);

        assertTrue(oldest.isEnabled());
        waitFor(other::isEnabled);
        // Enabling alone does not turn on forced mode.
        assertFalse(other.isForcedModeEnabled());

        // Disabled from the non-oldest node: the oldest node makes the change.
        other.changeMode(false);

        // The change requested from n2 must show on both nodes, so both are polled.
        waitFor(() -> !oldest.isEnabled());
        waitFor(() -> !other.isEnabled());

        // Enabled again and forced from the non-oldest node.
        other.changeMode(true);

        waitFor(oldest::isEnabled);

        // Requested only after the oldest node reports the mode enabled again.
        other.enableForcedMode();

        waitFor(oldest::isForcedModeEnabled);
        waitFor(other::isForcedModeEnabled);

        // The processor answers as the MBean shows.
        RollingUpgradeProcessor proc = RollingUpgradeProcessor.of(((IgniteEx)n2).context());

        // Read straight from n2's processor rather than through JMX, so the MBean and the
        // processor are shown to agree.
        assertTrue(proc.getStatus().enabled());
        assertTrue(proc.getStatus().forcedModeEnabled());
    }

    /** A cluster whose nodes don't enable rolling updates refuses to enable rolling upgrade, from any node. */
    @Test
    public void rollingUpgradeMBeanRefusesEnableWithoutRollingUpdates() throws Exception {
        // Neither node enables rolling updates.
        Ignite n1 = Ignition.start(GridTestNodes.testConfig("n1", false));
        Ignite n2 = Ignition.start(GridTestNodes.testConfig("n2", false));

        for (Ignite ignite : new Ignite[] {n1, n2}) {
            RollingUpgradeMXBean bean = mbean(ignite);

            // Both enabling calls are refused on the oldest node and on the other one, and the
            // mode stays disabled.
            String msgs = GridTestNodes.messages(assertThrows(Exception.class, () -> bean.changeMode(true)));

            assertTrue(msgs.contains("Rolling Upgrade mode cannot be enabled"), msgs);

            msgs = GridTestNodes.messages(assertThrows(Exception.class, bean::enableForcedMode));

            assertTrue(msgs.contains("Rolling Upgrade mode cannot be enabled"), msgs);
            assertFalse(bean.isEnabled());
        }

        // Disabling is always allowed.
        mbean(n2).changeMode(false);
    }
}
