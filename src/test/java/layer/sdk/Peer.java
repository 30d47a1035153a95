/*
 * Acts as another user's device. It is a Thrift Interface.Client whose transport is this object:
 * each call is serialized into a byte buffer, and on flush the bytes go to the server's Store with
 * this connection, and the reply is read back as input. The constructor creates the user and keeps
 * its token and address. sync() sends operations and returns the user's whole log, and sent,
 * tagsOf, stateOf and subjects each scan a freshly fetched log. Host.start must have run first,
 * because flush reaches Host.server.
 */
package layer.sdk;

import static layer.sdk.internal.thrift.pdam.SyncOperationType.NEW_MESSAGE;
import static layer.sdk.internal.thrift.pdam.SyncOperationType.UPDATE_RECIPIENT_STATE;
import static layer.sdk.internal.thrift.pdam.SyncOperationType.UPDATE_TAGS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import layer.sdk.internal.thrift.pdam.AuthResponse;
import layer.sdk.internal.thrift.pdam.Body;
import layer.sdk.internal.thrift.pdam.BodyPart;
import layer.sdk.internal.thrift.pdam.Email;
import layer.sdk.internal.thrift.pdam.Interface;
import layer.sdk.internal.thrift.pdam.Message;
import layer.sdk.internal.thrift.pdam.MessagingAddress;
import layer.sdk.internal.thrift.pdam.NewMessageOp;
import layer.sdk.internal.thrift.pdam.RecipientState;
import layer.sdk.internal.thrift.pdam.SyncOperation;
import layer.sdk.internal.thrift.pdam.UpdateRecipientStateOp;
import layer.sdk.internal.thrift.pdam.UpdateTagsOp;
import layer.sdk.internal.thrift.pdam.User;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TIOStreamTransport;
import org.apache.thrift.transport.TTransportException;

import standin.Connection;

/**
 * The other party of the message tests: a user of the stand-in whose calls go straight to the
 * stand-in's Store, as another device's would, next to the SDK's own user.
 */
final class Peer extends TIOStreamTransport implements Connection {

    /**
     * The protocol writes to and reads from this transport, so the client's calls need no socket.
     */
    private final Interface.Client client = new Interface.Client(new TBinaryProtocol(this));
    private final String name;
    /**
     * Handed to the Store through getAccessToken whenever a request is flushed.
     */
    private String token;
    /**
     * The user's id and app id, with the third field null; to() and layerAddress() are built from
     * it.
     */
    MessagingAddress address;

    /** Creates the user name, with the email name@x.org, in the Host's app. */
    Peer(String name) throws Exception {
        // The buffer the protocol writes requests into; flush replaces the input stream with the
        // reply.
        super(new ByteArrayOutputStream());
        this.name = name;
        AuthResponse auth = client.createUser(Host.APP_KEY, new User().setUsername(name).setPassword("pw")
                .setEmails(List.of(new Email().setEmail(name + "@x.org").setPrimary(true))));
        token = auth.access_token;
        address = new MessagingAddress(auth.user.id, auth.app_id, null);
    }

    /** Starts the host and creates the SDK's own user; returns its UUID. */
    static String startSdkUser(String name) throws Exception {
        Host.start();
        // No callback is given, so the method polls until the user is authenticated.
        UserManager.create(name, "pw", name, "Sdk", name + "@x.org", null, null);
        Host.await("the SDK user", UserManager::isUserAuthenticated);
        return UserManager.getUser().getUUID();
    }

    /** Adds the peers as contacts of the SDK's user; waits until they are synced with their addresses. */
    static void addContacts(Peer... peers) throws InterruptedException {
        List<layer.sdk.contacts.Contact> contacts = new ArrayList<>();
        for (Peer p : peers) {
            contacts.add(ContactManager.newContact(p.name, "Peer", p.name + "@x.org", null));
        }
        ContactManager.addContacts(contacts, null);
        // Passes once as many contacts carry a layer address as peers were added.
        Host.await("the contacts", () -> ContactManager.getAllContacts().stream()
                .filter(c -> !c.getLayerAddresses().isEmpty()).count() == peers.length);
    }

    layer.sdk.contacts.Contact contact() {
        // Matched by first name, which addContacts set to the peer's name.
        return ContactManager.getAllContacts().stream().filter(c -> name.equals(c.getFirstName())).findFirst().get();
    }

