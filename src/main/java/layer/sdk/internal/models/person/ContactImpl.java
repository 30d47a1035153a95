/*
 * Models a stored contact as a greenDAO entity with five child lists: emails, phones, postal
 * addresses, URLs and layer addresses. The instance methods keep at most one primary entry in the
 * email, phone and postal address lists as entries are added, removed or replaced. Persistence
 * works by deleting a contact's child rows and writing the contact and its in-memory children
 * back, either one contact at a time in insertOrUpdate or many at once in insertBatchOfContacts.
 * Both load each child list before the deletes run. Afterwards the cached lists are reset so later
 * getters read the stored rows. Static query helpers read contacts by UUID, name, name range or
 * layer address, and most of them skip rows whose deleted flag is set.
 */
package layer.sdk.internal.models.person;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import layer.sdk.LayerAddress;
import layer.sdk.LayerLazyList;
import layer.sdk.contacts.Contact;
import layer.sdk.contacts.Email;
import layer.sdk.contacts.Phone;
import layer.sdk.contacts.PostalAddress;
import layer.sdk.contacts.Url;
import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.models.dao.person.ContactDao;
import layer.sdk.internal.models.dao.person.DeviceDao;
import layer.sdk.internal.models.dao.person.EmailDao;
import layer.sdk.internal.models.dao.person.LayerAddressDao;
import layer.sdk.internal.models.dao.person.PhoneDao;
import layer.sdk.internal.models.dao.person.PostalAddressDao;
import layer.sdk.internal.models.dao.person.UrlDao;
import layer.sdk.internal.utilities.BaseDerived;
import layer.sdk.internal.utilities.LayerLazyListImpl;

/**
 * A contact that is not the user: every constructor sets isUser to false, which is the flag that
 * loadAllContacts and getMaxContactVersion filter on. Most list getters go through the base class
 * getter and fall back to an empty list when it throws, so callers receive a list rather than an
 * exception.
 */
@SuppressWarnings("unused")
public class ContactImpl extends ContactBase implements Contact {

    private static final String TAG = ContactImpl.class.getSimpleName();

    public ContactImpl() {
        isUser = false;
    }

    /**
     * A null UUID is accepted here; insertOrUpdate assigns a random one before the first write.
     */
    public ContactImpl(String UUID) {
        isUser = false;
        this.UUID = UUID;
    }

