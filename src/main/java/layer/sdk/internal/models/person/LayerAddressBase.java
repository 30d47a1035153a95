/*
 * Plain value holder for a LayerAddressImpl row keyed by a String id, with unchecked getters and
 * setters.
 */
package layer.sdk.internal.models.person;

/**
 * Layer address entity fields. The id is the layer address id that messages, recipients and
 * participants point to.
 */
public abstract class LayerAddressBase extends PersonChildBase {

    protected String id;
    /**
     * Only the user's UUID as text; no user object is loaded or cached here, unlike the message
     * links in BodyPartBase.
     */
    protected String userUUID;
    protected String appId;
    protected String deviceId;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserUUID() {
        return this.userUUID;
    }

    public void setUserUUID(String userUUID) {
        this.userUUID = userUUID;
    }

    public String getAppId() {
        return this.appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
