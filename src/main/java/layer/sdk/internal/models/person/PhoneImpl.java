/*
 * Stores one phone number usable by a user or a contact through both public Phone interfaces,
 * keyed by a UUID created on first save. equals compares only the number, null-safely, so two rows
 * with the same number compare equal.
 */
package layer.sdk.internal.models.person;

import layer.sdk.contacts.Contact;
import layer.sdk.internal.LayerImpl;
import layer.sdk.user.Phone;
import layer.sdk.user.User;

public class PhoneImpl extends PhoneBase implements Phone, layer.sdk.contacts.Phone {

    public PhoneImpl() {
    }

    public PhoneImpl(String number, Boolean primary) {
        this.number = number;
        this.primary = primary;
    }

    @Override
    public String getNumber() {
        return super.getNumber();
    }

    @Override
    public void setNumber(String number) {
        // Only the setter rejects null; the two-argument constructor accepts it.
        if (number == null) throw new IllegalArgumentException("Parameter number is null");
        super.setNumber(number);
    }

    @Override
    public boolean isPrimary() {
        // A null primary flag reads as false.
        return super.getPrimary() != null && super.getPrimary();
    }

    @Override
    public void setPrimary(boolean primary) {
        super.setPrimary(primary);
    }

    @Override
    public Contact getContact() {
        try {
            // Any failure resolving the contact, or the user below, gives null.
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
        // Assigning the UUID only when it is absent keeps repeated saves on one row.
        if (getUUID() == null) setUUID(java.util.UUID.randomUUID().toString());
        LayerImpl.getInstance().getDaoSession().getPhoneDao().insertOrReplace(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PhoneImpl && java.util.Objects.equals(((PhoneImpl) o).getNumber(), getNumber());
    }

    @Override
    public String toString() {
        return "Phone< UUID= " + UUID + "; number= " + number + "; primary= " + primary + "; personImplUUID= " + personImplUUID + "; >";
    }
}
