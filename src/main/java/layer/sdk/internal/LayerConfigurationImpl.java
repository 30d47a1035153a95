/*
 * Holds the SDK configuration. The app key, app id, server address and port are kept in
 * LayerPrefs, the debug level is kept in Log, and the socket reconnect timeout is kept only in
 * memory in a Timeout object. The constructor initializes LayerPrefs before it stores the app key,
 * because every preference getter and setter here reads through it.
 */
package layer.sdk.internal;

import android.content.Context;

import layer.sdk.LayerConfiguration;
import layer.sdk.internal.utilities.Timeout;

public class LayerConfigurationImpl implements LayerConfiguration {

    private static final String TAG = LayerConfigurationImpl.class.getSimpleName();

    private final Context mContext;
    private Timeout socketTimeout;

    public LayerConfigurationImpl(Context context, String appKey) {
        socketTimeout = new Timeout();
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // retained.
        mContext = context.getApplicationContext();
        // This must run before setAppKey, because LayerPrefs has no preferences file until init.
        LayerPrefs.init(mContext);
        setAppKey(appKey);
    }


    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void setDebugLevel(int level) {
        Log.setDebugLevel(level);
    }

    @Override
    public int getDebugLevel() {
        return Log.getDebugLevel();
    }

    @Override
    public String getAppKey() {
        return LayerPrefs.getAppKey();
    }

    private void setAppKey(String appKey) {
        LayerPrefs.setAppKey(appKey);

    }

    @Override
    public String getAppId() {
        return LayerPrefs.getAppId();
    }

    public String getServerAddress() {
        return LayerPrefs.getServerAddress();

    }

    public void setServerAddress(String serverAddress) {

        // A null address is rejected rather than stored, so a null from getServerAddress means
        // none was ever set.
        if (serverAddress != null) {
            LayerPrefs.setServerAddress(serverAddress);
        } else {
            throw new IllegalArgumentException("Parameter url is null");
        }
    }

    public int getServerPort() {
        return LayerPrefs.getServerPort();
    }

    public void setServerPort(int port) {
        LayerPrefs.setServerPort(port);

    }

    public long getSocketReconnectTimeout() {
        return socketTimeout.getTimeout();
    }

    public long setSocketReconnectTimeout(long socketReconnectTimeout) {
        socketTimeout.setTimeout(socketReconnectTimeout);
        return socketTimeout.getTimeout();
    }

    /**
     * Returns the new value, so callers can use it directly as their next retry delay.
     */
    public long increaseSocketReconnectTimeout() {
        return socketTimeout.increaseTimeout();
    }

    public void setSocketReconnectTimeoutDefault(long socketReconnectDefaultTimeout) {
        socketTimeout.setDefaultTimeout(socketReconnectDefaultTimeout);
    }

    /**
     * Resets to the default delay; LayerImpl calls this during startup.
     */
    public void clearSocketReconnectTimeout() {
        socketTimeout.clearTimeoutToDefault();
    }

}
