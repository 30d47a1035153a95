// Stand-in for the real server's service (test scope): the in-memory data behind the stand-in server
// (StandInServer). It replaces the product's remote server for the tests and the example.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import layer.sdk.internal.thrift.pdam.BodyPart;
import layer.sdk.internal.thrift.pdam.Contact;
import layer.sdk.internal.thrift.pdam.Interface;
import layer.sdk.internal.thrift.pdam.Message;
import layer.sdk.internal.thrift.pdam.MessagingAddress;
import layer.sdk.internal.thrift.pdam.SyncOperation;
import layer.sdk.internal.thrift.pdam.User;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TMemoryBuffer;
import org.apache.thrift.transport.TMemoryInputTransport;

/**
 * Apps, users, sessions, contacts, messages and the per-user operation logs, all in memory. Each
 * Thrift call is served by the generated Interface.Processor over a {@link StandInService} bound to
 * the calling connection; calls run one at a time.
 */
public class Store {

    /** How long an access token stays valid, in milliseconds. */
    static final long TOKEN_LIFETIME = 24L * 60 * 60 * 1000;

    /** A registered user: the stored User (with its password), its app, contacts and log. */
    static class Account {
        final String appId;
        final User user;
        /** Contacts by id, deleted ones kept with the deleted flag. */
        final Map<String, Contact> contacts = new LinkedHashMap<String, Contact>();
        /** The last contact version given out; each contact change takes the next one. */
        long contactVersion;
        /** The uploaded photos by contact id: mime type and data. */
        final Map<String, BodyPart> photos = new HashMap<String, BodyPart>();
        /** The operations for this user; an operation's seq is its position, from 1. */
        final List<SyncOperation> log = new ArrayList<SyncOperation>();

        Account(String appId, User user) {
            this.appId = appId;
            this.user = user;
        }

        /** The address messages to this user carry: account id and app id. */
        MessagingAddress address() {
            return new MessagingAddress(user.id, appId, null);
        }
    }

    /** What an access token stands for. */
    static class Session {
        final Account account;
        final String deviceId;
        final long expiration;
        final String refreshToken = newId();

        Session(Account account, String deviceId) {
            this.account = account;
            this.deviceId = deviceId;
            this.expiration = System.currentTimeMillis() + TOKEN_LIFETIME;
        }
    }

    /** App id by app key; an unknown app key gets a new app. */
    final Map<String, String> appIds = new HashMap<String, String>();
    /** Accounts by user id. */
    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    /** Sessions by access token. */
    final Map<String, Session> sessions = new HashMap<String, Session>();
    /** Messages by id, with their bodies. */
    final Map<String, Message> messages = new HashMap<String, Message>();
    private final Set<Connection> connections = new LinkedHashSet<Connection>();

    public Store() {
    }

    /**
     * @return true if the token is the access token of a session that has not expired
     */
    public synchronized boolean isIssuedToken(String accessToken) {
        return live(accessToken) != null;
    }

    /**
     * @return the stored user with this username, whose fields a test may change as another device
     * would, or null
     */
    public synchronized User user(String username) {
        Account account = account(username);
        return account == null ? null : account.user;
    }

    /**
     * Signs the user in as another device would, giving a token for the login with a token.
     *
     * @return the new access token, or null if there is no user with this username
     */
    public synchronized String issueToken(String username) {
        Account account = account(username);
        if (account == null) {
            return null;
        }
        String token = newId();
        sessions.put(token, new Session(account, null));
        return token;
    }

    /**
     * Serves one Thrift binary call of Interface for this connection, then sends the pushes its
     * changes call for.
     *
     * @param request the call as the client's Interface.Client writes it
     * @return the reply
     */
    public byte[] handle(Connection connection, byte[] request) throws Exception {
        StandInService service = new StandInService(this, connection);
        TMemoryBuffer reply = new TMemoryBuffer(256);
        List<Runnable> pushes;
        synchronized (this) {
            new Interface.Processor<StandInService>(service).process(
                    new TBinaryProtocol(new TMemoryInputTransport(request)), new TBinaryProtocol(reply));
            pushes = service.pushes(connections);
        }
        for (Runnable push : pushes) {
            push.run();
        }
        return Arrays.copyOf(reply.getArray(), reply.length());
    }

    /** A connection to push to, once it has authenticated. */
    public synchronized void connected(Connection c) {
        connections.add(c);
    }

    public synchronized void disconnected(Connection c) {
        connections.remove(c);
    }

    /**
     * @return the session of this access token, or null if there is none or it has expired
     */
    Session live(String accessToken) {
        Session session = accessToken == null ? null : sessions.get(accessToken);
        return session != null && session.expiration > System.currentTimeMillis() ? session : null;
    }

    private Account account(String username) {
        for (Account a : accounts.values()) {
            if (a.user.username.equals(username)) {
                return a;
            }
        }
        return null;
    }

    static String newId() {
        return UUID.randomUUID().toString();
    }
}
