/*
 * Describes one licence profile as read by Jackson: a selector (client mode plus an attribute name
 * and value) and three numeric caps for the nodes it selects. The shown code only reads it.
 * GridLicenseUtil.signedContent joins all six values with commas into one profile line, so a null
 * client mode or attribute appears there as the text null.
 */
package org.melvalia.grid.internal.processors.license;

import com.fasterxml.jackson.annotation.JsonProperty;
import org.apache.ignite2.internal.util.typedef.internal.S;

/**
 * A licence profile: the nodes of a client mode and attribute value, and the limits that apply to them.
 */
public class GridLicenseProfile {
    /** Client mode, {@code null} for both. */
    @JsonProperty("client-mode")
    private Boolean clientMode;

    /** Attribute name, {@code null} for any node. */
    @JsonProperty("attr-name")
    private String attributeName;

    /** Attribute value. */
    @JsonProperty("attr-value")
    private String attributeValue;

    /** Maximum number of CPUs. */
    @JsonProperty("max-cpus")
    private int maxCpus;

    /** Maximum number of nodes. */
    @JsonProperty("max-nodes")
    private int maxNodes;

    /** Maximum number of hosts. */
    @JsonProperty("max-computers")
    private int maxComputers;

    /** @return Client mode, {@code null} for both. */
    public Boolean getClientMode() {
        // Boxed, so an absent client-mode element stays null, meaning both modes, which is
        // distinct from false.
        return clientMode;
    }

    /** @return Attribute name. */
    public String getAttributeName() {
        return attributeName;
    }

    /** @return Attribute value. */
    public String getAttributeValue() {
        return attributeValue;
    }

    /** @return Maximum number of CPUs, 0 or less for no limit. */
    public int getMaxCpus() {
        // An absent max-* element leaves the primitive at 0, which falls under "0 or less for no
        // limit".
        return maxCpus;
    }

    /** @return Maximum number of nodes, 0 or less for no limit. */
    public int getMaxNodes() {
        return maxNodes;
    }

    /** @return Maximum number of hosts, 0 or less for no limit. */
    public int getMaxComputers() {
        return maxComputers;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(GridLicenseProfile.class, this);
    }
}
