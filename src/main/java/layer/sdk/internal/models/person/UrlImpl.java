/*
 * Stores a URL with a description for a user or a contact, keyed by a UUID created on first save;
 * equals compares only the URL text, null-safely.
 */
package layer.sdk.internal.models.person;

import layer.sdk.contacts.Contact;
import layer.sdk.internal.LayerImpl;
import layer.sdk.user.Url;
import layer.sdk.user.User;

public class UrlImpl extends UrlBase implements Url, layer.sdk.contacts.Url {

    public UrlImpl() {
    }

    public UrlImpl(String url, String description) {
        this.url = url;
        this.description = description;
    }

    @Override
    public String getUrl() {
        return super.getUrl();
    }

    @Override
    public void setUrl(String url) {
        // The constructor assigns url without this check, so only the setter rejects null.
        if (url == null) throw new IllegalArgumentException("Parameter url is null");
        super.setUrl(url);
    }

    @Override
    public User getUser() {
        try {
            // Resolution failures read as no owner, here and in getContact.
            return super.getUserImpl();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Contact getContact() {
        try {
            return super.getContactImpl();
        } catch (Exception e) {
            return null;
        }
    }


    public synchronized void insertOrUpdate() {
        // Creating the UUID only when it is absent keeps later saves on one row.
        if (getUUID() == null) setUUID(java.util.UUID.randomUUID().toString());
        LayerImpl.getInstance().getDaoSession().getUrlDao().insertOrReplace(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UrlImpl && java.util.Objects.equals(((UrlImpl) o).getUrl(), getUrl());
    }

    @Override
    public String toString() {
        return "Url< UUID= " + UUID + "; url= " + url + "; personUUID= " + personImplUUID + "; >";
    }
}
