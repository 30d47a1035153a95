package layer.sdk.internal.models.person;

import de.greenrobot.dao.DaoException;

import java.util.List;

import layer.sdk.internal.models.dao.DaoSession;
import layer.sdk.internal.models.dao.person.ContactDao;
import layer.sdk.internal.models.dao.person.DeviceDao;
import layer.sdk.internal.models.dao.person.EmailDao;
import layer.sdk.internal.models.dao.person.LayerAddressDao;
import layer.sdk.internal.models.dao.person.PhoneDao;
import layer.sdk.internal.models.dao.person.PostalAddressDao;
import layer.sdk.internal.models.dao.person.UrlDao;

/**
 * Contact entity fields and the contact's child lists, stored in the table it shares with
 * users (isUser false).
 */
public abstract class ContactBase {

    protected String UUID;
    protected String username;
    protected String firstName;
    protected String lastName;
    protected String photo;
    protected String location;
    protected String birthday;
    protected String gender;
    protected Long version;
    protected Boolean isUser;
    protected Boolean isDeleted;

    protected List<EmailImpl> emailImplList;
    protected List<PhoneImpl> phoneImplList;
    protected List<DeviceImpl> deviceImplList;
    protected List<PostalAddressImpl> postalAddressImplList;
    protected List<UrlImpl> urlImplList;
    protected List<LayerAddressImpl> layerAddressImplList;

    /** Not serialized. While null the entity is detached and the relation getters throw. */
    protected transient DaoSession daoSession;
    protected transient ContactDao myDao;

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getContactDao() : null;
    }

    public String getUUID() {
        return this.UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhoto() {
        return this.photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getLocation() {
        return this.location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getBirthday() {
        return this.birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return this.gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Long getVersion() {
        return this.version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public Boolean getIsUser() {
        return this.isUser;
    }

    public void setIsUser(Boolean isUser) {
        this.isUser = isUser;
    }

    public Boolean getIsDeleted() {
        return this.isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    /** Loaded once by this entity's UUID and cached until resetEmailImplList. */
    public synchronized List<EmailImpl> getEmailImplList() {
        if (emailImplList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EmailDao targetDao = daoSession.getEmailDao();
            emailImplList = targetDao._queryContactImpl_EmailImplList(UUID);
        }
        return emailImplList;
    }

    public synchronized void resetEmailImplList() {
        emailImplList = null;
    }

    /** Loaded once by this entity's UUID and cached until resetPhoneImplList. */
    public synchronized List<PhoneImpl> getPhoneImplList() {
        if (phoneImplList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PhoneDao targetDao = daoSession.getPhoneDao();
            phoneImplList = targetDao._queryContactImpl_PhoneImplList(UUID);
        }
        return phoneImplList;
    }

    public synchronized void resetPhoneImplList() {
        phoneImplList = null;
    }

    /** Loaded once by this entity's UUID and cached until resetDeviceImplList. */
    public synchronized List<DeviceImpl> getDeviceImplList() {
        if (deviceImplList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DeviceDao targetDao = daoSession.getDeviceDao();
            deviceImplList = targetDao._queryContactImpl_DeviceImplList(UUID);
        }
        return deviceImplList;
    }

    public synchronized void resetDeviceImplList() {
        deviceImplList = null;
    }

    /** Loaded once by this entity's UUID and cached until resetPostalAddressImplList. */
    public synchronized List<PostalAddressImpl> getPostalAddressImplList() {
        if (postalAddressImplList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PostalAddressDao targetDao = daoSession.getPostalAddressDao();
            postalAddressImplList = targetDao._queryContactImpl_PostalAddressImplList(UUID);
        }
        return postalAddressImplList;
    }

    public synchronized void resetPostalAddressImplList() {
        postalAddressImplList = null;
    }

    /** Loaded once by this entity's UUID and cached until resetUrlImplList. */
    public synchronized List<UrlImpl> getUrlImplList() {
        if (urlImplList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UrlDao targetDao = daoSession.getUrlDao();
            urlImplList = targetDao._queryContactImpl_UrlImplList(UUID);
        }
        return urlImplList;
    }

    public synchronized void resetUrlImplList() {
        urlImplList = null;
    }

    /** Loaded once by this entity's UUID and cached until resetLayerAddressImplList. */
    public synchronized List<LayerAddressImpl> getLayerAddressImplList() {
        if (layerAddressImplList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LayerAddressDao targetDao = daoSession.getLayerAddressDao();
            layerAddressImplList = targetDao._queryContactImpl_LayerAddressImplList(UUID);
        }
        return layerAddressImplList;
    }

    public synchronized void resetLayerAddressImplList() {
        layerAddressImplList = null;
    }

    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete((ContactImpl) this);
    }

    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update((ContactImpl) this);
    }

    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh((ContactImpl) this);
    }

    /** Copies only the non-null fields of other. Passing the same object returns at once. */
    public void updateNotNull(ContactImpl other) {
        if (this == other) {
            return;
        }

        if (other.UUID != null) {
            UUID = other.UUID;
        }

        if (other.username != null) {
            username = other.username;
        }

        if (other.firstName != null) {
            firstName = other.firstName;
        }

        if (other.lastName != null) {
            lastName = other.lastName;
        }

        if (other.photo != null) {
            photo = other.photo;
        }

        if (other.location != null) {
            location = other.location;
        }

        if (other.birthday != null) {
            birthday = other.birthday;
        }

        if (other.gender != null) {
            gender = other.gender;
        }

        if (other.version != null) {
            version = other.version;
        }

        if (other.isUser != null) {
            isUser = other.isUser;
        }

        if (other.isDeleted != null) {
            isDeleted = other.isDeleted;
        }

        // other must be attached: the relation getters may load from the database.
        if (other.getEmailImplList() != null) {
            emailImplList = other.getEmailImplList();
        }

        if (other.getPhoneImplList() != null) {
            phoneImplList = other.getPhoneImplList();
        }

        if (other.getDeviceImplList() != null) {
            deviceImplList = other.getDeviceImplList();
        }

        if (other.getPostalAddressImplList() != null) {
            postalAddressImplList = other.getPostalAddressImplList();
        }

        if (other.getUrlImplList() != null) {
            urlImplList = other.getUrlImplList();
        }

        if (other.getLayerAddressImplList() != null) {
            layerAddressImplList = other.getLayerAddressImplList();
        }
    }
}
