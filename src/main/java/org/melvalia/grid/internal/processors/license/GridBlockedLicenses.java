/*
 * Holds a signed list of blocked licence IDs for one product version, filled by Jackson through
 * the field annotations alone, since there are no setters. GridLicenseUtil.signedContent turns the
 * version and IDs into the text the signature covers.
 * GridLicenseUtil.verifyBlockedLicensesListSignature checks that text against getSignature.
 */
package org.melvalia.grid.internal.processors.license;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import org.apache.ignite2.internal.util.typedef.internal.S;

/**
 * The list of blocked licences ({@code blocked-licenses.xml}), signed for one product version:
 * <pre>
 * &lt;blocked-licenses&gt;
 *     &lt;product-version&gt;2.17.0&lt;/product-version&gt;
 *     &lt;ids&gt;&lt;id&gt;UUID&lt;/id&gt;...&lt;/ids&gt;
 *     &lt;signature&gt;Base64&lt;/signature&gt;
 * &lt;/blocked-licenses&gt;
 * </pre>
 */
@JacksonXmlRootElement(localName = "blocked-licenses")
public class GridBlockedLicenses {
    /** Product version the list is for. */
    @JsonProperty("product-version")
    private String productVersion;

    /** Blocked licence IDs. */
    @JacksonXmlElementWrapper(localName = "ids")
    @JacksonXmlProperty(localName = "id")
    private List<String> ids;

    /** Signature (Base64). */
    @JsonProperty("signature")
    private String signature;

    /** @return Product version the list is for. */
    public String getProductVersion() {
        return productVersion;
    }

    /** @return Blocked licence IDs (empty for none). */
    public Set<String> getIds() {
        // Each call builds a fresh LinkedHashSet copy, so duplicate IDs collapse while first-seen
        // order is kept: [a, b, a] gives {a, b}. The copy is wrapped as unmodifiable. A missing
        // ids element leaves the field null, which yields an empty set rather than null.
        return ids == null ? Collections.emptySet() : Collections.unmodifiableSet(new LinkedHashSet<>(ids));
    }

    /** @return Signature (Base64). */
    public String getSignature() {
        return signature;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(GridBlockedLicenses.class, this);
    }
}
