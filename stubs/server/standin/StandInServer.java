// Stand-in for the real Herald server (test scope). It replaces the product's remote server for the
// tests and the example: a TLS listener on loopback that speaks Herald as HeraldConnection writes and
// reads it (see HeraldSession) and serves each RPC request with the in-memory service (Store).
package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Accepts TLS connections on loopback, one thread per connection, with the self-signed certificate
 * for localhost kept in stubs/localhost.jks (paths are relative to the project directory).
 */
public class StandInServer {

    private static final String TAG = StandInServer.class.getSimpleName();

    private static final String KEYSTORE = "stubs/localhost.jks";
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    /**
     * Pause between the parts of {@link #sendRaw(byte[]...)}, long enough for the client to read each
     * part on its own.
     */
    private static final long RAW_PAUSE = 100;

    private final int port;
    private final Store store = new Store();
    private final Set<HeraldSession> sessions = new HashSet<HeraldSession>();
    private SSLServerSocket serverSocket;

    /**
     * @param port the port to listen on; 0 takes a free one (see {@link #getPort()})
     */
    public StandInServer(int port) {
        this.port = port;
    }

    /**
     * Binds the listener to the loopback address and starts accepting connections.
     */
    public void start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);

        serverSocket = (SSLServerSocket) context.getServerSocketFactory()
                .createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, TAG + " acceptor");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * @return the port the listener is bound to
     */
    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Closes the listener and every connection.
     */
    public void close() throws IOException {
        serverSocket.close();
        dropConnections();
    }

    /**
     * Closes every connection, as a server that goes away would; the listener stays open.
     */
    public void dropConnections() {
        for (HeraldSession session : sessions()) {
            session.close();
        }
    }

    /**
     * Sends a push packet of this type on the push channels of every connection.
     */
    public void push(byte packetType) {
        for (HeraldSession session : sessions()) {
            session.push(packetType);
        }
    }

    /**
     * Writes each part as it is to every connection, one write per part and a pause between them, so
     * that the client reads the parts separately. For tests of the client's framing.
     */
    public void sendRaw(byte[]... parts) throws Exception {
        for (byte[] part : parts) {
            for (HeraldSession session : sessions()) {
                session.write(part);
            }
            Thread.sleep(RAW_PAUSE);
        }
    }

    public Store getStore() {
        return store;
    }

    /**
     * @return the number of connections open now
     */
    public int getConnectionCount() {
        synchronized (sessions) {
            return sessions.size();
        }
    }

    void removed(HeraldSession session) {
        synchronized (sessions) {
            sessions.remove(session);
        }
    }

    private List<HeraldSession> sessions() {
        synchronized (sessions) {
            return new ArrayList<HeraldSession>(sessions);
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                HeraldSession session = new HeraldSession(this, socket);
                synchronized (sessions) {
                    sessions.add(session);
                }
                Thread thread = new Thread(session, TAG + " " + socket.getPort());
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    System.err.println(TAG + ": accept failed: " + e);
                }
            }
        }
    }

    /**
     * Starts the stand-in on loopback, on the port given as the only argument (default 0, a free
     * port), and runs until killed.
     */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println("stand-in server listening on localhost:" + server.getPort());
        Thread.currentThread().join();
    }
}