    LayerAddress layerAddress() {
        return MessageManager.newLayerAddress(address.account_id, address.app_id);
    }

    MessagingAddress to(String uuid) {
        // Another user's address in this peer's app.
        return new MessagingAddress(uuid, address.app_id, null);
    }

    Message message(String subject, String text, MessagingAddress... receivers) {
        // One text/plain body part, with the sender timestamp set to the current time.
        return new Message().setReceiver(new ArrayList<>(Arrays.asList(receivers))).setSubject(subject)
                .setSender_timestamp(System.currentTimeMillis())
                .setBody(new Body(List.of(new BodyPart("text/plain", ByteBuffer.wrap(text.getBytes())))));
    }

    /** Sends the message; returns its id. */
    String send(Message m) {
        // The peer chooses a random id, and the SDK's listener reports that same id in its headers
        // events.
        String id = UUID.randomUUID().toString();
        sync(new SyncOperation(NEW_MESSAGE, id).setNew_message_op(new NewMessageOp(m)));
        return id;
    }

    /**
     * Only builds the operation; the caller passes it to sync().
     */
    SyncOperation tags(String id, String... tags) {
        return new SyncOperation(UPDATE_TAGS, id).setUpdate_tags_op(new UpdateTagsOp(Arrays.asList(tags)));
    }

    /** This user's own state for the message. */
    SyncOperation state(String id, RecipientState state) {
        // The recipient is this peer's own address, so the operation reports the peer's own state
        // for the message.
        return new SyncOperation(UPDATE_RECIPIENT_STATE, id)
                .setUpdate_recipient_state_op(new UpdateRecipientStateOp(state, address));
    }

    /** The id of the last message with this subject in this user's log, or null. */
    String sent(String subject) {
        // Later entries win, so if a subject repeats, the newest message's id is returned.
        SyncOperation op = last(o -> o.type == NEW_MESSAGE && subject.equals(o.new_message_op.message.subject));
        return op == null ? null : op.message_id;
    }

    /** The tags last set on the message, in this user's log; null if none were. */
    List<String> tagsOf(String id) {
        SyncOperation op = last(o -> o.type == UPDATE_TAGS && id.equals(o.message_id));
        return op == null ? null : op.update_tags_op.tags;
    }

    /** The state that recipient last reported for the message, in this user's log; null if none. */
    RecipientState stateOf(String id, String uuid) {
        SyncOperation op = last(o -> o.type == UPDATE_RECIPIENT_STATE && id.equals(o.message_id)
                && uuid.equals(o.update_recipient_state_op.recipient.account_id));
        return op == null ? null : op.update_recipient_state_op.state;
    }

    List<String> subjects() {
        List<String> subjects = new ArrayList<>();
        sync().stream().filter(o -> o.type == NEW_MESSAGE).forEach(o -> subjects.add(o.new_message_op.message.subject));
        return subjects;
    }

    /**
     * Each match replaces the previous one, which leaves the last match in log order, or null.
     */
    private SyncOperation last(Predicate<SyncOperation> which) {
        SyncOperation found = null;
        for (SyncOperation op : sync()) {
            found = which.test(op) ? op : found;
        }
        return found;
    }

    /** Sends the operations; returns this user's whole log. */
    List<SyncOperation> sync(SyncOperation... ops) {
        try {
            // With no operations, null is sent and the call only fetches the log; 0 as the second
            // argument gives the whole log.
            return client.synchronize(ops.length == 0 ? null : Arrays.asList(ops), 0).getOps();
        } catch (TException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void flush() throws TTransportException {
        try {
            // The cast holds because the constructor passed a ByteArrayOutputStream.
            ByteArrayOutputStream out = (ByteArrayOutputStream) outputStream_;
            // The Store's reply becomes the input stream the client reads next.
            inputStream_ = new ByteArrayInputStream(Host.server.getStore().handle(this, out.toByteArray()));
            // Cleared so the next request is not sent with this one's bytes in front of it.
            out.reset();
        } catch (Exception e) {
            // Wrapped as a transport error; sync() turns it into an IllegalStateException.
            throw new TTransportException(e);
        }
    }

    @Override
    public String getAccessToken() {
        return token;
    }

    @Override
    public void push(byte packetType) {
    }
}
