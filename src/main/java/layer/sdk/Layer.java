package layer.sdk;

import android.content.Context;

import java.util.EnumSet;

import layer.sdk.internal.LayerImpl;

/**
 * Describes the entry point in the Layer SDK library. Provides initialization,
 * access to the Configuration and client state listeners.
 */
public class Layer {

    private static final String TAG = Layer.class.getSimpleName();

    /**
     * States arrive together as an EnumSet, so several can hold at once, for example SessionOpened
     * together with StateConnected.
     */
    public enum State {
        SessionOpening,
        SessionOpened,
        SessionClosed,
        TokenAvailable,
        TokenExtended,
        FailedAuth,
        FailedTerminated,
        StateInitial,
        StateConnected,
        StateNotConnected,
        InternetConnectionUnavailable,
        InternetConnectionAvailable,
        InternetConnectionAvailableMobile,
        InternetConnectionAvailableWiFi
    }


    /**
     * Initializes the library with the given context and app key
     */
    public static void init(Context context, String appKey) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter context is null");
        }
        if (appKey == null) {
            throw new IllegalArgumentException("Parameter appKey is null");
        }
        // The server host is fixed in this call. Only the context and appKey come from the caller.
        LayerImpl.init(context, appKey, "beta.layer.com");
    }


    /**
     * Returns the LayerConfiguration object that could be used to change some
     * default values
     *
     * @return LayerConfiguration object
     */
    public static LayerConfiguration getConfiguration() {
        return LayerImpl.getInstance().getConfiguration();
    }




    /**
     * Adds the StateListener
     *
     * @param listener listener to add
     * @throws IllegalArgumentException
     */
    public static void addClientListener(StateListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Parameter listener is null");
        }
        // Client listeners are stored as session listeners on LayerImpl.
        LayerImpl.getInstance().addSessionListener(listener);
    }

    /**
     * Removes the StateListener
     *
     * @param listener listener to remove
     * @throws IllegalArgumentException
     */
    public static void removeClientListener(StateListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Parameter listener is null");
        }
        LayerImpl.getInstance().removeSessionListener(listener);
    }

    /**
     * Provides callback method for state change event
     */
    public interface StateListener {

        /**
         * Receives the whole set of current states, not only the one that changed.
         */
        void onChange(EnumSet<State> newState);

    }

}
