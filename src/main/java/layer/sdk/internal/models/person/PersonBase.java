/*
 * Holds the person columns and six lazily loaded child lists for person entities. Each list getter
 * asks the matching DAO's _queryPersonImpl_ method for the children whose person UUID equals this
 * entity's UUID. It keeps the result and returns the same list on later calls until the matching
 * reset method sets it back to null. Loading needs the session that the subclass stores in
 * __setDaoSession; without it the getters throw DaoException. The getters and resets are
 * synchronized on the entity, so a load and a reset cannot interleave.
 */
package layer.sdk.internal.models.person;

import de.greenrobot.dao.DaoException;

import java.util.List;

import layer.sdk.internal.models.dao.DaoSession;
import layer.sdk.internal.models.dao.person.DeviceDao;
import layer.sdk.internal.models.dao.person.EmailDao;
import layer.sdk.internal.models.dao.person.LayerAddressDao;
import layer.sdk.internal.models.dao.person.PhoneDao;
import layer.sdk.internal.models.dao.person.PostalAddressDao;
import layer.sdk.internal.models.dao.person.UrlDao;

/**
 * The columns of the table that users and contacts share (isUser tells the rows apart) and their
 * child lists, for UserBase and ContactBase.
 */
public abstract class PersonBase {

    protected String UUID;
    protected String username;
    protected String firstName;
    protected String lastName;
    protected String photo;
    protected String location;
    protected String birthday;
    protected String gender;
    protected Long version;
    /**
     * Tells user rows from contact rows in the shared table; as a Boolean it can also be null.
     */
    protected Boolean isUser;
    /**
     * Only a stored flag; nothing here removes the row or its child lists when it is set.
     */
    protected Boolean isDeleted;

    /**
     * Null means not loaded yet; each list is filled on demand and kept until it is reset.
     */
    protected List<EmailImpl> emailImplList;
    protected List<PhoneImpl> phoneImplList;
    protected List<DeviceImpl> deviceImplList;
    protected List<PostalAddressImpl> postalAddressImplList;
    protected List<UrlImpl> urlImplList;
    protected List<LayerAddressImpl> layerAddressImplList;

    /** Not serialized. While null the entity is detached and the relation getters throw. */
    protected transient DaoSession daoSession;

    /**
     * Abstract so that each subclass decides what else attaching does; ContactBase, for example,
     * also takes its DAO there.
     */
    public abstract void __setDaoSession(DaoSession daoSession);

    public String getUUID() {
        return this.UUID;
    }

    public void setUUID(String UUID) {
        // Changing the UUID does not reload lists that are already cached; they keep the previous
        // person's children until reset.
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
        // The check and the load run under the entity's lock, so two threads never both query for
        // the same list.
        if (emailImplList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EmailDao targetDao = daoSession.getEmailDao();
            // Runs one query for all emails whose person UUID equals this UUID; an empty result is
            // cached as an empty list and is not queried again.
            emailImplList = targetDao._queryPersonImpl_EmailImplList(UUID);
        }
        return emailImplList;
    }

    public synchronized void resetEmailImplList() {
        // The next getEmailImplList call queries again, which is the only way the list reflects
        // emails added or removed in the database since it was loaded.
        emailImplList = null;
    }

    /** Loaded once by this entity's UUID and cached until resetPhoneImplList. */
    public synchronized List<PhoneImpl> getPhoneImplList() {
        if (phoneImplList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PhoneDao targetDao = daoSession.getPhoneDao();
            // The phone list is loaded the same way, by this UUID, and cached.
            phoneImplList = targetDao._queryPersonImpl_PhoneImplList(UUID);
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
            // Device rows are matched on this person's UUID and cached until resetDeviceImplList.
            deviceImplList = targetDao._queryPersonImpl_DeviceImplList(UUID);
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
            // Uses the query that PostalAddressDao builds once and runs with a per-thread copy,
            // passing this UUID as its only parameter.
            postalAddressImplList = targetDao._queryPersonImpl_PostalAddressImplList(UUID);
        }
        return postalAddressImplList;
    }

    public synchronized void resetPostalAddressImplList() {
        // Drops only the cached list; the database rows are untouched.
        postalAddressImplList = null;
    }

    /** Loaded once by this entity's UUID and cached until resetUrlImplList. */
    public synchronized List<UrlImpl> getUrlImplList() {
        if (urlImplList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UrlDao targetDao = daoSession.getUrlDao();
            // Goes through UrlDao's shared query with this UUID; a null session has already thrown
            // above.
            urlImplList = targetDao._queryPersonImpl_UrlImplList(UUID);
        }
        return urlImplList;
    }

    public synchronized void resetUrlImplList() {
        // The next getUrlImplList call runs the query again.
        urlImplList = null;
    }

    /** Loaded once by this entity's UUID and cached until resetLayerAddressImplList. */
    public synchronized List<LayerAddressImpl> getLayerAddressImplList() {
        if (layerAddressImplList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LayerAddressDao targetDao = daoSession.getLayerAddressDao();
            // LayerAddressImpl rows whose person UUID equals this UUID are loaded once and kept.
            layerAddressImplList = targetDao._queryPersonImpl_LayerAddressImplList(UUID);
        }
        return layerAddressImplList;
    }

    public synchronized void resetLayerAddressImplList() {
        // The next getLayerAddressImplList call reloads the list, which requires the entity to
        // still be attached.
        layerAddressImplList = null;
    }
}
