/*
 * Runs ContactManager's add, query, update, delete, fetch and device-import calls one step after
 * another, with one Recorder acting as every callback and listener. Each callback appends a string
 * to the static calls list. await() waits until that exact string can be removed, so each call is
 * consumed once and two equal calls need two awaits. Steps rely on earlier ones: queries expects
 * the three contacts add stored, and the delete count includes the imported duplicates. listeners
 * ends by requiring calls to be empty, which also proves that no earlier call went unawaited.
 */
package layer.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.provider.ContactsContract;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import layer.sdk.contacts.Contact;
import layer.sdk.internal.events.ContactErrorEvent;
import layer.sdk.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.DeviceContactsProvider;

/**
 * Jobs 10-15: ContactManager's calls for a logged-in user against the stand-in server. The server
 * pushes a contact sync after each change, and only that sync stores added and updated contacts.
 * All steps share one SDK and one database, so they run in order in one test.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /** Every callback and listener call, as "name:contacts" (names sorted) or "name". */
    private static final List<String> calls = new CopyOnWriteArrayList<String>();
    /**
     * Every onProgress value, cut to int; the list is never cleared, so it holds the reports of
     * all imports.
     */
    private static final List<Integer> progress = new CopyOnWriteArrayList<Integer>();
    /**
     * One Recorder for every call, so all callbacks land in the same two lists.
     */
    private static final Recorder rec = new Recorder();

    @Test
    public void contactJobs() throws Exception {
        Host.start();
        UserManager.create("ann", "pw", "Ann", "Lee", "ann@example.com", null, rec);
        await("created");
        // From here on, syncs and deleted UUIDs pushed for ann are recorded through the listener
        // methods.
        ContactManager.addContactListener(rec);

        mistakes();
        add();
        queries();
        update();
        deleteOne();
        fetch();
        importFromDevice();
        deleteAll();
        importLongName();
        listeners();
    }

    /** The checks run before any task: null and foreign contacts are refused. */
    private void mistakes() {
        // A Contact made by Proxy, with every method returning null, was not created by
        // ContactManager, so add and delete lists that contain it must be refused.
        Contact foreign = (Contact) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Contact.class}, (proxy, method, args) -> null);
        for (Runnable r : new Runnable[]{() -> ContactManager.addContact(null, rec),
                () -> ContactManager.updateContact(null, rec), () -> ContactManager.deleteContact(null, rec),
                () -> ContactManager.addContacts(Arrays.asList(foreign), rec),
                () -> ContactManager.deleteContacts(Arrays.asList(foreign), rec)}) {
            try {
                // fail throws AssertionError, which the catch below does not take, so any call
                // that is accepted ends the test.
                r.run();
                fail("refused");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    /** Job 10: added on the server, then stored locally by the contact sync it pushes. */
    private void add() throws Exception {
        ContactManager.addContact(ContactManager.newContact("Bob", "Marsh", "bob@example.com", "555 0101"), rec);
        await("added");
        // Two separate awaits: first the add callback, then the contact sync the server pushes.
        // Names in a sync entry are sorted.
        await("synced:Bob Marsh");

        Contact carol = ContactManager.newContact();
        // The lowercase first name stays lowercase, so the case-sensitive and case-insensitive
        // name queries below give different results.
        carol.setFirstName("carol");
        carol.setLastName("Marsh");
        carol.addEmail(ContactManager.newEmail("carol@example.com", true));
        carol.addPhone(ContactManager.newPhone("555 0102", false));
        carol.addPostalAddress(ContactManager.newPostalAddress("1 Main St", true));
        carol.addUrl(ContactManager.newUrl("http://carol.example", "home"));
        // "Bea Zed" sorts before "carol Marsh" because natural String order puts uppercase letters
        // before lowercase ones. The uppercase email matters later in fetch.
        ContactManager.addContacts(Arrays.asList(carol, ContactManager.newContact("Bea", "Zed", "BEA@example.com", null)), rec);
        await("added");
        await("synced:Bea Zed,carol Marsh");
    }

    /** Job 15: the stored rows, ordered by first then last name; deleted ones are left out (deleteOne). */
    private void queries() {
        assertNames("[Bea Zed, Bob Marsh, carol Marsh]", ContactManager.getAllContacts());
        LayerLazyList<Contact> lazy = ContactManager.getAllContactsLazily();
        // Index 1 of the lazy list is the same row as in getAllContacts; the lazy list must be
        // closed after use.
        assertEquals("Bob Marsh", lazy.get(1).getName());
        assertEquals(3, lazy.size());
        lazy.close();

        // The one-argument lookup matches case exactly, so "Carol" finds nothing; passing true
        // ignores case and finds "carol".
        assertNames("[]", ContactManager.getContactsByFirstName("Carol"));
        assertNames("[carol Marsh]", ContactManager.getContactsByFirstName("Carol", true));
        // Last names work the same way: "marsh" matches both Marsh rows only when case is ignored.
        assertNames("[]", ContactManager.getContactsByLastName("marsh"));
        assertNames("[Bob Marsh, carol Marsh]", ContactManager.getContactsByLastName("marsh", true));

        Contact carol = ContactManager.getContactsByFirstName("carol").get(0);
        assertEquals("carol Marsh", ContactManager.getContactByUUID(carol.getUUID()).getName());
        // The phone, email, postal address and URL set on carol before adding must survive the
        // server round trip and the sync that stores them.
        assertEquals("555 0102", carol.getPhones().get(0).getNumber());
        assertEquals("carol@example.com", carol.getPrimaryEmail().getEmail());
        assertEquals("1 Main St", carol.getPrimaryPostalAddress().getAddress());
        assertEquals("home", carol.getUrls().get(0).getDescription());
        // An unknown UUID gives null, not an exception.
        assertNull(ContactManager.getContactByUUID("no-such-uuid"));
    }

    /** Job 12: the change reaches the server; its sync brings back only the changed contact. */
    private void update() throws Exception {
        Contact bob = ContactManager.getContactsByFirstName("Bob").get(0);
        // Renaming and adding a phone only change the object; nothing is sent until updateContact
        // is called.
        bob.setFirstName("Rob");
        bob.addPhone("555 0199");
        ContactManager.updateContact(bob, rec);
        await("updated");
        await("synced:Rob Marsh");
        // The re-read contact has the original phone plus "555 0199", and no row is still found
        // under "Bob".
        assertEquals(2, ContactManager.getContactByUUID(bob.getUUID()).getPhones().size());
        assertNames("[]", ContactManager.getContactsByFirstName("Bob"));
    }

    /** Job 13: gone locally at once; the server's delete mark comes back through the sync. */
    private void deleteOne() throws Exception {
        Contact rob = ContactManager.getContactsByFirstName("Rob").get(0);
        ContactManager.deleteContact(rob, rec);
        await("deleted");
        // Checked twice: right after the delete callback, and again after the sync reports one
        // deleted UUID, so that sync does not bring the row back.
        assertNull(ContactManager.getContactByUUID(rob.getUUID()));
        await("deletedUUIDs:1");
        assertNull(ContactManager.getContactByUUID(rob.getUUID()));
        assertNames("[Bea Zed, carol Marsh]", ContactManager.getAllContacts());
    }

    /**
     * Job 11: after a new login (logout clears the stored contacts) getLayerContacts fetches every
     * live contact from version 0; once stored, nothing is newer than the highest stored version.
     */
    private void fetch() throws Exception {
        SessionManager.logout(rec);
        await("out");
        assertEquals(0, ContactManager.getAllContacts().size());
        // Bea registers meanwhile, so the contact with her email gets her layer address.
        UserManager.create("bea", "pw", "Bea", "Zed", "bea@example.com", null, rec);
        await("created");
        // Bea's layer address is read while she is the current user, to look up her contact once
        // ann is logged in again.
        LayerAddress bea = UserManager.getUser().getLayerAddresses().get(0);
        SessionManager.logout(rec);
        await("out");
        SessionManager.login("ann", "pw", rec);
        await("in");

        ContactManager.getLayerContacts(rec);
        // The fetch after login returns both live contacts; Rob, deleted earlier, is absent.
        await("got:Bea Zed,carol Marsh");
        assertNames("[Bea Zed, carol Marsh]", ContactManager.getAllContacts());
        assertEquals("Bea Zed", ContactManager.getContactByLayerAddress(bea).getName());
        ContactManager.getLayerContacts(rec);
        // The second fetch returns an empty list, because nothing on the server is newer than what
        // is now stored.
        await("got:");
    }

    /** Job 14: the device's contacts with a display name become contacts, with phones and emails. */
    private void importFromDevice() throws Exception {
        // Registering the provider under the contacts authority makes the import read from it.
        DeviceContactsProvider book = Robolectric.setupContentProvider(DeviceContactsProvider.class,
                ContactsContract.AUTHORITY);
        // An empty address book adds nothing.
        ContactManager.importContactsFromDevice(rec);
        // The import callback fires even when the device has no contacts.
        await("imported");
        book.addContact(1, "Dora Diaz", null);
        book.addContact(2, "Eve", null);
        // Contact 3 has a phone but no display name and must be skipped; Eve's only email is not
        // marked primary.
        book.addContact(3, null, null);
        book.addPhone(1, "555 0301", true);
        book.addEmail(1, "dora@example.com", true);
        book.addEmail(2, "eve@example.com", false);
        book.addPhone(3, "555 0303", true);
        ContactManager.importContactsFromDevice(rec);
        await("imported");
        // Progress starts at 0 and ends at 100, as the Recorder stores the double values cut to
        // int.
        assertEquals(List.of(0, 100), List.of(progress.get(0), progress.get(progress.size() - 1)));
        // Only the two named contacts are synced; contact 3 does not appear.
        await("synced:Dora Diaz,Eve");
        Contact dora = ContactManager.getContactsByFirstName("Dora").get(0);
        assertEquals("555 0301", dora.getPrimaryPhone().getNumber());
        assertEquals("dora@example.com", dora.getPrimaryEmail().getEmail());
        // A one-word display name gives an empty last name, not null.
        assertEquals("", ContactManager.getContactsByFirstName("Eve").get(0).getLastName());

        // The overload without a callback still imports, so only the sync is heard. The second
        // import adds a second Dora, so rows already stored are not merged.
        ContactManager.importContactsFromDevice();
        await("synced:Dora Diaz,Eve");
        assertEquals(2, ContactManager.getContactsByFirstName("Dora").size());
    }

    /** Job 13: every stored contact is deleted on the server and locally. */
    private void deleteAll() throws Exception {
        ContactManager.deleteAllContacts(rec);
        await("deleted");
        assertEquals(0, ContactManager.getAllContacts().size());
        // Six UUIDs: Bea Zed and carol Marsh from fetch, plus Dora Diaz and Eve from each of the
        // two imports.
        await("deletedUUIDs:6");
        assertEquals(0, ContactManager.getAllContacts().size());
        // With every contact deleted on the server, a fetch returns none.
        ContactManager.getLayerContacts(rec);
        await("got:");
    }

    /** Job 14: every word of a device name after the first makes the last name. */
    private void importLongName() throws Exception {
        // A new provider holding only contact 4 is set up, and only Fay is synced afterwards.
        DeviceContactsProvider book = Robolectric.setupContentProvider(DeviceContactsProvider.class,
                ContactsContract.AUTHORITY);
        book.addContact(4, "Fay de la Cruz", null);
        ContactManager.importContactsFromDevice(rec);
        await("imported");
        await("synced:Fay de la Cruz");
        // The first word becomes the first name and the remaining words, spaces kept, become the
        // last name.
        assertEquals("de la Cruz", ContactManager.getContactsByFirstName("Fay").get(0).getLastName());
    }

    /** Contact errors reach the contact listeners, and a removed listener hears nothing more. */
    private void listeners() throws Exception {
        // The error's message reaches the listener's onError and is recorded as "error sync
        // failed".
        EventBus.getDefault().post(new ContactErrorEvent(7, "sync failed"));
        await("error sync failed");
        ContactManager.removeContactListener(rec);
        // Posted on the main thread, the event is delivered at once.
        EventBus.getDefault().post(new ContactErrorEvent(7, "sync failed"));
        // Empty also proves every earlier recorded call was awaited; the failure message lists any
        // that remain.
        assertTrue(calls.toString(), calls.isEmpty());
    }

    private static void await(String call) throws InterruptedException {
        // Host.await gets a failure message naming the expected call and the current list. Its
        // condition removes the first matching entry and is true once it has done so.
        Host.await(call + " in " + calls, () -> calls.remove(call));
    }

    private static void assertNames(String expected, List<Contact> contacts) {
        // Compares the list's printed form, for example "[Bea Zed, carol Marsh]", so order
        // matters.
        assertEquals(expected, names(contacts).toString());
    }

    private static List<String> names(List<Contact> contacts) {
        List<String> names = new ArrayList<String>();
        for (Contact c : contacts) {
            names.add(c.getName());
        }
        return names;
    }

    private static class Recorder implements ContactManager.ContactAddCallback, ContactManager.ContactUpdateCallback,
            ContactManager.ContactDeleteCallback, ContactManager.ContactGetCallBack,
            ContactManager.ContactImportCallback, ContactManager.ContactListener, UserManager.UserCreateCallback,
            SessionManager.SessionLogInCallback, SessionManager.SessionLogOutCallback {

        private static void add(String name, List<Contact> contacts) {
            List<String> names = names(contacts);
            // Sorting with null uses natural String order, so entries do not depend on the order
            // in which contacts arrive.
            names.sort(null);
            calls.add(name + ":" + String.join(",", names));
        }

        public void onContactsAdded() {
            calls.add("added");
        }

        public void onContactsUpdated() {
            calls.add("updated");
        }

        public void onContactsDeleted() {
            calls.add("deleted");
        }

        public void onContactGot(List<Contact> contacts) {
            add("got", contacts);
        }

        public void onContactsImported() {
            calls.add("imported");
        }

        public void onProgress(double percentage) {
            // The cast truncates; for example, 99.9 becomes 99.
            progress.add((int) percentage);
        }

        public void onContactsSynced(List<Contact> contacts) {
            add("synced", contacts);
        }

        public void onContactsDeleted(List<String> deletedUUIDs) {
            // Records only how many UUIDs the sync marks as deleted.
            calls.add("deletedUUIDs:" + deletedUUIDs.size());
        }

        public void onCreated(User user) {
            calls.add("created");
        }

        public void onLoggedIn(User user) {
            calls.add("in");
        }

        public void onLoggedOut() {
            calls.add("out");
        }

        public void onError(int errorCode, String errorMessage) {
            // Errors from every callback type and from the listener share this entry and are told
            // apart by message.
            calls.add("error " + errorMessage);
        }
    }
}
