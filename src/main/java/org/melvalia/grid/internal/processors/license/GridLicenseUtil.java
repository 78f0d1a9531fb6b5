/*
 * Static helpers shared by the licence code. Licences and blocked lists are read with the mapper
 * from createXmlMapper. Their signatures are checked by rebuilding the signed text with
 * signedContent and verifying it, with the public key, against the Base64 signature field. The
 * text must come out byte for byte the same each time, so field order, names and null handling
 * here are part of the format. hostNeighborhood groups nodes into hosts by their MAC attribute,
 * and format renders dates for messages.
 */
package org.melvalia.grid.internal.processors.license;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import org.apache.ignite2.cluster.ClusterNode;
import org.apache.ignite2.internal.IgniteNodeAttributes;

/**
 * Licence utilities: the XML mapper, signature checks, date format, hosts of nodes.
 * <p>
 * Signatures are {@value #SIGN_ALG} over the UTF-8 bytes of a canonical text of the signed fields, one
 * {@code name=value} line each in a fixed order (empty value for {@code null}); see {@link #signedContent}.
 */
public final class GridLicenseUtil {
    /** Signature algorithm. */
    public static final String SIGN_ALG = "SHA256withRSA";

    /** */
    private GridLicenseUtil() {
        // No-op.
    }

    /**
     * @return A mapper for licences and blocked-licence lists (unknown elements fail the read).
     */
    public static XmlMapper createXmlMapper() {
        XmlMapper mapper = new XmlMapper();

        // Strict reading: an element that maps to no field throws, so XML with extra content is
        // not read at all instead of being partly ignored.
        mapper.enable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

        return mapper;
    }

    /**
     * @param key Public key of the certificate the list is signed with.
     * @param blocked Blocked-licence list.
     * @return Whether the signature is valid.
     * @throws GeneralSecurityException If the signature cannot be checked.
     */
    public static boolean verifyBlockedLicensesListSignature(PublicKey key, GridBlockedLicenses blocked)
        throws GeneralSecurityException {
        return verify(key, signedContent(blocked), blocked.getSignature());
    }

    /**
     * @param key Public key of the certificate the licence is signed with.
     * @param lic Licence.
     * @return Whether the signature is valid.
     * @throws GeneralSecurityException If the signature cannot be checked.
     */
    public static boolean verifySignatureV2(PublicKey key, GridLicenseV2 lic) throws GeneralSecurityException {
        return verify(key, signedContent(lic), lic.getSignature());
    }

    /**
     * @param key Key.
     * @param content Signed content.
     * @param sign Signature (Base64), {@code null} if none.
     * @return Whether the signature is valid.
     * @throws GeneralSecurityException If the signature cannot be checked.
     */
    private static boolean verify(PublicKey key, String content, String sign) throws GeneralSecurityException {
        // A missing signature gives plain false rather than an exception.
        if (sign == null)
            return false;

        byte[] signBytes;

        try {
            // The MIME decoder skips characters outside the Base64 alphabet, such as line breaks,
            // so a signature wrapped over several lines still decodes; trim drops the indentation
            // around it.
            signBytes = Base64.getMimeDecoder().decode(sign.trim());
        }
        catch (IllegalArgumentException ignored) {
            // Malformed Base64 counts as an invalid signature; only failures of the crypto API
            // itself, such as an unknown algorithm or an unsuitable key, propagate as
            // GeneralSecurityException.
            return false;
        }

        Signature sig = Signature.getInstance(SIGN_ALG);

        sig.initVerify(key);
        // Encoding explicitly as UTF-8 keeps the verified bytes independent of the platform
        // default charset for non-ASCII names.
        sig.update(content.getBytes(StandardCharsets.UTF_8));

        return sig.verify(signBytes);
    }

    /**
     * @param blocked Blocked-licence list.
     * @return The text its signature covers: the product version and the sorted IDs.
     */
    public static String signedContent(GridBlockedLicenses blocked) {
        StringBuilder sb = new StringBuilder();

        line(sb, "product-version", blocked.getProductVersion());

        // Sorting through a TreeSet makes the text independent of the order of id elements and of
        // duplicates: ids b, a, b give the lines id=a then id=b.
        for (String id : new TreeSet<>(blocked.getIds()))
            line(sb, "id", id);

        return sb.toString();
    }

