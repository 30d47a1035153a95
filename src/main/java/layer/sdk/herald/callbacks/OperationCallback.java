/*
 * Delivers the outcome of a control operation, which may be a ControlOperationError carrying an
 * error code.
 */
package layer.sdk.herald.callbacks;

/**
 * Callback interface for control operations
 */
public interface OperationCallback {
    void onCompleted(OperationResult result);
}
