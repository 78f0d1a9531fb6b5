/*
 * Carries a refused licence as a checked exception with two messages: the full one for logs and an
 * optional short one for a user interface. Violations of the licence's limits arrive through a
 * LicenseViolationInfoHolder, from which both messages are formatted. Every other refusal gets an
 * empty holder instead, so licViolInfoHld() never returns null, whichever constructor ran.
 */
package org.melvalia.grid.product;

import org.apache.ignite2.IgniteCheckedException;
import org.jetbrains.annotations.Nullable;
import org.melvalia.grid.internal.processors.license.LicenseViolationInfoHolder;

/**
 * A licence was refused: missing, unreadable, tampered with, blocked or violated.
 */
public class ProductLicenseException extends IgniteCheckedException {
    /** */
    private static final long serialVersionUID = 0L;

    /** Short message, fit for a user interface; may be {@code null}. */
    private final String shortMsg;

    /** Violation details (empty unless the licence's limits are violated). */
    private final LicenseViolationInfoHolder licViolInfoHld;

    /**
     * @param msg Message.
     * @param shortMsg Short message, {@code null} if none.
     */
    public ProductLicenseException(String msg, @Nullable String shortMsg) {
        // Delegates with no cause, so this form also ends up with an empty violation holder.
        this(msg, shortMsg, null);
    }

    /**
     * @param msg Message.
     * @param shortMsg Short message, {@code null} if none.
     * @param cause Cause.
     */
    public ProductLicenseException(String msg, @Nullable String shortMsg, @Nullable Throwable cause) {
        super(msg, cause);

        this.shortMsg = shortMsg;
        // An empty holder rather than null lets callers read the violation details without first
        // checking which kind of refusal this was.
        licViolInfoHld = new LicenseViolationInfoHolder();
    }

    /**
     * @param licViolInfoHld Violations of the licence's terms; the messages are taken from it.
     */
    public ProductLicenseException(LicenseViolationInfoHolder licViolInfoHld) {
        // Both messages come from the same holder, so the long and short forms describe the same
        // violations. A null holder fails here with a NullPointerException before any field is
        // set.
        super(licViolInfoHld.formatViolationMessage());

        shortMsg = licViolInfoHld.formatShortMessage();
        this.licViolInfoHld = licViolInfoHld;
    }

    /**
     * @return Short message, {@code null} if none.
     */
    public @Nullable String shortMessage() {
        return shortMsg;
    }

    /**
     * @return Violation details, never {@code null}.
     */
    public LicenseViolationInfoHolder licViolInfoHld() {
        return licViolInfoHld;
    }
}
