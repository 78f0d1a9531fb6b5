/*
 * Starts one receiver hub node of data center 2 on a fixed local port and drives it through a raw
 * socket client from DrTestSupport. The client sends sender-side messages and reads the hub's
 * replies; a null from receive is taken to mean the hub closed the session. Most tests handshake
 * first through connect; the handshake test talks to the hub without it. All tests share the node
 * started in start. The activation test leaves the cluster active again and proves the port
 * answers, so the other tests can run in any order.
 */
package org.melvalia.grid.internal.processors.dr;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import org.apache.ignite2.Ignition;
import org.apache.ignite2.cluster.ClusterState;
import org.apache.ignite2.internal.IgniteEx;
import org.apache.ignite2.internal.binary.BinaryMarshaller;
import org.melvalia.grid.configuration.DrReceiverConfiguration;
import org.melvalia.grid.configuration.GridGainConfiguration;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalBatchRequest;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalBatchResponse;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalHandshakeRequest;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalHandshakeResponse;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalMetadataRequest;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalMetadataResponse;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalPingResponse;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.melvalia.grid.internal.processors.dr.DrTestSupport.CACHE;
import static org.melvalia.grid.internal.processors.dr.DrTestSupport.batch;
import static org.melvalia.grid.internal.processors.dr.DrTestSupport.waitFor;

/**
 * Receiver hub against a raw sender: the protocol and its error paths.
 */
class DrReceiverHubTest {
    /** */
    private static final int PORT = 48700;

    /** */
    private static IgniteEx rcv;

    /** */
    @BeforeAll
    static void start() throws Exception {
        // The raw client and listening() both reach the hub through this host and PORT, so the
        // three must stay in step.
        GridGainConfiguration gg = new GridGainConfiguration().setDataCenterId((byte)2)
            .setDrReceiverConfiguration(new DrReceiverConfiguration().setLocalInboundHost("127.0.0.1")
                .setLocalInboundPort(PORT));

        // The cast to IgniteEx gives access to context(), which the metadata check uses to read
        // the marshaller context.
        rcv = (IgniteEx)Ignition.start(DrTestSupport.config("rcv-hub", 2, 0, gg));
    }

    /** */
    @AfterAll
    static void stop() {
        // Stopping every node in the JVM also frees PORT.
        Ignition.stopAll(true);
    }

    /**
     * @param awaitAck Whether the sender waits for acknowledgements.
     * @return Client after an accepted handshake.
     */
    private static DrTestSupport.HubClient connect(boolean awaitAck) throws Exception {
        DrTestSupport.HubClient c = new DrTestSupport.HubClient(PORT);

        // The hub accepts this protocol version string and the binary marshaller's class name; the
        // refusal test changes each of them in turn. awaitAck decides how batches are answered:
        // with batch responses when true, with ping responses when false.
        c.send(new DrExternalHandshakeRequest((byte)1, "1.0-20140117", BinaryMarshaller.class.getName(), awaitAck, 0));

        // A null error message means the handshake was accepted. Any other reply type fails here
        // with a ClassCastException.
        assertNull(((DrExternalHandshakeResponse)c.receive()).errorMessage());

        return c;
    }

