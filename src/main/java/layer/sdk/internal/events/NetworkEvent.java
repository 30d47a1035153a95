/*
 * Captures one snapshot of network state for listeners: whether there is internet, a coarse
 * connection type, the raw sub type and a fast or slow verdict. The constructor takes raw Android
 * ConnectivityManager type and TelephonyManager sub type integers. It derives the fast flag
 * through isConnectionFast and then maps the type onto the ConnectionType enum. After construction
 * the getters only read these fields.
 */
package layer.sdk.internal.events;

import android.net.ConnectivityManager;

import static android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT;
import static android.telephony.TelephonyManager.NETWORK_TYPE_CDMA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EDGE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B;
import static android.telephony.TelephonyManager.NETWORK_TYPE_GPRS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_IDEN;
import static android.telephony.TelephonyManager.NETWORK_TYPE_LTE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UMTS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UNKNOWN;

/**
 * Notifies about network state.
 * {@link #hasInternetConnection} - states whether the device has an internet connection.
 * {@link #connectionType} - internet connection type.
 * {@link #connectionSubType} - connection sub type
 * {@link #isInternetFast} - states whether the connection type and sub type count as fast.
 */
public class NetworkEvent extends BaseEvent {

    /**
     * Only these three kinds are reported; the constructor's switch picks one from the raw Android
     * type.
     */
    public static enum ConnectionType {NOT_CONNECTED, WIFI, MOBILE}

    /**
     * Each NetworkEvent keeps its own values, so an event held by a listener is not changed by a
     * later one.
     */
    private boolean internetConnection = false;
    /**
     * Derived from type and sub type alone, not from internetConnection, so a Wi-Fi event with no
     * internet still reports fast.
     */
    private boolean isInternetFast = false;
    private ConnectionType connectionType = ConnectionType.NOT_CONNECTED;
    /**
     * Raw sub type, stored as passed even when the type is Wi-Fi or not connected, where
     * isConnectionFast ignores it.
     */
    private int connectionSubType;

    public NetworkEvent(boolean internetConnection, int connectionType, int connectionSubType) {
        this.internetConnection = internetConnection;
        // isConnectionFast reads no fields, so calling it before connectionType is assigned is
        // fine; it gets the raw int, not the enum.
        this.isInternetFast = isConnectionFast(connectionType, connectionSubType);
        this.connectionSubType = connectionSubType;

        // -1 means not connected. Any other type leaves connectionType at NOT_CONNECTED.
        switch (connectionType) {
            case -1:
                this.connectionType = ConnectionType.NOT_CONNECTED;
                break;
            case ConnectivityManager.TYPE_MOBILE:
                this.connectionType = ConnectionType.MOBILE;
                break;
            case ConnectivityManager.TYPE_WIFI:
                this.connectionType = ConnectionType.WIFI;
                break;
        }
    }

    public boolean hasInternetConnection() {
        return internetConnection;
    }

    public boolean isInternetFast() {
        return isInternetFast;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public int getConnectionSubType() {
        return connectionSubType;
    }

    /**
     * The sub type is left out of this text.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("NetworkEvent[")
                .append("hasInternetConnection= ").append(internetConnection)
                .append("; isInternetFast= ").append(isInternetFast)
                .append("; connectionType= ").append(connectionType)
                .append("]");
        return sb.toString();
    }

    /**
     * @param connectionType    - {@link android.net.NetworkInfo#getType()}
     * @param connectionSubtype - {@link android.net.NetworkInfo#getSubtype()}
     * @return true for Wi-Fi and for the faster mobile sub types
     */
    public boolean isConnectionFast(int connectionType, int connectionSubtype) {
        // Wi-Fi counts as fast whatever the sub type.
        if (connectionType == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else if (connectionType == ConnectivityManager.TYPE_MOBILE) {
            // Mobile speed depends on the sub type. For example, TYPE_MOBILE with NETWORK_TYPE_LTE
            // returns true and with NETWORK_TYPE_EDGE returns false. Sub types not listed here
            // fall to default and count as slow.
            switch (connectionSubtype) {
                case NETWORK_TYPE_1xRTT:
                    return false;
                case NETWORK_TYPE_CDMA:
                    return false;
                case NETWORK_TYPE_EDGE:
                    return false;
                case NETWORK_TYPE_EVDO_0:
                    return true;
                case NETWORK_TYPE_EVDO_A:
                    return true;
                case NETWORK_TYPE_GPRS:
                    return false;
                case NETWORK_TYPE_HSDPA:
                    return true;
                case NETWORK_TYPE_HSPA:
                    return true;
                case NETWORK_TYPE_HSUPA:
                    return true;
                case NETWORK_TYPE_UMTS:
                    return true;
                case NETWORK_TYPE_IDEN:
                    return false;
                case NETWORK_TYPE_EHRPD:
                    return true;
                case NETWORK_TYPE_EVDO_B:
                    return true;
                case NETWORK_TYPE_LTE:
                    return true;
                case NETWORK_TYPE_HSPAP:
                    return true;
                case NETWORK_TYPE_UNKNOWN:
                    return false;
                default:
                    return false;
            }
        } else {
            // Any other connection type, including -1 for not connected, counts as slow.
            return false;
        }
    }
}
