/*
 * Notifies the caller of connection, disconnection and error events, none of which carry details.
 */
package layer.sdk.herald.callbacks;

/**
 * Connection callback
 */
public interface ConnectCallback {

    void onConnected();

    void onDisconnected();

    void onError();

}
