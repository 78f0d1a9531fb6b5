/*
 * Carries the settings of a receiver hub: where it listens, how its NIO selectors and worker
 * threads are sized, socket and session timeout options, the data streamer tuning used when
 * received entries are applied, binary metadata handling and the SSL choice. Every default comes
 * from a field initialiser, so a new instance is usable as is, and every setter stores its
 * argument without checks and returns this for chaining. Timeouts and the flush frequency are in
 * milliseconds, and several int fields use 0 to mean a system or streamer default rather than a
 * literal size. The SSL context factory is transient, so a copy produced by Java serialization
 * comes back with that factory null while every other setting, including
 * useIgniteSslContextFactory, survives.
 */
package org.melvalia.grid.configuration;

import java.io.Serializable;
import javax.cache.configuration.Factory;
import javax.net.ssl.SSLContext;
import org.apache.ignite2.internal.util.typedef.internal.S;

/**
 * Receiver hub configuration: the node accepts sender hubs of remote data centers and applies their
 * batches to the local caches.
 */
public class DrReceiverConfiguration implements Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** Default port. */
    public static final int DFLT_PORT = 49000;

    /** Port to listen on. */
    private int localInboundPort = DFLT_PORT;

    /** Host to listen on ({@code null} for the node's local host). */
    private String localInboundHost;

    /** NIO selector threads. */
    private int selectorCount = 1;

    /** Threads that process incoming messages. */
    private int workerThreads = Math.max(2, Runtime.getRuntime().availableProcessors());

    /** Messages per sender hub being processed at once (0 for no limit). */
    private int messageQueueLimit = 0;

    /** Whether NIO uses direct buffers. */
    private boolean directBuffer = true;

    /** TCP_NODELAY. */
    private boolean tcpNodelay = true;

    /** Idle session timeout, ms. */
    private long idleTimeout = 60000;

    /** Session write timeout, ms. */
    private long writeTimeout = 60000;

    /** Socket send buffer size (0 for the system default). */
    private int socketSendBufferSize = 0;

    /** Socket receive buffer size (0 for the system default). */
    private int socketReceiveBufferSize = 0;

    /** Data streamer buffer per node. */
    private int perNodeBufferSize = 512;

    /** Data streamer parallel operations per node. */
    private int perNodeParallelLoadOperations = 16;

    /** Data streamer flush frequency, ms (0 or less keeps the streamer default). */
    private long flushFrequency = 2000;

    /** Whether binary metadata of incoming entries is registered lazily. */
    private boolean lazyBinaryMetadataRegistration = false;

    /** Whether the node's SSL context factory is used when none is set here. */
    private boolean useIgniteSslContextFactory = true;

    /** SSL context factory. */
    private transient Factory<SSLContext> sslContextFactory;

    /** @return Port to listen on. */
    public int getLocalInboundPort() {
        // Default DFLT_PORT, 49000.
        return localInboundPort;
    }

    /**
     * @param localInboundPort Port to listen on.
     * @return {@code this} for chaining.
     */
    public DrReceiverConfiguration setLocalInboundPort(int localInboundPort) {
        // Any int is stored; nothing here checks it against the TCP port range of 0 to 65535.
        this.localInboundPort = localInboundPort;

        return this;
    }

    /** @return Host to listen on ({@code null} for the node's local host). */
    public String getLocalInboundHost() {
        // Null until set, and null means the node's local host, so setting null explicitly and
        // never setting it are the same.
        return localInboundHost;
    }

    /**
     * @param localInboundHost Host to listen on ({@code null} for the node's local host).
     * @return {@code this} for chaining.
     */
    public DrReceiverConfiguration setLocalInboundHost(String localInboundHost) {
        this.localInboundHost = localInboundHost;

        return this;
    }

    /** @return NIO selector threads. */
    public int getSelectorCount() {
        // One selector thread by default.
        return selectorCount;
    }

    /**
     * @param selectorCount NIO selector threads.
     * @return {@code this} for chaining.
     */
    public DrReceiverConfiguration setSelectorCount(int selectorCount) {
        this.selectorCount = selectorCount;

        return this;
    }

    /** @return Threads that process incoming messages. */
    public int getWorkerThreads() {
        // The default is computed once, when the instance is constructed, on the JVM that
        // constructs it: Math.max(2, availableProcessors()) gives 8 on an 8-CPU machine and 2 on a
        // single-CPU one. A deserialized copy keeps the sender's number, because Java
        // serialization restores non-transient fields without running their initialisers.
        return workerThreads;
    }

    /**
     * @param workerThreads Threads that process incoming messages.
     * @return {@code this} for chaining.
     */
    public DrReceiverConfiguration setWorkerThreads(int workerThreads) {
        this.workerThreads = workerThreads;

        return this;
    }

    /** @return Messages per sender hub being processed at once (0 for no limit). */
    public int getMessageQueueLimit() {
        // 0 by default, which means no limit; a negative value is stored as given.
        return messageQueueLimit;
    }

    /**
     * @param messageQueueLimit Messages per sender hub being processed at once (0 for no limit).
     * @return {@code this} for chaining.
     */
    public DrReceiverConfiguration setMessageQueueLimit(int messageQueueLimit) {
        this.messageQueueLimit = messageQueueLimit;

        return this;
    }

    /** @return Whether NIO uses direct buffers. */
    public boolean isDirectBuffer() {
        // True by default.
        return directBuffer;
    }

    /**
     * @param directBuffer Whether NIO uses direct buffers.
     * @return {@code this} for chaining.
     */
    public DrReceiverConfiguration setDirectBuffer(boolean directBuffer) {
        this.directBuffer = directBuffer;

        return this;
    }

    /** @return TCP_NODELAY. */
    public boolean isTcpNodelay() {
        // True by default, so Nagle's algorithm is off unless this is changed.
        return tcpNodelay;
    }

    /**
     * @param tcpNodelay TCP_NODELAY.
     * @return {@code this} for chaining.
     */
    public DrReceiverConfiguration setTcpNodelay(boolean tcpNodelay) {
        this.tcpNodelay = tcpNodelay;

        return this;
    }

    /** @return Idle session timeout, ms. */
    public long getIdleTimeout() {
        // 60000 ms, which is one minute, by default.
        return idleTimeout;
    }

    /**
     * @param idleTimeout Idle session timeout, ms.
     * @return {@code this} for chaining.
     */
    public DrReceiverConfiguration setIdleTimeout(long idleTimeout) {
        this.idleTimeout = idleTimeout;

        return this;
    }

    /** @return Session write timeout, ms. */
    public long getWriteTimeout() {
        // Also one minute by default, and set independently of the idle timeout.
        return writeTimeout;
    }

    /**
     * @param writeTimeout Session write timeout, ms.
     * @return {@code this} for chaining.
     */
    public DrReceiverConfiguration setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;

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
    public DrReceiverConfiguration setSocketSendBufferSize(int socketSendBufferSize) {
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
    public DrReceiverConfiguration setSocketReceiveBufferSize(int socketReceiveBufferSize) {
        this.socketReceiveBufferSize = socketReceiveBufferSize;

        return this;
    }

    /** @return Data streamer buffer per node. */
    public int getPerNodeBufferSize() {
        // 512 by default.
        return perNodeBufferSize;
    }

    /**
     * @param perNodeBufferSize Data streamer buffer per node.
     * @return {@code this} for chaining.
     */
    public DrReceiverConfiguration setPerNodeBufferSize(int perNodeBufferSize) {
        this.perNodeBufferSize = perNodeBufferSize;

        return this;
    }

    /** @return Data streamer parallel operations per node. */
    public int getPerNodeParallelLoadOperations() {
        // 16 by default.
        return perNodeParallelLoadOperations;
    }

    /**
     * @param perNodeParallelLoadOperations Data streamer parallel operations per node.
     * @return {@code this} for chaining.
     */
    public DrReceiverConfiguration setPerNodeParallelLoadOperations(int perNodeParallelLoadOperations) {
        this.perNodeParallelLoadOperations = perNodeParallelLoadOperations;

        return this;
    }

    /** @return Data streamer flush frequency, ms (0 or less keeps the streamer default). */
    public long getFlushFrequency() {
        // 2000 ms by default; any value of 0 or less keeps the streamer's own default, so a
        // negative value has the same meaning as 0.
        return flushFrequency;
    }

    /**
     * @param flushFrequency Data streamer flush frequency, ms (0 or less keeps the streamer default).
     * @return {@code this} for chaining.
     */
    public DrReceiverConfiguration setFlushFrequency(long flushFrequency) {
        this.flushFrequency = flushFrequency;

        return this;
    }

    /** @return Whether binary metadata of incoming entries is registered lazily. */
    public boolean isLazyBinaryMetadataRegistration() {
        // False by default, so binary metadata is registered eagerly unless this is switched on.
        return lazyBinaryMetadataRegistration;
    }

    /**
     * @param lazyBinaryMetadataRegistration Whether binary metadata of incoming entries is registered lazily.
     * @return {@code this} for chaining.
     */
    public DrReceiverConfiguration setLazyBinaryMetadataRegistration(boolean lazyBinaryMetadataRegistration) {
        this.lazyBinaryMetadataRegistration = lazyBinaryMetadataRegistration;

        return this;
    }

    /** @return Whether the node's SSL context factory is used when none is set here. */
    public boolean isUseIgniteSslContextFactory() {
        // True by default, so when no factory is set on this object the node's own factory is
        // used; false turns off that fallback.
        return useIgniteSslContextFactory;
    }

    /**
     * @param useIgniteSslContextFactory Whether the node's SSL context factory is used when none is set here.
     * @return {@code this} for chaining.
     */
    public DrReceiverConfiguration setUseIgniteSslContextFactory(boolean useIgniteSslContextFactory) {
        this.useIgniteSslContextFactory = useIgniteSslContextFactory;

        return this;
    }

    /** @return SSL context factory. */
    public Factory<SSLContext> getSslContextFactory() {
        // Transient, so on a copy produced by Java deserialization this returns null even if a
        // factory was set before serializing; on that copy only the useIgniteSslContextFactory
        // flag remains.
        return sslContextFactory;
    }

    /**
     * @param sslContextFactory SSL context factory.
     * @return {@code this} for chaining.
     */
    public DrReceiverConfiguration setSslContextFactory(Factory<SSLContext> sslContextFactory) {
        // Stores the given reference, null included.
        this.sslContextFactory = sslContextFactory;

        return this;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(DrReceiverConfiguration.class, this);
    }
}
