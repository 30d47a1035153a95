package layer.sdk.internal.models.messages;

import de.greenrobot.dao.DaoException;

import java.util.List;

import layer.sdk.internal.models.dao.DaoSession;
import layer.sdk.internal.models.dao.messages.ConversationDao;
import layer.sdk.internal.models.dao.messages.ConversationMessageDao;
import layer.sdk.internal.models.dao.messages.MessageDao;
import layer.sdk.internal.models.dao.messages.ParticipantDao;

abstract public class ConversationBase {

    protected Long id;
    protected String threadId;
    protected Integer typeInt;
    protected String conversationLastMessageUUID;
    protected Long updatedAt;
    protected transient DaoSession daoSession;
    protected transient ConversationDao myDao;

    protected MessageImpl messageImpl;
    protected String messageImpl__resolvedKey;

    protected List<ConversationMessageImpl> conversationMessageImplList;
    protected List<ParticipantImpl> participantImplList;

    /** Used for active entity operations. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity; delete, update, refresh and the lazy getters then
        // throw DaoException.
        myDao = daoSession != null ? daoSession.getConversationDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public Integer getTypeInt() {
        return typeInt;
    }

    public void setTypeInt(Integer typeInt) {
        this.typeInt = typeInt;
    }

    public String getConversationLastMessageUUID() {
        return conversationLastMessageUUID;
    }

    public void setConversationLastMessageUUID(String conversationLastMessageUUID) {
        this.conversationLastMessageUUID = conversationLastMessageUUID;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /** To-one relationship, resolved on first access. */
    public MessageImpl getMessageImpl() {
        // The stored message is kept only while the cached key is the same String object as
        // conversationLastMessageUUID; any other value or a null key reloads it. setMessageImpl
        // keeps the two identical.
        if (messageImpl__resolvedKey == null || messageImpl__resolvedKey != conversationLastMessageUUID) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MessageDao targetDao = daoSession.getMessageDao();
            // A UUID with no matching row leaves messageImpl null; the key is still cached, so the
            // miss is not queried again.
            messageImpl = targetDao.load(conversationLastMessageUUID);
            messageImpl__resolvedKey = conversationLastMessageUUID;
        }
        return messageImpl;
    }

    public void setMessageImpl(MessageImpl messageImpl) {
        this.messageImpl = messageImpl;
        conversationLastMessageUUID = messageImpl == null ? null : messageImpl.getUUID();
        messageImpl__resolvedKey = conversationLastMessageUUID;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public synchronized List<ConversationMessageImpl> getConversationMessageImplList() {
        // The list is cached after the first query and not refreshed when rows change; call
        // resetConversationMessageImplList to query again.
        if (conversationMessageImplList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ConversationMessageDao targetDao = daoSession.getConversationMessageDao();
            // Uses the current id, so the list must be loaded after the entity has its id.
            conversationMessageImplList = targetDao._queryConversationImpl_ConversationMessageImplList(id);
        }
        return conversationMessageImplList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetConversationMessageImplList() {
        conversationMessageImplList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public synchronized List<ParticipantImpl> getParticipantImplList() {
        if (participantImplList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ParticipantDao targetDao = daoSession.getParticipantDao();
            participantImplList = targetDao._queryConversationImpl_ParticipantImplList(id);
        }
        return participantImplList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetParticipantImplList() {
        participantImplList = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // The cast succeeds only when this instance is a ConversationImpl.
        myDao.delete((ConversationImpl) this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update((ConversationImpl) this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh((ConversationImpl) this);
    }

    /** Copies every non-null field of the given entity into this one. */
    public void updateNotNull(final ConversationImpl entity) {
        // Copying from itself is skipped.
        if( this== entity ) return;

        if( entity.id != null ) {
            id = entity.id;
        }

        if( entity.threadId != null ) {
            threadId = entity.threadId;
        }

        if( entity.typeInt != null ) {
            typeInt = entity.typeInt;
        }

        if( entity.conversationLastMessageUUID != null ) {
            conversationLastMessageUUID = entity.conversationLastMessageUUID;
        }

        if( entity.updatedAt != null ) {
            updatedAt = entity.updatedAt;
        }

        // The relations are taken as the source entity has already loaded them, so a source never
        // attached to a session (which cannot load them) is merged too. The message keeps the key
        // it was loaded for; the getter reloads it if that is not conversationLastMessageUUID.
        if( entity.messageImpl != null ) {
            messageImpl = entity.messageImpl;
            messageImpl__resolvedKey = entity.messageImpl__resolvedKey;
        }

        if( entity.conversationMessageImplList != null ) {
            // The list object is shared with the source entity, not copied.
            conversationMessageImplList = entity.conversationMessageImplList;
        }

        if( entity.participantImplList != null ) {
            participantImplList = entity.participantImplList;
        }
    }

}
