/*
 * Represents a layer address, a user UUID paired with an app id plus an optional device id, and
 * persists it keyed by a generated id. insertOrUpdate first fills in a missing app id from the
 * LayerImpl configuration and a missing id from LayerAddressUtil, then writes. equals compares
 * user UUID and app id only. The overriding getters and setters only delegate to the base class to
 * satisfy LayerAddress.
 */
package layer.sdk.internal.models.person;

import layer.sdk.LayerAddress;
import layer.sdk.contacts.Contact;
import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.utilities.LayerAddressUtil;
import layer.sdk.user.User;

public class LayerAddressImpl extends LayerAddressBase implements LayerAddress {

    public LayerAddressImpl() {
    }


    public LayerAddressImpl(String userUUID, String appId) {
        this.userUUID = userUUID;
        this.appId = appId;
    }

    /**
     * The account id becomes the user UUID, and the given id is kept so that insertOrUpdate does
     * not generate one.
     */
    public LayerAddressImpl(String layerAddressId, String accountId, String appId) {
        this(accountId, appId);
        this.id = layerAddressId;
    }

    @Override
    public String getId() {
        return super.getId();
    }

    @Override
    public void setId(String id) {
        super.setId(id);
    }

    @Override
    public String getUserUUID() {
        return super.getUserUUID();
    }

    @Override
    public void setUserUUID(String userUUID) {
        super.setUserUUID(userUUID);
    }

    @Override
    public String getAppId() {
        return super.getAppId();
    }

    @Override
    public void setAppId(String appId) {
        super.setAppId(appId);
    }

    @Override
    public String getDeviceId() {
        return super.getDeviceId();
    }

    @Override
    public void setDeviceId(String deviceId) {
        super.setDeviceId(deviceId);
    }

    public User getUser() {
        try {
            // Returns null when resolving the related user, or in getContact the related contact,
            // throws, for example when the entity is detached.
            return super.getUserImpl();
        } catch (Exception e) {
            return null;
        }
    }

    public Contact getContact() {
        try {
            return super.getContactImpl();
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized void insertOrUpdate() {


        // The app id is filled in first, so the id generated on the next line comes from an object
        // that already has its app id.
        if (getAppId() == null) setAppId(LayerImpl.getInstance().getConfiguration().getAppId());
        if (getId() == null) setId(LayerAddressUtil.generateLayerAddressId(this));
        LayerImpl.getInstance().getDaoSession().getLayerAddressDao().insertOrReplace(this);
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses userUUID and appId only, ignoring id and deviceId. A null in either value
        // on either side, or an object of another class, means not equal.
        return o instanceof LayerAddressImpl && getUserUUID() != null && ((LayerAddressImpl) o).getUserUUID() != null &&
                getAppId() != null && ((LayerAddressImpl) o).getAppId() != null &&
                getUserUUID().equals(((LayerAddressImpl) o).getUserUUID()) &&
                getAppId().equals(((LayerAddressImpl) o).getAppId());
    }

    @Override
    public String toString() {
        return "LayerAddressImpl< userUUID= " + userUUID + "; appId= " + appId + "; deviceId= " + deviceId + "; personImplUUID= " + personImplUUID + "; >";
    }
}
