/*
 * Jackson-bound implementation of GridLicenseV2: the mapper from GridLicenseUtil.createXmlMapper
 * fills the private fields directly through their annotations. The getters return the fields
 * unchanged, with no defaults or checks. Elements absent from the XML leave object fields null and
 * primitive fields 0; these are the values that signedContent and the limit checks see. Signature
 * and version are not checked here; GridLicenseUtil.verifySignatureV2 and
 * LicenseVersion.getVersions provide those checks.
 */
package org.melvalia.grid.internal.processors.license;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import org.apache.ignite2.internal.util.typedef.internal.S;

/**
 * A licence as read from its XML text:
 * <pre>
 * &lt;gridgain-license&gt;
 *     &lt;version&gt;2.0&lt;/version&gt; &lt;id&gt;UUID&lt;/id&gt; &lt;type&gt;ENT&lt;/type&gt;
 *     &lt;issue-date&gt;2027-01-31&lt;/issue-date&gt; &lt;expire-date&gt;2028-01-31&lt;/expire-date&gt; ...
 *     &lt;profiles&gt;&lt;profile&gt;...&lt;/profile&gt;&lt;/profiles&gt;
 *     &lt;limits&gt;&lt;limit name="max-client-nodes" value="10"/&gt;&lt;/limits&gt;
 *     &lt;features&gt;&lt;feature&gt;DATA_REPLICATION&lt;/feature&gt;&lt;/features&gt;
 *     &lt;signature&gt;Base64&lt;/signature&gt;
 * &lt;/gridgain-license&gt;
 * </pre>
 * Dates are {@code yyyy-MM-dd} (UTC). Unknown elements make the licence unreadable.
 */
@JacksonXmlRootElement(localName = "gridgain-license")
public class GridLicenseV2Adapter implements GridLicenseV2 {
    /** */
    @JsonProperty("version")
    private String version;

    /** */
    @JsonProperty("id")
    private UUID id;

    /** */
    @JsonProperty("type")
    private String type;

    /** */
    @JsonProperty("issue-date")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd", timezone = "UTC")
    private Date issueDate;

    /** */
    @JsonProperty("issue-org")
    private String issueOrganization;

    /** */
    @JsonProperty("user-org")
    private String userOrganization;

    /** */
    @JsonProperty("user-www")
    private String userWww;

    /** */
    @JsonProperty("user-email")
    private String userEmail;

    /** */
    @JsonProperty("user-name")
    private String userName;

    /** */
    @JsonProperty("license-note")
    private String licenseNote;

    /** */
    @JsonProperty("expire-date")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd", timezone = "UTC")
    private Date expireDate;

    /** */
    @JsonProperty("maintenance-time")
    private int maintenanceTime;

    /** */
    @JsonProperty("max-nodes")
    private int maxNodes;

    /** */
    @JsonProperty("max-computers")
    private int maxComputers;

    /** */
    @JsonProperty("max-cpus")
    private int maxCpus;

    /** */
    @JsonProperty("max-uptime")
    private long maxUpTime;

    /** */
    @JsonProperty("grace-period")
    private long gracePeriod;

    /** */
    @JsonProperty("ver-regexp")
    private String versionRegexp;

    /** */
    @JsonProperty("attr-name")
    private String attributeName;

    /** */
    @JsonProperty("attr-value")
    private String attributeValue;

    /** */
    @JsonProperty("client-mode")
    private Boolean clientMode;

    /** */
    @JsonProperty("disable-update-notifier")
    private Boolean updateNotifierDisabled;

    /** */
    @JacksonXmlElementWrapper(localName = "profiles")
    @JacksonXmlProperty(localName = "profile")
    private List<GridLicenseProfile> profiles;

    /** */
    @JacksonXmlElementWrapper(localName = "limits")
    @JacksonXmlProperty(localName = "limit")
    private List<GridLicenseLimit> limits;

    /** */
    @JacksonXmlElementWrapper(localName = "features")
    @JacksonXmlProperty(localName = "feature")
    private List<GridLicenseFeature> enabledFeatures;

