/*
 * Keeps the account holder's profile in memory and writes it, with its emails, phones, devices,
 * postal addresses, URLs and layer addresses, to the local greenDAO database. Each relation list
 * is fetched through the base class and cached in a field; any failure in that fetch yields a
 * fresh empty list. Emails, phones and postal addresses keep one entry marked primary when the
 * list is not empty: adding, removing and bulk-setting re-mark an entry as needed. insertOrUpdate
 * rejects a second stored user, then rewrites the user row and every child row in one transaction.
 * Mutating methods are synchronized on the instance, so the cached lists are changed under one
 * lock.
 */
package layer.sdk.internal.models.person;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import layer.sdk.LayerAddress;
import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.LayerPrefs;
import layer.sdk.internal.models.dao.person.DeviceDao;
import layer.sdk.internal.models.dao.person.EmailDao;
import layer.sdk.internal.models.dao.person.PhoneDao;
import layer.sdk.internal.models.dao.person.PostalAddressDao;
import layer.sdk.internal.models.dao.person.UrlDao;
import layer.sdk.internal.models.dao.person.UserDao;
import layer.sdk.internal.utilities.BaseDerived;
import layer.sdk.user.Device;
import layer.sdk.user.Email;
import layer.sdk.user.Phone;
import layer.sdk.user.PostalAddress;
import layer.sdk.user.Url;
import layer.sdk.user.User;

public class UserImpl extends UserBase implements User {
    private static final String TAG = UserImpl.class.getSimpleName();

    private String password;

    public UserImpl() {
        super();
        // The IsUser flag set here is what insertOrUpdate queries to find the single stored user.
        isUser = Boolean.TRUE;
    }

