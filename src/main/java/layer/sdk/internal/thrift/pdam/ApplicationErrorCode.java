/*
 * Maps each service error to a fixed integer code in both directions: getValue returns the number
 * stored at construction, and findByValue switches from a number back to its constant, so a new
 * constant needs a matching case there.
 */
package layer.sdk.internal.thrift.pdam;

import org.apache.thrift.TEnum;

/**
 * Application error codes.
 */
public enum ApplicationErrorCode implements TEnum {
    /**
     * Codes run from 1 to 11 with no gaps, and each has exactly one case in findByValue.
     */
    DUPLICATE_VALUE(1),
    ACCESS_DENIED(2),
    ACCESS_TOKEN_EXPIRED(3),
    MISSING_PARAMETER(4),
    USER_NOT_FOUND(5),
    INVALID_SERVICE_ID(6),
    SERVICE_NOT_FOUND(7),
    SERVICE_DISABLED(8),
    EXTERNAL_ACCESS_TOKEN_EXPIRED(9),
    EXTERNAL_SERVICE_ERROR(10),
    INVALID_PARAMETER(11);

    /**
     * The integer code comes from this field, not from ordinal(): DUPLICATE_VALUE has value 1 but
     * ordinal 0.
     */
    private final int value;

    private ApplicationErrorCode(int value) {
        this.value = value;
    }

    /**
     * Get the integer value of this enum value.
     */
    public int getValue() {
        return value;
    }

    /**
     * Find the enum value by its integer value.
     *
     * @return null if the value is not found.
     */
    public static ApplicationErrorCode findByValue(int value) {
        switch (value) {
            case 1:
                return DUPLICATE_VALUE;
            case 2:
                return ACCESS_DENIED;
            case 3:
                return ACCESS_TOKEN_EXPIRED;
            case 4:
                return MISSING_PARAMETER;
            case 5:
                return USER_NOT_FOUND;
            case 6:
                return INVALID_SERVICE_ID;
            case 7:
                return SERVICE_NOT_FOUND;
            case 8:
                return SERVICE_DISABLED;
            case 9:
                return EXTERNAL_ACCESS_TOKEN_EXPIRED;
            case 10:
                return EXTERNAL_SERVICE_ERROR;
            case 11:
                return INVALID_PARAMETER;
            // An unknown number such as 0 or 12 returns null rather than throwing, so callers must
            // check for null.
            default:
                return null;
        }
    }
}
