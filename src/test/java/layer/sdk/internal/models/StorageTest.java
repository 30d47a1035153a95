/*
 * Checks the storage rules through the SDK's own greenDAO entities and sessions on Robolectric's
 * SQLite. Layer.init opens the database once, guarded by a static flag because a second init is
 * refused. Most tests write through entity methods and read back through freshSession, a new
 * DaoSession on the same database, so a passing assertion reflects what was stored and not a
 * cached object. All tests share that database, so each uses random UUIDs or names that no other
 * test uses.
 */
package layer.sdk.internal.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

import layer.sdk.ContactManager;
import layer.sdk.Layer;
import layer.sdk.LayerLazyList;
import layer.sdk.contacts.Contact;
import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.models.dao.DaoMaster;
import layer.sdk.internal.models.dao.DaoSession;
import layer.sdk.internal.models.dao.messages.BodyPartDao;
import layer.sdk.internal.models.messages.BodyImpl;
import layer.sdk.internal.models.messages.BodyPartImpl;
import layer.sdk.internal.models.messages.ConversationImpl;
import layer.sdk.internal.models.messages.MessageImpl;
import layer.sdk.internal.models.messages.RecipientImpl;
import layer.sdk.internal.models.messages.TagImpl;
import layer.sdk.internal.models.person.ContactImpl;
import layer.sdk.internal.models.person.DeviceImpl;
import layer.sdk.internal.models.person.LayerAddressImpl;
import layer.sdk.internal.models.person.UserImpl;
import layer.sdk.internal.utilities.LayerAddressUtil;
import layer.sdk.messages.Conversation;
import layer.sdk.messages.Message;
import layer.sdk.messages.Recipient;
import layer.sdk.user.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 4: the storage rules, through the SDK's own DAOs and entities on Robolectric's SQLite. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * Keeps Layer.init to a single call, since a second call is refused.
     */
    private static boolean initialised;

    /** LayerImpl's session; Layer.init opens "layer-db" through DaoMaster.DevOpenHelper. */
    private static DaoSession session() {
        if (!initialised) {
            Layer.init(RuntimeEnvironment.getApplication(), "storage-test");
            initialised = true;
        }
        // Every test that touches the database comes through here, so whichever test runs first
        // does the init.
        return LayerImpl.getInstance().getDaoSession();
    }

    /** A new session on the same database: nothing comes from the first session's cache. */
    private static DaoSession freshSession() {
        // A DaoMaster built on the open database gives a session with its own empty identity
        // cache, so loads build new objects, as assertNotSame checks.
        return new DaoMaster(session().getDatabase()).newSession();
    }

    @Test
    public void daoMasterCreatesEveryTable() throws Exception {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "layer-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        int daos = 0;
        // Every DaoSession getter whose name ends in Dao is counted, and its table is looked up by
        // name in sqlite_master.
        for (Method getter : DaoSession.class.getMethods()) {
            if (getter.getName().endsWith("Dao")) {
                String table = ((AbstractDao<?, ?>) getter.invoke(new DaoMaster(db).newSession())).getTablename();
                try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
                        new String[]{table})) {
                    assertTrue(table, c.moveToFirst());
                }
                daos++;
            }
        }
        // Seventeen DAOs. Adding or removing an entity changes this count, which guards that the
        // loop really saw every DAO.
        assertEquals(17, daos);
        helper.close();
    }

    /**
     * Stores a message and then threads it. conversationJoinsItsMessagesAndListsThemLazily threads
     * one message a second time to check the link does not double.
     */
    private static MessageImpl message(String sender, String thread, long sequence, String... recipients) {
        MessageImpl m = new MessageImpl();
        m.setUUID(UUID.randomUUID().toString());
        m.setSenderLayerAddressId(sender);
        m.setThreadId(thread);
        m.setSequenceNumber(sequence);
        for (String r : recipients) {
            // Each recipient carries the message's UUID, so setUUID has to come before this loop.
            m.addRecipientImpl(new RecipientImpl(Recipient.State.DELIVERED, m.getUUID(), r));
        }
        m.insertOrUpdate();
        m.updateThreadingForMessage();
        return m;
    }

    @Test
    public void messageIsReadBackWholeThroughAFreshSession() {
        session();
        MessageImpl m = new MessageImpl();
        m.setUUID(UUID.randomUUID().toString());
        m.setSubject("hello");
        m.setSenderLayerAddressId("alice@app");
        m.addRecipientImpl(new RecipientImpl(Recipient.State.READ, m.getUUID(), "bob@app"));
        m.addRecipientImpl(new RecipientImpl(Recipient.State.SENT, m.getUUID(), "carol@app"));
        m.setBodyImpl(new BodyImpl(m, new ArrayList<>(Arrays.asList(
                new BodyPartImpl("text/plain", "hi".getBytes()), new BodyPartImpl("image/png", new byte[]{1, 2})))));
        m.addTagImpl(new TagImpl("work"));
        m.addTagImpl(new TagImpl("home"));
        m.insertOrUpdate();

        MessageImpl back = freshSession().getMessageDao().load(m.getUUID());
        assertNotSame(m, back);
        assertEquals("hello", back.getSubject());
        assertEquals("alice@app", back.getSenderLayerAddressId());
        // The read-back items are sorted in TreeSets, so the assertions do not depend on the order
        // rows come back in.
        TreeSet<String> recipients = new TreeSet<>();
        for (RecipientImpl r : back.getRecipientImplList()) {
            recipients.add(r.getLayerAddressId() + " " + r.getState());
        }
        assertEquals("[bob@app READ, carol@app SENT]", recipients.toString());
        TreeSet<String> parts = new TreeSet<>();
        for (BodyPartImpl p : back.getBodyPartImplList()) {
            parts.add(p.getMimeType() + " " + Arrays.toString(p.getData()));
        }
        assertEquals("[image/png [1, 2], text/plain [104, 105]]", parts.toString());
        // getBodySize sums the parts' data: 2 bytes of "hi" plus 2 bytes of image, so 4.
        assertEquals(4, back.getBodySize().longValue());
        TreeSet<String> tags = new TreeSet<>();
        for (TagImpl t : back.getTagImplList()) {
            tags.add(t.getTag());
        }
        assertEquals("[home, work]", tags.toString());
    }

    @Test
    public void conversationJoinsItsMessagesAndListsThemLazily() {
        session();
        MessageImpl first = message("alice@app", "t1", 2, "bob@app", "carol@app");
        MessageImpl reply = message("bob@app", "t1", 1, "carol@app", "alice@app");
        MessageImpl other = message("alice@app", "t2", 3, "bob@app");
        // The server's echo of a sent message runs threading again; the link must not double.
        first.updateThreadingForMessage();

        ConversationImpl thread = first.getConversationByThread();
        // The reply has the lower sequence number, 1 against 2, so it comes first even though it
        // was stored second.
        assertEquals(Arrays.<Message>asList(reply, first), thread.getMessages());
        // The same set of sender and recipients, in any order, is one participants conversation.
        ConversationImpl people = reply.getConversationByParticipants();
        // The reply's participants {bob, carol, alice} equal the first message's {alice, bob,
        // carol}, so both share one conversation id. "other", with only alice and bob, gets its
        // own conversation.
        assertEquals(first.getConversationByParticipants().getId(), people.getId());
        assertEquals(Arrays.<Message>asList(reply, first), people.getMessages());
        assertEquals(Arrays.<Message>asList(other), other.getConversationByParticipants().getMessages());

        LayerLazyList<Message> lazy = thread.getMessagesLazily();
        assertEquals(2, lazy.size());
        assertEquals(0, lazy.getLoadedCount());
        // peak reads an item without counting it as loaded, while get loads it. The loaded count
        // goes 0, 0, 1, and after both gets the list is complete.
        assertEquals(first, lazy.peak(1));
        assertEquals(0, lazy.getLoadedCount());
        assertEquals(first, lazy.get(1));
        assertEquals(1, lazy.getLoadedCount());
        assertEquals(reply, lazy.get(0));
        assertTrue(lazy.isLoadedCompletely());
    }

    private static MessageImpl storedWithPart(String mimeType) {
        MessageImpl m = new MessageImpl();
        m.setUUID(UUID.randomUUID().toString());
        m.setBodyImpl(new BodyImpl(m, new ArrayList<>(Arrays.asList(new BodyPartImpl(mimeType, "hi".getBytes())))));
        m.insertOrUpdate();
        return m;
    }

    @Test
    public void bodyPartSavedAgainWithAnUppercaseMimeTypeIsNotDoubled() {
        session();
        MessageImpl m = storedWithPart("Text/Plain");
        // Same type and data as the stored part. This second insertOrUpdate must replace that
        // part, not add a second one beside it.
        m.setBodyImpl(new BodyImpl(m, new ArrayList<>(Arrays.asList(new BodyPartImpl("Text/Plain", "hi".getBytes())))));
        m.insertOrUpdate();
        assertEquals(1, freshSession().getMessageDao().load(m.getUUID()).getBodyPartImplList().size());
    }

    @Test
    public void batchOfMessagesKeepsTheirBodyParts() {
        session();
        MessageImpl m = new MessageImpl();
        m.setUUID(UUID.randomUUID().toString());
        m.setSequenceNumber(1L);
        BodyPartImpl part = new BodyPartImpl("text/plain", "hi".getBytes());
        part.setMessageImpl(m);
        m.setBodyImpl(new BodyImpl(m, new ArrayList<>(Arrays.asList(part))));
        // insertBatchOfMessages is a separate write path from insertOrUpdate, so body parts are
        // checked again through it.
        MessageImpl.insertBatchOfMessages(Arrays.asList(m));
        assertEquals(1, freshSession().getMessageDao().load(m.getUUID()).getBodyPartImplList().size());
    }

    @Test
    public void deletedMessageTakesItsBodyPartsAlong() {
        session();
        MessageImpl m = storedWithPart("text/plain");
        m.delete();
        // Queries body parts by message UUID directly, since the deleted message can no longer
        // list them.
        assertEquals(0, freshSession().getBodyPartDao().queryBuilder()
                .where(BodyPartDao.Properties.MessageImplUUID.eq(m.getUUID())).list().size());
    }

    @Test
    public void tagAddedToAStoredMessageIsListedOnce() {
        session();
        MessageImpl m = storedWithPart("text/plain");
        m.addTagImpl(new TagImpl("once"));
        assertEquals(1, m.getTagImplList().size());
    }

    @Test
    public void removedRecipientStaysRemovedAfterSaveAndRefresh() {
        session();
        MessageImpl m = message("alice@app", null, 1, "bob@app", "carol@app");
        // removeRecipient is given a newly built address, so it must match by value. refresh then
        // reloads the list from the database.
        assertTrue(m.removeRecipient(LayerAddressUtil.newLayerAddressImpl("bob@app")));
        m.insertOrUpdate();
        m.refresh();
        assertEquals(1, m.getRecipientImplList().size());
    }

    @Test
    public void messagesSharingASenderTimestampAreAllFound() {
        session();
        // Two messages with the same sender and sender timestamp and no UUID set. Both must be
        // stored and then found.
        for (int i = 0; i < 2; i++) {
            MessageImpl m = new MessageImpl();
            m.setSenderLayerAddressId("stamp@app");
            m.setSenderTimestamp(5L);
            m.addRecipientImpl(new RecipientImpl(Recipient.State.SENT, null, "bob@app"));
            m.insertOrUpdate();
        }
        assertEquals(2, MessageImpl.getMessages("stamp@app").size());
    }

    @Test
    public void messageWithoutSenderIsThreadedByItsRecipients() {
        session();
        // With a null sender and a null thread, the participants conversation comes from the
        // recipients alone.
        MessageImpl m = message(null, null, 1, "bob@app");
        assertEquals(Arrays.<Message>asList(m), m.getConversationByParticipants().getMessages());
    }

    @Test
    public void newlyBuiltConversationIsMergedIntoAnother() {
        // Built in memory and never stored, so this test needs no session() call.
        ConversationImpl merged = new ConversationImpl(Conversation.Type.THREAD);
        // The merged-in conversation's thread id, type and last message UUID must all replace the
        // THREAD-only defaults.
        merged.updateNotNull(new ConversationImpl("t9", Conversation.Type.TREE, "m9"));
        assertEquals("t9", merged.getThreadId());
        assertEquals(Conversation.Type.TREE, merged.getType());
        assertEquals("m9", merged.getConversationLastMessageUUID());
    }

    private static ContactImpl contact(String firstName, boolean deleted) {
        // A random UUID per contact, so contacts from other tests in the shared database cannot
        // collide.
        ContactImpl c = new ContactImpl(UUID.randomUUID().toString(), firstName, "Lee");
        c.setDeleted(deleted);
        return c;
    }

    @Test
    public void contactFirstNameMatchesWithOrWithoutCase() {
        session();
        ContactImpl ann = contact("Ann", false);
        ContactImpl shouting = contact("ANN", false);
        // Four candidates: "Anna" must not match as a prefix, and the deleted "ann" must be
        // skipped, leaving "ANN" and "Ann" for the case-insensitive search.
        ContactImpl.insertBatchOfContacts(Arrays.asList(ann, shouting, contact("Anna", false), contact("ann", true)));

        List<Contact> any = ContactManager.getContactsByFirstName("ann", true);
        TreeSet<String> names = new TreeSet<>();
        for (Contact c : any) {
            names.add(c.getFirstName());
        }
        assertEquals("[ANN, Ann]", names.toString());
        // The one-argument form matches the exact case here, returning only the "Ann" contact.
        assertEquals(Arrays.<Contact>asList(ann), ContactManager.getContactsByFirstName("Ann"));
    }

    @Test
    public void contactSyncKeepsTheContactsStoredDevices() {
        session();
        ContactImpl c = contact("Dee", false);
        ContactImpl.insertBatchOfContacts(Arrays.asList(c));
        // The device is tied to the contact through the contact's UUID, passed as the last
        // constructor argument.
        new DeviceImpl(UUID.randomUUID().toString(), "Pixel", null, "Google", Device.Type.ANDROID.getValue(),
                "p1", "Android", "14", c.getUUID()).insertOrUpdate();

        // A new ContactImpl with the same UUID and no devices of its own is synced in, and the
        // stored device must survive.
        ContactImpl.insertBatchOfContacts(Arrays.asList(new ContactImpl(c.getUUID(), "Dee", "Lee")));
        assertEquals(1, freshSession().getContactDao().load(c.getUUID()).getDeviceImplList().size());
    }

    @Test
    public void contactStoredAgainKeepsItsChildren() {
        session();
        ContactImpl c = contact("Cy", false);
        c.addEmail("cy@example.com");
        c.insertOrUpdate();
        // Stored twice in a row. The second store must not lose the email added before the first.
        c.insertOrUpdate();
        assertEquals("cy@example.com", freshSession().getContactDao().load(c.getUUID()).getPrimaryEmail().getEmail());
    }

    @Test
    public void layerAddressLookupInAMixedListFindsNoFalseMatch() {
        LayerAddressImpl address = new LayerAddressImpl("u1", "app");
        // contains calls address.equals on each element, so that method must return false for null
        // and for the string "u1@app".
        assertFalse(Arrays.asList(null, "u1@app").contains(address));
        // A distinct but equal LayerAddressImpl matches, so equality is by value.
        assertTrue(Arrays.asList(null, new LayerAddressImpl("u1", "app")).contains(address));
    }

    @Test
    public void userStoredAgainKeepsItsChildren() {
        session();
        UserImpl u = new UserImpl(UUID.randomUUID().toString(), "kim", "Kim", "Lee");
        u.addEmail("kim@example.com");
        u.addPhone("+1 555 0102");
        u.insertOrUpdate();
        // The first store reset the lists; the second must not read them back after its deletes.
        u.insertOrUpdate();

        UserImpl back = freshSession().getUserDao().load(u.getUUID());
        assertEquals("kim@example.com", back.getPrimaryEmail().getEmail());
        assertEquals("+1 555 0102", back.getPrimaryPhone().getNumber());
        // Removed at the end so the user does not linger in the shared database.
        u.delete();
    }
}
