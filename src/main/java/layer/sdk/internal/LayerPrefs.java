/*
 * A static wrapper over one private SharedPreferences file. It stores the server address and port,
 * the GCM registration id, the device and user UUIDs, the app id and the app key. init must run
 * first, because it keeps the context and opens the file. Every accessor goes through getPrefs,
 * which only logs when init has not run and then returns null, so the caller's next call on it
 * throws. getKey prefixes each key, and each setter writes with commit, so it saves to disk before
 * returning.
 */
package layer.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class LayerPrefs {

    private static final String TAG = LayerPrefs.class.getSimpleName();


    private static String SDK_PREFS = "layer.preferences";
    private static SharedPreferences mSharedPreferences;
    private static Context mContext;


    private static final String SERVER_ADDRESS = "server_address";
    private static final String SERVER_PORT = "server_port";
    private static final String GCM_REG_ID = "gcmRegistrationId";
    private static final String DEVICE_UUID = "deviceUUID";
    private static final String USER_UUID = "userUUID";
    private static final String APP_ID = "appId";
    private static final String APP_KEY = "appKey";


    public static SharedPreferences init(Context context) {

        if (context == null)
        {
            throw new NullPointerException("Context can't be null");
        }
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences(SDK_PREFS, Context.MODE_PRIVATE);

        return mSharedPreferences;
    }
    private static SharedPreferences getPrefs()
    {
        if (mSharedPreferences == null)
        {
            Log.e(TAG, "init() never called");
        }

        return mSharedPreferences;
    }

    /**
     * Prefixes every key, so server_address is stored as phsdk_server_address.
     */
    private static String getKey(String key) { return "phsdk_" + key; }

    /**
     * Removes every stored value, including the app key and both UUIDs, and returns commit's
     * success flag.
     */
    public static boolean clear() {  return getPrefs().edit().clear().commit(); }

    public static void setServerAddress(String url)
    {
        getPrefs().edit().putString(getKey(SERVER_ADDRESS), url).commit();
    }

    public static String getServerAddress()
    {
        return getPrefs().getString(getKey(SERVER_ADDRESS), null);
    }

    public static void setServerPort(int port)
    {
        getPrefs().edit().putInt(getKey(SERVER_PORT), port).commit();
    }

    public static int getServerPort()
    {
        // Falls back to 7072 when no port has been stored.
        return getPrefs().getInt(getKey(SERVER_PORT), 7072);
    }

    public static void setGCMRegistrationId(String gcmRegistrationId)
    {
        getPrefs().edit().putString(getKey(GCM_REG_ID), gcmRegistrationId).commit();
    }

    public static String getGCMRegistrationId()
    {
        return getPrefs().getString(getKey(GCM_REG_ID), null);
    }


    private static void setDeviceUUID(String deviceUUID)
    {
        getPrefs().edit().putString(getKey(DEVICE_UUID), deviceUUID).commit();
    }

    /**
     * Generated once and then read from preferences, so it stays the same until clear runs. The
     * high half is the ANDROID_ID hash, sign-extended. The low half is the device-id hash shifted
     * left by 32, so its lower 32 bits are always zero. getDeviceId needs the phone-state
     * permission.
     */
    public static UUID getDeviceUUID()
    {
        if(getPrefs().getString(getKey(DEVICE_UUID), null) == null)
        {
            final TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);

            final String tmDevice = "" + tm.getDeviceId();
            final String androidId = "" + Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32));

            LayerPrefs.setDeviceUUID(deviceUuid.toString());
            Log.d(TAG, "deviceUuid - " + deviceUuid.toString());

        }

        // Parses the stored string; the value written above is always in UUID text form.
        return UUID.fromString(getPrefs().getString(getKey(DEVICE_UUID), null));
    }

    public static void setUserUUID(String userUUID)
    {
        getPrefs().edit().putString(getKey(USER_UUID), userUUID).commit();
    }

    public static String getUserUUID()
    {
      return getPrefs().getString(getKey(USER_UUID), null);
    }

    public static boolean hasUserUUID() {
        return getUserUUID() != null;
    }



    /**
     * Storing null removes the key, so hasUserUUID becomes false.
     */
    public static void clearUser() {
        setUserUUID(null);

    }


    public static void setAppId(String appId)
    {
        getPrefs().edit().putString(getKey(APP_ID), appId).commit();
    }

    public static String getAppId()
    {

        return getPrefs().getString(getKey(APP_ID), null);
    }


    public static void setAppKey(String appKey)
    {
        getPrefs().edit().putString(getKey(APP_KEY), appKey).commit();
    }

    public static String getAppKey()
    {
        return getPrefs().getString(getKey(APP_KEY), null);
    }
}
