/*
 * The pdam types the SDK exchanges with its server. Field types follow the callers in
 * src/main/java (converters, ThriftWrapper, helpers).
 */
namespace java layer.sdk.internal.thrift.pdam

include "pdam_error_codes.thrift"

/** Same names and numbers as layer.sdk.user.Device.Type (sent by name, read by number). */
enum DeviceType {
    ANDROID = 0,
    IOS = 1
}

/** Same numbers as layer.sdk.messages.Recipient.State. */
enum RecipientState {
    PENDING = 0,
    SENT = 1,
    DELIVERED = 2,
    READ = 3
}

/** Same numbers as SyncOperationImpl.Type. */
enum SyncOperationType {
    NEW_MESSAGE = 0,
    UPDATE_TAGS = 1,
    UPDATE_RECIPIENT_STATE = 2
}

struct Email {
    1: string id,
    2: string email,
    3: bool primary
}

struct Phone {
    1: string id,
    2: string number,
    3: bool primary
}

struct Address {
    1: string id,
    2: string address,
    3: bool current
}

struct Url {
    1: string id,
    2: string url,
    3: string desc
}

struct Device {
    1: string identifier,
    2: string name,
    3: string token,
    4: DeviceType type,
    5: string manufacturer,
    6: string model_version,
    7: string os,
    8: string os_version
}

struct User {
    1: string id,
    2: string username,
    3: string password,
    4: string first_name,
    5: string last_name,
    6: list<Email> emails,
    7: list<Phone> phones,
    8: list<Address> addresses,
    9: list<Url> urls,
    10: list<Device> devices
}

struct AuthResponse {
    1: string app_id,
    2: User user,
    3: string access_token,
    4: i64 access_token_expiration,
    5: string refresh_token
}

/** An account of an app (account_id is the user id), optionally one device of it. */
struct MessagingAddress {
    1: string account_id,
    2: string app_id,
    3: string device_id
}

struct Contact {
    1: string id,
    2: string first_name,
    3: string last_name,
    4: string gender,
    5: string birthday,
    6: string location,
    7: string photo,
    8: i64 version,
    9: list<Email> emails,
    10: list<Phone> phones,
    11: list<Address> addresses,
    12: list<Url> urls,
    13: list<MessagingAddress> layer_addresses,
    14: bool deleted
}

struct BodyPart {
    1: string mime_type,
    2: binary data
}

struct Body {
    1: list<BodyPart> bodies
}

struct RecipientMessageState {
    1: MessagingAddress recipient,
    2: RecipientState state
}

struct Message {
    1: string id,
    2: MessagingAddress sender,
    3: list<MessagingAddress> receiver,
    4: i64 timestamp,
    5: i64 sender_timestamp,
    6: string subject,
    7: Body body,
    8: list<string> tags,
    9: i64 body_size,
    10: string in_reply_to,
    11: list<RecipientMessageState> states,
    12: string thread_id
}

struct NewMessageOp {
    1: Message message
}

struct UpdateRecipientStateOp {
    1: RecipientState state,
    2: MessagingAddress recipient
}

struct UpdateTagsOp {
    1: list<string> tags
}

/** type and message_id are the only non-optional fields: new SyncOperation(type, message_id). */
struct SyncOperation {
    1: SyncOperationType type,
    2: string message_id,
    3: optional i64 seq,
    4: optional NewMessageOp new_message_op,
    5: optional UpdateRecipientStateOp update_recipient_state_op,
    6: optional UpdateTagsOp update_tags_op
}

exception ApplicationException {
    1: pdam_error_codes.ApplicationErrorCode code,
    2: string message
}

/** The code reuses ApplicationErrorCode. */
exception PlatformException {
    1: pdam_error_codes.ApplicationErrorCode code,
    2: string message
}

/** The client's last_sync_op is ahead of the server's log: resync from last_client_id. */
exception SyncInvalid {
    1: i64 last_server_id,
    2: i64 last_client_id
}
