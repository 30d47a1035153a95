package layer.sdk.user;

/**
 * URL association to the user.
 */
public interface Url {
    /**
     * Retrieves a string representation of URL of associated profile information
     * @return specific URL
     */
    public String getUrl();

    /**
     * Sets specific URL to be associated with the user.
     */
    public void setUrl(String url);

    /**
     * Retrieves user-defined text description
     * @return user-defined textual description
     */
    public String getDescription();

    /**
     * Sets user-defined text description to correspond set URL.
     * @param description user-defined text description
     */
    public void setDescription(String description);

    /**
     * Retrieves the user a URL belongs to.
     * @return user
     */
    public User getUser();
}
