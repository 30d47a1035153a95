/*
 * Tests HeraldConnection against a fresh StandInServer listening on a free loopback port for each
 * test. Every callback, push and result goes onto one blocking queue, and each step takes the next
 * item with a ten-second limit, so the tests assert on the order of events. The connection comes
 * from getInstance and is not rebuilt per test. tearDown therefore disconnects it, removes the
 * push listener and restores the keepalive interval before closing the server.
 */
package layer.sdk.herald;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import layer.sdk.Host;
import layer.sdk.herald.callbacks.ChannelListener;
import layer.sdk.herald.callbacks.ConnectCallback;
import layer.sdk.herald.callbacks.OperationResult;
import layer.sdk.herald.channels.RPCChannel;
import layer.sdk.herald.packets.frames.DataFrame;
import layer.sdk.internal.thrift.pdam.Interface;
import layer.sdk.internal.thrift.pdam.User;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TTransportException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * HeraldConnection against the stand-in server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class HeraldConnectionTest {

    /**
     * Ignores every frame. It is used only to ask for an RPC channel when the test cares just
     * whether one is free.
     */
    private static final ChannelListener NO_LISTENER = new ChannelListener() {
        public void frameSent(RPCChannel channel, DataFrame frame) {
        }

        public void frameReceived(RPCChannel channel, DataFrame frame) {
        }
    };

    /**
     * Taken from getInstance rather than built per test, so anything set on it is undone in
     * tearDown.
     */
    private final HeraldConnection connection = HeraldConnection.getInstance();
    /** Connection events, channel and auth results, and the class names of pushed packets. */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which the tests read back through getPort.
        server = new StandInServer(0);
        server.start();
        // Records only the simple class name of each pushed packet, which the push tests compare.
        connection.setPushListener(packet -> events.add(packet.getClass().getSimpleName()));
    }

    @After
    public void tearDown() throws Exception {
        if (connection.isConnected()) {
            connection.disconnect();
        }
        connection.removePushListener();
        // Restores three minutes in milliseconds after keepalivesAreAnswered shortens it to 20.
        connection.setKeepaliveInterval(3 * 60 * 1000);
        server.close();
    }

    /**
     * Returns null after ten seconds, so a missing event fails the following assertEquals instead
     * of hanging.
     */
    private Object next() throws InterruptedException {
        return events.poll(10, TimeUnit.SECONDS);
    }

    private void connect() throws Exception {
        connect("localhost", server.getPort(), () -> { });
        assertEquals("connected", next());
    }

    /** Connects, running onConnected in the callback before the "connected" event. */
    private void connect(String host, int port, Runnable onConnected) throws Exception {
        // frames of 16 bytes, so that RPC requests and replies take several
        connection.connect(host, port, 2, 16, new ConnectCallback() {
            public void onConnected() {
                onConnected.run();
                events.add("connected");
            }

            public void onDisconnected() {
                events.add("disconnected");
            }

            public void onError() {
                events.add("error");
            }
        });
    }

    private void addChannel(HeraldConnection.ChannelType type) throws Exception {
        // The boolean the callback receives goes onto the queue and must be true.
        connection.addChannel(type, ok -> events.add(ok));
        assertEquals(true, next());
    }

    @Test
    public void connectsAndDisconnects() throws Exception {
        connect();
        connection.disconnect();
        assertEquals("disconnected", next());
    }

    @Test
    public void disconnectRightAfterConnectClosesTheSocket() throws Exception {
        // a listener that never answers the handshake, so the disconnect comes first
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // A backlog of 1 suffices for the single client. The ten-second timeouts keep accept
            // and the read from blocking forever.
            listener.setSoTimeout(10000);
            connect("localhost", listener.getLocalPort(), () -> { });
            connection.disconnect();
            assertEquals("disconnected", next());
            // Accepting only after the disconnect still works, because a connection the client
            // opened waits in the backlog.
            Socket socket = listener.accept();
            socket.setSoTimeout(10000);
            socket.getInputStream().readAllBytes(); // until the client closes
        }
    }

    @Test
    public void aSocketThatCannotOpenLeavesNoSelectorOpen() throws Exception {
        // Counted before and after, so selectors already open in the process do not matter. Only a
        // leak from the failed connect changes the count.
        long selectors = openSelectors();
        // .invalid is a reserved top-level domain, so name resolution fails and the error path
        // runs.
        connect("no-such-host.invalid", server.getPort(), () -> { });
        assertEquals("error", next());
        assertEquals(selectors, openSelectors());
    }

    /** Each open selector holds an epoll descriptor of this process. */
    private static long openSelectors() throws IOException {
        // Reads this process's descriptor table, so the count depends on /proc existing, as on
        // Linux.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    // The link target of an epoll descriptor names eventpoll, and those are the
                    // descriptors counted.
                    return Files.readSymbolicLink(fd).toString().contains("eventpoll");
                } catch (IOException e) {
                    return false; // closed meanwhile
                }
            }).count();
        }
    }

    @Test
    public void serverDroppingTheConnectionIsAnError() throws Exception {
        connect();
        // A drop on the server side must arrive as "error", whereas the client's own disconnect in
        // connectsAndDisconnects yields "disconnected".
        server.dropConnections();
        assertEquals("error", next());
    }

    @Test
    public void addsChannelsAndHandsOutFreeRpcChannels() throws Exception {
        connect();
        addChannel(HeraldConnection.ChannelType.PUSH);
        addChannel(HeraldConnection.ChannelType.RPC);
        // With a PUSH channel and then an RPC channel added, the RPC channel has id 1. Once handed
        // out it is taken, so a second request gets null.
        assertEquals(1, connection.getAvailableRPCChannel(NO_LISTENER).getChannelId());
        assertNull(connection.getAvailableRPCChannel(NO_LISTENER));
    }

    @Test
    public void keepalivesAreAnswered() throws Exception {
        // Set to 20 ms before connecting, so the 200 ms sleep spans about ten keepalives.
        connection.setKeepaliveInterval(20);
        connect();
        Thread.sleep(200);
        // a keepalive left unanswered would hold back every later control frame
        addChannel(HeraldConnection.ChannelType.RPC);
    }

    @Test
    public void authenticatesOnlyWithAnIssuedToken() throws Exception {
        connect();
        addChannel(HeraldConnection.ChannelType.RPC);
        // A Thrift transport over the connection's RPC channel. Here it creates a user on the
        // server to obtain a real access token.
        HeraldTransport transport = new HeraldTransport();
        transport.open();
        User user = new User();
        user.username = "herald";
        user.password = "secret";
        String token = new Interface.Client(new TBinaryProtocol(transport)).createUser("app key", user).access_token;
        transport.close();

        connection.authenticate("not issued", result -> events.add(result));
        assertFalse(((OperationResult) next()).isSuccessful());
        // still unauthenticated, with its channels
        assertNotNull(connection.getAvailableRPCChannel(NO_LISTENER));

        connection.authenticate(token, result -> events.add(result));
        assertTrue(((OperationResult) next()).isSuccessful());
        // Unlike the refused attempt above, a successful authenticate leaves no RPC channel to
        // hand out, so the same request now returns null.
        assertNull(connection.getAvailableRPCChannel(NO_LISTENER));
    }

    @Test
    public void authenticatingFromOnConnectedGetsTheAuthReply() throws Exception {
        // authenticate is called from inside onConnected. The reply must still arrive after
        // "connected", and the connection must still be able to add a channel.
        connect("localhost", server.getPort(), () -> {
            try {
                connection.authenticate("not issued", result -> events.add(result));
            } catch (Exception e) {
                // Queued so that an exception here shows up as an unexpected item at the next
                // assertion instead of being lost inside the callback.
                events.add(e);
            }
        });
        assertEquals("connected", next());
        assertFalse(((OperationResult) next()).isSuccessful());
        addChannel(HeraldConnection.ChannelType.RPC);
    }

    @Test
    public void closingATransportThatDidNotOpenIsQuiet() throws Exception {
        connect();
        HeraldTransport transport = new HeraldTransport();
        // open must fail because no RPC channel was added after connecting.
        try {
            transport.open();
            fail("opened without an RPC channel");
        } catch (TTransportException expected) {
        }
        transport.close();
    }

    @Test
    public void closingATransportFailsAWaitingRead() throws Exception {
        connect();
        addChannel(HeraldConnection.ChannelType.RPC);
        HeraldTransport transport = new HeraldTransport();
        transport.open();
        // The call runs on its own thread because it blocks until either the reply comes or the
        // transport is closed.
        Thread caller = new Thread(() -> {
            try {
                new Interface.Client(new TBinaryProtocol(transport)).createUser("app key", new User());
                events.add("answered");
            } catch (Exception e) {
                events.add(e.getClass().getSimpleName());
            }
        });
        // the stand-in answers under its store's lock, so holding it keeps the reply back
        synchronized (server.getStore()) {
            caller.start();
            // Waits until the caller's stack shows waitUntilUnlocked, so close happens while the
            // read is blocked.
            Host.await("the caller to wait for the reply", () -> Arrays.stream(caller.getStackTrace())
                    .anyMatch(frame -> frame.getMethodName().equals("waitUntilUnlocked")));
            transport.close();
            // Checked while the lock is still held, so the server cannot answer first. The waiting
            // read must fail with TTransportException.
            assertEquals("TTransportException", next());
        }
    }

    @Test
    public void pushesReachTheListenerByType() throws Exception {
        connect();
        addChannel(HeraldConnection.ChannelType.PUSH);
        // Each push type must reach the listener as its own packet class, compared here by simple
        // name.
        server.push(PacketFactory.PT_SYNC);
        assertEquals("SyncMessagePacket", next());
        server.push(PacketFactory.PT_CONTACT_SYNC);
        assertEquals("ContactSyncMessagePacket", next());
    }

    @Test
    public void framesSplitOverReadsOrSharingOneAreParsed() throws Exception {
        connect();
        addChannel(HeraldConnection.ChannelType.PUSH);
        // an empty push on channel 0: length 6, header 0x40 | type, channel, total size 0
        server.sendRaw(new byte[]{0, 0, 0}, new byte[]{6, 0x42, 0, 0, 0, 0, 0});
        assertEquals("SyncMessagePacket", next());
        // Two whole frames in one array must come out in order: the 0x43 frame first as
        // ContactSyncMessagePacket, then the 0x42 frame.
        server.sendRaw(new byte[]{0, 0, 0, 6, 0x43, 0, 0, 0, 0, 0, 0, 0, 0, 6, 0x42, 0, 0, 0, 0, 0});
        assertEquals("ContactSyncMessagePacket", next());
        assertEquals("SyncMessagePacket", next());
    }

    @Test
    public void aFrameLengthBelowOneIsAnError() throws Exception {
        connect();
        server.sendRaw(new byte[]{0, 0, 0, 0, (byte) 0x80});
        assertEquals("error", next());
    }

    @Test
    public void aDataFrameOnAnUnknownChannelIsAnError() throws Exception {
        connect();
        // an empty push on channel 1, which was never added
        server.sendRaw(new byte[]{0, 0, 0, 6, 0x42, 1, 0, 0, 0, 0});
        // Channel 1 was never added, so the frame cannot be routed and the whole connection
        // reports an error.
        assertEquals("error", next());
    }
}
