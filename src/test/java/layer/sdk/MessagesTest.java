/*
 * Drives MessageManager end to end against Peers whose operations go straight into the server's
 * Store. It checks both what the SDK's listener reports and what the peers see in their sync logs.
 * One test method runs the steps in a fixed order, because they share the SDK user, the peers, the
 * events and received lists, and fetchBodies. Each step sends or syncs, then blocks until an
 * exactly matching event string appears. A second test converts a single wire message without
 * starting the SDK.
 */
package layer.sdk;

import static layer.sdk.internal.thrift.pdam.RecipientState.DELIVERED;
import static layer.sdk.internal.thrift.pdam.RecipientState.READ;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import layer.sdk.contacts.Contact;
import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.converters.ThriftConverterMessages;
import layer.sdk.internal.models.sync.SyncOperationImpl;
import layer.sdk.internal.thrift.pdam.MessagingAddress;
import layer.sdk.messages.Body;
import layer.sdk.messages.Conversation;
import layer.sdk.messages.Message;
import layer.sdk.messages.Recipient;
import layer.sdk.messages.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 16-19, 21 and 22 between the SDK's user and peers of the stand-in (bob and carol are its
 * contacts, dave is not), then the sync rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /** "headers ID", "bodies ID TEXT", "tags ID [TAGS]", "state STATE ID RECIPIENT-UUID". */
    final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Every message given to onHeadersReceived; received(id) looks messages up here by UUID.
     */
    final List<Message> received = new CopyOnWriteArrayList<>();
    /**
     * Returned from onHeadersReceived. bodies() sets it to false so headers arrive without bodies,
     * then restores it for the later steps that wait on "bodies" events.
     */
    boolean fetchBodies = true;
    Peer bob, carol, dave;
    String me;

    /**
     * Turns each callback into one string in the forms listed on events, which await compares by
     * exact equality; errors are ignored.
     */
    final MessageManager.MessageListener listener = new MessageManager.MessageListener() {
        public boolean onHeadersReceived(List<Message> messages) {
            received.addAll(messages);
            messages.forEach(m -> events.add("headers " + m.getUUID()));
            return fetchBodies;
        }

        public void onBodiesReceived(List<Message> messages) {
            messages.forEach(m -> events.add("bodies " + m.getUUID() + " " + text(m)));
        }

        public void onStateChanged(Recipient.State state, Recipient r, Message m) {
            // The recipient is named by user UUID, so a step waits on "state READ <id> <me>" for
            // the user's own entry.
            events.add("state " + state + " " + m.getUUID() + " " + r.getLayerAddress().getUserUUID());
        }

        public void onMessageTagChanged(List<Tag> tags, Message m) {
            // names() sorts the tags, so the string does not depend on the order they arrive in:
            // tags b then a log as [a, b].
            events.add("tags " + m.getUUID() + " " + names(tags));
        }

        public void onError(int error, String message) {
        }
    };

    /** One test method: LayerImpl, and EventBus's main thread, serve one per process. */
    @Test
    public void messagesBetweenUsers() throws Exception {
        // Must come first. Peer's constructor calls into Host.server, so the host must be started
        // before any Peer exists.
        me = Peer.startSdkUser("alice");
        bob = new Peer("bob");
        carol = new Peer("carol");
        dave = new Peer("dave");
        // Registered before send(), so the SENT states of those sends are recorded.
        MessageManager.addMessageListener(listener);
        // The steps rely on each other: markAsRead's "r" message is reused in notificationManager,
        // and that step removes the listener, so it runs last.
        send();
        receive();
        bodies();
        markAsRead();
        tags();
        mistakes();
        syncRules();
        notificationManager();
    }

    private void send() throws Exception {
        // Only bob and carol become contacts; dave stays an address with no contact.
        Peer.addContacts(bob, carol);
        Contact toBob = bob.contact();
        Contact toCarol = carol.contact();

        // m1 gets carol through setRecipients, then bob appended, so it has two recipients.
        Message m1 = MessageManager.newMessage("m1", "one".getBytes(), "text/plain");
        m1.setRecipients(List.of(MessageManager.newRecipient(toCarol)));
        m1.addRecipient(bob.layerAddress());
        MessageManager.sendMessage(m1);
        // One Message object is reused and only its subject changes between sends, so the peers'
        // logs show which call reached whom.
        Message m = MessageManager.newMessage();
        Body body = MessageManager.newBody();
        body.addBodyPart(MessageManager.newBodyPart("two".getBytes(), "text/plain"));
        m.setBody(body);
        m.setSubject("m2");
        MessageManager.sendMessageToContact(m, toBob);
        m.setSubject("m3");
        MessageManager.sendMessageToContact(m, List.of(toBob, toCarol));
        m.setSubject("m4");
        MessageManager.sendMessageToLayerAddress(m, carol.layerAddress());
        m.setSubject("m5");
        MessageManager.sendMessageToLayerAddresses(m, List.of(bob.layerAddress(), carol.layerAddress()));
        MessageManager.sendMessageToContact("six", "m6", toCarol);
        MessageManager.sendMessageToContacts("seven", "m7", List.of(toBob, toCarol));
        MessageManager.sendMessageToLayerAddress("eight", "m8", bob.layerAddress());
        MessageManager.sendMessageToLayerAddresses("nine", "m9", List.of(carol.layerAddress(), bob.layerAddress(), dave.layerAddress()));

        // One SENT per recipient: m1 2, m2 1, m3 2, m4 1, m5 2, m6 1, m7 2, m8 1, m9 3, which adds
        // up to 15.
        Host.await("SENT for each recipient", () -> events.stream().filter(e -> e.startsWith("state SENT")).count() == 15);
        // The subjects come in the order of bob's log. He is absent only from m4 and m6, which
        // went to carol alone.
        assertEquals(List.of("m1", "m2", "m3", "m5", "m7", "m8", "m9"), bob.subjects());
        assertEquals(List.of("m1", "m3", "m4", "m5", "m6", "m7", "m9"), carol.subjects());
        assertEquals(List.of("m9"), dave.subjects());
    }

    private void receive() throws Exception {
        // bob writes a NEW_MESSAGE addressed to carol and to the SDK user.
        String id = bob.send(bob.message("hi", "hello alice", carol.address, bob.to(me)));
        Message m = received(id);
        await("bodies " + id + " hello alice");
        Host.await("DELIVERED at bob", () -> bob.stateOf(id, me) == DELIVERED);
        assertEquals(Recipient.State.DELIVERED, recipient(m, me).getState());
        // Only the user's device acted on the message, so carol's entry keeps its SENT state.
        assertEquals(Recipient.State.SENT, recipient(m, carol.address.account_id).getState());
        // A sender with no stored address row: dave is no contact.
        assertEquals(dave.address.account_id, received(dave.send(dave.message("d", "from dave", dave.to(me)))).getSender().getUserUUID());

        // The sender's side: bob's device reports DELIVERED, then READ.
        String sent = sent("s");
        // bob reports his own state on a message the user sent him, and the SDK must report it to
        // the listener.
        bob.sync(bob.state(sent, DELIVERED));
        await("state DELIVERED " + sent + " " + bob.address.account_id);
        bob.sync(bob.state(sent, READ));
        await("state READ " + sent + " " + bob.address.account_id);
    }

    private void bodies() throws Exception {
        // With false returned from onHeadersReceived, the bodies are not fetched, which the
        // NOT_PRESENT check confirms.
        fetchBodies = false;
        String one = bob.send(bob.message("b1", "first", bob.to(me)));
        String two = bob.send(bob.message("b2", "second", bob.to(me)));
        Message m1 = received(one);
        Message m2 = received(two);
        assertEquals(Message.BodiesState.NOT_PRESENT, m1.getBodiesState());
        // The single-message form first, then the list form; m1 is requested again even though its
        // body is already present.
        MessageManager.getMessageBodyParts(m1);
        await("bodies " + one + " first");
        MessageManager.getMessagesBodyParts(List.of(m1, m2));
        await("bodies " + two + " second");
        // stored() reads the message back from its conversation, so this checks the body was kept,
        // not only handed to the listener.
        assertEquals(Message.BodiesState.PRESENT, stored(two).getBodiesState());
        assertEquals("second", text(stored(two)));
        fetchBodies = true;
    }

    /** dave's address has no stored row: he is neither the user nor a contact. */
    private void markAsRead() throws Exception {
        String id = bob.send(bob.message("r", "read me", bob.to(me), carol.address, dave.address));
        MessageManager.markAsRead(received(id));
        // The user's own READ is reported locally first, then it must reach bob's log.
        await("state READ " + id + " " + me);
        Host.await("READ at bob", () -> bob.stateOf(id, me) == READ);
        // No state for dave reaches bob's log.
        assertNull(bob.stateOf(id, dave.address.account_id));
    }

    private void tags() throws Exception {
        // A message the user sent to bob, read back from storage so the tag calls act on the
        // stored copy.
        String id = sent("t");
        Message m = stored(id);
        // Each change waits for its echo from the server, which replaces the message's tags.
        Tag a = MessageManager.newTag("a");
        m.addTag(a);
        await("tags " + id + " [a]");
        m.addTag(MessageManager.newTag("b"));
        await("tags " + id + " [a, b]");
        m.removeTag(a);
        await("tags " + id + " [b]");
        m.setTags(new String[] {"x", "y"});
        await("tags " + id + " [x, y]");
        // bob's log holds the last tag set in the order it was set.
        assertEquals(List.of("x", "y"), bob.tagsOf(id));
        // A tag change from bob's side replaces the message's tags on the SDK side.
        bob.sync(bob.tags(id, "z"));
        await("tags " + id + " [z]");
        assertEquals(Set.of("z"), names(stored(id).getTags()));

        // An incoming message's tags are stored, all of them, and not sent back.
        String in = bob.send(bob.message("in", "tagged", bob.to(me)).setTags(List.of("t1", "t2")));
        received(in);
        assertEquals(Set.of("t1", "t2"), names(stored(in).getTags()));
        // Waits for another send to reach bob, so an SDK sync has completed before bob's log is
        // checked for tags on "in".
        sent("later");
        assertNull(bob.tagsOf(in));
    }

    private void mistakes() {
        // A LayerAddress not made by MessageManager; every method on this proxy returns null.
        LayerAddress foreign = (LayerAddress) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {LayerAddress.class}, (proxy, method, args) -> null);
        // Each call must throw IllegalArgumentException. The AssertionError from fail, or any
        // other exception, propagates and fails the test.
        for (Runnable call : List.<Runnable>of(() -> MessageManager.sendMessage(null),
                () -> MessageManager.sendMessageToLayerAddress("x", "foreign", foreign),
                () -> MessageManager.markAsRead(null), () -> MessageManager.getMessageBodyParts(null))) {
            try {
                call.run();
                fail("refused");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    private void syncRules() throws Exception {
        // Each operation is applied once, however many syncs ran.
        List<String> headers = events.stream().filter(e -> e.startsWith("headers")).toList();
        // A duplicate headers event would shrink the TreeSet, so equal sizes mean each message was
        // announced once.
        assertEquals(headers.size(), new TreeSet<>(headers).size());
        // The user's own entry on the user's own message is not marked delivered.
        MessageManager.sendMessageToLayerAddresses("both", "self",
                List.of(bob.layerAddress(), MessageManager.newLayerAddress(me, bob.address.app_id)));
        Host.await("self at bob", () -> bob.sent("self") != null);
        String self = bob.sent("self");
        // The SDK receives its own message back, and its entry for the user must still read SENT.
        received(self);
        assertEquals(Recipient.State.SENT, recipient(stored(self), me).getState());

        // A client ahead of the server's log (as after the server lost it) gets SyncInvalid,
        // resyncs, and then sends what it queued and reports what it gets.
        SyncOperationImpl.setServerLastSyncOperation(1000);
        // Waits until the queued message reaches bob, which shows it was sent after the resync.
        sent("queued");
        String id = bob.send(bob.message("again", "after resync", bob.to(me)));
        await("bodies " + id + " after resync");
        // A new incoming message is still received and acknowledged as DELIVERED after the resync.
        Host.await("DELIVERED at bob", () -> bob.stateOf(id, me) == DELIVERED);
    }

    /** With no listener, the registered manager gets what concerns others' messages only. */
    private void notificationManager() throws Exception {
        // Delivers pending main-looper callbacks while the listener is still registered.
        shadowOf(Looper.getMainLooper()).idle();
        MessageManager.removeMessageListener(listener);
        List<String> notes = new CopyOnWriteArrayList<>();
        // Echoes of the earlier steps' own state changes may still arrive; only this step's messages count.
        Predicate<Message> ours = m -> Set.of("r", "note", "after").contains(m.getSubject());
        NotificationManager manager = new NotificationManager() {
            public boolean onHeadersReceived(Context c, List<Message> messages) {
                messages.stream().filter(ours).forEach(m -> notes.add("headers " + m.getSubject()));
                // Returning true asks for bodies, so onBodiesReceived follows for "note".
                return true;
            }

            public void onBodiesReceived(Context c, List<Message> messages) {
                messages.stream().filter(ours).forEach(m -> notes.add("bodies " + text(m)));
            }

            public void onStateChanged(Context c, Recipient.State state, Recipient r, Message m) {
                if (ours.test(m)) {
                    notes.add("state " + state + " " + m.getSubject());
                }
            }
        };
        MessageManager.registerNotificationManager(manager);
        // As after a restart with a stored user: LayerImpl has not loaded the user yet.
        Field user = LayerImpl.class.getDeclaredField("mUser");
        user.setAccessible(true);
        // The field is static, so it is set with no instance.
        user.set(null, null);
        // carol reports READ on bob's "r", where the user is a recipient; the manager must get it
        // although no user is loaded.
        carol.sync(carol.state(bob.sent("r"), READ));
        Host.await("carol's READ", () -> notes.contains("state READ r"));

        bob.sync(bob.state(sent("mine"), DELIVERED));
        bob.send(bob.message("note", "for a notification", bob.to(me)));
        Host.await("the note", () -> notes.containsAll(List.of("bodies for a notification", "state DELIVERED note")));
        // Exactly these four notes, with no duplicates and no entry for the user's own message
        // "mine".
        assertEquals(Set.of("state READ r", "headers note", "state DELIVERED note", "bodies for a notification"),
                new TreeSet<>(notes));

        MessageManager.unregisterNotificationManager(manager);
        // "after" passes the ours filter, so any note for it would show that the unregistered
        // manager still received callbacks.
        String after = bob.send(bob.message("after", "after", bob.to(me)));
        Host.await("DELIVERED at bob", () -> bob.stateOf(after, me) == DELIVERED);
        shadowOf(Looper.getMainLooper()).idle();
        // Still four after the looper is idled: nothing reached the manager once it was
        // unregistered.
        assertEquals(4, notes.size());
    }

    /** A message from the wire without recipient states converts, with its recipients. */
    @Test
    public void messageWithoutStatesConverts() {
        // The address's third field is null and no recipient states are set; one receiver should
        // still give one Recipient.
        layer.sdk.internal.thrift.pdam.Message wire = new layer.sdk.internal.thrift.pdam.Message().setId("m")
                .setReceiver(List.of(new MessagingAddress("u", "app", null)));
        assertEquals(1, ThriftConverterMessages.fromThriftMessage(wire).getRecipients().size());
    }

    private void await(String event) throws InterruptedException {
        // Matches the event string exactly, so it must include id, text or sorted tags in full.
        Host.await(event, () -> events.contains(event));
    }

    /** The message with this id as the listener got it. */
    private Message received(String id) throws InterruptedException {
        await("headers " + id);
        // await has already seen the headers event, so the message is present in received.
        return received.stream().filter(m -> m.getUUID().equals(id)).findFirst().get();
    }

    /** Sends a text to bob and waits until the stand-in has it; returns its id. */
    private String sent(String subject) throws InterruptedException {
        MessageManager.sendMessageToLayerAddress("text", subject, bob.layerAddress());
        Host.await(subject + " at bob", () -> bob.sent(subject) != null);
        // The id is the one bob's log holds for the latest message with this subject.
        return bob.sent(subject);
    }

    /** The stored message with this id, from its PARTICIPANTS conversation. */
    static Message stored(String id) {
        // Searches only PARTICIPANTS conversations and returns null if no message has this id.
        for (Conversation c : MessageManager.getConversations(Conversation.Type.PARTICIPANTS)) {
            for (Message m : c.getMessages()) {
                if (m.getUUID().equals(id)) {
                    return m;
                }
            }
        }
        return null;
    }

    static Recipient recipient(Message m, String uuid) {
        // Throws NoSuchElementException if no recipient has this user UUID.
        return m.getRecipients().stream().filter(r -> r.getLayerAddress().getUserUUID().equals(uuid)).findFirst().get();
    }

    static String text(Message m) {
        // Decodes the first body part's bytes with the platform default charset.
        return new String(m.getBody().getBodyParts().get(0).getData());
    }

    static Set<String> names(List<Tag> tags) {
        // TreeSet sorts the names and drops duplicates, which gives the bracketed form the tag
        // events use.
        Set<String> names = new TreeSet<>();
        tags.forEach(t -> names.add(t.getTag()));
        return names;
    }
}
