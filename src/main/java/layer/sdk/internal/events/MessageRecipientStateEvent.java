package layer.sdk.internal.events;

import layer.sdk.internal.models.messages.MessageImpl;
import layer.sdk.messages.Recipient;

/**
 * An event carrying a message and one of its recipients, whose state changed.
 */
public class MessageRecipientStateEvent extends BaseEvent {
    MessageImpl message;
    Recipient recipient;

    public MessageRecipientStateEvent(MessageImpl message, Recipient recipient) {
        this.message = message;
        this.recipient = recipient;
    }

    public MessageImpl getMessage() {
        return message;
    }

    public Recipient getRecipient() {
        return recipient;
    }

    /**
     * Reads the state from the recipient at call time. It therefore reflects later changes to that
     * recipient, and throws if recipient is null.
     */
    public Recipient.State getRecipientState() {
        return recipient.getState();
    }
}
