package layer.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import layer.sdk.contacts.Contact;
import layer.sdk.contacts.Email;
import layer.sdk.contacts.Phone;
import layer.sdk.contacts.PostalAddress;
import layer.sdk.contacts.Url;
import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.helpers.ContactsAdd;
import layer.sdk.internal.helpers.ContactsDelete;
import layer.sdk.internal.helpers.ContactsGet;
import layer.sdk.internal.helpers.ContactsImport;
import layer.sdk.internal.helpers.ContactsUpdate;
import layer.sdk.internal.models.person.ContactImpl;
import layer.sdk.internal.models.person.EmailImpl;
import layer.sdk.internal.models.person.LayerAddressImpl;
import layer.sdk.internal.models.person.PhoneImpl;
import layer.sdk.internal.models.person.PostalAddressImpl;
import layer.sdk.internal.models.person.UrlImpl;
import layer.sdk.internal.utilities.BaseDerived;

/**
 * Provides a single point of access to the Contact database and methods to query and manage Contact objects.
 */
public class ContactManager {

    private final static String TAG = ContactManager.class.getSimpleName();

    /**
     * @param uuid contact's UUID
     * @return Contact or null if no contacts with such UUID
     * @throws IllegalArgumentException
     */
    public static Contact getContactByUUID(String uuid) {
        // A null UUID is rejected. An unknown UUID returns null rather than throwing.
        if (uuid == null) throw new IllegalArgumentException("Parameter UUID is null");

        return ContactImpl.loadContactByUUID(uuid);
    }

    /**
     * @param layerAddress contact's LayerAddress
     * @return Contact or null if no contacts with such LayerAddress
     * @throws IllegalArgumentException
     */
    public static Contact getContactByLayerAddress(LayerAddress layerAddress) {
        if (layerAddress == null)
            throw new IllegalArgumentException("Parameter layerAddress is null");

        // This check must come before the cast below, which assumes a LayerAddressImpl.
        BaseDerived.check(layerAddress);

        return ContactImpl.loadContactByLayerAddress(
                (LayerAddressImpl) layerAddress);
    }

    /**
     * @return a list of all available contacts.
     */
    public static List<Contact> getAllContacts() {
        // Copies into a new list typed as Contact, so changing the result leaves the loaded list
        // untouched.
        return toContactList(ContactImpl.loadAllContacts());
    }

    /**
     * @return a lazy list of all available contacts.
     */
    public static LayerLazyList<Contact> getAllContactsLazily() {
        // The returned list holds resources until its close() is called.
        return ContactImpl.loadAllContactsLazily();
    }

    /**
     * @param firstName contact's first name to search for
     * @return a list of contacts with first name equals the parameter
     * @throws IllegalArgumentException
     */
    public static List<Contact> getContactsByFirstName(String firstName) {
        // Matching is case-sensitive by default.
        return getContactsByFirstName(firstName, false);
    }

    /**
     * @param firstName  contact's first name to search for
     * @param ignoreCase define whether the case of firstName is ignored or not
     * @return a list of contacts with first name equals the parameter
     * @throws IllegalArgumentException
     */
    public static List<Contact> getContactsByFirstName(String firstName,
                                                       boolean ignoreCase) {
        if (firstName == null)
            throw new IllegalArgumentException("Parameter firstName is null");

        return toContactList(
                ContactImpl.loadContactsByFirstName(firstName, ignoreCase));
    }

    /**
     * @param lastName contact's last name to search for
     * @return a list of contacts with last name equals the parameter
     * @throws IllegalArgumentException
     */
    public static List<Contact> getContactsByLastName(String lastName) {
        // Matching is case-sensitive by default.
        return getContactsByLastName(lastName, false);
    }

    /**
     * @param lastName   contact's last name to search for
     * @param ignoreCase define whether the case of lastName is ignored or not
     * @return a list of contacts with last name equals the parameter
     * @throws IllegalArgumentException
     */
    public static List<Contact> getContactsByLastName(String lastName,
                                                      boolean ignoreCase) {
        if (lastName == null)
            throw new IllegalArgumentException("Parameter lastName is null");

        return toContactList(
                ContactImpl.loadContactsByLastName(lastName, ignoreCase));
    }

    /**
     * @param importCallback callback for the result
     */

    public static void importContactsFromDevice(
            ContactImportCallback importCallback) {
        new ContactsImport(importCallback).execute();
    }

    /**
     * Passes null, so no callback is told the import result.
     */
    public static void importContactsFromDevice() {
        ContactManager.importContactsFromDevice(null);
    }

    /**
     * Finds all contacts associated with the application and sends the
     * list to the callback
     *
     * @param getCallback callback for result
     */
    public static void getLayerContacts(ContactGetCallBack getCallback) {
        // The result reaches getCallback. This method returns nothing.
        new ContactsGet(getCallback).execute();
    }