    /** */
    @JsonProperty("signature")
    private String signature;

    /** {@inheritDoc} */
    @Override public String getVersion() {
        return version;
    }

    /** {@inheritDoc} */
    @Override public UUID getId() {
        // Text that is not a UUID fails the whole read instead of leaving this null; only an
        // absent id element leaves it null, which signs as an empty value.
        return id;
    }

    /** {@inheritDoc} */
    @Override public String getType() {
        return type;
    }

    /** {@inheritDoc} */
    @Override public Date getIssueDate() {
        // Parsed by the field's JsonFormat as midnight UTC of the given day;
        // GridLicenseUtil.isoDate formats it in UTC again, so the signed text matches the day
        // written in the file.
        return issueDate;
    }

    /** {@inheritDoc} */
    @Override public String getIssueOrganization() {
        return issueOrganization;
    }

    /** {@inheritDoc} */
    @Override public String getUserOrganization() {
        return userOrganization;
    }

    /** {@inheritDoc} */
    @Override public String getUserWww() {
        return userWww;
    }

    /** {@inheritDoc} */
    @Override public String getUserEmail() {
        return userEmail;
    }

    /** {@inheritDoc} */
    @Override public String getUserName() {
        return userName;
    }

    /** {@inheritDoc} */
    @Override public String getLicenseNote() {
        return licenseNote;
    }

    /** {@inheritDoc} */
    @Override public Date getExpireDate() {
        // Null when expire-date is absent, which the interface reads as never expiring.
        return expireDate;
    }

    /** {@inheritDoc} */
    @Override public int getMaintenanceTime() {
        // Primitive, so an absent element reads as 0 (no maintenance period); a non-numeric value
        // fails the read.
        return maintenanceTime;
    }

    /** {@inheritDoc} */
    @Override public int getMaxNodes() {
        return maxNodes;
    }

    /** {@inheritDoc} */
    @Override public int getMaxComputers() {
        return maxComputers;
    }

    /** {@inheritDoc} */
    @Override public int getMaxCpus() {
        return maxCpus;
    }

    /** {@inheritDoc} */
    @Override public long getMaxUpTime() {
        // A long, so values above Integer.MAX_VALUE minutes are accepted.
        return maxUpTime;
    }

    /** {@inheritDoc} */
    @Override public long getGracePeriod() {
        return gracePeriod;
    }

    /** {@inheritDoc} */
    @Override public String getVersionRegexp() {
        return versionRegexp;
    }

    /** {@inheritDoc} */
    @Override public String getAttributeName() {
        return attributeName;
    }

    /** {@inheritDoc} */
    @Override public String getAttributeValue() {
        return attributeValue;
    }

    /** {@inheritDoc} */
    @Override public Boolean getClientMode() {
        // Boxed, so an absent client-mode element stays null (both modes) and signs as an empty
        // value, unlike false.
        return clientMode;
    }

    /** {@inheritDoc} */
    @Override public Boolean getUpdateNotifierDisabled() {
        return updateNotifierDisabled;
    }

    /** {@inheritDoc} */
    @Override public Collection<GridLicenseProfile> getProfiles() {
        // Returns the list the mapper filled, not a copy. It is null when no profiles element is
        // present, which signedContent handles by writing no profile lines.
        return profiles;
    }

    /** {@inheritDoc} */
    @Override public Collection<GridLicenseLimit> getLimits() {
        return limits;
    }

    /** {@inheritDoc} */
    @Override public Collection<GridLicenseFeature> getEnabledFeatures() {
        // Each feature element must be a GridLicenseFeature constant name; with Jackson's default
        // settings an unknown name fails the read rather than being dropped.
        return enabledFeatures;
    }

    /** {@inheritDoc} */
    @Override public String getSignature() {
        // The only field left out of signedContent(GridLicenseV2), because it is the signature
        // over all the others.
        return signature;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(GridLicenseV2Adapter.class, this);
    }
}
