/*
 * Runs the generated Interface.Client RPCs end to end against a StandInServer that each test
 * starts on port 0 and reaches through getPort(). Every test uses the process-wide
 * HeraldConnection: it connects, then opens the PUSH and RPC channels. Each RPC then goes over a
 * fresh HeraldTransport, which is closed afterwards. Connection events, channel results and
 * authentication outcomes all arrive on the one results queue. Each helper therefore takes exactly
 * the entries its own step produced, in order, before the next step runs. Pushed packets are
 * recorded by simple class name in pushes, so a test can check that a write caused a push. Calls
 * that need a signed-in user go through authenticate, which drops any open connection and connects
 * again before signing in.
 */
package layer.sdk.internal.thrift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import layer.sdk.herald.HeraldConnection;
import layer.sdk.herald.HeraldTransport;
import layer.sdk.herald.callbacks.ConnectCallback;
import layer.sdk.internal.thrift.pdam.ApplicationErrorCode;
import layer.sdk.internal.thrift.pdam.ApplicationException;
import layer.sdk.internal.thrift.pdam.AuthResponse;
import layer.sdk.internal.thrift.pdam.Body;
import layer.sdk.internal.thrift.pdam.BodyPart;
import layer.sdk.internal.thrift.pdam.Contact;
import layer.sdk.internal.thrift.pdam.Device;
import layer.sdk.internal.thrift.pdam.DeviceType;
import layer.sdk.internal.thrift.pdam.Email;
import layer.sdk.internal.thrift.pdam.Interface;
import layer.sdk.internal.thrift.pdam.Message;
import layer.sdk.internal.thrift.pdam.MessagingAddress;
import layer.sdk.internal.thrift.pdam.NewMessageOp;
import layer.sdk.internal.thrift.pdam.RecipientState;
import layer.sdk.internal.thrift.pdam.SyncInvalid;
import layer.sdk.internal.thrift.pdam.SyncOperation;
import layer.sdk.internal.thrift.pdam.SyncOperationType;
import layer.sdk.internal.thrift.pdam.SyncReturn;
import layer.sdk.internal.thrift.pdam.UpdateRecipientStateOp;
import layer.sdk.internal.thrift.pdam.User;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The Interface calls through Interface.Client over HeraldTransport, as ThriftHelper.openTransport
 * builds it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class InterfaceCallsTest {

    private static final String APP = "app key";

    /**
     * getInstance gives the same connection to every test, so tearDown disconnects it and removes
     * the push listener; the next setUp then starts from a closed connection with only its own
     * listener.
     */
    private final HeraldConnection connection = HeraldConnection.getInstance();
    /** Connection events and the results of control frames. */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
    /** The class names of pushed packets. */
    private final BlockingQueue<String> pushes = new LinkedBlockingQueue<String>();
    private StandInServer server;

    /**
     * Lets a lambda that throws Thrift or application exceptions run against a client, while
     * call() and expect() take care of the transport's lifetime around it.
     */
    interface Call<T> {
        T on(Interface.Client client) throws Exception;
    }

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0);
        server.start();
        // Set before connect() so that pushes sent right after the first connection are already
        // recorded.
        connection.setPushListener(packet -> pushes.add(packet.getClass().getSimpleName()));
        connect();
    }

    @After
    public void tearDown() throws Exception {
        // A test can end with the connection closed, for example when an assertion fails inside
        // authenticate after its disconnect, so disconnect is only called on an open connection.
        if (connection.isConnected()) {
            connection.disconnect();
        }
        connection.removePushListener();
        server.close();
    }

    private static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
        // Returns null after 10 seconds without an entry, so a missing event makes the following
        // assertEquals fail instead of hanging the test.
        return queue.poll(10, TimeUnit.SECONDS);
    }

    private void connect() throws Exception {
        // The callbacks only record their event; the assertEquals below takes the "connected"
        // entry, so the next reads of results see the channel results.
        connection.connect("localhost", server.getPort(), 2, 1024, new ConnectCallback() {
            public void onConnected() {
                results.add("connected");
            }

            public void onDisconnected() {
                results.add("disconnected");
            }

            public void onError() {
                results.add("error");
            }
        });
        assertEquals("connected", next(results));
        addChannels();
    }

    private void addChannels() throws Exception {
        // Both channels report into results; the two results are taken without matching them to a
        // channel, which works because each must be true.
        connection.addChannel(HeraldConnection.ChannelType.PUSH, ok -> results.add(ok));
        connection.addChannel(HeraldConnection.ChannelType.RPC, ok -> results.add(ok));
        assertEquals(true, next(results));
        assertEquals(true, next(results));
    }

    /** Signs the connection in as the token's user, as LayerService does; a new connection first. */
    private void authenticate(String token) throws Exception {
        if (connection.isConnected()) {
            connection.disconnect();
            // Taken here so that the next() in connect() reads the new "connected" event and not
            // this one.
            assertEquals("disconnected", next(results));
        }
        connect();
        // The outcome is queued as a boolean; the channels are added only after it succeeds, on
        // the signed-in connection.
        connection.authenticate(token, result -> results.add(result.isSuccessful()));
        assertEquals(true, next(results));
        addChannels();
    }

    /** One call on a transport of its own, as ThriftHelper.openTransport builds it. */
    private <T> T call(Call<T> call) throws Exception {
        // A new transport for every call, built as ThriftHelper.openTransport does; the finally
        // closes it even when the call throws, as in expect.
        HeraldTransport transport = new HeraldTransport();
        Interface.Client client = new Interface.Client(new TBinaryProtocol(transport));
        transport.open();
        try {
            return call.on(client);
        } finally {
            transport.close();
        }
    }

    private AuthResponse signUp(String username, String email) throws Exception {
        // The password is always "secret", which the later password logins in accounts and
        // errorAnswers rely on.
        User user = new User().setUsername(username).setPassword("secret")
                .setEmails(Arrays.asList(new Email().setEmail(email)));
        return call(c -> c.createUser(APP, user));
    }

    @Test
    public void accounts() throws Exception {
        signUp("ann", "ann@example.com");
        Device phone = new Device().setIdentifier("phone").setType(DeviceType.ANDROID);
        // A password login followed by a login with the token it returned; both must name the same
        // app and user.
        AuthResponse byPassword = call(c -> c.loginWithUsernameAndPassword(APP, "ann", "secret", phone));
        AuthResponse byToken = call(c -> c.login(APP, byPassword.access_token, phone));
        assertEquals(byPassword.app_id, byToken.app_id);
        assertEquals(byPassword.user.id, byToken.user.id);

        // userInfo is only answered on a signed-in connection; errorAnswers shows ACCESS_DENIED
        // without one.
        authenticate(byToken.access_token);
        User info = call(c -> c.userInfo());
        assertEquals("ann", info.username);
        // The answer carries no password, the email has an id set, and the phone from the logins
        // is listed with its type.
        assertNull(info.password);
        assertTrue(info.emails.get(0).isSetId());
        assertEquals(DeviceType.ANDROID, info.devices.get(0).type);
    }

    @Test
    public void errorAnswers() throws Exception {
        signUp("ann", "ann@example.com");
        // A wrong password and an unknown token are both ACCESS_DENIED; the null device is
        // accepted because the call fails first.
        expect(ApplicationErrorCode.ACCESS_DENIED, c -> c.loginWithUsernameAndPassword(APP, "ann", "wrong", null));
        expect(ApplicationErrorCode.ACCESS_DENIED, c -> c.login(APP, "not issued", null));
        expect(ApplicationErrorCode.USER_NOT_FOUND, c -> c.loginWithUsernameAndPassword(APP, "bob", "secret", null));
        // "ann" already exists from signUp, so a second createUser with that username gives
        // DUPLICATE_VALUE.
        expect(ApplicationErrorCode.DUPLICATE_VALUE, c -> c.createUser(APP, new User().setUsername("ann").setPassword("x")));
        expect(ApplicationErrorCode.ACCESS_DENIED, c -> c.userInfo());
    }

    @Test
    public void contacts() throws Exception {
        AuthResponse ann = signUp("ann", "ann@example.com");
        AuthResponse bob = signUp("bob", "Bob@Example.com");
        authenticate(ann.access_token);
        Contact contact = new Contact().setFirst_name("Bob")
                .setEmails(Arrays.asList(new Email().setEmail("bob@example.com")));
        assertTrue(call(c -> c.addContacts(Arrays.asList(contact))));
        // Adding a contact pushes ContactSyncMessagePacket to the signed-in user.
        assertEquals("ContactSyncMessagePacket", next(pushes));

        // getContacts(0) returns every contact; the version passed later asks only for contacts
        // changed past that version.
        List<Contact> got = call(c -> c.getContacts(0));
        assertEquals(1, got.size());
        assertEquals(bob.user.id, got.get(0).layer_addresses.get(0).account_id);

        assertTrue(call(c -> c.deleteContacts(Arrays.asList(got.get(0).id))));
        // The deleted contact comes back flagged deleted rather than missing, so deletion gave it
        // a version past the one read before.
        List<Contact> changed = call(c -> c.getContacts(got.get(0).version));
        assertEquals(1, changed.size());
        assertTrue(changed.get(0).deleted);
    }

    @Test
    public void messages() throws Exception {
        AuthResponse ann = signUp("ann", "ann@example.com");
        AuthResponse bob = signUp("bob", "bob@example.com");
        authenticate(ann.access_token);
        MessagingAddress toBob = new MessagingAddress().setAccount_id(bob.user.id);
        Message message = new Message().setId("m1").setReceiver(Arrays.asList(toBob)).setSubject("hi")
                .setBody(new Body(Arrays.asList(new BodyPart("text/plain", ByteBuffer.wrap("hello".getBytes())))));
        SyncOperation send = new SyncOperation(SyncOperationType.NEW_MESSAGE, "m1")
                .setNew_message_op(new NewMessageOp(message));
        // The new message is the first sync operation on the server, so last_sync_op is 1.
        assertEquals(1, call(c -> c.synchronize(Arrays.asList(send), 0)).last_sync_op);
        assertEquals("SyncMessagePacket", next(pushes));

        // HeraldConnection is one per process: bob signs in on a new connection
        authenticate(bob.access_token);
        // No operations to send, reading from 0: Bob gets Ann's message as seq 1, with its header
        // only and no body.
        SyncOperation received = call(c -> c.synchronize(null, 0)).ops.get(0);
        assertEquals(1, received.seq);
        Message header = received.new_message_op.message;
        assertEquals(ann.user.id, header.sender.account_id);
        assertEquals(RecipientState.SENT, header.states.get(0).state);
        assertFalse(header.isSetBody());
        // The body that synchronize left out is fetched separately by message id.
        List<Body> bodies = call(c -> c.getMessageBodies(Arrays.asList("m1")));
        assertEquals("hello", new String(bodies.get(0).bodies.get(0).getData()));

        SyncOperation read = new SyncOperation(SyncOperationType.UPDATE_RECIPIENT_STATE, "m1")
                .setUpdate_recipient_state_op(new UpdateRecipientStateOp(RecipientState.READ, toBob));
        // The read-state update becomes operation 2 and is returned with its new state and pushed
        // as SyncMessagePacket.
        SyncReturn update = call(c -> c.synchronize(Arrays.asList(read), 1));
        assertEquals(RecipientState.READ, update.ops.get(0).update_recipient_state_op.state);
        assertEquals("SyncMessagePacket", next(pushes));
        try {
            // The server's last operation is 2 (the message, then the read update), so asking from
            // 7 gives SyncInvalid with last_server_id 2.
            call(c -> c.synchronize(null, 7));
            fail();
        } catch (SyncInvalid e) {
            assertEquals(2, e.last_server_id);
        }
    }

    /**
     * fail() throws AssertionError, which the catch below does not take, so a call that succeeds
     * fails the test; any exception other than ApplicationException is thrown on as well.
     */
    private void expect(ApplicationErrorCode code, Call<?> call) throws Exception {
        try {
            call(call);
            fail("expected " + code);
        } catch (ApplicationException e) {
            assertEquals(code, e.getCode());
        }
    }
}
