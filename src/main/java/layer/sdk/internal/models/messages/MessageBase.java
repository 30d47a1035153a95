/*
 * Base for the persistent message entity, in greenDAO style. It holds plain column fields with
 * accessors, and to-one relations to the sender's address and to a parent message, loaded by key
 * on demand and cached with the key used. It also holds to-many lists of link rows, recipients,
 * body parts and tags, each queried once by UUID and kept until reset. Each uncached load and each
 * delete, update or refresh needs a session set through __setDaoSession first; otherwise it throws
 * DaoException. updateNotNull merges another instance's non-null values into this one.
 */
package layer.sdk.internal.models.messages;

import de.greenrobot.dao.DaoException;

import java.util.List;

import layer.sdk.internal.models.dao.DaoSession;
import layer.sdk.internal.models.dao.messages.BodyPartDao;
import layer.sdk.internal.models.dao.messages.ConversationMessageDao;
import layer.sdk.internal.models.dao.messages.MessageDao;
import layer.sdk.internal.models.dao.messages.RecipientDao;
import layer.sdk.internal.models.dao.messages.TagDao;
import layer.sdk.internal.models.dao.person.LayerAddressDao;
import layer.sdk.internal.models.person.LayerAddressImpl;

/**
 * The persistence calls cast this to MessageImpl, so they work only on MessageImpl instances.
 */
public abstract class MessageBase {

    /**
     * Primary key; each to-many query below filters by it.
     */
    protected String UUID;
    protected String subject;
    protected Long timestamp;
    protected Long senderTimestamp;
    protected String threadId;
    protected String senderLayerAddressId;
    protected String parentMessageUUID;
    protected Integer bodiesStateInt;
    protected Long bodySize;
    /**
     * Order of messages within a conversation; ConversationImpl sorts its message query by this
     * column.
     */
    protected Long sequenceNumber;
    /**
     * Cached sender address, together with the senderLayerAddressId it was loaded for; the getter
     * reloads when the two no longer match.
     */
    protected LayerAddressImpl layerAddressImpl;
    protected String layerAddressImpl__resolvedKey;

    /**
     * Cached parent message, resolved from parentMessageUUID in the same way.
     */
    protected MessageImpl messageImpl;
    protected String messageImpl__resolvedKey;

    /**
     * Each list is null until first requested, then filled from the database once and returned
     * unchanged on later calls.
     */
    protected List<ConversationMessageImpl> conversationMessageImplList;
    protected List<RecipientImpl> recipientImplList;
    protected List<BodyPartImpl> bodyPartImplList;
    protected List<TagImpl> tagImplList;

    /**
     * transient, so the session and DAO are not serialized with the entity; after deserialization
     * the entity is detached until __setDaoSession is called again.
     */
    protected transient DaoSession daoSession;
    protected transient MessageDao myDao;

    /**
     * Passing null detaches the entity: myDao becomes null, and any uncached load or persistence
     * call then throws.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMessageDao() : null;
    }

    public String getUUID() {
        return this.UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getSenderTimestamp() {
        return this.senderTimestamp;
    }

    public void setSenderTimestamp(Long senderTimestamp) {
        this.senderTimestamp = senderTimestamp;
    }

    public String getThreadId() {
        return this.threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getSenderLayerAddressId() {
        return this.senderLayerAddressId;
    }

    public void setSenderLayerAddressId(String senderLayerAddressId) {
        this.senderLayerAddressId = senderLayerAddressId;
    }

    public String getParentMessageUUID() {
        return this.parentMessageUUID;
    }

    public void setParentMessageUUID(String parentMessageUUID) {
        this.parentMessageUUID = parentMessageUUID;
    }

    public Integer getBodiesStateInt() {
        return this.bodiesStateInt;
    }

    public void setBodiesStateInt(Integer bodiesStateInt) {
        this.bodiesStateInt = bodiesStateInt;
    }

    public Long getBodySize() {
        return this.bodySize;
    }

    public void setBodySize(Long bodySize) {
        this.bodySize = bodySize;
    }

    public Long getSequenceNumber() {
        return this.sequenceNumber;
    }

    public void setSequenceNumber(Long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public LayerAddressImpl getLayerAddressImpl() {
        // Reloads when no key is cached or the cached key is not the same String object as
        // senderLayerAddressId, since the comparison is by reference. Otherwise it returns the
        // cached address without a query; a missing row gives null.
        if (layerAddressImpl__resolvedKey == null || layerAddressImpl__resolvedKey != senderLayerAddressId) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LayerAddressDao targetDao = daoSession.getLayerAddressDao();
            layerAddressImpl = targetDao.load(senderLayerAddressId);
            layerAddressImpl__resolvedKey = senderLayerAddressId;
        }
        return layerAddressImpl;
    }

    /**
     * Takes the id from the object and records it as the resolved key, so the next getter call
     * returns this object without a query; null clears the sender id.
     */
    public void setLayerAddressImpl(LayerAddressImpl layerAddressImpl) {
        this.layerAddressImpl = layerAddressImpl;
        senderLayerAddressId = layerAddressImpl == null ? null : layerAddressImpl.getId();
        layerAddressImpl__resolvedKey = senderLayerAddressId;
    }

