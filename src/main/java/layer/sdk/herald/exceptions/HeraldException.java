/*
 * Checked exception for SDK failures, with an optional underlying cause.
 */
package layer.sdk.herald.exceptions;

public class HeraldException extends Exception {

    public HeraldException(String msg) {
        super(msg);
    }

    public HeraldException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
