/*
 * Carries a list of synced Contact objects; the list passed in is stored and returned as is,
 * without a copy.
 */
package layer.sdk.internal.events;

import java.util.List;

import layer.sdk.contacts.Contact;

/**
 * An event carrying synced contacts.
 */
public class ContactSyncedEvent extends BaseEvent {
    List<Contact> contacts;

    public ContactSyncedEvent(List<Contact> contacts) {
        this.contacts = contacts;
    }

    public List<Contact> getContacts() {
        return contacts;
    }
}
