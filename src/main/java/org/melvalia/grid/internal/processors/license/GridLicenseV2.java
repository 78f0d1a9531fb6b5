package org.melvalia.grid.internal.processors.license;

import java.util.Collection;
import java.util.Date;
import java.util.UUID;

/**
 * A licence (format version 2), as read from its XML text.
 */
public interface GridLicenseV2 {
    /** @return Licence format version. */
    public String getVersion();

    /** @return Licence ID. */
    public UUID getId();

    /** @return Licence type, e.g. {@code ENT}. */
    public String getType();

    /** @return Issue date. */
    public Date getIssueDate();

    /** @return Issuing organization. */
    public String getIssueOrganization();

    /** @return Licensed organization. */
    public String getUserOrganization();

    /** @return Licensed organization's web site. */
    public String getUserWww();

    /** @return Licensee's e-mail. */
    public String getUserEmail();

    /** @return Licensee's name. */
    public String getUserName();

    /** @return Licence note. */
    public String getLicenseNote();

    /** @return Expiry date, {@code null} for never. */
    public Date getExpireDate();

    /** @return Maintenance time in months from the issue date, 0 or less for none. */
    public int getMaintenanceTime();

    /** @return Maximum number of nodes, 0 or less for no limit. */
    public int getMaxNodes();

    /** @return Maximum number of hosts, 0 or less for no limit. */
    public int getMaxComputers();

    /** @return Maximum number of CPUs, 0 or less for no limit. */
    public int getMaxCpus();

    /** @return Maximum up-time in minutes, 0 or less for no limit. */
    public long getMaxUpTime();

    /** @return Grace (burst) period in minutes, 0 for none. */
    public long getGracePeriod();

    /** @return Regular expression the product version must match, {@code null} for any. */
    public String getVersionRegexp();

    /** @return Name of the node attribute licensed nodes carry, {@code null} for none. */
    public String getAttributeName();

    /** @return Value of that attribute. */
    public String getAttributeValue();

    /** @return Client mode of the licensed nodes, {@code null} for both. */
    public Boolean getClientMode();

    /** @return {@code true} to disable the update notifier. */
    public Boolean getUpdateNotifierDisabled();

    /** @return Profiles (node sets with their own limits), {@code null} for none. */
    public Collection<GridLicenseProfile> getProfiles();

    /** @return Named limits, {@code null} for none. */
    public Collection<GridLicenseLimit> getLimits();

    /** @return Enabled features. */
    public Collection<GridLicenseFeature> getEnabledFeatures();

    /** @return Signature (Base64) over the other fields. */
    public String getSignature();
}
