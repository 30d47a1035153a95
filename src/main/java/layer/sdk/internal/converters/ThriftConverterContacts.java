/*
 * Converts contacts between the thrift wire types and the in-memory model types, in both
 * directions. Each list method maps element by element into a new ArrayList, so an empty input
 * gives an empty list and a null list throws at the loop. Inbound conversion copies only fields
 * whose thrift isSet flag is true and links every child entity back to its owning contact.
 * Outbound conversion copies only non-null model fields, so unset values stay unset on the wire.
 * Messaging addresses depend on the LayerImpl singleton for a fallback app id and on
 * LayerAddressUtil for their id.
 */
package layer.sdk.internal.converters;

import java.util.ArrayList;
import java.util.List;

import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.models.person.ContactImpl;
import layer.sdk.internal.models.person.EmailImpl;
import layer.sdk.internal.models.person.LayerAddressImpl;
import layer.sdk.internal.models.person.PhoneImpl;
import layer.sdk.internal.models.person.PostalAddressImpl;
import layer.sdk.internal.models.person.UrlImpl;
import layer.sdk.internal.thrift.pdam.Address;
import layer.sdk.internal.thrift.pdam.Contact;
import layer.sdk.internal.thrift.pdam.Email;
import layer.sdk.internal.thrift.pdam.MessagingAddress;
import layer.sdk.internal.thrift.pdam.Phone;
import layer.sdk.internal.thrift.pdam.Url;
import layer.sdk.internal.utilities.LayerAddressUtil;

/**
 * Transforms between the model contacts and the serializable thrift contacts.
 */
public class ThriftConverterContacts {
    private static final String TAG = ThriftConverterContacts.class.getSimpleName();

    public static List<ContactImpl> fromThriftContacts(List<Contact> contacts) {
        List<ContactImpl> allContacts = new ArrayList<ContactImpl>();
        for (Contact c : contacts) {
            allContacts.add(fromThriftContact(c));
        }
        return allContacts;
    }

    /**
     * Builds a fresh contact, so fields absent from the thrift object keep the model's defaults
     * instead of any earlier values. Child lists are converted with this contact passed in as
     * their owner.
     */
    public static ContactImpl fromThriftContact(Contact c) {
        ContactImpl contact = new ContactImpl();
        // Every contact built from thrift data is marked as not the user; toThriftContact does not
        // send this flag.
        contact.setIsUser(false);
        if (c.isSetId())
            contact.setUUID(c.getId());
        if (c.isSetFirst_name())
            contact.setFirstName(c.getFirst_name());
        if (c.isSetLast_name())
            contact.setLastName(c.getLast_name());
        if (c.isSetGender())
            contact.setGender(c.getGender());
        if (c.isSetBirthday())
            contact.setBirthday(c.getBirthday());
        if (c.isSetLocation())
            contact.setLocation(c.getLocation());
        if (c.isSetPhoto())
            contact.setPhoto(c.getPhoto());
        if (c.isSetVersion())
            contact.setVersion(c.getVersion());

        // sub-entities
        if (c.isSetEmails()) {
            contact.setEmailImplList(fromThriftEmails(c.getEmails(), contact));
        }
        if (c.isSetPhones()) {
            contact.setPhoneImplList(fromThriftPhones(c.getPhones(), contact));
        }
        if (c.isSetAddresses()) {
            contact.setPostalAddressImplList(fromThriftAddresses(c.getAddresses(), contact));
        }
        if (c.isSetUrls()) {
            contact.setUrlImplList(fromThriftUrls(c.getUrls(), contact));
        }
        if (c.isSetLayer_addresses()) {
            contact.setLayerAddressImplList(fromThriftMessagingAddresses(c.getLayer_addresses(), contact));
        }
        // Deleted is always given a definite value, false when the sender left it unset;
        // toThriftContact never sends it back.
        if (c.isSetDeleted()) {
            contact.setDeleted(c.isDeleted());
        } else {
        	contact.setDeleted(false);
        }

        return contact;
    }

    private static List<EmailImpl> fromThriftEmails(List<Email> emails, ContactImpl c) {
        List<EmailImpl> allEmails = new ArrayList<EmailImpl>();
        for (Email e : emails) {
            allEmails.add(fromThriftEmail(e, c));
        }
        return allEmails;
    }

    /**
     * Primary is copied only when set, so an unset flag leaves the EmailImpl default.
     */
    private static EmailImpl fromThriftEmail(Email e, ContactImpl c) {
        EmailImpl email = new EmailImpl();
        if (e.isSetId())
            email.setUUID(e.getId());
        if (e.isSetEmail())
            email.setEmail(e.getEmail());
        if (e.isSetPrimary())    
        	email.setPrimary(e.isPrimary());
        email.setContactImpl(c);
        return email;
    }