    /**
     * @param lic Licence.
     * @return The text its signature covers: every field but the signature.
     */
    public static String signedContent(GridLicenseV2 lic) {
        StringBuilder sb = new StringBuilder();

        line(sb, "version", lic.getVersion());
        line(sb, "id", lic.getId());
        line(sb, "type", lic.getType());
        // Dates are reduced to a UTC yyyy-MM-dd string, so no time or zone part enters the signed
        // text; a null date becomes an empty value through line.
        line(sb, "issue-date", isoDate(lic.getIssueDate()));
        line(sb, "issue-org", lic.getIssueOrganization());
        line(sb, "user-org", lic.getUserOrganization());
        line(sb, "user-www", lic.getUserWww());
        line(sb, "user-email", lic.getUserEmail());
        line(sb, "user-name", lic.getUserName());
        line(sb, "license-note", lic.getLicenseNote());
        line(sb, "expire-date", isoDate(lic.getExpireDate()));
        line(sb, "maintenance-time", lic.getMaintenanceTime());
        // Primitive limits are written as numbers, so an absent element signs as 0, not as an
        // empty value.
        line(sb, "max-nodes", lic.getMaxNodes());
        line(sb, "max-computers", lic.getMaxComputers());
        line(sb, "max-cpus", lic.getMaxCpus());
        line(sb, "max-uptime", lic.getMaxUpTime());
        line(sb, "grace-period", lic.getGracePeriod());
        line(sb, "ver-regexp", lic.getVersionRegexp());
        line(sb, "attr-name", lic.getAttributeName());
        line(sb, "attr-value", lic.getAttributeValue());
        line(sb, "client-mode", lic.getClientMode());
        line(sb, "disable-update-notifier", lic.getUpdateNotifierDisabled());

        // Profiles, limits and features follow the fixed fields, one line each, in list order, so
        // reordering them in the file changes the signed text. A null list adds no lines.
        if (lic.getProfiles() != null) {
            for (GridLicenseProfile p : lic.getProfiles()) {
                // The parts are concatenated directly, so a null part appears as the text null
                // rather than empty: a profile with only max-nodes 5 gives
                // profile=null,null,null,0,5,0.
                line(sb, "profile", p.getClientMode() + "," + p.getAttributeName() + "," + p.getAttributeValue() + "," +
                    p.getMaxCpus() + "," + p.getMaxNodes() + "," + p.getMaxComputers());
            }
        }

        if (lic.getLimits() != null) {
            for (GridLicenseLimit l : lic.getLimits())
                line(sb, "limit", l.getName() + "," + l.getValue());
        }

        if (lic.getEnabledFeatures() != null) {
            for (GridLicenseFeature f : lic.getEnabledFeatures())
                line(sb, "feature", f);
        }

        return sb.toString();
    }

    /** */
    private static void line(StringBuilder sb, String name, Object val) {
        // Null becomes empty; any other value is appended through its toString, e.g. the constant
        // name for a feature or true/false for a Boolean.
        sb.append(name).append('=').append(val == null ? "" : val).append('\n');
    }

    /** */
    private static String isoDate(Date date) {
        if (date == null)
            return null;

        // A new formatter is made per call because SimpleDateFormat is not thread-safe. UTC
        // matches the zone the adapter parses these dates in, so a date read as 2027-01-31 formats
        // back to the same string.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");

        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));

        return fmt.format(date);
    }

    /**
     * @param date Date.
     * @return The date as shown in licence messages, e.g. {@code 01/31/2027}.
     */
    public static String format(Date date) {
        // Unlike isoDate, this formats in the JVM default time zone, so near midnight the shown
        // day can differ from the licence's UTC day.
        return new SimpleDateFormat("MM/dd/yyyy").format(date);
    }

    /**
     * Groups nodes by host: nodes whose MAC address sets intersect, directly or through other nodes, are on one
     * host. Nodes without MAC addresses each count as a host of their own.
     *
     * @param nodes Nodes.
     * @return Groups of nodes, one a host.
     */
    public static Collection<Collection<ClusterNode>> hostNeighborhood(Collection<ClusterNode> nodes) {
        // macs and groups are parallel lists: index i holds the union of MACs of one group and
        // that group's nodes, and both lists are always added to and removed from together.
        List<Set<String>> macs = new ArrayList<>();
        List<Collection<ClusterNode>> groups = new ArrayList<>();

        for (ClusterNode node : nodes) {
            Set<String> nodeMacs = new HashSet<>();
            // The attribute is a comma-separated string; entries are trimmed and blank ones
            // dropped, so "a, ,b" gives {a, b}.
            String attr = node.attribute(IgniteNodeAttributes.ATTR_MACS);

            if (attr != null) {
                for (String mac : attr.split(",")) {
                    if (!mac.trim().isEmpty())
                        nodeMacs.add(mac.trim());
                }
            }

            Set<String> merged = new HashSet<>(nodeMacs);
            Collection<ClusterNode> group = new ArrayList<>();

            group.add(node);

            // A node without MACs skips merging and stays a one-node group; its empty set
            // intersects nothing, so no later node joins it either.
            if (!nodeMacs.isEmpty()) {
                // Scanning from the end keeps removals from shifting entries not yet visited.
                // Existing groups never share a MAC with each other, so one pass suffices: groups
                // {A: m1} and {B: m2}, then node C with m1 and m2, end as one group [C, B, A].
                for (int i = groups.size() - 1; i >= 0; i--) {
                    if (intersects(macs.get(i), merged)) {
                        merged.addAll(macs.remove(i));
                        group.addAll(groups.remove(i));
                    }
                }
            }

            macs.add(merged);
            groups.add(group);
        }

        // The map only serves to return a values view. Its keys are list positions, so groups keep
        // list order, in which a group created or merged by a later node comes after the others.
        Map<Integer, Collection<ClusterNode>> res = new LinkedHashMap<>();

        for (int i = 0; i < groups.size(); i++)
            res.put(i, groups.get(i));

        return res.values();
    }

    /** */
    private static boolean intersects(Set<String> a, Set<String> b) {
        for (String s : a) {
            if (b.contains(s))
                return true;
        }

        return false;
    }
}
