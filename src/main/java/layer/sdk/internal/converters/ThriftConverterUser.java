/*
 * Converts user records between the Thrift wire types and the SDK's model objects, in both
 * directions. fromThriftUser walks a Thrift User and its email, phone, address, URL and device
 * lists, copying only fields whose isSet flag is true and pointing every child model back at the
 * new UserImpl. toThriftUser goes the other way, copying only non-null model fields into fresh
 * Thrift objects and lists, and the Thrift children get no link back to their user. No mutable
 * state is kept, so the static methods can be called in any order.
 */
package layer.sdk.internal.converters;

import java.util.ArrayList;
import java.util.List;

import layer.sdk.internal.models.person.DeviceImpl;
import layer.sdk.internal.models.person.EmailImpl;
import layer.sdk.internal.models.person.PhoneImpl;
import layer.sdk.internal.models.person.PostalAddressImpl;
import layer.sdk.internal.models.person.UrlImpl;
import layer.sdk.internal.models.person.UserImpl;
import layer.sdk.internal.thrift.pdam.Address;
import layer.sdk.internal.thrift.pdam.Device;
import layer.sdk.internal.thrift.pdam.DeviceType;
import layer.sdk.internal.thrift.pdam.Email;
import layer.sdk.internal.thrift.pdam.Phone;
import layer.sdk.internal.thrift.pdam.Url;
import layer.sdk.internal.thrift.pdam.User;

public class ThriftConverterUser {

    @SuppressWarnings({"unused"})

    private static final String TAG = ThriftConverterUser.class.getSimpleName();

    /**
     * Returns a UserImpl marked as a user. An unset Thrift field never reaches a setter, so the
     * model keeps its constructor default for it. An unset list likewise stays at its default,
     * while a set but empty list becomes an empty list. For example, a User with only id and
     * username set gives a model with just UUID and username filled in.
     */
    public static UserImpl fromThriftUser(User thriftUser) {

        UserImpl user = new UserImpl();
        user.setIsUser(true);

        if (thriftUser.isSetId()) {
            user.setUUID(thriftUser.getId());
        }

        if (thriftUser.isSetUsername()) {
            user.setUsername(thriftUser.getUsername());
        }

        if (thriftUser.isSetPassword()) {
            user.setPassword(thriftUser.getPassword());
        }

        if (thriftUser.isSetFirst_name()) {
            user.setFirstName(thriftUser.getFirst_name());
        }

        if (thriftUser.isSetLast_name()) {
            user.setLastName(thriftUser.getLast_name());
        }

        // Each child converter gets this same user object, so every child refers back to the exact
        // instance being returned.
        if (thriftUser.isSetEmails()) {
            user.setEmailImplList(fromThriftEmails(thriftUser.getEmails(), user));
        }

        if (thriftUser.isSetPhones()) {
            user.setPhoneImplList(fromThriftPhones(thriftUser.getPhones(), user));
        }

        if (thriftUser.isSetAddresses()) {
            user.setPostalAddressImplList(fromThriftAddresses(thriftUser.getAddresses(), user));
        }

        if (thriftUser.isSetUrls()) {
            user.setUrlImplList(fromThriftUrls(thriftUser.getUrls(), user));
        }

        if (thriftUser.isSetDevices()) {
            user.setDevicesImpl(fromThriftDevices(thriftUser.getDevices(), user));
        }

        return user;
    }

    /**
     * One model per element, in list order; an empty input gives an empty ArrayList. The phone,
     * address, URL and device helpers below follow the same pattern.
     */
    private static List<EmailImpl> fromThriftEmails(List<Email> emails, UserImpl u) {
        List<EmailImpl> allEmailImpls = new ArrayList<>();
        for (Email e : emails) {
            allEmailImpls.add(fromThriftEmail(e, u));
        }
        return allEmailImpls;
    }

    private static EmailImpl fromThriftEmail(Email e, UserImpl u) {
        EmailImpl emailImpl = new EmailImpl();
        if (e.isSetId()) {
            emailImpl.setUUID(e.getId());
        }

        if (e.isSetEmail()) {
            emailImpl.setEmail(e.getEmail());
        }

        // An unset primary flag is stored as false rather than skipped, so every converted email
        // has an explicit value; an Email with only its address set gives primary false.
        if (e.isSetPrimary()) {
            emailImpl.setPrimary(e.isPrimary());
        } else {
            emailImpl.setPrimary(false);
        }

        emailImpl.setUserImpl(u);
        return emailImpl;
    }


    private static List<PhoneImpl> fromThriftPhones(List<Phone> phones, UserImpl u) {
        List<PhoneImpl> allPhoneImpls = new ArrayList<>();
        for (Phone p : phones) {
            allPhoneImpls.add(fromThriftPhone(p, u));
        }
        return allPhoneImpls;
    }

