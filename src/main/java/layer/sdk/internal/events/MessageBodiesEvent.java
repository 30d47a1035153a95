/*
 * Carries the messages whose bodies arrived; the caller's list is kept by reference and handed
 * back unchanged by getMessages.
 */
package layer.sdk.internal.events;

import java.util.List;

import layer.sdk.internal.models.messages.MessageImpl;

/**
 * An event carrying messages whose bodies were received.
 */
public class MessageBodiesEvent extends BaseEvent {
    List<MessageImpl> messages;

    public MessageBodiesEvent(List<MessageImpl> messages) {
        this.messages = messages;
    }

    public List<MessageImpl> getMessages() {
        return messages;
    }
}
