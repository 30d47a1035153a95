package layer.sdk.internal.models.person;

import de.greenrobot.dao.DaoException;

import layer.sdk.internal.models.dao.DaoSession;
import layer.sdk.internal.models.dao.person.ContactDao;
import layer.sdk.internal.models.dao.person.PostalAddressDao;
import layer.sdk.internal.models.dao.person.UserDao;

/**
 * Postal address entity fields. personImplUUID holds the owner's UUID, a user's or a contact's.
 */
public abstract class PostalAddressBase {

    protected String UUID;
    protected String address;
    protected Boolean primary;
    protected String personImplUUID;

    protected UserImpl userImpl;
    protected String userImpl__resolvedKey;

    protected ContactImpl contactImpl;
    protected String contactImpl__resolvedKey;

    /** Not serialized. While null the entity is detached and the relation getters throw. */
    protected transient DaoSession daoSession;
    protected transient PostalAddressDao myDao;

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPostalAddressDao() : null;
    }

    public String getUUID() {
        return this.UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Boolean getPrimary() {
        return this.primary;
    }

    public void setPrimary(Boolean primary) {
        this.primary = primary;
    }

    public String getPersonImplUUID() {
        return this.personImplUUID;
    }

    public void setPersonImplUUID(String personImplUUID) {
        this.personImplUUID = personImplUUID;
    }

    /** To-one relationship through personImplUUID, resolved on first access. */
    public UserImpl getUserImpl() {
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

    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete((PostalAddressImpl) this);
    }

    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update((PostalAddressImpl) this);
    }

    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh((PostalAddressImpl) this);
    }
}