    private static List<PhoneImpl> fromThriftPhones(List<Phone> phones, ContactImpl c) {
        List<PhoneImpl> allPhones = new ArrayList<PhoneImpl>();
        for (Phone p : phones) {
            allPhones.add(fromThriftPhone(p, c));
        }
        return allPhones;
    }

    /**
     * Mirrors the email conversion: id, number and primary only when set, then the owner link.
     */
    private static PhoneImpl fromThriftPhone(Phone p, ContactImpl c) {
        PhoneImpl phone = new PhoneImpl();
        if (p.isSetId())
            phone.setUUID(p.getId());
        if (p.isSetNumber())
            phone.setNumber(p.getNumber());
        if (p.isSetPrimary())
        	phone.setPrimary(p.isPrimary());
        phone.setContactImpl(c);
        return phone;
    }

    private static List<PostalAddressImpl> fromThriftAddresses(List<Address> addresses, ContactImpl c) {
        List<PostalAddressImpl> allAddresses = new ArrayList<PostalAddressImpl>();
        for (Address a : addresses) {
            allAddresses.add(fromThriftAddress(a, c));
        }
        return allAddresses;
    }

    private static PostalAddressImpl fromThriftAddress(Address a, ContactImpl c) {
        PostalAddressImpl address = new PostalAddressImpl();
        if (a.isSetId())
            address.setUUID(a.getId());
        if (a.isSetAddress())
            address.setAddress(a.getAddress());
        // The thrift "current" flag becomes the model's primary flag; toThriftAddress maps it back
        // the same way.
        if (a.isSetCurrent()) {
            address.setPrimary(a.isCurrent());
        }
        address.setContactImpl(c);
        return address;
    }

    private static List<UrlImpl> fromThriftUrls(List<Url> urls, ContactImpl c) {
        List<UrlImpl> allUrls = new ArrayList<UrlImpl>();
        for (Url u : urls) {
            allUrls.add(fromThriftUrl(u, c));
        }
        return allUrls;
    }

    private static UrlImpl fromThriftUrl(Url u, ContactImpl c) {
        UrlImpl url = new UrlImpl();
        if (u.isSetId())
            url.setUUID(u.getId());
        if (u.isSetUrl())
            url.setUrl(u.getUrl());
        if (u.isSetDesc())
            url.setDescription(u.getDesc());
        // set the back reference to the contact
        url.setContactImpl(c);
        return url;
    }

    private static List<LayerAddressImpl> fromThriftMessagingAddresses(List<MessagingAddress> layerAddresses, ContactImpl c) {
        List<LayerAddressImpl> allLayerAddresses = new ArrayList<LayerAddressImpl>();
        for (MessagingAddress la : layerAddresses) {
            allLayerAddresses.add(fromThriftMessagingAddress(la, c));
        }
        return allLayerAddresses;
    }

    /**
     * Builds a messaging address and derives its local id from the copied fields.
     */
    private static LayerAddressImpl fromThriftMessagingAddress(MessagingAddress la, ContactImpl c) {
        LayerAddressImpl layerAddress = new LayerAddressImpl();
        if (la.isSetAccount_id())
            layerAddress.setUserUUID(la.getAccount_id());
        if (la.isSetApp_id()) {
            layerAddress.setAppId(la.getApp_id());
        } else {
        	// With no app id on the wire, the configured app id of the running LayerImpl instance
        	// is used, so that instance must exist before contacts are converted.
        	layerAddress.setAppId(LayerImpl.getInstance().getConfiguration().getAppId());
        }
        if (la.isSetDevice_id())
            layerAddress.setDeviceId(la.getDevice_id());
        // Must stay after the three setters, because the generated id is computed from the address
        // as filled in; the id itself is not sent back by toThriftMessagingAddress.
        layerAddress.setId(LayerAddressUtil.generateLayerAddressId(layerAddress));
        layerAddress.setContactImpl(c);
        return layerAddress;
    }

    public static List<Contact> toThriftContacts(List<ContactImpl> contacts) {
        List<Contact> allContacts = new ArrayList<Contact>();
        for (ContactImpl contact : contacts) {
            allContacts.add(toThriftContact(contact));
        }
        return allContacts;
    }

