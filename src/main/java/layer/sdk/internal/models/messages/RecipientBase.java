package layer.sdk.internal.models.messages;

import de.greenrobot.dao.DaoException;

import layer.sdk.internal.models.dao.DaoSession;
import layer.sdk.internal.models.dao.messages.MessageDao;
import layer.sdk.internal.models.dao.messages.RecipientDao;
import layer.sdk.internal.models.dao.person.LayerAddressDao;
import layer.sdk.internal.models.person.LayerAddressImpl;

/**
 * Persisted fields and lazily resolved relations of a message recipient. Relation getters, delete,
 * update and refresh need a session set through __setDaoSession, otherwise they throw
 * DaoException.
 */
public abstract class RecipientBase {

    protected Long id;
    protected Integer stateInt;
    protected String messageImplUUID;
    protected String layerAddressId;

    /** Used to resolve relations */
    protected transient DaoSession daoSession;

    /** Used for active entity operations. */
    protected transient RecipientDao myDao;

    protected MessageImpl messageImpl;
    protected String messageImpl__resolvedKey;

    protected LayerAddressImpl layerAddressImpl;
    protected String layerAddressImpl__resolvedKey;


    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null clears myDao as well, which detaches the entity for delete, update and
        // refresh.
        myDao = daoSession != null ? daoSession.getRecipientDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getStateInt() {
        return stateInt;
    }

    public void setStateInt(Integer stateInt) {
        this.stateInt = stateInt;
    }

    public String getMessageImplUUID() {
        return messageImplUUID;
    }

    public void setMessageImplUUID(String messageImplUUID) {
        this.messageImplUUID = messageImplUUID;
    }

    public String getLayerAddressId() {
        return layerAddressId;
    }

    public void setLayerAddressId(String layerAddressId) {
        this.layerAddressId = layerAddressId;
    }

    /** To-one relationship, resolved on first access. */
    public MessageImpl getMessageImpl() {
        // The cached message is reused only while the resolved key is the same String instance as
        // messageImplUUID. A null key or any other instance forces a load.
        if (messageImpl__resolvedKey == null
                || messageImpl__resolvedKey != messageImplUUID) {
            if (daoSession == null) {
                throw new DaoException(
                        "Entity is detached from DAO context");
            }
            MessageDao targetDao = daoSession.getMessageDao();
            // load returns null when no message has this UUID, and that null is cached under the
            // key as well.
            messageImpl = targetDao.load(messageImplUUID);
            messageImpl__resolvedKey = messageImplUUID;
        }
        return messageImpl;
    }

    public void setMessageImpl(MessageImpl messageImpl) {
        this.messageImpl = messageImpl;
        // Keeps the foreign key and resolved key in step so the next get returns this object
        // without a load. Passing null clears both.
        messageImplUUID = messageImpl == null ? null : messageImpl.getUUID();
        messageImpl__resolvedKey = messageImplUUID;
    }

    /** To-one relationship, resolved on first access. */
    public LayerAddressImpl getLayerAddressImpl() {
        if (layerAddressImpl__resolvedKey == null
                || layerAddressImpl__resolvedKey != layerAddressId) {
            if (daoSession == null) {
                throw new DaoException(
                        "Entity is detached from DAO context");
            }
            LayerAddressDao targetDao = daoSession.getLayerAddressDao();
            layerAddressImpl = targetDao.load(layerAddressId);
            layerAddressImpl__resolvedKey = layerAddressId;
        }
        return layerAddressImpl;
    }

    public void setLayerAddressImpl(LayerAddressImpl layerAddressImpl) {
        this.layerAddressImpl = layerAddressImpl;
        // Same pairing as setMessageImpl: the address id follows the given object, and null clears
        // it.
        layerAddressId = layerAddressImpl == null ? null : layerAddressImpl.getId();
        layerAddressImpl__resolvedKey = layerAddressId;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // The DAO is typed on RecipientImpl, so this cast requires the instance to be one.
        myDao.delete((RecipientImpl) this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update((RecipientImpl) this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh((RecipientImpl) this);
    }

    /**
     * Copies only non-null values from other, so a null in other never clears a field here.
     * other's relation getters are RecipientImpl's overrides, so a detached other gives a null
     * message and a fallback address instead of throwing.
     */
    public void updateNotNull(RecipientImpl other) {
        if (this == other) {
            return;
        }

        // Copying id makes this object take over other's row identity for later update or delete.
        if (other.id != null) this.id = other.id;
        if (other.stateInt != null) this.stateInt = other.stateInt;
        if (other.messageImplUUID != null) this.messageImplUUID = other.messageImplUUID;
        if (other.layerAddressId != null) this.layerAddressId = other.layerAddressId;
        if (other.getMessageImpl() != null) this.setMessageImpl(other.getMessageImpl());
        if (other.getLayerAddressImpl() != null) this.setLayerAddressImpl(other.getLayerAddressImpl());
    }
}
