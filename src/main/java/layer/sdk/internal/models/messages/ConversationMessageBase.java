/*
 * Holds the three columns of a row linking one message, by String UUID, to one conversation, by
 * Long id. It has plain accessors and no session or lazy loading.
 */
package layer.sdk.internal.models.messages;

/**
 * Persisted fields of the link between a message and a conversation.
 */
public abstract class ConversationMessageBase {

    protected Long id;
    protected String messageImplUUID;
    /**
     * The conversation key is a Long, unlike the String key used for the message.
     */
    protected Long conversationImplid;

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMessageImplUUID() {
        return this.messageImplUUID;
    }

    public void setMessageImplUUID(String messageImplUUID) {
        this.messageImplUUID = messageImplUUID;
    }

    public Long getConversationImplid() {
        return this.conversationImplid;
    }

    public void setConversationImplid(Long conversationImplid) {
        this.conversationImplid = conversationImplid;
    }
}
