/*
 * Postal address row fields over the shared owner key: a UUID, the address text, and primary as a
 * boxed Boolean, which may be null when never set.
 */
package layer.sdk.internal.models.person;

/**
 * Postal address entity fields.
 */
public abstract class PostalAddressBase extends PersonChildBase {

    protected String UUID;
    protected String address;
    protected Boolean primary;

    public String getUUID() {
        return this.UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Boolean getPrimary() {
        return this.primary;
    }

    public void setPrimary(Boolean primary) {
        this.primary = primary;
    }
}
