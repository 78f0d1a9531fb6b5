/*
 * Event about a licence, recorded with one of the three type constants below. The licence ID is
 * not a constructor argument and is set afterwards through the setter.
 */
package org.melvalia.grid.events;

import java.util.UUID;

import org.apache.ignite2.cluster.ClusterNode;
import org.apache.ignite2.events.EventAdapter;
import org.apache.ignite2.internal.util.typedef.internal.S;

/**
 * Licence event: a violation (type 1008), a cleared violation (1009) or an expired grace period (1010).
 */
public class LicenseEvent extends EventAdapter {
    /** */
    private static final long serialVersionUID = 0L;

    /** Licence violation. */
    public static final int EVT_LIC_VIOLATION = 1008;

    /** Licence violation cleared. */
    public static final int EVT_LIC_CLEARED = 1009;

    /** Licence grace period expired. */
    public static final int EVT_LIC_GRACE_EXPIRED = 1010;

    /** Licence ID. */
    private UUID licId;

    /**
     * @param node Node that records the event.
     * @param msg Message.
     * @param type Event type.
     */
    public LicenseEvent(ClusterNode node, String msg, int type) {
        super(node, msg, type);
    }

    /**
     * @return Licence ID.
     */
    public UUID licenseId() {
        return licId;
    }

    /**
     * @param licId Licence ID.
     */
    public void licenseId(UUID licId) {
        this.licId = licId;
    }

    /** {@inheritDoc} */
    @Override public String shortDisplay() {
        // Shows only the first 8 characters of the ID, or null when no ID has been set.
        return name() + ": licId8=" + (licId == null ? null : licId.toString().substring(0, 8)) + ", msg=" + message();
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        // The node ID is shortened the same way, and a null node prints null instead of failing.
        return S.toString(LicenseEvent.class, this, "nodeId8", node() == null ? null : node().id().toString().substring(0, 8),
            "msg", message(), "type", name(), "tstamp", timestamp());
    }
}
