package org.melvalia.grid.product;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;

import org.melvalia.grid.internal.processors.license.GridLicenseFeature;

/**
 * A snapshot of the licence a node runs with.
 */
public interface ProductLicense extends Serializable {
    /** @return Licence format version. */
    public String version();

    /** @return Licence ID. */
    public UUID id();

    /** @return Regular expression the product version must match, {@code null} for any. */
    public String versionRegexp();

    /** @return Issue date. */
    public Date issueDate();

    /** @return Maintenance time in months from the issue date, 0 or less for none. */
    public int maintenanceTime();

    /** @return Issuing organization. */
    public String issueOrganization();

    /** @return Licensed organization. */
    public String userOrganization();

    /** @return Licence note. */
    public String licenseNote();

    /** @return Licensed organization's web site. */
    public String userWww();

    /** @return Licensee's e-mail. */
    public String userEmail();

    /** @return Licensee's name. */
    public String userName();

    /** @return Expiry date, {@code null} for never. */
    public Date expireDate();

    /** @return Maximum number of nodes, 0 or less for no limit. */
    public int maxNodes();

    /** @return Maximum number of hosts, 0 or less for no limit. */
    public int maxComputers();

    /** @return Maximum number of CPUs, 0 or less for no limit. */
    public int maxCpus();

    /** @return Maximum up-time in minutes, 0 or less for no limit. */
    public long maxUpTime();

    /** @return Grace (burst) period in minutes, 0 for none. */
    public long gracePeriod();

    /** @return Name of the node attribute licensed nodes carry, {@code null} for none. */
    public String attributeName();

    /** @return Value of that attribute. */
    public String attributeValue();

    /** @return Features the licence enables. */
    public Collection<GridLicenseFeature> getEnabledFeatures();
}
