/*
 * Stores one email address that can belong to a user or a contact, implementing both public Email
 * interfaces over the same row. Rows are keyed by a UUID assigned on first save, while equals
 * compares only the address text, null-safely.
 */
package layer.sdk.internal.models.person;

import layer.sdk.contacts.Contact;
import layer.sdk.internal.LayerImpl;
import layer.sdk.user.Email;
import layer.sdk.user.User;

public class EmailImpl extends EmailBase implements Email, layer.sdk.contacts.Email {

    public EmailImpl() {
    }

    public EmailImpl(String email) {
        this.email = email;
    }

    public EmailImpl(String email, Boolean primary) {
        this.email = email;
        this.primary = primary;
    }

    @Override
    public String getEmail() {
        return super.getEmail();
    }

    @Override
    public void setEmail(String email) {
        // The constructors skip this null check and assign the field directly.
        if (email == null) throw new IllegalArgumentException("Parameter email is null");
        super.setEmail(email);
    }

    @Override
    public boolean isPrimary() {
        // A primary flag that was never set reads as false.
        return super.getPrimary() != null && super.getPrimary();
    }

    @Override
    public void setPrimary(boolean primaryAddress) {
        super.setPrimary(primaryAddress);
    }

    @Override
    public Contact getContact() {
        try {
            // Resolution failures, such as a detached entity, read as no owner; getUser below does
            // the same.
            return super.getContactImpl();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public User getUser() {
        try {
            return super.getUserImpl();
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized void insertOrUpdate() {
        // The UUID is created once, so later saves replace the same row rather than adding
        // another.
        if (getUUID() == null) setUUID(java.util.UUID.randomUUID().toString());
        LayerImpl.getInstance().getDaoSession().getEmailDao().insertOrReplace(this);
    }


    @Override
    public boolean equals(Object o) {
        return o instanceof EmailImpl && java.util.Objects.equals(((EmailImpl) o).getEmail(), getEmail());
    }

    @Override
    public String toString() {
        return "Email< UUID= " + UUID + "; email= " + email + "; primary= " + primary + "; personUUID= " + personImplUUID + "; >";
    }

}
