/*
 * Carries a list of contact strings, stored and returned as the same reference without copying.
 */
package layer.sdk.internal.events;

import java.util.List;

public class ContactDeletedEvent extends BaseEvent {
    List<String> contacts;

    public ContactDeletedEvent(List<String> contacts) {
        this.contacts = contacts;
    }

    public List<String> getContacts() {
        return contacts;
    }
}
