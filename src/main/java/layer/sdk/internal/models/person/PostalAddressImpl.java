/*
 * Stores one postal address for a user or a contact, exposed through both public PostalAddress
 * interfaces and keyed by a UUID created on first save. equals compares only the address text, and
 * the primary flag doubles as the current-address marker.
 */
package layer.sdk.internal.models.person;

import layer.sdk.contacts.Contact;
import layer.sdk.internal.LayerImpl;
import layer.sdk.user.PostalAddress;
import layer.sdk.user.User;

public class PostalAddressImpl extends PostalAddressBase implements PostalAddress, layer.sdk.contacts.PostalAddress {

    public PostalAddressImpl() {
    }

    public PostalAddressImpl(String address, Boolean currentAddress) {
        this.address = address;
        // The currentAddress argument is stored as the primary flag, so isPrimary reports it.
        this.primary = currentAddress;
    }

    @Override
    public String getAddress() {
        return super.getAddress();
    }

    @Override
    public void setAddress(String address) {
        // The constructor skips this null check.
        if (address == null) throw new IllegalArgumentException("Parameter address is null");
        super.setAddress(address);
    }

    @Override
    public boolean isPrimary() {
        // An unset primary flag reads as false.
        return super.getPrimary() != null && super.getPrimary();
    }

    @Override
    public void setPrimary(boolean primary) {
        super.setPrimary(primary);
    }

    @Override
    public Contact getContact() {
        try {
            // Failures resolving the owner, in this method and in getUser, give null instead of an
            // exception.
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
        // A UUID is made only when missing, so saving again replaces the same row.
        if (getUUID() == null) setUUID(java.util.UUID.randomUUID().toString());
        LayerImpl.getInstance().getDaoSession().getPostalAddressDao().insertOrReplace(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PostalAddressImpl && java.util.Objects.equals(((PostalAddressImpl) o).getAddress(), getAddress());
    }

    @Override
    public String toString() {
        return "PostalAddressImpl< UUID= " + UUID + "; address= " + address + "; primary= " + primary + "; personImplUUID= " + personImplUUID + "; >";
    }
}
