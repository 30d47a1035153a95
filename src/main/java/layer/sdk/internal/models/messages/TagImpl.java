/*
 * Wraps a stored tag string attached to a message for the public Tag interface, and writes it with
 * the DAO's insertOrReplace without looking for an existing row.
 */
package layer.sdk.internal.models.messages;

import layer.sdk.internal.LayerImpl;
import layer.sdk.messages.Message;
import layer.sdk.messages.Tag;

public class TagImpl extends TagBase implements Tag {

    public TagImpl() {
    }

    public TagImpl(String tag) {
        this.tag = tag;
    }

    public TagImpl(String tag, MessageImpl message) {
        this.tag = tag;
        this.messageImpl = message;
    }

    @Override
    public String getTag() {
        return super.getTag();
    }

    @Override
    public void setTag(String tag) {
        // Only the setter rejects null; the constructors assign the field directly.
        if (tag == null) throw new IllegalArgumentException("Parameter tag is null");
        super.setTag(tag);
    }

    @Override
    public Message getMessage() {
        try {
            // Any failure resolving the message, such as a detached entity, reads as no message.
            return getMessageImpl();
        } catch (Exception e) {
            return null;
        }
    }


    public synchronized void insertOrUpdate() {
        LayerImpl.getInstance().getDaoSession().getTagDao().insertOrReplace(this);
    }

    @Override
    public String toString() {
        return "Tag< messageUUID= " + messageImplUUID + "; tag= " + tag + "; >";
    }
}
