package org.melvalia.grid.cache.dr;

/**
 * Cache entry as seen by a replication entry filter.
 */
public interface CacheDrEntry<K, V> {
    /**
     * @return Key.
     */
    public K key();

    /**
     * @return Value or {@code null} for a remove.
     */
    public V value();

    /**
     * @return Time to live.
     */
    public long ttl();

    /**
     * @return Expire time.
     */
    public long expireTime();

    /**
     * @return ID of the data center where the entry was updated.
     */
    public byte dataCenterId();
}
