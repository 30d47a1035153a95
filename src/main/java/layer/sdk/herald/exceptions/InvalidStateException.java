/*
 * Signals a request made in a connection state that cannot serve it, with an optional cause.
 */
package layer.sdk.herald.exceptions;

/**
 * Thrown when an operation is asked for in a connection state that does not allow it.
 */
public class InvalidStateException extends HeraldException {

    public InvalidStateException(String msg) {
        super(msg);
    }

    public InvalidStateException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
