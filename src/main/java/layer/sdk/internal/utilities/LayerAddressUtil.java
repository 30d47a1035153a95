/*
 * Converts between address objects and the single string key they are stored under, and parses
 * that key back. Both public generators, one for a LayerAddress and one for a wire
 * MessagingAddress, feed the same private builder, so both kinds of address yield identical ids.
 * The getters split an id at the first '@', and for the app part also at the first '/' after it.
 */
package layer.sdk.internal.utilities;

import layer.sdk.LayerAddress;
import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.models.person.LayerAddressImpl;
import layer.sdk.internal.thrift.pdam.MessagingAddress;

/**
 * Builds and takes apart layer address ids: "userUUID@appId", followed by "/deviceId" when the
 * address names a device. The id must equal UserImpl.getLayerAddressId() for the user's own
 * address. The device separator is none of '@', '#' (the participant key separator) or a LIKE
 * wildcard, and the device part comes last, so ids without it are prefixes of ids with it.
 */
public final class LayerAddressUtil {

    private static final String APP_SEPARATOR = "@";
    private static final String DEVICE_SEPARATOR = "/";

    private LayerAddressUtil() {
    }

    /**
     * Callers fill in a missing app id before calling. A null address gives null.
     */
    public static String generateLayerAddressId(LayerAddress layerAddress) {
        if (layerAddress == null) return null;
        return generateLayerAddressId(layerAddress.getUserUUID(), layerAddress.getAppId(), layerAddress.getDeviceId());
    }

    /**
     * The same id for an address from the wire. When it carries no app id, the configured one is
     * used, as the converters do when they store such an address.
     */
    public static String generateLayerAddressId(MessagingAddress messagingAddress) {
        if (messagingAddress == null) return null;
        // isSetApp_id tells an absent field from a set one, so only an address without an app id
        // falls back to the configuration.
        String appId = messagingAddress.isSetApp_id() ? messagingAddress.getApp_id()
                : LayerImpl.getInstance().getConfiguration().getAppId();
        return generateLayerAddressId(messagingAddress.getAccount_id(), appId, messagingAddress.getDevice_id());
    }

    private static String generateLayerAddressId(String userUUID, String appId, String deviceId) {
        // Example: "u1", "a1" and device "d1" give "u1@a1/d1"; with a null device the result is
        // "u1@a1".
        String id = userUUID + APP_SEPARATOR + appId;
        if (deviceId != null) id = id + DEVICE_SEPARATOR + deviceId;
        return id;
    }

    /**
     * The address an id stands for when no stored row holds it: its user UUID and app id, without
     * the device part.
     */
    public static LayerAddressImpl newLayerAddressImpl(String layerAddressId) {
        // Both parts are parsed from the same id: "u1@a1/d1" yields user "u1" and app "a1", and
        // the device is dropped.
        return new LayerAddressImpl(layerAddressId, getUserUUIDLayerAddressId(layerAddressId), getAppIdLayerAddressId(layerAddressId));
    }

    /**
     * @return the user UUID part of the id (all of it when it has no '@'), or null for null
     */
    public static String getUserUUIDLayerAddressId(String layerAddressId) {
        if (layerAddressId == null) return null;
        // Splits at the first '@', so "u1@a1/d1" gives "u1".
        int at = layerAddressId.indexOf(APP_SEPARATOR);
        return at < 0 ? layerAddressId : layerAddressId.substring(0, at);
    }

    /**
     * @return the app id part of the id, without any device part; null for null or an id
     * without '@'
     */
    public static String getAppIdLayerAddressId(String layerAddressId) {
        if (layerAddressId == null) return null;
        int at = layerAddressId.indexOf(APP_SEPARATOR);
        if (at < 0) return null;
        // The '/' is searched for only after the '@', so a '/' in the user part never cuts the app
        // id. In "u1@a1/d1" the '@' is at 2 and the '/' at 5, giving substring(3, 5) = "a1".
        int device = layerAddressId.indexOf(DEVICE_SEPARATOR, at + 1);
        return device < 0 ? layerAddressId.substring(at + 1) : layerAddressId.substring(at + 1, device);
    }
}
