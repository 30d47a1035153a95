package layer.sdk.user;

/**
 * Email address association to the user.
 */
public interface Email {
    /**
     * Retrieves the string representation of the associated e-mail address
     * @return String representation of e-mail address
     */
    public String getEmail();

    /**
     * Sets correct e-mail address associated to the user.
     * @param email correct e-mail address
     */
    public void setEmail(String email);

    /**
     * Retrieves whether the e-mail address is primary.
     * @return true, if e-mail address is primary; otherwise, false
     */
    public boolean isPrimary();

    /**
     * Sets whether an e-mail should be primary.
     * @param isPrimary whether e-mail is primary
     */
    public void setPrimary(boolean isPrimary);

    /**
     * Retrieves the user whom the e-mail belongs to.
     * @return user
     */
    public User getUser();
}