    public UserImpl(String UUID, String username, String firstName, String lastName) {
        super();
        // Same flag as the no-argument constructor; the other fields are stored without null
        // checks, unlike the setters below.
        isUser = Boolean.TRUE;
        this.UUID = UUID;
        this.username = username;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    //public getters public setters
    public String getPassword() {
        return password;
    }

    @Override
    public void setPassword(String password) {
        // Null is rejected here, as in the username and name setters, so these fields only become
        // null through the constructors or the base class.
        if (password == null) {
            throw new IllegalArgumentException("Parameter password is null");
        }
        this.password = password;
    }

    //inherited methods
    @Override
    public void setUsername(String username) {
        if (username == null) {
            throw new IllegalArgumentException("Parameter username is null");
        }
        super.setUsername(username);
    }

    @Override
    public void setFirstName(String firstName) {
        if (firstName == null) {
            throw new IllegalArgumentException("Parameter firstName is null");
        }
        super.setFirstName(firstName);
    }

    @Override
    public void setLastName(String lastName) {
        if (lastName == null) {
            throw new IllegalArgumentException("Parameter lastName is null");
        }
        super.setLastName(lastName);
    }

    @Override
    public void setPhoto(String photo) {
        // Accepts null, unlike the name setters.
        super.setPhoto(photo);
    }

    @Override
    public String getName() {
        // Joins the two names with one space and trims the result. For example "Ann" and "Lee"
        // give "Ann Lee", while "Ann" and "" give "Ann " and then "Ann".
        if (getFirstName() == null && getLastName() == null) {
            return null;
        } else if (getFirstName() != null && getLastName() == null) {
            return getFirstName();
        } else if (getFirstName() == null && getLastName() != null) {
            return getLastName();
        } else {
            return (getFirstName() + " " + getLastName()).trim();
        }
    }



    //emails
    @Override
    public List<Email> getEmails() {
        // Returns a copy, so adding to or removing from it leaves the cached list unchanged.
        return new ArrayList<Email>(getEmailImplList());
    }

    @Override
    public synchronized List<EmailImpl> getEmailImplList() {
        try {
            // Each call re-reads the list from the base class and overwrites the cached field. If
            // that read throws, the field becomes a new empty list, and later adds go into that
            // list.
            emailImplList = super.getEmailImplList();
        } catch (Exception e) {
            emailImplList = new ArrayList<>();
        }
        return emailImplList;
    }

    public void setEmails(List<EmailImpl> emails) {
        // Unlike setEmailImplList, an empty list is stored as given, and the first entry is marked
        // primary without looking at the others.
        if (!emails.isEmpty()) {
            emails.get(0).setPrimary(true);
        }
        this.emailImplList = emails;
    }


    public synchronized void setEmailImplList(List<EmailImpl> emails) {
        // An empty list is ignored, so the previous list stays in place; otherwise the first entry
        // becomes primary only when none already is.
        if (emails.isEmpty()) return;

        if (!checkForPrimaryEmailImpl(emails)) {
            emails.get(0).setPrimary(true);
        }
        this.emailImplList = emails;
    }

    @Override
    public Email getPrimaryEmail() {
        for (EmailImpl e : getEmailImplList()) {
            if (e.isPrimary()) {
                return e;
            }
        }
        return null;
    }

    @Override
    public void setPrimaryEmail(Email email) {
        if (email == null) {
            throw new IllegalArgumentException("Parameter email is null");
        }
        BaseDerived.check(email);
        // Delegates by address string, so every cached entry with an equal address becomes
        // primary.
        setPrimaryEmail(email.getEmail());
    }

    public synchronized void setPrimaryEmailImpl(EmailImpl emailImpl) {
        // Throws NullPointerException if emailImpl is null, since getEmail is called on it
        // directly.
        setPrimaryEmail(emailImpl.getEmail());
    }

    @Override
    public synchronized void setPrimaryEmail(String primaryEmail) {
        if (primaryEmail == null) {
            throw new IllegalArgumentException("Parameter primaryEmail is null");
        }
        // Entries that match become primary and all others are cleared. If nothing matches, no
        // entry is left primary: for [a (primary), b] and "c", both end up not primary.
        for (EmailImpl e : getEmailImplList()) {
            if (primaryEmail.equals(e.getEmail())) {
                e.setPrimary(true);
            } else {
                e.setPrimary(false);
            }
        }
    }

    @Override
    public boolean addEmail(Email email) {
        if (email == null) {
            throw new IllegalArgumentException("Parameter email is null");
        }

        BaseDerived.check(email);

        // The cast means only EmailImpl instances can be added; any other Email implementation
        // throws ClassCastException.
        return this.addEmailImpl((EmailImpl)email);
    }

    @Override
    public boolean addEmail(String email) {
        if (email == null) {
            throw new IllegalArgumentException("Parameter email is null");
        }

        return this.addEmailImpl(new EmailImpl(email,null));
    }

    public synchronized boolean addEmailImpl(EmailImpl e) {
        // A primary newcomer first clears every existing flag. A non-primary newcomer becomes
        // primary only when the list has none, so adding x to an empty list makes x primary.
        if (e.isPrimary()) {
            for (EmailImpl emailImpl : getEmailImplList()) {
                emailImpl.setPrimary(false);
            }
        } else if (!checkForPrimaryEmailImpl(getEmailImplList())) {
            e.setPrimary(true);
        }
        // The result is List.add on the cached list, so duplicates are not rejected here.
        return getEmailImplList().add(e);
    }

    @Override
    public boolean removeEmail(Email email) {
        if (email == null) {
            throw new IllegalArgumentException("Parameter email is null");
        }

        BaseDerived.check(email);

        return this.removeEmailImpl((EmailImpl)email);
    }

    public synchronized boolean removeEmailImpl(EmailImpl e) {
        // Removal uses List.remove, so the match depends on EmailImpl's equals.
        boolean result = getEmailImplList().remove(e);

        // Removing the primary entry promotes the first remaining one. For [a (primary), b],
        // removing a leaves b as primary; an emptied list gets no primary.
        if (!getEmailImplList().isEmpty() && !checkForPrimaryEmailImpl(getEmailImplList())) {
            getEmailImplList().get(0).setPrimary(true);
        }

        return result;
    }

    private boolean checkForPrimaryEmailImpl(List<EmailImpl> list) {
        for (EmailImpl email : list) {
            if (email.isPrimary())
                return true;
        }
        return false;
    }


    //phones part

    @Override
    public List<Phone> getPhones() {
        // Phones follow the same rules as emails, with entries matched by getNumber instead of the
        // address.
        return new ArrayList<Phone>(getPhoneImplList());
    }

    @Override
    public synchronized List<PhoneImpl> getPhoneImplList() {
        try {
            // As with emails, a failed read replaces the cached list with an empty one.
            phoneImplList = super.getPhoneImplList();
        } catch (Exception e) {
            phoneImplList = new ArrayList<>();
        }
        return phoneImplList;
    }

    public synchronized void setPhoneImplList(List<PhoneImpl> phones) {
        if (phones.isEmpty()) return;

        if (!checkForPrimaryPhoneImpl(phones)) {
            phones.get(0).setPrimary(true);
        }
        this.phoneImplList = phones;
    }

    @Override
    public Phone getPrimaryPhone() {
        for (PhoneImpl p : getPhoneImplList()) {
            if (p.isPrimary()) {
                return p;
            }
        }
        return null;
    }

    @Override
    public void setPrimaryPhone(Phone phone) {
        if (phone == null) {
            throw new IllegalArgumentException("Parameter phone is null");
        }
        BaseDerived.check(phone);
        setPrimaryPhone(phone.getNumber());
    }

    public synchronized void setPrimaryPhoneImpl(PhoneImpl phoneImpl) {
        setPrimaryPhone(phoneImpl.getNumber());
    }

    @Override
    public synchronized void setPrimaryPhone(String primaryPhone) {
        if (primaryPhone == null) {
            throw new IllegalArgumentException("Parameter primaryPhone is null");
        }
        for (PhoneImpl p : getPhoneImplList()) {
            // Matches by number string; if no number matches, every phone ends up not primary.
            if (primaryPhone.equals(p.getNumber())) {
                p.setPrimary(true);
            } else {
                p.setPrimary(false);
            }
        }
    }

    @Override
    public boolean addPhone(Phone phone) {
        if (phone == null) {
            throw new IllegalArgumentException("Parameter phone is null");
        }

        BaseDerived.check(phone);

        // Only PhoneImpl instances pass this cast; other Phone implementations throw
        // ClassCastException.
        return this.addPhoneImpl((PhoneImpl)phone);
    }

    @Override
    public boolean addPhone(String phone) {
        if (phone == null) {
            throw new IllegalArgumentException("Parameter phone is null");
        }

        return this.addPhoneImpl(new PhoneImpl(phone, null));
    }

    public synchronized boolean addPhoneImpl(PhoneImpl p) {
        // A primary newcomer demotes all existing phones; otherwise it is promoted only when no
        // phone is primary yet.
        if (p.isPrimary()) {
            for (PhoneImpl phoneImpl : getPhoneImplList()) {
                phoneImpl.setPrimary(false);
            }
        } else if (!checkForPrimaryPhoneImpl(getPhoneImplList())) {
            p.setPrimary(true);
        }
        return getPhoneImplList().add(p);
    }

    @Override
    public boolean removePhone(Phone phone) {
        if (phone == null) {
            throw new IllegalArgumentException("Parameter phone is null");
        }

        BaseDerived.check(phone);

        return this.removePhoneImpl((PhoneImpl)phone);
    }

    public synchronized boolean removePhoneImpl(PhoneImpl p) {
        boolean result = getPhoneImplList().remove(p);

        // Keeps one primary after a removal by promoting the first remaining phone when the
        // primary one was taken out.
        if (!getPhoneImplList().isEmpty() && !checkForPrimaryPhoneImpl(getPhoneImplList())) {
            getPhoneImplList().get(0).setPrimary(true);
        }

        return result;
    }

    private boolean checkForPrimaryPhoneImpl(List<PhoneImpl> list) {
        for (PhoneImpl phone : list) {
            if (phone.isPrimary())
                return true;
        }
        return false;
    }


    //devices
    @Override
    public List<Device> getDevices() {
        // Devices carry no primary flag, so the add, remove and set methods for them only touch
        // the cached list.
        return new ArrayList<Device>(getDeviceImplList());
    }

    @Override
    public synchronized List<DeviceImpl> getDeviceImplList() {
        try {
            deviceImplList = super.getDeviceImplList();
        } catch (Exception e) {
            deviceImplList = new ArrayList<>();
        }
        return deviceImplList;
    }

    public synchronized void setDevicesImpl(List<DeviceImpl> devices) {
        // No empty-list guard here, unlike the email and phone setters; the list is stored as
        // given.
        this.deviceImplList = devices;
    }

    public synchronized boolean addDeviceImpl(DeviceImpl d) {
        return getDeviceImplList().add(d);
    }

    public synchronized boolean removeDeviceImpl(DeviceImpl d) {
        return getDeviceImplList().remove(d);
    }


    //postaladdresses
    @Override
    public List<PostalAddress> getPostalAddresses() {
        return new ArrayList<PostalAddress>(getPostalAddressImplList());
    }

    @Override
    public synchronized List<PostalAddressImpl> getPostalAddressImplList() {
        try {
            postalAddressImplList = super.getPostalAddressImplList();
        } catch (Exception e) {
            postalAddressImplList = new ArrayList<>();
        }
        return postalAddressImplList;
    }

    public synchronized void setPostalAddressImplList(List<PostalAddressImpl> postalAddresses) {
        // Same contract as setEmailImplList: an empty list is ignored, and otherwise the first
        // address is promoted when none is primary.
        if (postalAddresses.isEmpty()) return;
        if (!checkForPrimaryPostalAddressImpl(postalAddresses)) {
            postalAddresses.get(0).setPrimary(true);
        }
        this.postalAddressImplList = postalAddresses;
    }

    @Override
    public boolean addPostalAddress(PostalAddress postalAddress) {
        if (postalAddress == null) {
            throw new IllegalArgumentException("Parameter postalAddress is null");
        }
        // No BaseDerived.check here, unlike the email and phone adders; the cast still requires a
        // PostalAddressImpl.
        return this.addPostalAddressImpl((PostalAddressImpl)postalAddress);
    }

    public synchronized boolean addPostalAddressImpl(PostalAddressImpl postalAddress) {
        if (postalAddress == null) {
            throw new IllegalArgumentException("Parameter postalAddress is null");
        }

        // A primary newcomer demotes the rest; a non-primary one is promoted only if the list has
        // no primary yet.
        if (postalAddress.isPrimary()) {
            //setting all others to false
            for (PostalAddressImpl address : getPostalAddressImplList()) {
                address.setPrimary(false);
            }
        } else if (!checkForPrimaryPostalAddressImpl(getPostalAddressImplList())) {
            postalAddress.setPrimary(true);
        }

        return getPostalAddressImplList().add(postalAddress);
    }

    @Override
    public boolean removePostalAddress(PostalAddress postalAddress) {
        if (postalAddress == null) {
            throw new IllegalArgumentException("Parameter postalAddress is null");
        }
        return this.removePostalAddressImpl((PostalAddressImpl)postalAddress);
    }

    public synchronized boolean removePostalAddressImpl(PostalAddressImpl postalAddress) {
        boolean result = getPostalAddressImplList().remove(postalAddress);

        // Promotes the first remaining address when the removed one was the only primary.
        if (!getPostalAddressImplList().isEmpty() && !checkForPrimaryPostalAddressImpl(getPostalAddressImplList())) {
            getPostalAddressImplList().get(0).setPrimary(true);
        }

        return result;
    }

    @Override
    public void setPrimaryPostalAddress(PostalAddress postalAddress) {
        if (postalAddress == null) {
            throw new IllegalArgumentException("Parameter postalAddress is null");
        }
        BaseDerived.check(postalAddress);
        setPrimaryPostalAddressImpl((PostalAddressImpl)postalAddress);
    }

    public void setPrimaryPostalAddressImpl(PostalAddressImpl postalAddress) {
        // Not synchronized, unlike the other primary setters. The argument and its address must be
        // non-null because getAddress().equals is called on it, and matching is by address
        // equality.
        for (PostalAddressImpl a : getPostalAddressImplList()) {
            if (postalAddress.getAddress().equals(a.getAddress())) {
                a.setPrimary(true);
            } else {
                a.setPrimary(false);
            }
        }
    }

    @Override
    public PostalAddress getPrimaryPostalAddress() {
        // Walks a copy of the list, so the returned object is still the cached instance.
        for (PostalAddress a : getPostalAddresses()) {
            if (a.isPrimary()) {
                return a;
            }
        }
        return null;
    }

    private boolean checkForPrimaryPostalAddressImpl(List<PostalAddressImpl> list) {
        for (PostalAddressImpl postalAddress : list) {
            if (postalAddress.isPrimary())
                return true;
        }
        return false;
    }


    //urls
    @Override
    public List<Url> getUrls() {
        return new ArrayList<Url>(getUrlImplList());
    }

    @Override
    public synchronized List<UrlImpl> getUrlImplList() {
        try {
            urlImplList = super.getUrlImplList();
        } catch (Exception e) {
            urlImplList = new ArrayList<>();
        }
        return urlImplList;
    }

    public synchronized void setUrlImplList(List<UrlImpl> urls) {
        this.urlImplList = urls;
    }

    @Override
    public boolean addUrl(Url url) {
        if (url == null) {
            throw new IllegalArgumentException("Parameter url is null");
        }
        BaseDerived.check(url);
        // URLs have no primary flag, so adding only appends to the cached list.
        return addUrlImpl((UrlImpl)url);
    }

    public synchronized boolean addUrlImpl(UrlImpl url) {
        return getUrlImplList().add(url);
    }

    @Override
    public boolean removeUrl(Url url) {
        if (url == null) {
            throw new IllegalArgumentException("Parameter url is null");
        }

        BaseDerived.check(url);

        return removeUrlImpl((UrlImpl)url);
    }

    public synchronized boolean removeUrlImpl(UrlImpl url) {
        // The public removeUrl already checks for null, so this check matters only for direct
        // callers.
        if (url == null) {
            throw new IllegalArgumentException("Parameter url is null");
        }
        return getUrlImplList().remove(url);
    }


    //layerAddresses
    @Override
    public List<LayerAddress> getLayerAddresses() {
        return new ArrayList<LayerAddress>(getLayerAddressImplList());
    }

    @Override
    public synchronized List<LayerAddressImpl> getLayerAddressImplList() {
        try {
            layerAddressImplList = super.getLayerAddressImplList();
        } catch (Exception e) {
            layerAddressImplList = new ArrayList<>();
        }
        return layerAddressImplList;
    }

    public synchronized void setLayerAddressImplList(List<LayerAddressImpl> layerAddresses) {
        // Stored as given, with no empty-list guard.
        this.layerAddressImplList = layerAddresses;
    }

    public boolean addLayerAddress(LayerAddress layerAddress) {
        BaseDerived.check(layerAddress);
        // No null check before BaseDerived.check, unlike the other public adders; the cast
        // requires a LayerAddressImpl.
        return this.addLayerAddressImpl((LayerAddressImpl) layerAddress);
    }

    public synchronized boolean addLayerAddressImpl(LayerAddressImpl layerAddress) {
        return getLayerAddressImplList().add(layerAddress);
    }

    public boolean removeLayerAddress(LayerAddress layerAddress) {
        BaseDerived.check(layerAddress);
        return this.removeLayerAddressImpl((LayerAddressImpl) layerAddress);
    }

    public synchronized boolean removeLayerAddressImpl(LayerAddressImpl layerAddress) {
        return getLayerAddressImplList().remove(layerAddress);
    }

    public String getLayerAddressId(){
        // Joins the user's UUID and the configured app id with "@". For example, UUID "u1" and app
        // id "app" give "u1@app".
        return getUUID() + "@" + LayerImpl.getInstance().getConfiguration().getAppId();
    }





    //db
    @Override
    public synchronized void refresh() {
        // The six cached relation lists are reset first, and only then does the base refresh run.
        resetEmailImplList();
        resetPhoneImplList();
        resetDeviceImplList();
        resetPostalAddressImplList();
        resetUrlImplList();
        resetLayerAddressImplList();
        super.refresh();
    }

    public synchronized void deleteRelations() {
        // Each delete goes straight to the database with the UUID bound to the "= ?" placeholder,
        // removing child rows whose owner column equals this user's UUID.
        LayerImpl.getInstance().getDaoSession().getDatabase()
                .delete("phones",
                        PhoneDao.Properties.PersonImplUUID.columnName + "= ?",
                        new String[]{UUID});

        LayerImpl.getInstance().getDaoSession().getDatabase()
                .delete("emails",
                        EmailDao.Properties.PersonImplUUID.columnName + "= ?",
                        new String[]{UUID});

        LayerImpl.getInstance().getDaoSession().getDatabase()
                .delete("devices",
                        DeviceDao.Properties.PersonImplUUID.columnName + "= ?",
                        new String[]{UUID});


        LayerImpl.getInstance().getDaoSession().getDatabase()
                .delete("urls",
                        UrlDao.Properties.PersonImplUUID.columnName + "= ?",
                        new String[]{UUID});

        //PostalAddressDao
        LayerImpl.getInstance().getDaoSession().getDatabase()
                .delete("postal_addresses",
                        PostalAddressDao.Properties.PersonImplUUID.columnName + "= ?",
                        new String[]{UUID});

    }

    /**
     * A missing UUID is created before the uniqueness check, so the comparison below always has a
     * value on this side.
     */
    public synchronized void insertOrUpdate() {
        if (getUUID() == null) {
            setUUID(java.util.UUID.randomUUID().toString());
        }

        final UserImpl person = this;

        //RULE: only one user may be stored, so any other stored user is rejected here
        QueryBuilder<UserImpl> qb = LayerImpl.getInstance().getDaoSession().getUserDao().queryBuilder();
        // Only the first stored user is compared, and its UUID must be non-null for the equals
        // call.
        List<UserImpl> res = qb.where(UserDao.Properties.IsUser.eq(Boolean.TRUE)).build().list();
        if (!res.isEmpty() && !res.get(0).getUUID().equals(this.getUUID())) {
            // Saving the same user again passes because its UUID matches.
            throw new RuntimeException("There can be only one user");
        }

        // The deletes, the user row and every child insert share one transaction, so a failure
        // partway through leaves none of these writes applied.
        LayerImpl.getInstance().getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                // A list not loaded yet is loaded before the deletes, or it would be read back
                // empty below.
                getPhoneImplList();
                getEmailImplList();
                getDeviceImplList();
                getLayerAddressImplList();
                getPostalAddressImplList();
                getUrlImplList();

                // Wiping the old child rows first means entries removed from the lists in memory
                // do not survive in the database.
                deleteRelations();
                // The user row is written before the loops so each child can be linked to this
                // saved instance.
                LayerImpl.getInstance().getDaoSession().getUserDao().insertOrReplace(person);

                for (PhoneImpl p : getPhoneImplList()) {
                    // Each child is pointed back at this user before it writes itself.
                    p.setUserImpl(person);
                    p.insertOrUpdate();
                }
                for (EmailImpl e : getEmailImplList()) {
                    e.setUserImpl(person);
                    e.insertOrUpdate();
                }
                for (DeviceImpl d : getDeviceImplList()) {
                    d.setUserImpl(person);
                    d.insertOrUpdate();
                }
                for (LayerAddressImpl layerAddress : getLayerAddressImplList()) {
                    layerAddress.setUserImpl(person);
                    layerAddress.insertOrUpdate();
                }
                for (PostalAddressImpl postalAddress : getPostalAddressImplList()) {
                    postalAddress.setUserImpl(person);
                    postalAddress.insertOrUpdate();
                }
                for (UrlImpl url : getUrlImplList()) {
                    url.setUserImpl(person);
                    url.insertOrUpdate();
                }
            }
        });

        //force list refresh after the transaction
        resetPhoneImplList();
        // Runs outside the transaction, after all writes have finished.
        resetEmailImplList();
        resetDeviceImplList();
        resetPostalAddressImplList();
        resetUrlImplList();
        resetLayerAddressImplList();
    }


    public UserImpl loadAccount() {
        // Looks up the user by the UUID kept in LayerPrefs and returns a new instance from the
        // DAO, not this object.
        List<UserImpl> list = LayerImpl.getInstance().getDaoSession().getUserDao()
                .queryBuilder()
                .where(UserDao.Properties.UUID.eq(LayerPrefs.getUserUUID()))
                .build().list();
        // Throws IndexOutOfBoundsException when no row matches that UUID.
        return list.get(0);
    }


    @Override
    public void delete() {
        // Child rows go first, then the user row, then the stored UUID is cleared.
        deleteRelations();
        super.delete();
        LayerPrefs.setUserUUID(null);
    }


    @Override
    public String toString() {
        // Calls the list getters, which re-read and overwrite the cached phone, email and device
        // fields as a side effect; the password is left out.
        return "UserImpl< "

                + "UUID= " + UUID
                + "; username= " + username
                + "; firstName= " + firstName
                + "; lastName= " + lastName
                + "; phoneList= " + getPhoneImplList()
                + "; emailList= " + getEmailImplList()
                + "; deviceList= " + getDeviceImplList()
                + "; >";

    }
}