    /** Job 1: handshake, ping, batch applied through the streamer and acknowledged, metadata registered. */
    @Test
    void appliesBatchesAndAnswersSender() throws Exception {
        try (DrTestSupport.HubClient c = connect(true)) {
            // A ping is answered on an open session with a ping response.
            c.send(DrUtils.PING_REQ);

            assertInstanceOf(DrExternalPingResponse.class, c.receive());

            // Three entries from key 0; the check below expects the last of them, key 2, to hold
            // "v2".
            DrExternalBatchRequest b = batch(rcv, CACHE, 0, 3);

            c.send(b);

            DrExternalBatchResponse r = (DrExternalBatchResponse)c.receive();

            // The response is matched to its batch by request ID.
            assertEquals(b.requestId(), r.requestId());
            assertNull(r.errorMessage());
            // Reading right after the response shows the entries are already applied when the
            // acknowledgement arrives.
            assertEquals("v2", rcv.cache(CACHE).get(2));

            // Metadata version 7 maps the class name to the pair (0, 424242); the empty list
            // carries no binary metadata.
            c.send(new DrExternalMetadataRequest(7, Collections.singletonMap("org.example.Replicated",
                new DrSenderMetadataHolder.Versioned<>(7, new org.apache.ignite2.lang.IgniteBiTuple<>((byte)0, 424242))),
                Collections.emptyList()));

            DrExternalMetadataResponse mr = (DrExternalMetadataResponse)c.receive();

            // The reply echoes the request's version.
            assertEquals(7, mr.version());
            assertNull(mr.errorMessage());
            // The mapping must be registered in the marshaller context under the same pair.
            assertEquals("org.example.Replicated", rcv.context().marshallerContext().getClassName((byte)0, 424242));
        }

        // A sender that does not wait for acknowledgements gets a ping reply per batch.
        try (DrTestSupport.HubClient c = connect(false)) {
            // With awaitAck false, the batch is answered with a ping response, not a batch
            // response.
            c.send(batch(rcv, CACHE, 10, 1));

            assertInstanceOf(DrExternalPingResponse.class, c.receive());
        }
    }

    /** Wrong protocol version or marshaller: error reply; anything but a handshake or ping before it: closed. */
    @Test
    void refusesBadHandshakeAndMessagesBeforeIt() throws Exception {
        try (DrTestSupport.HubClient c = new DrTestSupport.HubClient(PORT)) {
            // A refused handshake gets an error reply but leaves the session open, which is why
            // the next send still gets an answer.
            c.send(new DrExternalHandshakeRequest((byte)1, "0.9", BinaryMarshaller.class.getName(), true, 0));

            assertTrue(((DrExternalHandshakeResponse)c.receive()).errorMessage().contains("different protocol versions"));

            c.send(new DrExternalHandshakeRequest((byte)1, "1.0-20140117", "org.example.OtherMarshaller", true, 0));

            assertTrue(((DrExternalHandshakeResponse)c.receive()).errorMessage().contains("different marshaller"));

            // After two refused handshakes the session counts as not handshaken, so a batch makes
            // the hub close it.
            c.send(batch(rcv, CACHE, 0, 1));

            assertNull(c.receive(), "Session must be closed");
        }
    }

    /** A batch for a cache the receiver does not have. */
    @Test
    void answersMissingCache() throws Exception {
        try (DrTestSupport.HubClient c = connect(true)) {
            c.send(batch(rcv, "no-such-cache", 0, 1));

            String err = ((DrExternalBatchResponse)c.receive()).errorMessage();

            // The error text is passed as the failure message, so a mismatch shows what the hub
            // actually said.
            assertTrue(err.startsWith("Cache doesn't exist: no-such-cache"), err);
        }
    }

    /** Closes on deactivation, reopens on activation, and retries a busy port until it is free. */
    @Test
    void followsActivationAndRetriesBusyPort() throws Exception {
        // The true argument forces deactivation.
        rcv.cluster().state(ClusterState.INACTIVE, true);

        waitFor(() -> !listening(), "Receiver must close on deactivation");

        // Holding the port while the cluster activates makes the hub's bind fail, so it has to
        // retry.
        try (ServerSocket busy = new ServerSocket()) {
            // Reuse is set before bind because it only takes effect then.
            busy.setReuseAddress(true);
            busy.bind(new java.net.InetSocketAddress("127.0.0.1", PORT));

            rcv.cluster().state(ClusterState.ACTIVE);

            // The port stays busy for a while after activation, so the hub gets to try its bind
            // while the port is taken.
            Thread.sleep(500);
        }

        // The try block has closed the busy socket by now, so the hub's retry can succeed.
        waitFor(DrReceiverHubTest::listening, "Receiver must bind once the port is free");

        // A full handshake proves that the hub, not some other process, owns the port.
        connect(true).close();
    }

    /** @return Whether the receiver port accepts connections. */
    private static boolean listening() {
        // This only checks that a connection is accepted; the socket closes right away.
        try (Socket s = new Socket("127.0.0.1", PORT)) {
            return true;
        }
        catch (Exception e) {
            // Any failure, such as a refused connection, counts as not listening.
            return false;
        }
    }
}
