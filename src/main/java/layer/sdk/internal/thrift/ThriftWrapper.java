package layer.sdk.internal.thrift;

import java.nio.ByteBuffer;
import java.util.List;

import layer.sdk.internal.LayerPrefs;
import layer.sdk.internal.Log;
import layer.sdk.internal.converters.ThriftConverterContacts;
import layer.sdk.internal.converters.ThriftConverterMessages;
import layer.sdk.internal.converters.ThriftConverterUser;
import layer.sdk.internal.models.messages.BodyImpl;
import layer.sdk.internal.models.messages.BodyPartImpl;
import layer.sdk.internal.models.person.ContactImpl;
import layer.sdk.internal.models.person.DeviceImpl;
import layer.sdk.internal.models.person.LayerAddressImpl;
import layer.sdk.internal.models.person.UserImpl;
import layer.sdk.internal.models.session.SessionImpl;
import layer.sdk.internal.thrift.pdam.AuthResponse;
import layer.sdk.internal.thrift.pdam.Interface;
import layer.sdk.internal.thrift.pdam.User;

import org.apache.thrift.TException;

/**
 * Wraps the generated thrift client and converts thrift objects into native pojos.
 */
public class ThriftWrapper {

    private static final String TAG = ThriftWrapper.class.getSimpleName();

    protected final Interface.Client mClient;

    public ThriftWrapper(Interface.Client thriftClient) {
        mClient = thriftClient;
    }

    /**
     * @param appKey   : the api key for the app.
     * @param userImpl : the user that will be registered with the service.
     * @return the created user.
     * @throws TException
     */
    public UserImpl createUser(String appKey, UserImpl userImpl) throws TException {
        // If this call throws, nothing below runs, so the saved app id and stored session stay as
        // they were.
        AuthResponse authResponse = mClient.createUser(appKey, ThriftConverterUser.toThriftUser(userImpl));
        Log.v(TAG, "auth response for app " + authResponse.getApp_id());

        // save the app id for later use.
        LayerPrefs.setAppId(authResponse.getApp_id());

        //  save the account object and LayerAddress for later use.
        UserImpl account = ThriftConverterUser.fromThriftUser(authResponse.getUser());
        // The address pairs the user's UUID with the app id from this same response, so it matches
        // the id just written to prefs.
        account.addLayerAddressImpl(new LayerAddressImpl(account.getUUID(), authResponse.getApp_id()));

        // save the session for later use.
        SessionImpl session = new SessionImpl(authResponse.access_token, authResponse.access_token_expiration, authResponse.refresh_token);
        // The session is stored last. If the user conversion above throws, the new app id is
        // already saved but no new session is.
        session.insertOrUpdate();

        return account;
    }

    /**
     * Logs in with a user name and password.
     *
     * @param appKey     : the api key for the app.
     * @param userName   : the user name.
     * @param password   : the password.
     * @param deviceImpl : the device attempting to authenticate.
     * @return the logged in user.
     * @throws TException
     */
    public UserImpl login(String appKey, String userName, String password, DeviceImpl deviceImpl) throws TException {
        // This follows the same save order as createUser: app id first, then the account's
        // address, then the session.
        AuthResponse authResponse = mClient.loginWithUsernameAndPassword(appKey, userName, password, ThriftConverterUser.toThriftDevice(deviceImpl));
        Log.v(TAG, "auth response for app " + authResponse.getApp_id());

        // save the app id for later use.
        LayerPrefs.setAppId(authResponse.getApp_id());

        //  save the account object and LayerAddress for later use.
        UserImpl account = ThriftConverterUser.fromThriftUser(authResponse.getUser());
        account.addLayerAddressImpl(new LayerAddressImpl(account.getUUID(), authResponse.getApp_id()));

        // save the session for later use.
        SessionImpl session = new SessionImpl(authResponse.access_token, authResponse.access_token_expiration, authResponse.refresh_token);
        session.insertOrUpdate();

        return account;
    }

