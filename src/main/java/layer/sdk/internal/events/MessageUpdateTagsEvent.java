/*
 * Pairs a message with its tags. The tags are copied at construction into a new List of Tag, so
 * later changes to the caller's TagImpl list don't show up here.
 */
package layer.sdk.internal.events;

import java.util.ArrayList;
import java.util.List;

import layer.sdk.internal.models.messages.MessageImpl;
import layer.sdk.internal.models.messages.TagImpl;
import layer.sdk.messages.Tag;

/**
 * An event for updated message tags.
 */
public class MessageUpdateTagsEvent extends BaseEvent {
    MessageImpl message;
    List<Tag> tags;

    public MessageUpdateTagsEvent(MessageImpl message, List<TagImpl> tags) {
        this.message = message;
        // A null tags list makes the ArrayList constructor throw NullPointerException.
        this.tags = new ArrayList<Tag>(tags);
    }

    public MessageImpl getMessage() {
        return message;
    }

    public List<Tag> getTags() {
        return tags;
    }
}
