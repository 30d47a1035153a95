/*
 * Drives an NIOService TLS client socket against a JDK TLS server socket on loopback, checking
 * packet framing, write completion and how closing is reported. connect() opens the socket and
 * registers an observer that turns every callback into a string in the events queue. It then runs
 * selectBlocking on its own thread while the peer side accepts and handshakes. Each test reads
 * those strings in arrival order through next(). setUp must run first because connect() needs the
 * server's port, and tearDown closes the service before the server.
 */
package io.naga;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import io.naga.packetreader.AsciiLinePacketReader;
import io.naga.packetwriter.AsciiLinePacketWriter;
import io.naga.packetwriter.ZeroDelimitedPacketWriter;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The TLS socket NIOService opens, against a JDK TLS server on loopback.
 */
public class NIOServiceTest {

    /**
     * Filled by the observer and the select thread and drained by the test thread; the blocking
     * queue lets next() wait for an event instead of racing it.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
    private SSLServerSocket server;
    private NIOService service;
    private NIOSocket socket;
    private Thread selectThread;
    private SSLSocket peer;

    @Before
    public void setUp() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/localhost.jks")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        // Port 0 takes a free ephemeral port and backlog 1 is enough for the single client;
        // binding to loopback keeps the traffic on this host.
        server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress());
        service = new NIOService(4096);
    }

    @After
    public void tearDown() throws Exception {
        service.close();
        server.close();
    }

    /** Opens the socket as HeraldConnection does, logging its events, and accepts it. */
    private void connect() throws Exception {
        SSLEngine engine = SSLContext.getDefault().createSSLEngine("localhost", server.getLocalPort());
        socket = service.openSSLSocket(engine, "localhost", server.getLocalPort());
        // The TLS handshake starts only once the connection opens; if starting it fails, that
        // failure is logged as an event, so next() returns it instead of "secured".
        socket.listen(new SocketObserverAdapter() {
            public void connectionOpened(NIOSocket s) {
                try {
                    ((NIOSocketSSL) s).beginHandshake();
                } catch (SSLException e) {
                    events.add("handshake " + e);
                }
            }
            public void connectionSecured(NIOSocket s) { events.add("secured"); }
            public void connectionBroken(NIOSocket s, Exception e) { events.add("broken " + (e == null ? null : e.getClass().getSimpleName())); }
            public void packetReceived(NIOSocket s, byte[] p) { events.add("packet " + new String(p, US_ASCII)); }
            public void packetSent(NIOSocket s, Object tag) { events.add("sent " + tag); }
        });
        // The loop ends once the socket reports closed; any exception from selecting is logged, so
        // a test sees it instead of losing it with the thread.
        selectThread = new Thread(() -> {
            try {
                while (socket.isOpen()) {
                    service.selectBlocking();
                }
            } catch (Exception e) {
                events.add("select " + e);
            }
        });
        selectThread.start();
        // peer.startHandshake blocks until the client side answers, and that side advances only on
        // the select thread, so the thread must already be running here.
        peer = (SSLSocket) server.accept();
        // The ten-second read timeout keeps a stalled handshake or read from hanging the run.
        peer.setSoTimeout(10000);
        peer.startHandshake();
        // "secured" must be the first event, which proves the handshake finished before any test
        // step runs.
        assertEquals("secured", next());
    }

    private String next() throws InterruptedException {
        // Returns null after ten seconds with no event, so a missing event fails an assertEquals
        // instead of blocking forever.
        return events.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void rawPacketsByDefaultAndDelimitersFrameThem() throws Exception {
        connect();
        OutputStream out = peer.getOutputStream();
        out.write("a\nb".getBytes(US_ASCII));
        // With no packet reader set, the bytes of one read arrive as one packet, newline included.
        assertEquals("packet a\nb", next());
        socket.setPacketReader(new AsciiLinePacketReader());
        out.write("c\nd\ne".getBytes(US_ASCII));
        // After the line reader is set, "c\nd\ne" yields "c" and "d"; "e" has no delimiter and
        // stays buffered, so no third packet arrives.
        assertEquals("packet c", next());
        assertEquals("packet d", next());

        // The default writer adds nothing, so the newline must be in the data. The line writer
        // appends "\n" to "y" and the zero writer appends a 0 byte to "z", which gives the six
        // bytes expected below.
        socket.write("x\n".getBytes(US_ASCII), "raw");
        socket.setPacketWriter(new AsciiLinePacketWriter());
        socket.write("y".getBytes(US_ASCII), "line");
        socket.setPacketWriter(new ZeroDelimitedPacketWriter());
        socket.write("z".getBytes(US_ASCII), "zero");
        byte[] expected = "x\ny\nz\0".getBytes(US_ASCII);
        byte[] received = new byte[expected.length];
        // readFully blocks until exactly six bytes have arrived, so all three writes are on the
        // wire before the sent events are checked.
        new DataInputStream(peer.getInputStream()).readFully(received);
        assertArrayEquals(expected, received);
        // Sent events come in write order, each carrying the tag that was passed to write.
        assertEquals("sent raw", next());
        assertEquals("sent line", next());
        assertEquals("sent zero", next());
    }

    @Test
    public void aServerObserverCanOverrideOnlyNewConnection() {
        ServerSocketObserver observer = new ServerSocketObserverAdapter() {
            public void newConnection(NIOSocket s) { events.add("new connection"); }
        };
        // The adapter's acceptFailed records nothing, so the only event is the overridden
        // newConnection. poll with no timeout is enough because the calls are synchronous.
        observer.acceptFailed(null);
        observer.newConnection(null);
        assertEquals("new connection", events.poll());
    }

    @Test
    public void localCloseReportsNoExceptionAndEndsSelecting() throws Exception {
        connect();
        service.close();
        // A local close reports connectionBroken with a null exception.
        assertEquals("broken null", next());
        selectThread.join(10000);
        // The select loop has ended because the socket is no longer open. assertNull then shows
        // that no select exception or further event was logged.
        assertFalse(selectThread.isAlive());
        assertNull(events.poll());
    }

    @Test
    public void remoteCloseReportsAnException() throws Exception {
        connect();
        peer.close();
        // A remote close surfaces as an EOFException.
        assertEquals("broken EOFException", next());
    }
}
