package layer.sdk.internal.models.person;

import de.greenrobot.dao.DaoException;

import layer.sdk.internal.models.dao.DaoSession;
import layer.sdk.internal.models.dao.person.ContactDao;
import layer.sdk.internal.models.dao.person.DeviceDao;
import layer.sdk.internal.models.dao.person.UserDao;

/**
 * Device entity fields. typeInt holds the Device.Type value. personImplUUID holds the owner's UUID, a user's or a contact's.
 */
public abstract class DeviceBase {

    protected String UUID;
    protected String name;
    protected String token;
    protected String manufacturer;
    protected Integer typeInt;
    protected String modelVersion;
    protected String os;
    protected String osVersion;
    protected String personImplUUID;

    protected UserImpl userImpl;
    protected String userImpl__resolvedKey;

    protected ContactImpl contactImpl;
    protected String contactImpl__resolvedKey;

    /** Not serialized. While null the entity is detached and the relation getters throw. */
    protected transient DaoSession daoSession;
    protected transient DeviceDao myDao;

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getDeviceDao() : null;
    }

    public String getUUID() {
        return this.UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getManufacturer() {
        return this.manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public Integer getTypeInt() {
        return this.typeInt;
    }

    public void setTypeInt(Integer typeInt) {
        this.typeInt = typeInt;
    }

    public String getModelVersion() {
        return this.modelVersion;
    }

    public void setModelVersion(String modelVersion) {
        this.modelVersion = modelVersion;
    }

    public String getOs() {
        return this.os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsVersion() {
        return this.osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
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
        myDao.delete((DeviceImpl) this);
    }

    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update((DeviceImpl) this);
    }

    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh((DeviceImpl) this);
    }
}
