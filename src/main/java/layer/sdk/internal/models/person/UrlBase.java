/*
 * Url row fields over the shared owner key: a UUID, the url and its description text, with no
 * primary flag, unlike the phone and address rows.
 */
package layer.sdk.internal.models.person;

/**
 * Url entity fields.
 */
public abstract class UrlBase extends PersonChildBase {

    protected String UUID;
    protected String url;
    protected String description;

    public String getUUID() {
        return this.UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
