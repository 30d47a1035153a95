/*
 * Link row tying one message UUID to one conversation id; ConversationImpl's message query joins
 * through these rows.
 */
package layer.sdk.internal.models.messages;

import layer.sdk.internal.LayerImpl;

/**
 * Conversation Messages entity
 */
public class ConversationMessageImpl extends ConversationMessageBase {

    public ConversationMessageImpl() {
    }

    public ConversationMessageImpl(String messageImplUUID, Long conversationImplid) {
        this.messageImplUUID = messageImplUUID;
        this.conversationImplid = conversationImplid;
    }

    /**
     * insertOrReplace overwrites any existing row with the same key.
     */
    public synchronized void insertOrUpdate() {
        LayerImpl.getInstance().getDaoSession().getConversationMessageDao().insertOrReplace(this);
    }
}
