/*
 * Has bob and carol send messages to the SDK user erin, who replies to one of them and sends
 * another. It then checks the conversations MessageManager builds by thread id, by reply tree and
 * by participant set. It also checks filters on contacts and ordering by last update. got() blocks
 * until a message with the given subject reaches the MessagesTest listener, which also hears the
 * user's own sent messages. Each step therefore waits for its message before the next is sent,
 * which fixes the arrival order.
 */
package layer.sdk;

import static layer.sdk.messages.Conversation.ParticipantMatching.INCLUDE;
import static layer.sdk.messages.Conversation.ParticipantMatching.ONLY;
import static layer.sdk.messages.Conversation.SortOrder.DESC;
import static layer.sdk.messages.Conversation.Type.PARTICIPANTS;
import static layer.sdk.messages.Conversation.Type.THREAD;
import static layer.sdk.messages.Conversation.Type.TREE;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import layer.sdk.contacts.Contact;
import layer.sdk.internal.thrift.pdam.MessagingAddress;
import layer.sdk.messages.Conversation;
import layer.sdk.messages.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 20: conversations of received and sent messages, by thread, reply tree and participants. */
@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {

    /**
     * Its listener fills received, which got() searches.
     */
    final MessagesTest messages = new MessagesTest(); // its listener collects what arrives

    @Test
    public void conversations() throws Exception {
        String me = Peer.startSdkUser("erin");
        Peer bob = new Peer("bob");
        Peer carol = new Peer("carol");
        Peer.addContacts(bob, carol);
        Contact toBob = bob.contact();
        Contact toCarol = carol.contact();
        MessageManager.addMessageListener(messages.listener);

        // p1 and p2 share thread id "T"; p2 also goes to carol, so its participant set differs
        // from p1's.
        bob.send(bob.message("p1", "1", bob.to(me)).setThread_id("T"));
        Message p1 = got("p1");
        bob.send(bob.message("p2", "2", bob.to(me), carol.address).setThread_id("T"));
        got("p2");
        carol.send(carol.message("c1", "3", carol.to(me)));
        got("c1");
        Message reply = MessageManager.newMessage("re", "4".getBytes(), "text/plain");
        // With p1 set as parent, this reply goes into p1's reply tree.
        reply.setParentMessage(p1);
        MessageManager.sendMessageToContact(reply, toBob);
        got("re");
        MessageManager.sendMessageToContact("5", "own", toCarol);
        got("own");

        Conversation thread = MessageManager.getConversationByThreadId("T");
        assertEquals(List.of("p1", "p2"), subjects(thread.getMessages()));
        assertEquals(List.of("p1", "p2"), subjects(MessageManager.getConversationById(thread.getConversationId()).getMessages()));
        // Only p1 and p2 carry a thread id, so there is exactly one THREAD conversation.
        assertEquals(1, MessageManager.getConversations(THREAD).size());
        // A reply joins its parent's tree; the server's copy of a sent message starts no second one.
        assertEquals(List.of(List.of("p2"), List.of("c1"), List.of("p1", "re"), List.of("own")),
                all(MessageManager.getConversations(TREE)));

        // Ascending by last update: p2's conversation last changed at the second message, bob's at
        // the reply (fourth), carol's at "own" (fifth).
        List<List<String>> byUpdate = List.of(List.of("p2"), List.of("p1", "re"), List.of("c1", "own"));
        assertEquals(byUpdate, all(MessageManager.getConversations(PARTICIPANTS)));
        List<List<String>> desc = all(MessageManager.getConversations(PARTICIPANTS, DESC));
        Collections.reverse(desc);
        // DESC, reversed, gives the same order.
        assertEquals(byUpdate, desc);
        LayerLazyList<Conversation> lazy = MessageManager.getConversationsLazily(PARTICIPANTS);
        // A subList over the whole lazy list must match the eager result; close releases the lazy
        // list.
        assertEquals(byUpdate, all(lazy.subList(0, lazy.size())));
        lazy.close();

        // ONLY: exactly the user and the given contacts; INCLUDE: at least them.
        assertEquals(List.of(List.of("p1", "re")), all(MessageManager.getConversations(PARTICIPANTS, List.of(toBob), ONLY)));
        // Contact order does not matter: carol and bob together match only p2's conversation,
        // which holds all three.
        assertEquals(List.of(List.of("p2")), all(MessageManager.getConversations(PARTICIPANTS, List.of(toCarol, toBob), ONLY)));
        assertEquals(List.of(List.of("p2"), List.of("p1", "re")),
                all(MessageManager.getConversations(PARTICIPANTS, List.of(toBob), INCLUDE)));
        LayerLazyList<Conversation> lazyOnly = MessageManager.getConversationsLazily(PARTICIPANTS, List.of(toCarol), DESC, ONLY);
        // With DESC and ONLY carol, the first element is carol's conversation.
        assertEquals(List.of("c1", "own"), subjects(lazyOnly.get(0).getMessages()));
        lazyOnly.close();

        // Every message bob sent or received: p2 counts although carol was also a recipient, while
        // carol's messages to erin do not.
        assertEquals(List.of("p1", "p2", "re"), subjects(MessageManager.getMessagesForLayerAddress(bob.layerAddress())));

        // A sent message's thread id threads it and goes to the server; dave's address has no stored row.
        Peer dave = new Peer("dave");
        Message threaded = MessageManager.newMessage("t", "6".getBytes(), "text/plain");
        threaded.setThreadId("U");
        // dave is not a contact, so the message goes by layer address.
        MessageManager.sendMessageToLayerAddress(threaded, dave.layerAddress());
        got("t");
        Conversation u = MessageManager.getConversationByThreadId("U");
        assertEquals(List.of("t"), subjects(u.getMessages()));
        // The participants, reduced to UUIDs, are erin and dave.
        assertEquals(Set.of(me, dave.address.account_id), u.getParticipants().stream().map(LayerAddress::getUserUUID).collect(Collectors.toSet()));
        // The first item dave's sync returns is the new-message operation, and it carries "U" as
        // its thread id.
        assertEquals("U", dave.sync().get(0).new_message_op.message.thread_id);

        // INCLUDE matches whole address ids: one that only contains bob's id is someone else.
        MessagingAddress notBob = new MessagingAddress("x" + bob.address.account_id, bob.address.app_id, null);
        carol.send(carol.message("not bob", "7", carol.to(me), notBob));
        got("not bob");
        // The new conversation of carol, erin and notBob is not matched, so the result is
        // unchanged.
        assertEquals(List.of(List.of("p2"), List.of("p1", "re")),
                all(MessageManager.getConversations(PARTICIPANTS, List.of(toBob), INCLUDE)));
    }

    private Message got(String subject) throws InterruptedException {
        // The subject serves both as the failure message and as the key searched among the
        // received messages.
        Host.await(subject, () -> messages.received.stream().anyMatch(m -> subject.equals(m.getSubject())));
        // Returns the first match; subjects are unique in this test.
        return messages.received.stream().filter(m -> subject.equals(m.getSubject())).findFirst().get();
    }

    static List<String> subjects(List<Message> messages) {
        List<String> subjects = new ArrayList<>();
        messages.forEach(m -> subjects.add(m.getSubject()));
        return subjects;
    }

    static List<List<String>> all(List<Conversation> conversations) {
        List<List<String>> all = new ArrayList<>();
        conversations.forEach(c -> all.add(subjects(c.getMessages())));
        return all;
    }
}
