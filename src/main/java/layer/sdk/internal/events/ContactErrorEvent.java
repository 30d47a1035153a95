/*
 * Carries the error code and message of a failed contact request as an event. Both fields are set
 * in the constructor and only read afterwards.
 */
package layer.sdk.internal.events;

/**
 * An event carrying the error code and message of a failed contact request.
 */
public class ContactErrorEvent extends BaseEvent {
    int errorCode;
    String errorMessage;

    public ContactErrorEvent(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
