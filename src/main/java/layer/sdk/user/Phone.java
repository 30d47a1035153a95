package layer.sdk.user;

/**
 * Phone number association to the user.
 */
public interface Phone {
    /**
     * Retrieves the phone number associated with the user.
     * @return phone number
     */
    public String getNumber();

    /**
     * Sets the phone number associated with the user.
     */
    public void setNumber(String number);

    /**
     * Retrieves whether a phone number is primary.
     * @return true - if phone number is primary, otherwise false
     */
    public boolean isPrimary();

    /**
     * Sets whether the phone number should be primary.
     */
    public void setPrimary(boolean isPrimary);

    /**
     * Retrieves the user to whom the phone number belongs.
     * @return user
     */
    public User getUser();
}
