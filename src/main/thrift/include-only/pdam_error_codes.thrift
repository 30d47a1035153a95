/*
 * Declares the checked-in ApplicationErrorCode.java. Only included, never generated, so the
 * checked-in file stays as it is.
 */
namespace java layer.sdk.internal.thrift.pdam

enum ApplicationErrorCode {
    DUPLICATE_VALUE = 1,
    ACCESS_DENIED = 2,
    ACCESS_TOKEN_EXPIRED = 3,
    MISSING_PARAMETER = 4,
    USER_NOT_FOUND = 5,
    INVALID_SERVICE_ID = 6,
    SERVICE_NOT_FOUND = 7,
    SERVICE_DISABLED = 8,
    EXTERNAL_ACCESS_TOKEN_EXPIRED = 9,
    EXTERNAL_SERVICE_ERROR = 10,
    INVALID_PARAMETER = 11
}
