package layer.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import layer.sdk.contacts.Contact;
import layer.sdk.internal.thrift.pdam.RecipientState;
import layer.sdk.internal.thrift.pdam.SyncOperation;
import layer.sdk.internal.thrift.pdam.SyncOperationType;
import layer.sdk.messages.Message;
import layer.sdk.messages.Recipient;
import layer.sdk.messages.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 16-19 and 21: sending, receiving, bodies, read states and tags between the SDK's user and peers. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /** What the SDK user's listener got: "headers|bodies|tags <uuid> ..." and "state <state> <uuid> <recipient uuid>". */
    static final List<String> events = new CopyOnWriteArrayList<>();
    static final List<Message> received = new CopyOnWriteArrayList<>();
    static boolean fetchBodies = true;
    static Peer bob, carol;
    static String me;

    static void start() throws Exception {
        if (me != null) {
            return;
        }
        me = Peer.startSdkUser("alice");
        bob = new Peer("bob", "bob@x.org");
        carol = new Peer("carol", "carol@x.org");
        MessageManager.addMessageListener(new MessageManager.MessageListener() {
            public boolean onHeadersReceived(List<Message> messages) {
                received.addAll(messages);
                messages.forEach(m -> events.add("headers " + m.getUUID()));
                return fetchBodies;
            }

            public void onBodiesReceived(List<Message> messages) {
                messages.forEach(m -> events.add("bodies " + m.getUUID() + " " + text(m)));
            }

            public void onStateChanged(Recipient.State state, Recipient r, Message m) {
                events.add("state " + state + " " + m.getUUID() + " " + r.getLayerAddress().getUserUUID());
            }

            public void onMessageTagChanged(List<Tag> tags, Message m) {
                events.add("tags " + m.getUUID() + " " + names(tags));
            }

            public void onError(int error, String message) {
                events.add("error " + message);
            }
        });
    }

    static String text(Message m) {
        return new String(m.getBody().getBodyParts().get(0).getData());
    }

    static Set<String> names(List<Tag> tags) {
        Set<String> names = new TreeSet<>();
        tags.forEach(t -> names.add(t.getTag()));
        return names;
    }

    static LayerAddress address(Peer p) {
        return MessageManager.newLayerAddress(p.address.account_id, p.address.app_id);
    }

    static void await(String event) throws InterruptedException {
        Host.await(event, () -> events.contains(event));
    }

    static Recipient recipient(Message m, String uuid) {
        return m.getRecipients().stream().filter(r -> r.getLayerAddress().getUserUUID().equals(uuid)).findFirst().get();
    }

    static Message receivedMessage(String id) throws InterruptedException {
        Host.await("headers " + id, () -> events.contains("headers " + id));
        return received.stream().filter(m -> m.getUUID().equals(id)).findFirst().get();
    }

    /** The subjects of the NEW_MESSAGE operations in the peer's log. */
    static List<String> subjects(Peer p) throws Exception {
        List<String> subjects = new ArrayList<>();
        for (SyncOperation op : p.sync()) {
            if (op.type == SyncOperationType.NEW_MESSAGE) {
                subjects.add(op.new_message_op.message.subject);
            }
        }
        return subjects;
    }

    /** Each job in turn: LayerImpl and EventBus's main thread serve one test method per process. */
    @Test
    public void messagesBetweenTwoUsers() throws Exception {
        start();
        sendInEveryForm();
        receiveAndDeliver();
        bodies();
        markAsRead();
        tags();
        mistakes();
    }

    private void sendInEveryForm() throws Exception {
        Contact bobContact = ContactManager.newContact("Bob", "Peer", "bob@x.org", null);
        Contact carolContact = ContactManager.newContact("Carol", "Peer", "carol@x.org", null);
        ContactManager.addContacts(Arrays.asList(bobContact, carolContact), null);
        Host.await("contacts synced", () -> ContactManager.getAllContacts().size() == 2
                && ContactManager.getAllContacts().stream().allMatch(c -> !c.getLayerAddresses().isEmpty()));
        List<Contact> contacts = ContactManager.getAllContacts();
        Contact toBob = contacts.get(0).getFirstName().equals("Bob") ? contacts.get(0) : contacts.get(1);
        Contact toCarol = contacts.get(0) == toBob ? contacts.get(1) : contacts.get(0);

        Message m1 = MessageManager.newMessage("m1", "one".getBytes(), "text/plain");
        m1.setRecipients(List.of(MessageManager.newRecipient(toCarol)));
        m1.addRecipient(address(bob));
        MessageManager.sendMessage(m1);
        Message m = MessageManager.newMessage();
        m.setSubject("m2");
        layer.sdk.messages.Body body = MessageManager.newBody();
        body.addBodyPart(MessageManager.newBodyPart("two".getBytes(), "text/plain"));
        m.setBody(body);
        MessageManager.sendMessageToContact(m, toBob);
        m.setSubject("m3");
        MessageManager.sendMessageToContact(m, List.of(toBob, toCarol));
        m.setSubject("m4");
        MessageManager.sendMessageToLayerAddress(m, address(carol));
        m.setSubject("m5");
        MessageManager.sendMessageToLayerAddresses(m, List.of(address(bob), address(carol)));
        MessageManager.sendMessageToContact("six", "m6", toCarol);
        MessageManager.sendMessageToContacts("seven", "m7", List.of(toBob, toCarol));
        MessageManager.sendMessageToLayerAddress("eight", "m8", address(bob));
        MessageManager.sendMessageToLayerAddresses("nine", "m9", List.of(address(carol), address(bob)));

        Host.await("all sent", () -> events.stream().filter(e -> e.startsWith("state SENT")).count() == 14);
        assertEquals(List.of("m1", "m2", "m3", "m5", "m7", "m8", "m9"), subjects(bob));
        assertEquals(List.of("m1", "m3", "m4", "m5", "m6", "m7", "m9"), subjects(carol));
    }

    private void receiveAndDeliver() throws Exception {
        String id = bob.send(bob.message("hi", "hello alice", carol.address, bob.to(me)));
        Message m = receivedMessage(id);
        await("bodies " + id + " hello alice");
        Host.await("DELIVERED at bob", () -> bob.stateOf(id, me) == RecipientState.DELIVERED);
        assertEquals(Recipient.State.DELIVERED, recipient(m, me).getState());
        assertEquals(Recipient.State.SENT, recipient(m, carol.address.account_id).getState());

        // The other way: bob's device reports DELIVERED, then READ, for a message from the SDK's user.
        MessageManager.sendMessageToLayerAddress("for bob", "s", address(bob));
        Host.await("sent", () -> bob.received("s") != null);
        String sent = bob.received("s").id;
        bob.sync(bob.state(sent, RecipientState.DELIVERED));
        await("state DELIVERED " + sent + " " + bob.address.account_id);
        bob.sync(bob.state(sent, RecipientState.READ));
        await("state READ " + sent + " " + bob.address.account_id);
    }

    private void bodies() throws Exception {
        fetchBodies = false;
        String one = bob.send(bob.message("b1", "first", bob.to(me)));
        String two = bob.send(bob.message("b2", "second", bob.to(me)));
        Message m1 = receivedMessage(one);
        Message m2 = receivedMessage(two);
        assertEquals(Message.BodiesState.NOT_PRESENT, m1.getBodiesState());
        MessageManager.getMessageBodyParts(m1);
        await("bodies " + one + " first");
        MessageManager.getMessagesBodyParts(List.of(m1, m2));
        await("bodies " + two + " second");
        assertEquals(Message.BodiesState.PRESENT, stored(two).getBodiesState());
        assertEquals("second", text(stored(two)));
        fetchBodies = true;
    }

    /** The stored message with this id, as MessageManager gives it for the peer bob. */
    static Message stored(String id) {
        return MessageManager.getMessagesForLayerAddress(address(bob)).stream().filter(m -> m.getUUID().equals(id))
                .findFirst().get();
    }

    private void markAsRead() throws Exception {
        // carol has no stored address here: neither the user nor one of the user's contacts... (she is a contact)
        String id = bob.send(bob.message("r", "read me", bob.to(me), carol.address));
        Message m = receivedMessage(id);
        MessageManager.markAsRead(m);
        await("state READ " + id + " " + me);
        Host.await("READ at bob", () -> bob.stateOf(id, me) == RecipientState.READ);
        assertEquals(RecipientState.SENT, bob.stateOf(id, carol.address.account_id));
    }

    private void tags() throws Exception {
        MessageManager.sendMessageToLayerAddress("tagged", "t", address(bob));
        Host.await("sent", () -> bob.received("t") != null);
        String id = bob.received("t").id;
        Message m = stored(id);
        Tag a = MessageManager.newTag("a");
        m.addTag(a);
        m.addTag(MessageManager.newTag("b"));
        m.removeTag(a);
        Host.await("[b] at bob", () -> List.of("b").equals(bob.tagsOf(id)));
        m.setTags(new String[] {"x", "y"});
        Host.await("[x, y] at bob", () -> List.of("x", "y").equals(bob.tagsOf(id)));
        bob.sync(bob.tags(id, "z"));
        await("tags " + id + " [z]");
        assertEquals(Set.of("z"), names(stored(id).getTags()));

        // Tags on an incoming message are stored as they come, and not sent back.
        String in = bob.send(bob.message("in", "tagged for you", bob.to(me)).setTags(List.of("t1", "t2")));
        receivedMessage(in);
        assertEquals(Set.of("t1", "t2"), names(stored(in).getTags()));
        MessageManager.sendMessageToLayerAddress("later", "later", address(bob));
        Host.await("later", () -> bob.received("later") != null);
        assertEquals(null, bob.tagsOf(in));
    }

    private void mistakes() {
        LayerAddress foreign = new LayerAddress() {
            public String getUserUUID() { return bob.address.account_id; }
            public void setUserUUID(String u) { }
            public String getAppId() { return bob.address.app_id; }
            public void setAppId(String a) { }
            public String getDeviceId() { return null; }
            public void setDeviceId(String d) { }
        };
        for (Runnable call : List.<Runnable>of(() -> MessageManager.sendMessage(null),
                () -> MessageManager.sendMessageToLayerAddress("x", "foreign", foreign),
                () -> MessageManager.markAsRead(null), () -> MessageManager.getMessageBodyParts(null))) {
            try {
                call.run();
                fail("refused");
            } catch (IllegalArgumentException expected) {
            }
        }
        assertTrue(MessageManager.getMessagesForLayerAddress(address(bob)).stream()
                .noneMatch(m -> "foreign".equals(m.getSubject())));
    }
}
