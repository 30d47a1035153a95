/*
 * Phone row fields over the shared owner key: a UUID, the number, and primary as a boxed Boolean,
 * which may be null when never set.
 */
package layer.sdk.internal.models.person;

/**
 * Phone entity fields.
 */
public abstract class PhoneBase extends PersonChildBase {

    protected String UUID;
    protected String number;
    protected Boolean primary;

    public String getUUID() {
        return this.UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getNumber() {
        return this.number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Boolean getPrimary() {
        return this.primary;
    }

    public void setPrimary(Boolean primary) {
        this.primary = primary;
    }
}
