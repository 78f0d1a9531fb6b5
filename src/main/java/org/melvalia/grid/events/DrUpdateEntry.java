/*
 * Serializable holder of one replicated cache update as carried in replication events: key, value,
 * TTL, expire time and the data center it came from, all set once in the constructor.
 */
package org.melvalia.grid.events;

import java.io.Serializable;
import org.apache.ignite2.internal.util.typedef.internal.S;

/**
 * One replicated update carried by a replication event.
 */
public class DrUpdateEntry implements Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** */
    private final Object key;

    /** */
    private final Object val;

    /** */
    private final long ttl;

    /** */
    private final long expireTime;

    /** */
    private final byte dataCenterId;

    /**
     * @param key Key.
     * @param val Value ({@code null} for a removal).
     * @param ttl TTL.
     * @param expireTime Expire time.
     * @param dataCenterId Source data center ID.
     */
    public DrUpdateEntry(Object key, Object val, long ttl, long expireTime, byte dataCenterId) {
        this.key = key;
        // A null value marks a removal, so readers must check value() before treating the entry as
        // a put.
        this.val = val;
        this.ttl = ttl;
        this.expireTime = expireTime;
        // Key and value are held as plain Objects, so serializing the entry fails if either of
        // them is not itself serializable.
        this.dataCenterId = dataCenterId;
    }

    /** @return Key. */
    public Object key() {
        return key;
    }

    /** @return Value ({@code null} for a removal). */
    public Object value() {
        return val;
    }

    /** @return TTL. */
    public long ttl() {
        return ttl;
    }

    /** @return Expire time. */
    public long expireTime() {
        return expireTime;
    }

    /** @return Source data center ID. */
    public byte dataCenterId() {
        return dataCenterId;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(DrUpdateEntry.class, this);
    }
}
