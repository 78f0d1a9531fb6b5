package org.melvalia.grid.internal.processors.dr;

import java.io.Serializable;
import java.util.Collection;
import org.apache.ignite2.internal.util.typedef.internal.S;

/**
 * Sender hub node attribute: the caches the hub serves and the data centers whose entries it replicates nowhere.
 */
public class DrSenderAttributes implements Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** Masked cache names. */
    private final Collection<String> cacheNames;

    /** Source data centers ignored by every connection. */
    private final Collection<Byte> ignoreList;

    /**
     * @param cacheNames Masked cache names.
     * @param ignoreList Source data centers ignored by every connection.
     */
    public DrSenderAttributes(Collection<String> cacheNames, Collection<Byte> ignoreList) {
        this.cacheNames = cacheNames;
        this.ignoreList = ignoreList;
    }

    /**
     * @return Masked cache names.
     */
    public Collection<String> getCacheNames() {
        return cacheNames;
    }

    /**
     * @return Source data centers ignored by every connection.
     */
    public Collection<Byte> getIgnoreList() {
        return ignoreList;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(DrSenderAttributes.class, this);
    }
}
