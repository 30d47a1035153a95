/*
 * Immutable success flag handed to operation callbacks. Subclasses such as ControlOperationError
 * fix the flag to false and add details.
 */
package layer.sdk.herald.callbacks;

/**
 * Data class to notify the user of results of operations
 */
public class OperationResult {

    private final boolean successful;

    public OperationResult(boolean success) {
        this.successful = success;
    }

    public boolean isSuccessful() {
        return successful;
    }

}
