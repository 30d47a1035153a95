/*
 * Carries a list of new messages; the list given to the constructor is stored and returned by
 * reference, not copied.
 */
package layer.sdk.internal.events;

import java.util.List;

import layer.sdk.internal.models.messages.MessageImpl;

/**
 * An event carrying new messages.
 */
public class MessageNewEvent extends BaseEvent {
    List<MessageImpl> messages;

    public MessageNewEvent(List<MessageImpl> messages) {
        this.messages = messages;
    }

    public List<MessageImpl> getMessages() {
        return messages;
    }
}