    private static PhoneImpl fromThriftPhone(Phone p, UserImpl u) {
        PhoneImpl phoneImpl = new PhoneImpl();

        if (p.isSetId()) {
            phoneImpl.setUUID(p.getId());
        }

        if (p.isSetNumber()) {
            phoneImpl.setNumber(p.getNumber());
        }

        // Same rule as emails: an unset flag becomes false.
        if (p.isSetPrimary()) {
            phoneImpl.setPrimary(p.isPrimary());
        } else {
            phoneImpl.setPrimary(false);
        }

        phoneImpl.setUserImpl(u);

        return phoneImpl;
    }


    private static List<PostalAddressImpl> fromThriftAddresses(List<Address> addresses, UserImpl u) {
        List<PostalAddressImpl> allAddresses = new ArrayList<>();

        for (Address address : addresses) {
            allAddresses.add(fromThriftAddress(address, u));
        }

        return allAddresses;
    }

    private static PostalAddressImpl fromThriftAddress(Address thriftAddress, UserImpl u) {

        PostalAddressImpl address = new PostalAddressImpl();

        if (thriftAddress.isSetId()) {
            address.setUUID(thriftAddress.getId());
        }

        if (thriftAddress.isSetAddress()) {
            address.setAddress(thriftAddress.getAddress());
        }

        // Unlike emails and phones, an unset current flag leaves primary untouched, so the address
        // keeps its constructor default. The Thrift field current maps onto the model's primary.
        if (thriftAddress.isSetCurrent()) {
            address.setPrimary(thriftAddress.isCurrent());
        }
        address.setUserImpl(u);
        return address;
    }

    private static List<UrlImpl> fromThriftUrls(List<Url> urls, UserImpl user) {
        List<UrlImpl> allUrls = new ArrayList<>();
        for (Url u : urls) {
            allUrls.add(fromThriftUrl(u, user));
        }
        return allUrls;
    }

    private static UrlImpl fromThriftUrl(Url thriftUrl, UserImpl u) {
        UrlImpl url = new UrlImpl();

        if (thriftUrl.isSetId()) {
            url.setUUID(thriftUrl.getId());
        }

        if (thriftUrl.isSetUrl()) {
            url.setUrl(thriftUrl.getUrl());
        }

        // The Thrift field desc maps onto the model's description.
        if (thriftUrl.isSetDesc()) {
            url.setDescription(thriftUrl.getDesc());
        }

        url.setUserImpl(u);

        return url;
    }

    private static List<DeviceImpl> fromThriftDevices(List<Device> devices, UserImpl u) {
        List<DeviceImpl> allDeviceImpls = new ArrayList<>();

        for (Device d : devices) {
            allDeviceImpls.add(fromThriftDevice(d, u));
        }
        return allDeviceImpls;
    }

    private static DeviceImpl fromThriftDevice(Device d, UserImpl u) {
        DeviceImpl deviceImpl = new DeviceImpl();

        // Devices carry their id in identifier rather than id, and it goes into the model's UUID.
        if (d.isSetIdentifier()) {
            deviceImpl.setUUID(d.getIdentifier());
        }
        if (d.isSetName()) {
            deviceImpl.setName(d.getName());
        }
        if (d.isSetToken()) {
            deviceImpl.setToken(d.getToken());
        }
        // Stores the type as the integer from the Thrift enum's getValue(); toThriftDevice reads
        // it back through getType() and maps it by name instead.
        if (d.isSetType()) {
            deviceImpl.setTypeInt(d.getType().getValue());
        }
        if (d.isSetManufacturer()) {
            deviceImpl.setManufacturer(d.getManufacturer());
        }
        if (d.isSetModel_version()) {
            deviceImpl.setModelVersion(d.getModel_version());
        }
        if (d.isSetOs()) {
            deviceImpl.setOs(d.getOs());
        }
        if (d.isSetOs_version()) {
            deviceImpl.setOsVersion(d.getOs_version());
        }
        deviceImpl.setUserImpl(u);
        return deviceImpl;
    }


    /**
     * Mirror of fromThriftUser keyed on null instead of isSet: a null model field leaves the
     * Thrift field unset. A non-null empty list is still set, as an empty list, and child order
     * follows the model lists.
     */
    public static User toThriftUser(UserImpl user) {

        User thriftUser = new User();

        if (user.getUUID() != null)
            thriftUser.setId(user.getUUID());

        if (user.getUsername() != null)
            thriftUser.setUsername(user.getUsername());

        if (user.getPassword() != null)
            thriftUser.setPassword(user.getPassword());

        if (user.getFirstName() != null)
            thriftUser.setFirst_name(user.getFirstName());

        if (user.getLastName() != null)
            thriftUser.setLast_name(user.getLastName());

        if (user.getEmailImplList() != null)
            thriftUser.setEmails(toThriftEmails(user.getEmailImplList()));

        if (user.getPhoneImplList() != null) {
            thriftUser.setPhones(toThriftPhones(user.getPhoneImplList()));
        }

        if (user.getDeviceImplList() != null) {
            thriftUser.setDevices(toThriftDevices(user.getDeviceImplList()));
        }

        if (user.getPostalAddressImplList() != null) {
            thriftUser.setAddresses(toThriftAddresses(user.getPostalAddressImplList()));
        }

        if (user.getUrlImplList() != null) {
            thriftUser.setUrls(toThriftUrls(user.getUrlImplList()));
        }

        return thriftUser;
    }

