package layer.sdk;

import android.content.Context;

/**
 * Settings of the running SDK instance, as returned by Layer.getConfiguration().
 */
public interface LayerConfiguration {

    /**
     * @return the application context the SDK was initialised with
     */
    public Context getContext();

    /**
     * Sets how much the SDK logs, as an android.util.Log priority; this overrides the level of
     * the build.
     *
     * @param level debug level
     */
    public void setDebugLevel(int level);

    /**
     * @return the current debug level
     */
    public int getDebugLevel();

    /**
     * @return App Key given to Layer.init
     */
    public String getAppKey();

    /**
     * @return App Id, or null until a user has been created or has logged in
     */
    public String getAppId();

}
