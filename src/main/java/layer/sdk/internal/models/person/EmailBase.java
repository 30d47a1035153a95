/*
 * Plain value holder for an email row: a UUID key, the address text and a primary flag, with
 * unchecked accessors.
 */
package layer.sdk.internal.models.person;

/**
 * Email entity fields.
 */
public abstract class EmailBase extends PersonChildBase {

    protected String UUID;
    protected String email;
    /**
     * A Boolean, so null (not set) stays distinct from false.
     */
    protected Boolean primary;

    public String getUUID() {
        return this.UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Boolean getPrimary() {
        return this.primary;
    }

    public void setPrimary(Boolean primary) {
        this.primary = primary;
    }
}