    /**
     * Builds the wire contact from non-null model fields only. The user flag, deleted flag, owner
     * links and messaging address ids are not carried, so a round trip resets them on the way back
     * in.
     */
    public static Contact toThriftContact(ContactImpl contact) {
        Contact c = new Contact();
        // no need to set user
        if (contact.getUUID() != null)
            c.setId(contact.getUUID());
        if (contact.getFirstName() != null)
            c.setFirst_name(contact.getFirstName());
        if (contact.getLastName() != null)
            c.setLast_name(contact.getLastName());
        if (contact.getGender() != null)
            c.setGender(contact.getGender());
        if (contact.getBirthday() != null) {
            c.setBirthday(contact.getBirthday());
        }
        if (contact.getPhoto() != null) {
            c.setPhoto(contact.getPhoto());
        }
        if (contact.getLocation() != null) {
            c.setLocation(contact.getLocation());
        }
        if (contact.getVersion() != null)
        	c.setVersion(contact.getVersion());
        // sub-entities
        if (contact.getEmailImplList() != null) {
            // Each non-null child list is converted in full; an empty list is still sent as an
            // empty thrift list rather than left unset.
            c.setEmails(toThriftEmails(contact.getEmailImplList()));
        }
        if (contact.getPhoneImplList() != null) {
            c.setPhones(toThriftPhones(contact.getPhoneImplList()));
        }
        if (contact.getPostalAddressImplList() != null) {
            c.setAddresses(toThriftAddresses(contact.getPostalAddressImplList()));
        }
        if (contact.getUrlImplList() != null) {
            c.setUrls(toThriftUrls(contact.getUrlImplList()));
        }
        if (contact.getLayerAddressImplList() != null) {
            c.setLayer_addresses(toThriftMessagingAddresses(contact.getLayerAddressImplList()));
        }
        return c;
    }

    private static List<Email> toThriftEmails(List<EmailImpl> emails) {
        List<Email> allEmails = new ArrayList<Email>();
        for (EmailImpl email : emails) {
            allEmails.add(toThriftEmail(email));
        }
        return allEmails;
    }

    private static Email toThriftEmail(EmailImpl email) {
        Email e = new Email();
        if (email.getUUID() != null)
            e.setId(email.getUUID());
        if (email.getEmail() != null)
            e.setEmail(email.getEmail());
        // Primary is written without a null check, unlike the other fields, so it is always
        // present on the outgoing email.
        e.setPrimary(email.isPrimary());
        return e;
    }

    private static List<Phone> toThriftPhones(List<PhoneImpl> phones) {
        List<Phone> allPhones = new ArrayList<Phone>();
        for (PhoneImpl phone : phones) {
            allPhones.add(toThriftPhone(phone));
        }
        return allPhones;
    }

    private static Phone toThriftPhone(PhoneImpl phone) {
    	Phone p = new Phone();
        if (phone.getUUID() != null)
            p.setId(phone.getUUID());
        if (phone.getNumber() != null)
            p.setNumber(phone.getNumber());
        // As with emails, primary is always written for phones.
        p.setPrimary(phone.isPrimary());
        return p;
    }

    private static List<Address> toThriftAddresses(List<PostalAddressImpl> addresses) {
        List<Address> allAddresses = new ArrayList<Address>();
        for (PostalAddressImpl address : addresses) {
            allAddresses.add(toThriftAddress(address));
        }
        return allAddresses;
    }

    private static Address toThriftAddress(PostalAddressImpl address) {
    	Address a = new Address();
        if (address.getUUID() != null)
            a.setId(address.getUUID());
        if (address.getAddress() != null)
            a.setAddress(address.getAddress());
        // Only a non-null primary becomes the thrift "current" flag, so an unknown value stays
        // unset on the wire.
        if (address.getPrimary() != null)
            a.setCurrent(address.getPrimary());
        return a;
    }

    private static List<Url> toThriftUrls(List<UrlImpl> urls) {
        List<Url> allUrls = new ArrayList<Url>();
        for (UrlImpl url : urls) {
            allUrls.add(toThriftUrl(url));
        }
        return allUrls;
    }

    /**
     * The description maps to the thrift desc field, the reverse of fromThriftUrl.
     */
    private static Url toThriftUrl(UrlImpl url) {
        Url u = new Url();
        if (url.getUUID() != null)
            u.setId(url.getUUID());
        if (url.getUrl() != null)
            u.setUrl(url.getUrl());
        if (url.getDescription() != null)
            u.setDesc(url.getDescription());
        return u;
    }

    private static List<MessagingAddress> toThriftMessagingAddresses(List<LayerAddressImpl> layerAddresses) {
        List<MessagingAddress> allLayerAddresses = new ArrayList<MessagingAddress>();
        for (LayerAddressImpl address : layerAddresses) {
            allLayerAddresses.add(toThriftMessagingAddress(address));
        }
        return allLayerAddresses;
    }

    /**
     * Copies account, app and device ids only when non-null; a missing app id is then filled from
     * configuration on the way back in.
     */
    private static MessagingAddress toThriftMessagingAddress(LayerAddressImpl address) {
        MessagingAddress ma = new MessagingAddress();
        if (address.getUserUUID() != null)
            ma.setAccount_id(address.getUserUUID());
        if (address.getAppId() != null)
            ma.setApp_id(address.getAppId());
        if (address.getDeviceId() != null)
            ma.setDevice_id(address.getDeviceId());
        return ma;
    }

}
