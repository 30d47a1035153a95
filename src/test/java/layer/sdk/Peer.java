package layer.sdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import layer.sdk.internal.thrift.pdam.Body;
import layer.sdk.internal.thrift.pdam.BodyPart;
import layer.sdk.internal.thrift.pdam.Email;
import layer.sdk.internal.thrift.pdam.Interface;
import layer.sdk.internal.thrift.pdam.Message;
import layer.sdk.internal.thrift.pdam.MessagingAddress;
import layer.sdk.internal.thrift.pdam.NewMessageOp;
import layer.sdk.internal.thrift.pdam.RecipientMessageState;
import layer.sdk.internal.thrift.pdam.RecipientState;
import layer.sdk.internal.thrift.pdam.SyncOperation;
import layer.sdk.internal.thrift.pdam.SyncOperationType;
import layer.sdk.internal.thrift.pdam.UpdateRecipientStateOp;
import layer.sdk.internal.thrift.pdam.UpdateTagsOp;
import layer.sdk.internal.thrift.pdam.User;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TIOStreamTransport;
import org.apache.thrift.transport.TTransportException;

import standin.Connection;

/**
 * The other party of the message tests: a second user that calls the stand-in's Interface directly
 * (each call goes through the stand-in's Store as one from another device would), next to the SDK's
 * user in the same process.
 */
final class Peer extends TIOStreamTransport implements Connection {

    private final ByteArrayOutputStream out;
    final Interface.Client client = new Interface.Client(new TBinaryProtocol(this));
    String token;
    MessagingAddress address;

    /** Creates the user on the stand-in, with this email, for the Host's app. */
    Peer(String username, String email) throws Exception {
        this(new ByteArrayOutputStream());
        User user = new User().setUsername(username).setPassword("pw").setFirst_name(username)
                .setLast_name("Peer").setEmails(List.of(new Email().setEmail(email).setPrimary(true)));
        layer.sdk.internal.thrift.pdam.AuthResponse auth = client.createUser(Host.APP_KEY, user);
        token = auth.getAccess_token();
        address = new MessagingAddress(auth.getUser().getId(), auth.getApp_id(), null);
    }

    /** Starts the host and creates the SDK's own user (email name@x.org); returns its UUID. */
    static String startSdkUser(String name) throws Exception {
        Host.start();
        final String[] uuid = new String[1];
        UserManager.create(name, "pw", name, "Sdk", name + "@x.org", null, new UserManager.UserCreateCallback() {
            public void onCreated(layer.sdk.user.User user) {
                uuid[0] = user.getUUID();
            }

            public void onError(int errorCode, String errorMessage) {
                uuid[0] = "error " + errorMessage;
            }
        });
        Host.await("the SDK user", () -> uuid[0] != null);
        return uuid[0];
    }

    private Peer(ByteArrayOutputStream out) throws TTransportException {
        super(out);
        this.out = out;
    }

    /** A text message to the receivers, to send with {@link #send(Message)}. */
    Message message(String subject, String text, MessagingAddress... receivers) {
        return new Message().setReceiver(new ArrayList<MessagingAddress>(Arrays.asList(receivers)))
                .setSubject(subject).setSender_timestamp(System.currentTimeMillis())
                .setBody(new Body(List.of(new BodyPart("text/plain", ByteBuffer.wrap(text.getBytes())))));
    }

    /** Sends the message as a NEW_MESSAGE; returns its id. */
    String send(Message m) {
        String id = UUID.randomUUID().toString();
        sync(new SyncOperation(SyncOperationType.NEW_MESSAGE, id).setNew_message_op(new NewMessageOp(m)));
        return id;
    }

    SyncOperation tags(String id, String... tags) {
        return new SyncOperation(SyncOperationType.UPDATE_TAGS, id).setUpdate_tags_op(new UpdateTagsOp(Arrays.asList(tags)));
    }

    /** This user's report of its state for a message. */
    SyncOperation state(String id, RecipientState state) {
        return new SyncOperation(SyncOperationType.UPDATE_RECIPIENT_STATE, id)
                .setUpdate_recipient_state_op(new UpdateRecipientStateOp(state, address));
    }

    MessagingAddress to(String uuid) {
        return new MessagingAddress(uuid, address.app_id, null);
    }

    /** The last message with this subject in this user's log, or null. */
    Message received(String subject) {
        Message found = null;
        for (SyncOperation op : sync()) {
            if (op.type == SyncOperationType.NEW_MESSAGE && subject.equals(op.new_message_op.message.subject)) {
                found = op.new_message_op.message;
            }
        }
        return found;
    }

    /** The tags of the message's last UPDATE_TAGS in this user's log, or null. */
    List<String> tagsOf(String id) {
        List<String> tags = null;
        for (SyncOperation op : sync()) {
            if (op.type == SyncOperationType.UPDATE_TAGS && id.equals(op.message_id)) {
                tags = op.update_tags_op.tags;
            }
        }
        return tags;
    }

    /** The state of this recipient of the message, as this user's log tells it. */
    RecipientState stateOf(String id, String uuid) {
        RecipientState state = null;
        for (SyncOperation op : sync()) {
            if (!id.equals(op.message_id)) {
                continue;
            }
            if (op.type == SyncOperationType.NEW_MESSAGE) {
                for (RecipientMessageState s : op.new_message_op.message.states) {
                    state = uuid.equals(s.recipient.account_id) ? s.state : state;
                }
            } else if (op.type == SyncOperationType.UPDATE_RECIPIENT_STATE
                    && uuid.equals(op.update_recipient_state_op.recipient.account_id)) {
                state = op.update_recipient_state_op.state;
            }
        }
        return state;
    }

    /** Sends the operations; returns this user's whole log. */
    List<SyncOperation> sync(SyncOperation... ops) {
        try {
            return client.synchronize(ops.length == 0 ? null : Arrays.asList(ops), 0).getOps();
        } catch (TException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void flush() throws TTransportException {
        try {
            inputStream_ = new ByteArrayInputStream(Host.server.getStore().handle(this, out.toByteArray()));
        } catch (Exception e) {
            throw new TTransportException(e);
        }
        out.reset();
    }

    @Override
    public String getAccessToken() {
        return token;
    }

    @Override
    public void push(byte packetType) {
    }
}
