/*
 * Carries one name/value pair read from the name and value attributes of a limit element. The
 * value stays raw text; only GridLicenseLimitChecker.check parses it and decides what a malformed
 * value means. signedContent writes the pair as name,value.
 */
package org.melvalia.grid.internal.processors.license;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import org.apache.ignite2.internal.util.typedef.internal.S;

/**
 * A named licence limit, checked by the {@link GridLicenseLimitChecker} of that name (unknown names are ignored).
 */
public class GridLicenseLimit {
    /** Limit name. */
    @JacksonXmlProperty(isAttribute = true, localName = "name")
    private String name;

    /** Limit value. */
    @JacksonXmlProperty(isAttribute = true, localName = "value")
    private String value;

    /** @return Limit name. */
    public String getName() {
        return name;
    }

    /** @return Limit value. */
    public String getValue() {
        // Neither trimmed nor parsed here; check treats null or non-numeric text as no limit.
        return value;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(GridLicenseLimit.class, this);
    }
}
