package layer.sdk.user;

/**
 * Postal address association to the user.
 */
public interface PostalAddress {
    /**
     * Retrieves postal address value
     * @return postal address value
     */
    public String getAddress();

    /**
     * Sets the postal address associated to the user.
     * @param address postal address value
     */
    public void setAddress(String address);

    /**
     * Retrieves whether the postal address is primary.
     * @return true, if the postal address is primary; otherwise, false
     */
    public boolean isPrimary();

    /**
     * Sets whether a postal address should be primary.
     * @param isPrimary whether postal address is primary
     */
    public void setPrimary(boolean isPrimary);

    /**
     * Retrieves the user a postal address belongs to.
     * @return user
     */
    public User getUser();
}