    /**
     * Updates the contact in the database.
     *
     * @param contact        Contact to update
     * @param updateCallback callback for result
     * @throws IllegalArgumentException
     */
    public static void updateContact(Contact contact,
                                     ContactUpdateCallback updateCallback) {
        if (contact == null)
            throw new IllegalArgumentException("Parameter contact is null");

        // Wrapped in a one-element list so single and batch updates share one path.
        List<Contact> contacts = new ArrayList<Contact>();

        contacts.add(contact);
        updateContacts(contacts, updateCallback);
    }

    /**
     * Updates the contacts in the database.
     *
     * @param contacts       List of Contacts to update
     * @param updateCallback callback for result
     * @throws IllegalArgumentException
     */
    public static void updateContacts(List<Contact> contacts,
                                      ContactUpdateCallback updateCallback) {
        if (contacts == null)
            throw new IllegalArgumentException("Parameter contacts is null");

        // The contacts are validated before the update task is created.
        BaseDerived.check(contacts);
        new ContactsUpdate(contacts, updateCallback).execute();
    }

    /**
     * Deletes the contact.
     *
     * @param contact        Contact object to delete
     * @param deleteCallback callback for result
     * @throws IllegalArgumentException
     */
    public static void deleteContact(Contact contact,
                                     ContactDeleteCallback deleteCallback) {
        if (contact == null)
            throw new IllegalArgumentException("Parameter contact is null");

        // Wrapped in a one-element list so single and batch deletes share one path.
        List<Contact> contacts = new ArrayList<Contact>();

        contacts.add(contact);
        deleteContacts(contacts, deleteCallback);
    }

    /**
     * Deletes the contacts.
     *
     * @param contacts       Contacts to delete
     * @param deleteCallback callback for result
     * @throws IllegalArgumentException
     */
    public static void deleteContacts(List<Contact> contacts,
                                      ContactDeleteCallback deleteCallback) {
        if (contacts == null)
            throw new IllegalArgumentException("Parameter contacts is null");

        // This check must come before the casts below, which assume every element is a
        // ContactImpl.
        BaseDerived.check(contacts);

        List<ContactImpl> contactImpls = new ArrayList<ContactImpl>();

        for (Contact contact : contacts)
            contactImpls.add((ContactImpl) contact);

        new ContactsDelete(contactImpls, deleteCallback).execute();
    }

    /**
     * Deletes all local contacts in the database.
     *
     * @param deleteCallback callback for result
     */
    public static void deleteAllContacts(ContactDeleteCallback deleteCallback) {
        // getAllContacts builds a fresh list, so the delete task gets its own snapshot of the
        // contacts.
        ContactManager.deleteContacts(ContactManager.getAllContacts(),
                deleteCallback);
    }

    /**
     * Inserts a contact to the database.
     *
     * @param contact     contactImpl to add
     * @param addCallback callback for result
     * @throws IllegalArgumentException
     */
    public static void addContact(Contact contact,
                                  ContactAddCallback addCallback) {
        if (contact == null)
            throw new IllegalArgumentException("Parameter contact is null");

        // Wrapped in a one-element list so single and batch inserts share one path.
        List<Contact> contacts = new ArrayList<Contact>();

        contacts.add(contact);
        addContacts(contacts, addCallback);
    }

    /**
     * Inserts the contacts in the database, giving each a new random UUID.
     *
     * @param contacts    List of contacts to add
     * @param addCallback callback for result
     * @throws IllegalArgumentException
     */
    public static void addContacts(List<Contact> contacts,
                                   ContactAddCallback addCallback) {
        if (contacts == null)
            throw new IllegalArgumentException("Parameter contact is null");

        // This check must come before the casts and setUUID calls below.
        BaseDerived.check(contacts);

        ArrayList<ContactImpl> contactList = new ArrayList<ContactImpl>();

        // Each contact gets a new random UUID, replacing any it had. The caller's objects are
        // changed in place, not copied.
        for (Contact contact : contacts) {
            ((ContactImpl) contact).setUUID(UUID.randomUUID().toString());
            contactList.add((ContactImpl) contact);
        }

        new ContactsAdd(contactList, addCallback).execute();
    }

    /**
     * Creates a new instance of empty Contact object. To add the contact to
     * database you should call addContact(...) method with this contact as the
     * parameter.
     */
    public static Contact newContact() {
        // The contact is not stored until it is passed to addContact.
        return new ContactImpl();
    }