    private static List<Email> toThriftEmails(List<EmailImpl> emailImpls) {

        List<Email> allEmails = new ArrayList<>();
        for (EmailImpl emailImpl : emailImpls) {
            allEmails.add(toThriftEmail(emailImpl));
        }
        return allEmails;
    }

    private static Email toThriftEmail(EmailImpl emailImpl) {
        Email e = new Email();

        if (emailImpl.getUUID() != null)
            e.setId(emailImpl.getUUID());

        if (emailImpl.getEmail() != null)
            e.setEmail(emailImpl.getEmail());

        // primary is always written, even when false, so the Thrift Email always has the field set
        // and fromThriftEmail reads the same value back.
        e.setPrimary(emailImpl.isPrimary());

        return e;
    }

    private static List<Phone> toThriftPhones(List<PhoneImpl> phoneImpls) {
        List<Phone> allPhones = new ArrayList<>();

        for (PhoneImpl phoneImpl : phoneImpls) {
            allPhones.add(toThriftPhone(phoneImpl));
        }
        return allPhones;
    }

    private static Phone toThriftPhone(PhoneImpl phoneImpl) {
        Phone p = new Phone();

        if (phoneImpl.getUUID() != null)
            p.setId(phoneImpl.getUUID());

        if (phoneImpl.getNumber() != null)
            p.setNumber(phoneImpl.getNumber());

        // Same as emails: primary is always set, so a round trip keeps it.
        p.setPrimary(phoneImpl.isPrimary());

        return p;
    }


    private static List<Device> toThriftDevices(List<DeviceImpl> deviceImpls) {
        List<Device> allDevices = new ArrayList<>();

        for (DeviceImpl deviceImpl : deviceImpls) {
            allDevices.add(toThriftDevice(deviceImpl));
        }
        return allDevices;
    }

    /**
     * Public, unlike the other per-item converters, so a single device can be converted on its
     * own, outside toThriftUser.
     */
    public static Device toThriftDevice(DeviceImpl deviceImpl) {
        Device d = new Device();

        // The model's UUID goes into the Thrift identifier field, matching fromThriftDevice.
        if (deviceImpl.getUUID() != null)
            d.setIdentifier(deviceImpl.getUUID());

        if (deviceImpl.getName() != null)
            d.setName(deviceImpl.getName());

        if (deviceImpl.getToken() != null)
            d.setToken(deviceImpl.getToken());

        // Maps by enum constant name: a model type named X becomes DeviceType.X.
        // DeviceType.valueOf throws IllegalArgumentException if no constant has that name.
        if (deviceImpl.getType() != null)
            d.setType(DeviceType.valueOf(deviceImpl.getType().name()));

        if (deviceImpl.getManufacturer() != null)
            d.setManufacturer(deviceImpl.getManufacturer());

        if (deviceImpl.getModelVersion() != null)
            d.setModel_version(deviceImpl.getModelVersion());

        if (deviceImpl.getOs() != null)
            d.setOs(deviceImpl.getOs());

        if (deviceImpl.getOsVersion() != null)
            d.setOs_version(deviceImpl.getOsVersion());

        return d;
    }


    private static List<Address> toThriftAddresses(List<PostalAddressImpl> addresses) {
        List<Address> allAddresses = new ArrayList<>();
        for (PostalAddressImpl address : addresses) {
            allAddresses.add(toThriftAddress(address));
        }
        return allAddresses;
    }

    private static Address toThriftAddress(PostalAddressImpl address) {
        Address thriftAddress = new Address();

        if (address.getUUID() != null)
            thriftAddress.setId(address.getUUID());

        if (address.getAddress() != null)
            thriftAddress.setAddress(address.getAddress());

        // getPrimary() may be null, and then current stays unset; a round trip through
        // fromThriftAddress then also leaves primary at its default.
        if (address.getPrimary() != null)
            thriftAddress.setCurrent(address.getPrimary());

        return thriftAddress;
    }

    private static List<Url> toThriftUrls(List<UrlImpl> urls) {
        List<Url> allUrls = new ArrayList<>();
        for (UrlImpl url : urls) {
            allUrls.add(toThriftUrl(url));
        }
        return allUrls;
    }

    private static Url toThriftUrl(UrlImpl url) {
        Url u = new Url();

        if (url.getUUID() != null)
            u.setId(url.getUUID());

        if (url.getUrl() != null)
            u.setUrl(url.getUrl());

        // The model's description goes into the Thrift desc field.
        if (url.getDescription() != null)
            u.setDesc(url.getDescription());

        return u;
    }
}