    /**
     * @param appKey        : the api key for the app.
     * @param externalToken : the external token of the user.
     * @param deviceImpl    : the device attempting to authenticate.
     * @return the logged in user.
     * @throws TException
     */
    public UserImpl login(String appKey, String externalToken, DeviceImpl deviceImpl) throws TException {
        // This follows the same save order as createUser: app id first, then the account's
        // address, then the session.
        AuthResponse authResponse = mClient.login(appKey, externalToken, ThriftConverterUser.toThriftDevice(deviceImpl));
        Log.v(TAG, "auth response for app " + authResponse.getApp_id());

        // save the app id for later use.
        LayerPrefs.setAppId(authResponse.getApp_id());

        //  save the account object and LayerAddress for later use.
        UserImpl account = ThriftConverterUser.fromThriftUser(authResponse.getUser());
        account.addLayerAddressImpl(new LayerAddressImpl(account.getUUID(), authResponse.getApp_id()));

        // save the session for later use.
        SessionImpl session = new SessionImpl(authResponse.access_token, authResponse.access_token_expiration, authResponse.refresh_token);
        session.insertOrUpdate();

        return account;
    }

    /**
     * Returns info about the current logged in user.
     *
     * @return UserImpl
     */
    public UserImpl userInfo() throws TException {
        final User account = mClient.userInfo();
        Log.v(TAG, account.toString());
        return ThriftConverterUser.fromThriftUser(account);
    }

    /**
     * @param user : the user with updated fields.
     * @return the updated user as returned by the service.
     */
    public UserImpl updateUser(UserImpl user) throws TException {
        User account = mClient.updateUser(ThriftConverterUser.toThriftUser(user));
        return ThriftConverterUser.fromThriftUser(account);
    }

    /**
     * Logs out the user on this device.
     *
     * @return the service's result.
     * @throws TException
     */
    public boolean logoutUser() throws TException {
        // The service is given this phone's device UUID, not a user id, so the logout is scoped to
        // this device.
        return mClient.logout(new DeviceImpl().getDeviceForThisPhone().getUUID());
    }

    /**
     * Change the password of the current logged in user.
     *
     * @param oldPassword
     * @param newPassword
     * @return the service's result.
     * @throws TException
     */
    public boolean changePassword(String oldPassword, String newPassword) throws TException {
        return mClient.changePassword(oldPassword, newPassword);
    }

    /**
     * Deletes the current user.
     *
     * @return Returns true or false depending on whether the user was successfully deleted.
     * @throws TException
     */
    public boolean deleteUser() throws TException {
        return mClient.deleteUser();
    }

    /**
     * @param version : the contacts version.
     * @return the contacts returned by the service.
     * @throws TException
     */
    public List<ContactImpl> getContacts(long version) throws TException {
        return ThriftConverterContacts.fromThriftContacts(mClient.getContacts(version));
    }

    /**
     * @param list : the contacts to update.
     * @return the service's result.
     */
    public boolean updateContacts(List<ContactImpl> list) throws TException {
        return mClient.updateContacts(ThriftConverterContacts.toThriftContacts(list));
    }

    /**
     * @param list : the ids of the contacts to delete.
     * @return the service's result.
     */
    public boolean deleteContacts(List<String> list) throws TException {
        return mClient.deleteContacts(list);
    }

    /**
     * @param list : the contacts to add.
     * @return the service's result.
     */
    public boolean contactsAdd(List<ContactImpl> list) throws TException {
        return mClient.addContacts(ThriftConverterContacts.toThriftContacts(list));
    }

    /**
     * @param contactId
     * @param photo
     * @param mime
     * @throws TException
     */
    public void uploadPhoto(String contactId, ByteBuffer photo, String mime) throws TException {
        mClient.uploadPhoto(contactId, photo, mime);
    }

    /**
     * Fetches the bodies of a series of messages.
     *
     * @param list : the message ids.
     * @return Returns the list of fetched bodies.
     * @throws TException
     */
    public List<BodyImpl> getBody(List<String> list) throws TException {
        List<BodyImpl> allBodies = ThriftConverterMessages.
                fromThriftBodies(mClient.getMessageBodies(list));

        // for each body, link its parts to the message id and insert them into the db.
        for (int i = 0; i < allBodies.size(); i++) {
            for (BodyPartImpl bp : allBodies.get(i).getBodyPartImplList()) {
                // Body i is paired with id i, so this relies on the service returning one body per
                // requested id, in request order. If there are more bodies than ids, list.get
                // throws IndexOutOfBoundsException.
                bp.setMessageImplUUID(list.get(i));
                // Each part is stored as soon as it is linked, so a failure partway through leaves
                // the earlier parts saved.
                bp.insertOrUpdate();
            }
        }
        return allBodies;
    }
}