    /**
     * Creates a new instance of Contact object with initialized fields. To add
     * the contact to database you should call addContact(...) method with this
     * contact as the parameter.
     *
     * @param firstName    contact's firstName
     * @param lastName     contact's lastName
     * @param emailAddress contact's emailAddress
     * @param phoneNumber  contact's phoneNumber
     */
    public static Contact newContact(String firstName, String lastName,
                                     String emailAddress, String phoneNumber) {
        // First and last names are required. Email and phone are optional and are skipped when
        // null.
        if (firstName == null)
            throw new IllegalArgumentException("Parameter firstName is null");

        if (lastName == null)
            throw new IllegalArgumentException("Parameter lastName is null");

        ContactImpl contact = new ContactImpl();

        contact.setFirstName(firstName);
        contact.setLastName(lastName);

        // A given email becomes the primary email (isPrimary true).
        if (emailAddress != null)
            contact.addEmailImpl(new EmailImpl(emailAddress, true));

        // A given phone number becomes the primary phone (isPrimary true).
        if (phoneNumber != null)
            contact.addPhoneImpl(new PhoneImpl(phoneNumber, true));

        return contact;
    }

    /**
     * Instantiates a new instance of Email model.
     */
    public static Email newEmail() {
        return new EmailImpl();
    }

    /**
     * Instantiates a new instance of Email model with initialized fields.
     */
    public static Email newEmail(String emailAddress, boolean isPrimary) {
        if (emailAddress == null)
            throw new IllegalArgumentException(
                    "Parameter emailAddress is null");

        return new EmailImpl(emailAddress, isPrimary);
    }

    /**
     * Instantiates a new instance of Phone model.
     */
    public static Phone newPhone() {
        return new PhoneImpl();
    }

    /**
     * Instantiates a new instance of Phone model with initialized fields.
     */
    public static Phone newPhone(String phoneNumber, boolean isPrimary) {
        if (phoneNumber == null)
            throw new IllegalArgumentException(
                    "Parameter phoneNumber is null");

        return new PhoneImpl(phoneNumber, isPrimary);
    }

    /**
     * Instantiates a new instance of PostalAddressModel.
     */
    public static PostalAddress newPostalAddress() {
        return new PostalAddressImpl();
    }

    /**
     * Instantiates a new instance of PostalAddressModel with initialized
     * fields.
     */
    public static PostalAddress newPostalAddress(String address, Boolean current) {
        // current is a boxed Boolean and may be null. Only address is checked.
        if (address == null)
            throw new IllegalArgumentException("Parameter address is null");

        return new PostalAddressImpl(address, current);
    }

    /**
     * Instantiates a new instance of Url Model.
     */
    public static Url newUrl() {
        return new UrlImpl();
    }

    /**
     * Instantiates a new instance of Url Model with initialized fields.
     */
    public static Url newUrl(String url, String description) {
        // description may be null. Only url is checked.
        if (url == null)
            throw new IllegalArgumentException("Parameter url is null");

        return new UrlImpl(url, description);
    }

    /**
     * Adds the ContactListener
     *
     * @param listener listener to add
     * @throws IllegalArgumentException
     */
    public static void addContactListener(ContactListener listener) {
        if (listener == null)
            throw new IllegalArgumentException("Parameter listener is null");

        // Registration is global, held by the LayerImpl instance rather than by this class.
        LayerImpl.getInstance().addContactListener(listener);
    }

    /**
     * Removes the ContactListener
     *
     * @param listener listener to remove
     * @throws IllegalArgumentException
     */
    public static void removeContactListener(ContactListener listener) {
        if (listener == null)
            throw new IllegalArgumentException("Parameter listener is null");

        LayerImpl.getInstance().removeContactListener(listener);
    }

    // PRIVATE METHODS AND CLASSES

    private static List<Contact> toContactList(List<ContactImpl> contacts) {
        // Copies element by element because generics are invariant. Casting List<ContactImpl> to
        // List<Contact> would not compile.
        List<Contact> resContacts = new ArrayList<Contact>();
        for (Contact contact : contacts)
            resContacts.add(contact);
        return resContacts;
    }

    // CALLBACKS

    public interface ContactGetCallBack {

        void onContactGot(List<Contact> contacts);

        void onError(int errorCode, String errorMessage);

    }

    public interface ContactImportCallback {

        void onContactsImported();

        void onProgress(double percentage);

        void onError(int errorCode, String errorMessage);

    }

    public interface ContactDeleteCallback {

        void onContactsDeleted();

        void onError(int errorCode, String errorMessage);

    }

    public interface ContactAddCallback {

        void onContactsAdded();

        void onError(int errorCode, String errorMessage);

    }

    public interface ContactUpdateCallback {

        void onContactsUpdated();

        void onError(int errorCode, String errorMessage);

    }

    public interface ContactListener {
        void onContactsSynced(List<Contact> contacts);
        /**
         * Deleted contacts are reported by UUID, not as Contact objects.
         */
        void onContactsDeleted(List<String> deletedUUIDs);
        void onError(int errorCode, String errorMessage);
    }

}
