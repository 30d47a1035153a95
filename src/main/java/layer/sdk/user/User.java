package layer.sdk.user;

import java.util.List;

import layer.sdk.LayerAddress;

/**
 * The application user of this device: profile information, emails, phones, devices, postal
 * addresses, urls and Layer addresses.
 */
public interface User {
    /** Retrieves the UUID of the user.
     * @return UUID
     */
    public String getUUID();

    /** Retrieves the username of the user.
     * @return username
     */
    public String getUsername();

    /** Sets the username of the user.
     * @param username unique username
     */
    public void setUsername(String username);

    /** Sets the password of the user; used when the user is created.
     * @param password password
     */
    public void setPassword(String password);

    /** Retrieves first name of the user.
     * @return first name
     */
    public String getFirstName();

    /** Sets first name of the user.
     * @param firstName first name
     */
    public void setFirstName(String firstName);

    /** Retrieves last name of the user.
     * @return last name
     */
    public String getLastName();

    /** Sets last name of the user.
     * @param lastName last name
     */
    public void setLastName(String lastName);

    /** Retrieves name of the user.
     * @return name
     */
    public String getName();

    /** Retrieves a photo of the user.
     * @return photo as a formatted string
     */
    public String getPhoto();

    /** Sets the photo of the user.
     * @param photo photo as a formatted string
     */
    public void setPhoto(String photo);

    /** Retrieves all email addresses associated with the user.
     * @return List of all associated email addresses.
     */
    public List<Email> getEmails();

    /** Retrieves the primary email address of the user.
     * @return email address
     */
    public Email getPrimaryEmail();

    /** Sets the primary email address of the user. The same email address
     * should be included in the list of emails.
     * @param email email address
     */
    public void setPrimaryEmail(Email email);

    /** Sets the primary email address of the user.
     * @param email email address
     */
    public void setPrimaryEmail(String email);

    /** Adds an email address to the user.
     * @param email email address
     * @return true, if successfully added; false - otherwise
     */
    public boolean addEmail(Email email);

    /** Adds an email address to the user.
     * @param email email address
     * @return true, if successfully added; false - otherwise
     */
    public boolean addEmail(String email);

    /** Removes an association of the email address from the user.
     * @param email email address to be removed
     * @return true, if successfully removed; false - otherwise
     */
    public boolean removeEmail(Email email);

    /**
     * Retrieves all the phone numbers associated with the user.
     * @return all phone numbers
     */
    public List<Phone> getPhones();

    /**
     * Retrieves the primary phone number of the user.
     * @return the primary phone number
     */
    public Phone getPrimaryPhone();

    /**
     * Sets the primary phone number. The same phone number should be included
     * in the list of associated phone numbers.
     */
    public void setPrimaryPhone(Phone phone);

    /**
     * Sets the primary phone number. The same phone number should be included
     * in the list of associated phone numbers.
     */
    public void setPrimaryPhone(String phone);

    /**
     * Associates a phone number to the user.
     * @param phone phone number
     * @return true if successfully added; false - otherwise
     */
    public boolean addPhone(Phone phone);

    /**
     * Associates a phone number to the user.
     * @param phone phone number
     * @return true if successfully added; false - otherwise
     */
    public boolean addPhone(String phone);

    /**
     * Removes an association of phone number to the user.
     * @param phone phone to be removed
     * @return true if successfully removed, false - otherwise
     */
    public boolean removePhone(Phone phone);

    /**
     * Retrieves the devices of the user.
     * @return List of devices
     */
    public List<Device> getDevices();

    /**
     * Retrieves all postal addresses associated to the user.
     * @return List of postal addresses
     */
    public List<PostalAddress> getPostalAddresses();

    /**
     * Associates a postal address to the user.
     * @param postalAddress address to be added
     * @return true if added successfully; false - otherwise
     */
    public boolean addPostalAddress(PostalAddress postalAddress);

    /**
     * Removes an association of postal address to the user.
     * @param postalAddress address to be removed.
     * @return true if successfully removed; false otherwise.
     */
    public boolean removePostalAddress(PostalAddress postalAddress);

    /**
     * Retrieves user's primary postal address.
     * @return primary postal address
     */
    public PostalAddress getPrimaryPostalAddress();

    /**
     * Sets user's primary postal address.
     * @param postalAddress new primary postal address
     */
    public void setPrimaryPostalAddress(PostalAddress postalAddress);

    /**
     * Retrieves all associated urls to the user.
     * @return List of urls
     */
    public List<Url> getUrls();

    /**
     * Adds an URL association to the user.
     * @param url Url to be added
     * @return true if the association is successfully added
     */
    public boolean addUrl(Url url);

    /**
     * Removes an association of URL to the user.
     * @param url object to be removed
     * @return true if the association is successfully removed
     */
    public boolean removeUrl(Url url);

    /**
     * Retrieves a list of addresses that are associated with the user.
     * @return a list of Layer addresses.
     */
    public List<LayerAddress> getLayerAddresses();
}
