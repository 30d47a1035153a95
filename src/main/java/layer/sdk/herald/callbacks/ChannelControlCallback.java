/*
 * Reports whether a channel control operation succeeded, through a single completion flag.
 */
package layer.sdk.herald.callbacks;

/**
 * Callback interface for channel control operations
 */
public interface ChannelControlCallback {

    void onCompleted(boolean isSuccessful);

}
