/*
 * Base for rows attached to one person, where one key column, personImplUUID, drives two cached
 * to-one relations: one looked up in the user table and one in the contact table. Each relation
 * keeps its last loaded object and the key it was loaded for. A getter goes back to the DAO
 * session only when that key no longer matches personImplUUID. Each setter stores the object,
 * copies its UUID into personImplUUID and marks only its own relation resolved, so the other
 * relation then holds a stale key and reloads on its next read.
 */
package layer.sdk.internal.models.person;

import de.greenrobot.dao.DaoException;

import layer.sdk.internal.models.dao.DaoSession;
import layer.sdk.internal.models.dao.person.ContactDao;
import layer.sdk.internal.models.dao.person.UserDao;

/**
 * What the entities in a person's child lists share: personImplUUID holds the owner's UUID, a
 * user's or a contact's, and resolves to either.
 */
public abstract class PersonChildBase {

    protected String personImplUUID;

    protected UserImpl userImpl;
    protected String userImpl__resolvedKey;

    protected ContactImpl contactImpl;
    protected String contactImpl__resolvedKey;

    /** Not serialized. While null the entity is detached and the relation getters throw. */
    protected transient DaoSession daoSession;

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public String getPersonImplUUID() {
        return this.personImplUUID;
    }

    /**
     * Only the key changes here; the cached objects stay, but their resolved keys no longer match,
     * so each getter reloads on its next call.
     */
    public void setPersonImplUUID(String personImplUUID) {
        this.personImplUUID = personImplUUID;
    }

    /** To-one relationship through personImplUUID, resolved on first access. */
    public UserImpl getUserImpl() {
        // The session is needed only when a load is due, so a cached or freshly set object is
        // still returned from a detached entity.
        if (userImpl__resolvedKey == null || userImpl__resolvedKey != personImplUUID) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserDao targetDao = daoSession.getUserDao();
            userImpl = targetDao.load(personImplUUID);
            userImpl__resolvedKey = personImplUUID;
        }
        return userImpl;
    }

    /** Also sets personImplUUID from the given object; null clears it. */
    public void setUserImpl(UserImpl userImpl) {
        this.userImpl = userImpl;
        personImplUUID = userImpl == null ? null : userImpl.getUUID();
        userImpl__resolvedKey = personImplUUID;
    }

    /** To-one relationship through personImplUUID, resolved on first access. */
    public ContactImpl getContactImpl() {
        if (contactImpl__resolvedKey == null || contactImpl__resolvedKey != personImplUUID) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ContactDao targetDao = daoSession.getContactDao();
            contactImpl = targetDao.load(personImplUUID);
            contactImpl__resolvedKey = personImplUUID;
        }
        return contactImpl;
    }

    /** Also sets personImplUUID from the given object; null clears it. */
    public void setContactImpl(ContactImpl contactImpl) {
        this.contactImpl = contactImpl;
        personImplUUID = contactImpl == null ? null : contactImpl.getUUID();
        contactImpl__resolvedKey = personImplUUID;
    }
}