    public ContactImpl(String UUID, String firstName, String lastName) {
        isUser = false;
        this.UUID = UUID;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    @Override
    public String getUUID() {
        return super.getUUID();
    }

    @Override
    public String getFirstName() {
        return super.getFirstName();
    }

    /**
     * Null is rejected here, but firstName can still be null when set by the two shorter
     * constructors or loaded from storage, which is why getName checks for it.
     */
    @Override
    public void setFirstName(String firstName) {
        if (firstName == null) {
            throw new IllegalArgumentException("Parameter firstName is null");
        }
        super.setFirstName(firstName);
    }

    @Override
    public String getLastName() {
        return super.getLastName();
    }

    /**
     * Same null rule as setFirstName; getName handles a null last name.
     */
    @Override
    public void setLastName(String lastName) {
        if (lastName == null) {
            throw new IllegalArgumentException("Parameter lastName is null");
        }
        super.setLastName(lastName);
    }

    @Override
    public void setPhoto(String photo) {
        super.setPhoto(photo);
    }

    @Override
    public String getPhoto() {
        return super.getPhoto();
    }

    @Override
    public void setLocation(String location) {
        super.setLocation(location);
    }

    @Override
    public String getLocation() {
        return super.getLocation();
    }

    @Override
    public void setBirthday(String birthday) {
        super.setBirthday(birthday);
    }

    @Override
    public String getBirthday() {
        return super.getBirthday();
    }

    @Override
    public void setGender(String gender) {
        super.setGender(gender);
    }

    @Override
    public String getGender() {
        return super.getGender();
    }

    /**
     * Joins the two names with a space, and returns whichever one is non-null when only one is
     * set. Only the two-name case is trimmed, so first "Ann" and last "" gives "Ann " and then
     * "Ann". Returns null when neither name is set.
     */
    @Override
    public String getName() {
        if (getFirstName() == null && getLastName() == null) {
            return null;
        }
        if (getFirstName() != null && getLastName() == null) {
            return getFirstName();
        }
        if (getFirstName() == null && getLastName() != null) {
            return getLastName();
        }
        return (getFirstName() + " " + getLastName()).trim();
    }

    /* begin: deletion flag methods */

    public boolean isDeleted() {
        // The stored flag is a Boolean that can be null, for example on rows written without it;
        // null counts as not deleted.
        return super.getIsDeleted() == null ? false : super.getIsDeleted();
    }

    public void setDeleted(boolean isDeleted) {
        super.setIsDeleted(isDeleted);
    }

    /* end: deletion flag methods */

    /* begin: email methods */

    @Override
    public List<Email> getEmails() {
        // Returns a new list, so adding to or removing from it leaves the contact unchanged. The
        // elements are the contact's own objects, though, so changing an element's primary flag
        // does affect the contact.
        return new ArrayList<Email>(getEmailImplList());
    }

    @Override
    synchronized public List<EmailImpl> getEmailImplList() {
        try {
            emailImplList = super.getEmailImplList();
        } catch (Exception e) {
            emailImplList = new ArrayList<>();
        }
        return emailImplList;
    }

    /**
     * Stores the list even when it is empty, unlike setEmailImplList. For a non-empty list the
     * first entry is marked primary without clearing the flag on the others. A null list throws at
     * isEmpty.
     */
    public void setEmails(List<EmailImpl> emails) {
        if (!emails.isEmpty()) {
            emails.get(0).setPrimary(true);
        }
        this.emailImplList = emails;
    }

    /**
     * An empty list is ignored and the current list kept. Otherwise the first entry is promoted
     * only when none is primary, so [a, b*] keeps b as primary while [a, b] makes a primary.
     */
    synchronized public void setEmailImplList(List<EmailImpl> emails) {
        if (emails.isEmpty()) {
            return;
        }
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
        setPrimaryEmail(email.getEmail());
    }

    synchronized public void setPrimaryEmailImpl(EmailImpl emailImpl) {
        setPrimaryEmail(emailImpl.getEmail());
    }

    @Override
    synchronized public void setPrimaryEmail(String primaryEmail) {
        if (primaryEmail == null) {
            throw new IllegalArgumentException("Parameter primaryEmail is null");
        }
        for (EmailImpl e : getEmailImplList()) {
            if (primaryEmail.equals(e.getEmail())) {
                e.setPrimary(true);
            } else{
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
        return addEmailImpl((EmailImpl) email);
    }

    @Override
    public boolean addEmail(String email) {
        if (email == null) {
            throw new IllegalArgumentException("Parameter email is null");
        }
        return addEmailImpl(new EmailImpl(email,null));
    }

    /**
     * A primary newcomer clears the flag on all current entries first. A non-primary newcomer is
     * made primary only when no current entry is primary, so adding to an empty list always yields
     * a primary entry. Duplicates are not checked.
     */
    synchronized public boolean addEmailImpl(EmailImpl e) {
        if (e.isPrimary()) {
            for (EmailImpl emailImpl : getEmailImplList()) {
                emailImpl.setPrimary(false);
            }
        } else {
            if (!checkForPrimaryEmailImpl(getEmailImplList())) {
                e.setPrimary(true);
            }
        }
        return getEmailImplList().add(e);
    }

    @Override
    public boolean removeEmail(Email email) {
        if (email == null) {
            throw new IllegalArgumentException("Parameter email is null");
        }
        BaseDerived.check(email);
        return removeEmailImpl((EmailImpl) email);
    }

    /**
     * Removal goes by equals. If the removed entry was the primary one, the first remaining entry
     * is promoted, so removing a* from [a*, b] leaves [b*]. Removing from a list of one leaves it
     * empty with no primary.
     */
    synchronized public boolean removeEmailImpl(EmailImpl e) {
        boolean result = getEmailImplList().remove(e);
        if (!getEmailImplList().isEmpty() && !checkForPrimaryEmailImpl(getEmailImplList())) {
            getEmailImplList().get(0).setPrimary(true);
        }
        return result;
    }

    private boolean checkForPrimaryEmailImpl(List<EmailImpl> list) {
        for (EmailImpl e : list) {
            if (e.isPrimary()) {
                return true;
            }
        }
        return false;
    }

    /* end: email methods */

    /* begin: phone methods */

    @Override
    public List<Phone> getPhones() {
        // Copy of the phone list, with the same sharing of elements as getEmails.
        return new ArrayList<Phone>(getPhoneImplList());
    }

    @Override
    synchronized public List<PhoneImpl> getPhoneImplList() {
        try {
            phoneImplList = super.getPhoneImplList();
        } catch (Exception e) {
            phoneImplList = new ArrayList<>();
        }
        return phoneImplList;
    }

    /**
     * Empty input leaves the current list in place. If no entry is primary, the first one is
     * promoted.
     */
    synchronized public void setPhoneImplList(List<PhoneImpl> phones) {
        if (phones.isEmpty()) {
            return;
        }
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
        // Matches by number string, so any phone in the list with the same number becomes primary.
        setPrimaryPhone(phone.getNumber());
    }

    synchronized public void setPrimaryPhoneImpl(PhoneImpl phoneImpl) {
        setPrimaryPhone(phoneImpl.getNumber());
    }

    @Override
    synchronized public void setPrimaryPhone(String primaryPhone) {
        if (primaryPhone == null) {
            throw new IllegalArgumentException("Parameter primaryPhone is null");
        }
        for (PhoneImpl p : getPhoneImplList()) {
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
        // Only PhoneImpl instances are accepted; other Phone implementations fail the cast.
        return addPhoneImpl((PhoneImpl) phone);
    }

    @Override
    public boolean addPhone(String phone) {
        if (phone == null) {
            throw new IllegalArgumentException("Parameter phone is null");
        }
        return addPhoneImpl(new PhoneImpl(phone, null));
    }

    /**
     * Keeps one primary the same way addEmailImpl does: a primary newcomer clears the others, and
     * the first phone added to an empty list becomes primary.
     */
    synchronized public boolean addPhoneImpl(PhoneImpl p) {
        if (p.isPrimary()) {
            for (PhoneImpl ph : getPhoneImplList()) {
                ph.setPrimary(false);
            }
        } else {
            if (!checkForPrimaryPhoneImpl(getPhoneImplList())) {
                p.setPrimary(true);
            }
        }
        return getPhoneImplList().add(p);
    }

    @Override
    public boolean removePhone(Phone phone) {
        if (phone == null) {
            throw new IllegalArgumentException("Parameter phone is null");
        }
        BaseDerived.check(phone);
        return removePhoneImpl((PhoneImpl) phone);
    }

    synchronized public boolean removePhoneImpl(PhoneImpl p) {
        // After removal, the first remaining phone is promoted only if no phone is still primary.
        boolean result = getPhoneImplList().remove(p);
        if (!getPhoneImplList().isEmpty() && !checkForPrimaryPhoneImpl(getPhoneImplList())) {
            getPhoneImplList().get(0).setPrimary(true);
        }
        return result;
    }

    private boolean checkForPrimaryPhoneImpl(List<PhoneImpl> list) {
        for (PhoneImpl p : list) {
            if (p.isPrimary()) {
                return true;
            }
        }
        return false;
    }

    /* end: phone methods */

    /* begin: postal address methods */

    @Override
    public List<PostalAddress> getPostalAddresses() {
        // Copy of the postal address list; the elements are shared with the contact.
        return new ArrayList<PostalAddress>(getPostalAddressImplList());
    }

    @Override
    synchronized public List<PostalAddressImpl> getPostalAddressImplList() {
        try {
            postalAddressImplList = super.getPostalAddressImplList();
        } catch (Exception e) {
            postalAddressImplList = new ArrayList<>();
        }
        return postalAddressImplList;
    }

    /**
     * Empty input is ignored. Otherwise the first address is promoted when none is flagged
     * primary.
     */
    synchronized public void setPostalAddressImplList(List<PostalAddressImpl> postalAddresses) {
        if (postalAddresses.isEmpty()) {
            return;
        }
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
        // The argument is cast to PostalAddressImpl; other implementations throw
        // ClassCastException.
        return addPostalAddressImpl((PostalAddressImpl) postalAddress);
    }

    /**
     * Same primary handling as addEmailImpl: a primary newcomer clears all current flags, and a
     * non-primary one is promoted only when no current address is primary.
     */
    synchronized public boolean addPostalAddressImpl(PostalAddressImpl postalAddress) {
        if (postalAddress == null) {
            throw new IllegalArgumentException("Parameter postalAddress is null");
        }
        if (postalAddress.isPrimary()) {
            for (PostalAddressImpl address : getPostalAddressImplList()) {
                address.setPrimary(false);
            }
        } else {
            if (!checkForPrimaryPostalAddressImpl(getPostalAddressImplList())) {
                postalAddress.setPrimary(true);
            }
        }
        return getPostalAddressImplList().add(postalAddress);
    }

    @Override
    public boolean removePostalAddress(PostalAddress postalAddress) {
        if (postalAddress == null) {
            throw new IllegalArgumentException("Parameter postalAddress is null");
        }
        return removePostalAddressImpl((PostalAddressImpl) postalAddress);
    }

    /**
     * Promotion here depends on the removed object's own primary flag rather than a scan of the
     * remaining list. Removing a primary address from [x*, y] leaves [y*].
     */
    synchronized public boolean removePostalAddressImpl(PostalAddressImpl postalAddress) {
        boolean result = getPostalAddressImplList().remove(postalAddress);
        if (postalAddress.isPrimary() && !getPostalAddressImplList().isEmpty()) {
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
        setPrimaryPostalAddressImpl((PostalAddressImpl) postalAddress);
    }

    /**
     * Matches on the address text, and every entry with the same text becomes primary. The
     * argument's address must be non-null, because equals is called on it.
     */
    public void setPrimaryPostalAddressImpl(PostalAddressImpl postalAddress) {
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
        // Iterates a copy but returns the contact's own element, or null when no address is
        // primary.
        for (PostalAddress a : getPostalAddresses()) {
            if (a.isPrimary()) {
                return a;
            }
        }
        return null;
    }

    private boolean checkForPrimaryPostalAddressImpl(List<PostalAddressImpl> list) {
        for (PostalAddressImpl a : list) {
            if (a.isPrimary()) {
                return true;
            }
        }
        return false;
    }

    /* end: postal address methods */

    /* begin: url methods */

    @Override
    public List<Url> getUrls() {
        // Copy of the URL list; URLs have no primary flag, so add and remove apply no extra rules.
        return new ArrayList<Url>(getUrlImplList());
    }

    @Override
    synchronized public List<UrlImpl> getUrlImplList() {
        try {
            urlImplList = super.getUrlImplList();
        } catch (Exception e) {
            urlImplList = new ArrayList<>();
        }
        return urlImplList;
    }

    /**
     * Replaces the list as given, including an empty list.
     */
    synchronized public void setUrlImplList(List<UrlImpl> urls) {
        this.urlImplList = urls;
    }

    @Override
    public boolean addUrl(Url url) {
        if (url == null) {
            throw new IllegalArgumentException("Parameter url is null");
        }
        BaseDerived.check(url);
        return addUrlImpl((UrlImpl) url);
    }

    synchronized public boolean addUrlImpl(UrlImpl url) {
        return getUrlImplList().add(url);
    }

    @Override
    public boolean removeUrl(Url url) {
        if (url == null) {
            throw new IllegalArgumentException("Parameter url is null");
        }
        BaseDerived.check(url);
        return removeUrlImpl((UrlImpl) url);
    }

    /**
     * Removal goes by equals and returns whether an element was removed.
     */
    synchronized public boolean removeUrlImpl(UrlImpl url) {
        if (url == null) {
            throw new IllegalArgumentException("Parameter url is null");
        }
        return getUrlImplList().remove(url);
    }

    /* end: url methods */

    /* begin: layer address methods */

    @Override
    public List<LayerAddress> getLayerAddresses() {
        // Copy of the layer address list; the elements are shared with the contact.
        return new ArrayList<LayerAddress>(getLayerAddressImplList());
    }

    @Override
    synchronized public List<LayerAddressImpl> getLayerAddressImplList() {
        try {
            layerAddressImplList = super.getLayerAddressImplList();
        } catch (Exception e) {
            layerAddressImplList = new ArrayList<>();
        }
        return layerAddressImplList;
    }

    synchronized public void setLayerAddressImplList(List<LayerAddressImpl> layerAddresses) {
        this.layerAddressImplList = layerAddresses;
    }

    /**
     * The argument is cast to LayerAddressImpl, so other LayerAddress implementations throw
     * ClassCastException.
     */
    public boolean addLayerAddress(LayerAddress layerAddress) {
        if (layerAddress == null) {
            throw new IllegalArgumentException("Parameter layerAddress is null");
        }
        BaseDerived.check(layerAddress);
        return addLayerAddressImpl((LayerAddressImpl) layerAddress);
    }

    synchronized public boolean addLayerAddressImpl(LayerAddressImpl layerAddress) {
        return getLayerAddressImplList().add(layerAddress);
    }

    public boolean removeLayerAddress(LayerAddress layerAddress) {
        if (layerAddress == null) {
            throw new IllegalArgumentException("Parameter layerAddress is null");
        }
        BaseDerived.check(layerAddress);
        return removeLayerAddressImpl((LayerAddressImpl) layerAddress);
    }

    synchronized public boolean removeLayerAddressImpl(LayerAddressImpl layerAddress) {
        return getLayerAddressImplList().remove(layerAddress);
    }

    /* end: layer address methods */

    /* begin: methods for util daos */

    public static void insertBatchOfContacts(final List<ContactImpl> contacts) {
        final List<ContactImpl> daoAllContacts = new ArrayList<>();
        final List<EmailImpl> daoAllEmails = new ArrayList<>();
        final List<PhoneImpl> daoAllPhones = new ArrayList<>();
        final List<UrlImpl> daoAllUrls = new ArrayList<>();
        final List<PostalAddressImpl> daoAllAddresses = new ArrayList<>();
        final List<LayerAddressImpl> daoAllLayerAddresses = new ArrayList<>();
        final List<DeviceImpl> daoAllDevices = new ArrayList<>();

        // The child lists are gathered before the transaction starts, so they are loaded from
        // storage, or fall back to empty, before deleteRelations runs.
        for (ContactImpl contact : contacts) {
            daoAllContacts.add(contact);
            daoAllEmails.addAll(contact.getEmailImplList());
            daoAllPhones.addAll(contact.getPhoneImplList());
            daoAllAddresses.addAll(contact.getPostalAddressImplList());
            daoAllUrls.addAll(contact.getUrlImplList());
            daoAllLayerAddresses.addAll(contact.getLayerAddressImplList());
        }

        // runInTx commits all deletes and inserts together, or rolls them all back if any step
        // throws.
        LayerImpl.getInstance().getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                // Old child rows must be deleted before the inserts, or the rows just written
                // could be removed. deleteRelations also deletes device rows, which the contacts
                // don't carry, so the stored ones are read first and written back below.
                for (ContactImpl contact : contacts) {
                    daoAllDevices.addAll(LayerImpl.getInstance().getDaoSession().getDeviceDao()._queryPersonImpl_DeviceImplList(contact.getUUID()));
                    contact.deleteRelations();
                }

                // Contacts are written before their children. insertOrReplace replaces a row whose
                // key already exists instead of failing.
                LayerImpl.getInstance().getDaoSession().getContactDao().insertOrReplaceInTx(daoAllContacts);
                LayerImpl.getInstance().getDaoSession().getEmailDao().insertOrReplaceInTx(daoAllEmails);
                LayerImpl.getInstance().getDaoSession().getPhoneDao().insertOrReplaceInTx(daoAllPhones);
                LayerImpl.getInstance().getDaoSession().getPostalAddressDao().insertOrReplaceInTx(daoAllAddresses);
                LayerImpl.getInstance().getDaoSession().getUrlDao().insertOrReplaceInTx(daoAllUrls);
                LayerImpl.getInstance().getDaoSession().getLayerAddressDao().insertOrReplaceInTx(daoAllLayerAddresses);
                LayerImpl.getInstance().getDaoSession().getDeviceDao().insertOrReplaceInTx(daoAllDevices);
            }
        });
    }

    /**
     * Returns all stored contacts that are neither the user nor flagged deleted, sorted by first
     * name and then last name.
     */
    public static List<ContactImpl> loadAllContacts() {
        return getLoadAllContactsQuery().list();
    }

    /**
     * listLazy reads the rows as they are accessed instead of loading them all at once.
     */
    public static LayerLazyList<Contact> loadAllContactsLazily() {
        return new LayerLazyListImpl<Contact>(getLoadAllContactsQuery().listLazy());
    }

    /**
     * A new query is built on each call, with the two filters combined by AND and the ordering
     * applied first name first.
     */
    private static Query<ContactImpl> getLoadAllContactsQuery() {
        QueryBuilder<ContactImpl> qb = LayerImpl.getInstance().getDaoSession().getContactDao().queryBuilder();
        qb.where(ContactDao.Properties.IsUser.eq(false), ContactDao.Properties.IsDeleted.eq(false));
        qb.orderAsc(ContactDao.Properties.FirstName);
        qb.orderAsc(ContactDao.Properties.LastName);
        return qb.build();
    }

    /**
     * Removes the rows and child rows outright instead of setting the deleted flag. Only contacts
     * that loadAllContacts returns are affected, so the user row and rows already flagged deleted
     * stay.
     */
    public static void deleteAllContacts() {
        LayerImpl.getInstance().getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                List<ContactImpl> res = loadAllContacts();
                for (ContactImpl c : res) {
                    c.deleteRelations();
                    c.delete();
                }
            }
        });
    }

    /**
     * Filters on the deleted flag but not on isUser, so a stored user row with this UUID can also
     * be returned. Returns null when nothing matches.
     */
    public static ContactImpl loadContactByUUID(String UUID) {
        QueryBuilder<ContactImpl> qb = LayerImpl.getInstance().getDaoSession().getContactDao().queryBuilder();
        List<ContactImpl> res = qb.where(ContactDao.Properties.UUID.eq(UUID), ContactDao.Properties.IsDeleted.eq(false)).list();
        if (!res.isEmpty()) {
            return res.get(0);
        }
        return null;
    }

    /**
     * A null address gives null without running a query.
     */
    public static ContactImpl loadContactByLayerAddress(LayerAddressImpl layerAddress) {
        if (layerAddress == null) {
            return null;
        }
        return loadContactByLayerAddress(layerAddress.getUserUUID());
    }

    /**
     * Joins contacts to the layer_addresses table through the owner UUID column and matches the
     * address's user UUID. When several contacts share that address, the first row returned wins.
     */
    public static ContactImpl loadContactByLayerAddress(String layerAddressUserUUID) {
        QueryBuilder<ContactImpl> qb = LayerImpl.getInstance().getDaoSession().getContactDao().queryBuilder();
        qb.join(ContactDao.Properties.UUID, LayerAddressDao.Properties.PersonImplUUID);
        qb.where(LayerAddressDao.Properties.UserUUID.eq(layerAddressUserUUID), ContactDao.Properties.IsDeleted.eq(false));

        List<ContactImpl> res = qb.list();
        if (!res.isEmpty()) {
            return res.get(0);
        }
        return null;
    }

    public static List<ContactImpl> loadContactsByName(String name) {
        return loadContactsByName(name, false);
    }

    /**
     * Exact match on either name, combined by AND with the not-deleted filter: deleted = false AND
     * (first = name OR last = name). The ignoreCase flag is passed to both comparisons, and user
     * rows are not excluded.
     */
    public static List<ContactImpl> loadContactsByName(String name, boolean ignoreCase) {
        QueryBuilder<ContactImpl> qb = LayerImpl.getInstance().getDaoSession().getContactDao().queryBuilder();
        qb.where(ContactDao.Properties.IsDeleted.eq(false));
        qb.whereOr(ContactDao.Properties.FirstName.eq(name, ignoreCase), ContactDao.Properties.LastName.eq(name, ignoreCase));
        return qb.list();
    }

    public static List<ContactImpl> loadContactsByFirstName(String firstName) {
        return loadContactsByFirstName(firstName, false);
    }

    /**
     * Exact first-name match among rows not flagged deleted.
     */
    public static List<ContactImpl> loadContactsByFirstName(String firstName, boolean ignoreCase) {
        QueryBuilder<ContactImpl> qb = LayerImpl.getInstance().getDaoSession().getContactDao().queryBuilder();
        qb.where(ContactDao.Properties.FirstName.eq(firstName, ignoreCase), ContactDao.Properties.IsDeleted.eq(false));
        return qb.list();
    }

    public static List<ContactImpl> loadContactsByLastName(String lastName) {
        return loadContactsByLastName(lastName, false);
    }

    /**
     * Exact last-name match among rows not flagged deleted.
     */
    public static List<ContactImpl> loadContactsByLastName(String lastName, boolean ignoreCase) {
        QueryBuilder<ContactImpl> qb = LayerImpl.getInstance().getDaoSession().getContactDao().queryBuilder();
        qb.where(ContactDao.Properties.LastName.eq(lastName, ignoreCase), ContactDao.Properties.IsDeleted.eq(false));
        return qb.list();
    }

    /**
     * SQL BETWEEN is inclusive and needs name1 <= name2. Between "A" and "C", "Bob" and "C" match,
     * but "Carl" does not, because "Carl" sorts after "C". With the bounds reversed, nothing
     * matches.
     */
    public static List<ContactImpl> loadContactsBetweenFirstNames(String name1, String name2) {
        QueryBuilder<ContactImpl> qb = LayerImpl.getInstance().getDaoSession().getContactDao().queryBuilder();
        qb.where(ContactDao.Properties.FirstName.between(name1, name2), ContactDao.Properties.IsDeleted.eq(false));
        return qb.list();
    }

    /**
     * Same inclusive range rule as loadContactsBetweenFirstNames, applied to last names.
     */
    public static List<ContactImpl> loadContactsBetweenLastNames(String name1, String name2) {
        QueryBuilder<ContactImpl> qb = LayerImpl.getInstance().getDaoSession().getContactDao().queryBuilder();
        qb.where(ContactDao.Properties.LastName.between(name1, name2), ContactDao.Properties.IsDeleted.eq(false));
        return qb.list();
    }

    /**
     * Highest version among non-user rows, with deleted rows included. Returns 0 when no such row
     * exists.
     */
    public static long getMaxContactVersion() {
        QueryBuilder<ContactImpl> qb = LayerImpl.getInstance().getDaoSession().getContactDao().queryBuilder();
        qb.where(ContactDao.Properties.IsUser.eq(false));
        qb.orderDesc(ContactDao.Properties.Version);
        qb.limit(1);
        List<ContactImpl> res = qb.list();
        if (!res.isEmpty()) {
            return res.get(0).getVersion();
        }
        return 0;
    }

    /**
     * The five cached child lists are reset before the entity itself is refreshed, so the next
     * getter calls read them again from storage. The device list is not reset here.
     */
    @Override
    synchronized public void refresh() {
        resetEmailImplList();
        resetPhoneImplList();
        resetPostalAddressImplList();
        resetUrlImplList();
        resetLayerAddressImplList();
        super.refresh();
    }

    /**
     * Runs a raw delete on each of six child tables for rows whose owner column equals this
     * contact's UUID, devices included. The contact's own row is not touched.
     */
    synchronized public void deleteRelations() {
        LayerImpl.getInstance().getDaoSession().getDatabase().delete("phones", PhoneDao.Properties.PersonImplUUID.columnName + "= ?", new String[]{UUID});
        LayerImpl.getInstance().getDaoSession().getDatabase().delete("emails", EmailDao.Properties.PersonImplUUID.columnName + "= ?", new String[]{UUID});
        LayerImpl.getInstance().getDaoSession().getDatabase().delete("devices", DeviceDao.Properties.PersonImplUUID.columnName + "= ?", new String[]{UUID});
        LayerImpl.getInstance().getDaoSession().getDatabase().delete("urls", UrlDao.Properties.PersonImplUUID.columnName + "= ?", new String[]{UUID});
        LayerImpl.getInstance().getDaoSession().getDatabase().delete("postal_addresses", PostalAddressDao.Properties.PersonImplUUID.columnName + "= ?", new String[]{UUID});
        LayerImpl.getInstance().getDaoSession().getDatabase().delete("layer_addresses", LayerAddressDao.Properties.PersonImplUUID.columnName + "= ?", new String[]{UUID});
    }

    /**
     * A UUID is assigned first so that the contact row and every child linked below share the same
     * key.
     */
    synchronized public void insertOrUpdate() {
        if (getUUID() == null) {
            setUUID(java.util.UUID.randomUUID().toString());
        }// generate uuid
        // The anonymous Runnable needs this named reference, because this inside run() refers to
        // the Runnable.
        final ContactImpl contact = this;
        LayerImpl.getInstance().getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                // A list not loaded yet is loaded before the deletes, or it would be read back
                // empty below. The device getter throws while the contact is detached.
                getPhoneImplList();
                getEmailImplList();
                if (daoSession != null) {
                    getDeviceImplList();
                }
                getLayerAddressImplList();
                getPostalAddressImplList();
                getUrlImplList();

                // After the lists are in memory, the stored child rows are cleared. Any child no
                // longer in a list is then gone from storage once the loops below write the rest
                // back.
                deleteRelations();

                // The contact row is written before any child row that refers to it.
                LayerImpl.getInstance().getDaoSession().getContactDao().insertOrReplace(contact);

                // Each child is linked to this contact before its own insertOrUpdate, so the rows
                // written are tied to this contact.
                for (PhoneImpl phone : getPhoneImplList()) {
                    phone.setContactImpl(contact);
                    phone.insertOrUpdate();
                }
                for (EmailImpl email : getEmailImplList()) {
                    email.setContactImpl(contact);
                    email.insertOrUpdate();
                }
                for (DeviceImpl device : getDeviceImplList()) {
                    device.setContactImpl(contact);
                    device.insertOrUpdate();
                }
                for (LayerAddressImpl layerAddress : getLayerAddressImplList()) {
                    layerAddress.setContactImpl(contact);
                    layerAddress.insertOrUpdate();
                }
                for (PostalAddressImpl postalAddress : getPostalAddressImplList()) {
                    postalAddress.setContactImpl(contact);
                    postalAddress.insertOrUpdate();
                }
                for (UrlImpl url : getUrlImplList()) {
                    url.setContactImpl(contact);
                    url.insertOrUpdate();
                }
            }
        });
        // After the transaction, every cached list, devices included, is reset so later reads come
        // from storage.
        resetPhoneImplList();
        resetEmailImplList();
        resetDeviceImplList();
        resetPostalAddressImplList();
        resetUrlImplList();
        resetLayerAddressImplList();
    }

    /**
     * Deletes for good, children first and then the contact row, instead of setting the deleted
     * flag.
     */
    @Override
    public void delete() {
        deleteRelations();
        LayerImpl.getInstance().getDaoSession().delete(this);
    }

    @Override
    public String toString() {
        // Calls the list getters, so printing a contact can load child lists from storage or
        // replace them with empty lists when loading fails.
        return "Contact< " +
                "UUID= " + UUID + "; " +
                "firstName= " + firstName + "; " +
                "lastName= " + lastName + "; " +
                "phoneList= " + getPhoneImplList() + "; " +
                "emailList= " + getEmailImplList() + "; " +
                "urlList= " + getUrlImplList() + "; " +
                "getPostalAddressList= " + getPostalAddressImplList() + "; " +
                "layerAddressList= " + getLayerAddressImplList() + "; " +
                "version= " + getVersion() + "; >";
    }

    /* end: methods for util daos */

}
