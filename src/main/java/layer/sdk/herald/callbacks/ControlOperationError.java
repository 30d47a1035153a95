/*
 * Wraps an error response as an operation result that always reports failure. The response's error
 * code is exposed through getErrorCode, which reads it from the wrapped response on each call.
 */
package layer.sdk.herald.callbacks;

import layer.sdk.herald.packets.frames.response.ErrorResponse;

/**
 * Data class to notify the user of an error during processing the control operation
 */
public class ControlOperationError extends OperationResult {

    private final ErrorResponse response;

    public ControlOperationError(ErrorResponse response) {
        super(false);
        this.response = response;
    }

    public byte getErrorCode() {
        return response.getErrorCode();
    }
}
