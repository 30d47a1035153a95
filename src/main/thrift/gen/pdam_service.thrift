/*
 * The service the SDK calls (Interface.Client over HeraldTransport). Calls without an app key
 * act for the user of the connection's authenticated access token.
 */
namespace java layer.sdk.internal.thrift.pdam

include "pdam_types.thrift"
include "pdam_sync_return.thrift"

service Interface {
    pdam_types.AuthResponse createUser(1: string app_key, 2: pdam_types.User user)
        throws (1: pdam_types.ApplicationException ae, 2: pdam_types.PlatformException pe),

    pdam_types.AuthResponse loginWithUsernameAndPassword(1: string app_key, 2: string username,
            3: string password, 4: pdam_types.Device device)
        throws (1: pdam_types.ApplicationException ae, 2: pdam_types.PlatformException pe),

    /** external_token: an access token the server issued before. */
    pdam_types.AuthResponse login(1: string app_key, 2: string external_token,
            3: pdam_types.Device device)
        throws (1: pdam_types.ApplicationException ae, 2: pdam_types.PlatformException pe),

    pdam_types.User userInfo()
        throws (1: pdam_types.ApplicationException ae, 2: pdam_types.PlatformException pe),

    pdam_types.User updateUser(1: pdam_types.User user)
        throws (1: pdam_types.ApplicationException ae, 2: pdam_types.PlatformException pe),

    bool logout(1: string device_id)
        throws (1: pdam_types.ApplicationException ae, 2: pdam_types.PlatformException pe),

    bool changePassword(1: string old_password, 2: string new_password)
        throws (1: pdam_types.ApplicationException ae, 2: pdam_types.PlatformException pe),

    bool deleteUser()
        throws (1: pdam_types.ApplicationException ae, 2: pdam_types.PlatformException pe),

    /** The contacts changed after version, deleted ones flagged deleted. */
    list<pdam_types.Contact> getContacts(1: i64 version)
        throws (1: pdam_types.ApplicationException ae, 2: pdam_types.PlatformException pe),

    bool updateContacts(1: list<pdam_types.Contact> contacts)
        throws (1: pdam_types.ApplicationException ae, 2: pdam_types.PlatformException pe),

    bool deleteContacts(1: list<string> contact_ids)
        throws (1: pdam_types.ApplicationException ae, 2: pdam_types.PlatformException pe),

    bool addContacts(1: list<pdam_types.Contact> contacts)
        throws (1: pdam_types.ApplicationException ae, 2: pdam_types.PlatformException pe),

    void uploadPhoto(1: string contact_id, 2: binary photo, 3: string mime_type)
        throws (1: pdam_types.ApplicationException ae, 2: pdam_types.PlatformException pe),

    /** One body per requested id, in request order. */
    list<pdam_types.Body> getMessageBodies(1: list<string> message_ids)
        throws (1: pdam_types.ApplicationException ae, 2: pdam_types.PlatformException pe),

    /** Applies ops, then answers the operations after last_sync_op. */
    pdam_sync_return.SyncReturn synchronize(1: list<pdam_types.SyncOperation> ops,
            2: i64 last_sync_op)
        throws (1: pdam_types.PlatformException pe, 2: pdam_types.SyncInvalid si)
}