    public MessageImpl getMessageImpl() {
        // Loads the message whose UUID is parentMessageUUID, using the same reference-compared
        // cache key as the sender address.
        if (messageImpl__resolvedKey == null || messageImpl__resolvedKey != parentMessageUUID) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MessageDao targetDao = daoSession.getMessageDao();
            messageImpl = targetDao.load(parentMessageUUID);
            messageImpl__resolvedKey = parentMessageUUID;
        }
        return messageImpl;
    }

    public void setMessageImpl(MessageImpl messageImpl) {
        this.messageImpl = messageImpl;
        parentMessageUUID = messageImpl == null ? null : messageImpl.getUUID();
        messageImpl__resolvedKey = parentMessageUUID;
    }

    /**
     * Queried by this message's UUID on the first call and cached. Later database changes are not
     * seen until resetConversationMessageImplList clears the cache.
     */
    public synchronized List<ConversationMessageImpl> getConversationMessageImplList() {
        if (conversationMessageImplList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ConversationMessageDao targetDao = daoSession.getConversationMessageDao();
            conversationMessageImplList = targetDao._queryMessageImpl_ConversationMessageImplList(UUID);
        }
        return conversationMessageImplList;
    }

    /**
     * Only drops the cache; the next getter call queries again.
     */
    public synchronized void resetConversationMessageImplList() {
        conversationMessageImplList = null;
    }

    /**
     * Same load-once pattern, for recipients.
     */
    public synchronized List<RecipientImpl> getRecipientImplList() {
        if (recipientImplList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            RecipientDao targetDao = daoSession.getRecipientDao();
            recipientImplList = targetDao._queryMessageImpl_RecipientImplList(UUID);
        }
        return recipientImplList;
    }

    public synchronized void resetRecipientImplList() {
        recipientImplList = null;
    }

    /**
     * Same load-once pattern, for body parts.
     */
    public synchronized List<BodyPartImpl> getBodyPartImplList() {
        if (bodyPartImplList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BodyPartDao targetDao = daoSession.getBodyPartDao();
            bodyPartImplList = targetDao._queryMessageImpl_BodyPartImplList(UUID);
        }
        return bodyPartImplList;
    }

    public synchronized void resetBodyPartImplList() {
        bodyPartImplList = null;
    }

    /**
     * Same load-once pattern, for tags.
     */
    public synchronized List<TagImpl> getTagImplList() {
        if (tagImplList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TagDao targetDao = daoSession.getTagDao();
            tagImplList = targetDao._queryMessageImpl_TagImplList(UUID);
        }
        return tagImplList;
    }

    public synchronized void resetTagImplList() {
        tagImplList = null;
    }

    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete((MessageImpl)this);
    }

    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update((MessageImpl)this);
    }

    /**
     * Overwrites this object's fields with the stored row through the session's DAO.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh((MessageImpl)this);
    }

    /**
     * Copies each non-null field of other into this one and keeps the rest. For example, other
     * with subject x and a null timestamp sets the subject and leaves the timestamp alone. Merging
     * an instance with itself does nothing.
     */
    public void updateNotNull(MessageImpl other) {
        if (this == other) {
            return;
        }

        if (other.UUID != null) {
            UUID = other.UUID;
        }

        if (other.subject != null) {
            subject = other.subject;
        }

        if (other.timestamp != null) {
            timestamp = other.timestamp;
        }

        if (other.senderTimestamp != null) {
            senderTimestamp = other.senderTimestamp;
        }

        if (other.threadId != null) {
            threadId = other.threadId;
        }

        if (other.senderLayerAddressId != null) {
            senderLayerAddressId = other.senderLayerAddressId;
        }

        if (other.parentMessageUUID != null) {
            parentMessageUUID = other.parentMessageUUID;
        }

        if (other.bodiesStateInt != null) {
            bodiesStateInt = other.bodiesStateInt;
        }

        if (other.bodySize != null) {
            bodySize = other.bodySize;
        }

        if (other.sequenceNumber != null) {
            sequenceNumber = other.sequenceNumber;
        }

        // Relations are read through other's getters, which can query the database and throw if
        // other is detached. setLayerAddressImpl then rewrites senderLayerAddressId from the
        // loaded address.
        if (other.getLayerAddressImpl() != null) {
            setLayerAddressImpl(other.getLayerAddressImpl());
        }

        if (other.getMessageImpl() != null) {
            setMessageImpl(other.getMessageImpl());
        }

        // Lists are assigned by reference, so both entities then hold the same list objects;
        // other's getters load them first if needed.
        if (other.getConversationMessageImplList() != null) {
            conversationMessageImplList = other.getConversationMessageImplList();
        }

        if (other.getRecipientImplList() != null) {
            recipientImplList = other.getRecipientImplList();
        }

        if (other.getBodyPartImplList() != null) {
            bodyPartImplList = other.getBodyPartImplList();
        }

        if (other.getTagImplList() != null) {
            tagImplList = other.getTagImplList();
        }

    }
}
