/*
 * Collects the violations found against a licence, each kind in the order it was added: long
 * messages, short messages, and the set of violated terms. Callers record entries through the add
 * methods, read them back through read-only views, and join either message list into one text for
 * a report.
 */
package org.melvalia.grid.internal.processors.license;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.ignite2.internal.util.typedef.internal.S;

/**
 * Violations of a licence's terms: a long and a short message for each, and the terms violated.
 */
public class LicenseViolationInfoHolder implements Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** Long messages. */
    private final List<String> errMsgs = new ArrayList<>();

    /** Short messages. */
    private final List<String> shortMsgs = new ArrayList<>();

    /** Violated terms. */
    private final Set<LicenseField> violatedFields = new LinkedHashSet<>();

    /** @param msg Long message. */
    public void addErrMsg(String msg) {
        errMsgs.add(msg);
    }

    /** @param msg Short message. */
    public void addShortMsg(String msg) {
        shortMsgs.add(msg);
    }

    /** @param field Violated term. */
    public void addViolatedField(LicenseField field) {
        // A LinkedHashSet ignores a term that is already present and keeps the order in which
        // terms were first added.
        violatedFields.add(field);
    }

    /** @return Long messages. */
    public List<String> getErrMsgs() {
        // The view is read-only but live, so messages added later show up in a list that was
        // returned earlier.
        return Collections.unmodifiableList(errMsgs);
    }

    /** @return Short messages. */
    public List<String> getShortMsgs() {
        return Collections.unmodifiableList(shortMsgs);
    }

    /** @return Violated terms. */
    public Set<LicenseField> getViolatedFields() {
        return Collections.unmodifiableSet(violatedFields);
    }

    /** @return The long messages as one text. */
    public String formatViolationMessage() {
        // Messages are joined with single spaces, so "A." and "B." give "License violation: A.
        // B.". With no long messages the result is the prefix with its trailing space.
        return "License violation: " + String.join(" ", errMsgs);
    }

    /** @return The short messages as one text. */
    public String formatShortMessage() {
        // An empty short-message list yields an empty string.
        return String.join(" ", shortMsgs);
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(LicenseViolationInfoHolder.class, this);
    }
}
