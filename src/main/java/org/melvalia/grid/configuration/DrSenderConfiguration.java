/*
 * Describes a sender hub: the connections to remote data centers it ships batches over, the store
 * that buffers those batches, queue and error limits, health-check and reconnect timing, socket
 * and full state transfer buffer sizes, the caches or sender groups it serves, and the SSL choice.
 * All defaults come from field initialisers, and every setter stores its argument without checks
 * and returns this for chaining. Array settings are kept by reference: a getter hands out the same
 * array its setter received, so any later change made to that array through either side is seen
 * here. The store and the SSL context factory are transient, so both are null on a copy produced
 * by Java serialization while the other settings stay.
 */
package org.melvalia.grid.configuration;

import java.io.Serializable;
import javax.cache.configuration.Factory;
import javax.net.ssl.SSLContext;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.melvalia.grid.dr.DrSenderConnectionConfiguration;
import org.melvalia.grid.dr.store.DrSenderStore;

/**
 * Sender hub configuration: the node takes replication batches from data nodes and ships them to
 * the receiver hubs of remote data centers.
 */
public class DrSenderConfiguration implements Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** Sender group used when none is configured. */
    public static final String DFLT_SENDER_GROUP = "<default>";

    /** Connections to remote data centers. */
    private DrSenderConnectionConfiguration[] connectionConfiguration = new DrSenderConnectionConfiguration[0];

    /** Store shared by all remote data centers, or {@code null} for one store per connection. */
    private transient DrSenderStore store;

    /** Batches taken from the store and not yet acknowledged, per remote data center. */
    private int maxQueueSize = 100;

    /** Failed batches after which the connection to a receiver hub is closed. */
    private int maxErrors = 10;

    /** How often connections are checked, ms. */
    private long healthCheckFrequency = 2000;

    /** Time a receiver hub may stay silent before the connection is closed, ms. */
    private long systemRequestTimeout = 5000;

    /** Delay before reconnecting after a failure, ms. */
    private long reconnectOnFailureTimeout = 5000;

    /** Socket send buffer size (0 for the system default). */
    private int socketSendBufferSize = 0;

    /** Socket receive buffer size (0 for the system default). */
    private int socketReceiveBufferSize = 0;

    /** Full state transfer buffer size, bytes. */
    private long fullStateTransferBufferSize = 1024L * 1024;

    /** Caches this hub serves when caches are named rather than grouped. */
    private String[] cacheNames = new String[0];

    /** Sender groups this hub serves. */
    private String[] senderGroups;

    /** Whether the node's SSL context factory is used when none is set here. */
    private boolean useIgniteSslContextFactory = true;

    /** SSL context factory. */
    private transient Factory<SSLContext> sslContextFactory;

    /** @return Connections to remote data centers. */
    public DrSenderConnectionConfiguration[] getConnectionConfiguration() {
        // Starts as a zero-length array, not null, so a fresh instance can be looped over without
        // a null check; a later setter call with null replaces it with null.
        return connectionConfiguration;
    }

    /**
     * @param connectionConfiguration Connections to remote data centers.
     * @return {@code this} for chaining.
     */
    public DrSenderConfiguration setConnectionConfiguration(DrSenderConnectionConfiguration[] connectionConfiguration) {
        // Keeps the caller's array itself rather than a copy.
        this.connectionConfiguration = connectionConfiguration;

        return this;
    }

    /** @return Store shared by all remote data centers, or {@code null} for one store per connection. */
    public DrSenderStore getStore() {
        // Transient, so this is null after Java deserialization, and null is also the value that
        // means one store per connection.
        return store;
    }

    /**
     * @param store Store shared by all remote data centers, or {@code null} for one store per connection.
     * @return {@code this} for chaining.
     */
    public DrSenderConfiguration setStore(DrSenderStore store) {
        // Passing null selects one store per connection.
        this.store = store;

        return this;
    }

    /** @return Batches taken from the store and not yet acknowledged, per remote data center. */
    public int getMaxQueueSize() {
        // 100 by default, counted separately for each remote data center.
        return maxQueueSize;
    }

    /**
     * @param maxQueueSize Batches taken from the store and not yet acknowledged, per remote data center.
     * @return {@code this} for chaining.
     */
    public DrSenderConfiguration setMaxQueueSize(int maxQueueSize) {
        this.maxQueueSize = maxQueueSize;

        return this;
    }

    /** @return Failed batches after which the connection to a receiver hub is closed. */
    public int getMaxErrors() {
        // 10 by default.
        return maxErrors;
    }

    /**
     * @param maxErrors Failed batches after which the connection to a receiver hub is closed.
     * @return {@code this} for chaining.
     */
    public DrSenderConfiguration setMaxErrors(int maxErrors) {
        // Any int is stored, including zero or a negative number.
        this.maxErrors = maxErrors;

        return this;
    }

    /** @return How often connections are checked, ms. */
    public long getHealthCheckFrequency() {
        // 2000 ms by default.
        return healthCheckFrequency;
    }

    /**
     * @param healthCheckFrequency How often connections are checked, ms.
     * @return {@code this} for chaining.
     */
    public DrSenderConfiguration setHealthCheckFrequency(long healthCheckFrequency) {
        this.healthCheckFrequency = healthCheckFrequency;

        return this;
    }

    /** @return Time a receiver hub may stay silent before the connection is closed, ms. */
    public long getSystemRequestTimeout() {
        // 5000 ms by default.
        return systemRequestTimeout;
    }

    /**
     * @param systemRequestTimeout Time a receiver hub may stay silent before the connection is closed, ms.
     * @return {@code this} for chaining.
     */
    public DrSenderConfiguration setSystemRequestTimeout(long systemRequestTimeout) {
        this.systemRequestTimeout = systemRequestTimeout;

        return this;
    }

    /** @return Delay before reconnecting after a failure, ms. */
    public long getReconnectOnFailureTimeout() {
        // 5000 ms by default, the same as the request timeout, but each value is set separately.
        return reconnectOnFailureTimeout;
    }

    /**
     * @param reconnectOnFailureTimeout Delay before reconnecting after a failure, ms.
     * @return {@code this} for chaining.
     */
    public DrSenderConfiguration setReconnectOnFailureTimeout(long reconnectOnFailureTimeout) {
        this.reconnectOnFailureTimeout = reconnectOnFailureTimeout;

        return this;
    }

    /** @return Socket send buffer size (0 for the system default). */
    public int getSocketSendBufferSize() {
        // 0 by default, so the operating system chooses the size.
        return socketSendBufferSize;
    }

    /**
     * @param socketSendBufferSize Socket send buffer size (0 for the system default).
     * @return {@code this} for chaining.
     */
    public DrSenderConfiguration setSocketSendBufferSize(int socketSendBufferSize) {
        this.socketSendBufferSize = socketSendBufferSize;

        return this;
    }

    /** @return Socket receive buffer size (0 for the system default). */
    public int getSocketReceiveBufferSize() {
        // 0 by default, so the operating system chooses the size.
        return socketReceiveBufferSize;
    }

    /**
     * @param socketReceiveBufferSize Socket receive buffer size (0 for the system default).
     * @return {@code this} for chaining.
     */
    public DrSenderConfiguration setSocketReceiveBufferSize(int socketReceiveBufferSize) {
        this.socketReceiveBufferSize = socketReceiveBufferSize;

        return this;
    }

    /** @return Full state transfer buffer size, bytes. */
    public long getFullStateTransferBufferSize() {
        // Default 1024L * 1024 = 1,048,576 bytes.
        return fullStateTransferBufferSize;
    }

    /**
     * @param fullStateTransferBufferSize Full state transfer buffer size, bytes.
     * @return {@code this} for chaining.
     */
    public DrSenderConfiguration setFullStateTransferBufferSize(long fullStateTransferBufferSize) {
        this.fullStateTransferBufferSize = fullStateTransferBufferSize;

        return this;
    }

    /** @return Caches this hub serves when caches are named rather than grouped. */
    public String[] getCacheNames() {
        // Starts as an empty array, while senderGroups starts as null, so code that reads these
        // settings sees an empty array here but null there.
        return cacheNames;
    }

    /**
     * @param cacheNames Caches this hub serves when caches are named rather than grouped.
     * @return {@code this} for chaining.
     */
    public DrSenderConfiguration setCacheNames(String[] cacheNames) {
        // Keeps the caller's array itself rather than a copy; null is accepted.
        this.cacheNames = cacheNames;

        return this;
    }

    /** @return Sender groups this hub serves. */
    public String[] getSenderGroups() {
        // Null until set, unlike cacheNames, which starts as an empty array.
        return senderGroups;
    }

    /**
     * @param senderGroups Sender groups this hub serves.
     * @return {@code this} for chaining.
     */
    public DrSenderConfiguration setSenderGroups(String[] senderGroups) {
        // Keeps the caller's array itself rather than a copy.
        this.senderGroups = senderGroups;

        return this;
    }

    /** @return Whether the node's SSL context factory is used when none is set here. */
    public boolean isUseIgniteSslContextFactory() {
        // True by default, so when no factory is set on this object the node's own factory is
        // used.
        return useIgniteSslContextFactory;
    }

    /**
     * @param useIgniteSslContextFactory Whether the node's SSL context factory is used when none is set here.
     * @return {@code this} for chaining.
     */
    public DrSenderConfiguration setUseIgniteSslContextFactory(boolean useIgniteSslContextFactory) {
        this.useIgniteSslContextFactory = useIgniteSslContextFactory;

        return this;
    }

    /** @return SSL context factory. */
    public Factory<SSLContext> getSslContextFactory() {
        // Transient like the store, so a deserialized copy returns null here whatever was set
        // before.
        return sslContextFactory;
    }

    /**
     * @param sslContextFactory SSL context factory.
     * @return {@code this} for chaining.
     */
    public DrSenderConfiguration setSslContextFactory(Factory<SSLContext> sslContextFactory) {
        // Stores the given reference, null included.
        this.sslContextFactory = sslContextFactory;

        return this;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(DrSenderConfiguration.class, this);
    }
}
