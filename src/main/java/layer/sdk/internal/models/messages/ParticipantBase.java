/*
 * Base for the persistent participant entity, linking one conversation id to one address id. The
 * conversation and address relations are loaded from the session on demand and cached with the key
 * they were resolved for. delete, update and refresh go through the session's ParticipantDao, and
 * updateNotNull merges another participant's non-null values. Each of these needs a session set by
 * __setDaoSession; without one, any uncached load or persistence call throws DaoException.
 */
package layer.sdk.internal.models.messages;

import de.greenrobot.dao.DaoException;

import layer.sdk.internal.models.dao.DaoSession;
import layer.sdk.internal.models.dao.messages.ConversationDao;
import layer.sdk.internal.models.dao.messages.ParticipantDao;
import layer.sdk.internal.models.dao.person.LayerAddressDao;
import layer.sdk.internal.models.person.LayerAddressImpl;

public abstract class ParticipantBase {

    protected Long id;
    /**
     * Foreign key to the conversation; ConversationImpl's participant search groups rows by it.
     */
    protected Long conversationImplid;
    /**
     * Address id; the participant search concatenates these with '#' for each conversation.
     */
    protected String layerAddressId;

    protected ConversationImpl conversationImpl;
    protected Long conversationImpl__resolvedKey;

    protected LayerAddressImpl layerAddressImpl;
    protected String layerAddressImpl__resolvedKey;

    protected transient DaoSession daoSession;
    protected transient ParticipantDao myDao;

    /**
     * Null detaches the entity, after which uncached loads and persistence calls throw.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getParticipantDao() : null;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public Long getConversationImplid() {
        return this.conversationImplid;
    }

    public void setConversationImplid(final Long conversationImplid) {
        this.conversationImplid = conversationImplid;
    }

    public String getLayerAddressId() {
        return this.layerAddressId;
    }

    public void setLayerAddressId(final String layerAddressId) {
        this.layerAddressId = layerAddressId;
    }

    public ConversationImpl getConversationImpl() {
        // The conversation key is a Long compared with equals, so the cached conversation stays
        // valid for an equal id value, and any change of conversationImplid forces a reload.
        if (conversationImpl__resolvedKey == null || !conversationImpl__resolvedKey.equals(conversationImplid)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ConversationDao targetDao = daoSession.getConversationDao();
            conversationImpl = targetDao.load(conversationImplid);
            conversationImpl__resolvedKey = conversationImplid;
        }
        return conversationImpl;
    }

    /**
     * Records the new id as the resolved key so the getter returns this object without a query;
     * null clears the id.
     */
    public void setConversationImpl(final ConversationImpl conversationImpl) {
        this.conversationImpl = conversationImpl;
        conversationImplid = conversationImpl == null ? null : conversationImpl.getId();
        conversationImpl__resolvedKey = conversationImplid;
    }

    public LayerAddressImpl getLayerAddressImpl() {
        // The address key is compared by reference, so even a different String with the same text
        // triggers a reload.
        if (layerAddressImpl__resolvedKey == null || layerAddressImpl__resolvedKey != layerAddressId) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LayerAddressDao targetDao = daoSession.getLayerAddressDao();
            layerAddressImpl = targetDao.load(layerAddressId);
            layerAddressImpl__resolvedKey = layerAddressId;
        }
        return layerAddressImpl;
    }

    public void setLayerAddressImpl(final LayerAddressImpl layerAddressImpl) {
        this.layerAddressImpl = layerAddressImpl;
        layerAddressId = layerAddressImpl == null ? null : layerAddressImpl.getId();
        layerAddressImpl__resolvedKey = layerAddressId;
    }

    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete((ParticipantImpl)this);
    }

    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update((ParticipantImpl)this);
    }

    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh((ParticipantImpl)this);
    }

    /**
     * Copies non-null fields, then re-resolves both relations through other's getters, which may
     * query the database and throw when other is detached.
     */
    public void updateNotNull(ParticipantImpl other) {
        if (this == other) {
            return;
        }

        if (other.id != null) {
            id = other.id;
        }

        if (other.conversationImplid != null) {
            conversationImplid = other.conversationImplid;
        }

        if (other.layerAddressId != null) {
            layerAddressId = other.layerAddressId;
        }

        if (other.getConversationImpl() != null) {
            setConversationImpl(other.getConversationImpl());
        }

        if (other.getLayerAddressImpl() != null) {
            setLayerAddressImpl(other.getLayerAddressImpl());
        }

    }
}
