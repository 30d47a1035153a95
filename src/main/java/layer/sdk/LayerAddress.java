package layer.sdk;

/**
 * Address of a Layer user, made of the user UUID, the app id and the device id.
 */
public interface LayerAddress {

    /**
     * @return UUID
     */
    public String getUserUUID();

    /**
     * Every part of the address has a setter, so an address can be changed after it is created.
     */
    public void setUserUUID(String userUUID);

    /**
     * @return App Id
     */
    public String getAppId();

    public void setAppId(String appId);

    /**
     * @return Device Id
     */
    public String getDeviceId();

    public void setDeviceId(String deviceId);

}
