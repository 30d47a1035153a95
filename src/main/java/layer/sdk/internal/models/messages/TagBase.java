/*
 * Holds a tag string on one message and a lazily loaded link to that MessageImpl. getMessageImpl
 * loads the message through the session's MessageDao by messageImplUUID and caches it with the key
 * it was loaded for, while setMessageImpl stores an object and its key at once. Attach with
 * __setDaoSession before reading the relation.
 */
package layer.sdk.internal.models.messages;

import de.greenrobot.dao.DaoException;

import layer.sdk.internal.models.dao.DaoSession;
import layer.sdk.internal.models.dao.messages.MessageDao;

/**
 * Tag entity fields; messageImplUUID is the tagged message.
 */
public abstract class TagBase {

    protected Long id;
    protected String tag;
    protected String messageImplUUID;

    /**
     * Cached message, valid only while messageImpl__resolvedKey matches messageImplUUID.
     */
    protected MessageImpl messageImpl;
    protected String messageImpl__resolvedKey;

    /** Not serialized. While null the entity is detached and the relation getters throw. */
    protected transient DaoSession daoSession;

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getMessageImplUUID() {
        return this.messageImplUUID;
    }

    public void setMessageImplUUID(String messageImplUUID) {
        this.messageImplUUID = messageImplUUID;
    }

    /** To-one relationship through messageImplUUID, resolved on first access. */
    public MessageImpl getMessageImpl() {
        // Loads when nothing has been resolved yet or the UUID has changed since; a null
        // messageImplUUID keeps the resolved key null, so every call loads.
        if (messageImpl__resolvedKey == null || messageImpl__resolvedKey != messageImplUUID) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MessageDao targetDao = daoSession.getMessageDao();
            messageImpl = targetDao.load(messageImplUUID);
            messageImpl__resolvedKey = messageImplUUID;
        }
        return messageImpl;
    }

    /** Also sets messageImplUUID from the given object; null clears it. */
    public void setMessageImpl(MessageImpl messageImpl) {
        this.messageImpl = messageImpl;
        messageImplUUID = messageImpl == null ? null : messageImpl.getUUID();
        // Recording the new key as resolved lets getMessageImpl return this object without
        // touching the database.
        messageImpl__resolvedKey = messageImplUUID;
    }
}
