/*
 * Registers a new user on a background thread. The constructor attaches this device to the given
 * user, and doInBackground sends that user with the app key. It then stores the server's returned
 * user, makes it current and authenticates herald. onPostExecute passes the current user or an
 * error code to the callback.
 */
package layer.sdk.internal.helpers;

import layer.sdk.UserManager;
import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.Log;
import layer.sdk.internal.models.person.DeviceImpl;
import layer.sdk.internal.models.person.UserImpl;
import layer.sdk.internal.services.LayerService;
import layer.sdk.internal.thrift.ThriftWrapper;
import layer.sdk.internal.thrift.pdam.ApplicationException;
import layer.sdk.internal.thrift.pdam.PlatformException;
import layer.sdk.user.User;

import org.apache.thrift.TException;

public class UserCreate extends ThriftHelper {

  private static final String TAG = UserCreate.class.getSimpleName();
  UserImpl mAccount;
  UserManager.UserCreateCallback mCallback;

  /**
   * Creates an async task for creating a user.
   */
  public UserCreate(User user, UserManager.UserCreateCallback callback) {
    // The given User must be a UserImpl or the cast throws ClassCastException; the device is added
    // to that same object, so the caller's instance is changed.
    mAccount = (UserImpl) user;
    mAccount.addDeviceImpl(new DeviceImpl().getDeviceForThisPhone());
    mCallback = callback;
  }

  @Override
  protected Void doInBackground(Void... params) {
    Log.d(TAG, "doInBackground");
    try {
      UserImpl res = new ThriftWrapper(getClient()).createUser(getAppKey(), mAccount);

      res.insertOrUpdate();
      // The returned user is saved and made current before herald is authenticated; mObject is
      // read back from LayerImpl rather than taken from res.
      LayerImpl.getInstance()
          .setUserImpl(res);
      LayerService.authenticateHerald();
      mObject = LayerImpl.getInstance()
          .getUserImpl();
    } catch (ApplicationException e) {
      mCode = e.getCode()
          .getValue();
      mMessage = e.getMessage();
      if (LayerImpl.DEBUG_EXCEPTIONS) {
        e.printStackTrace();
      }
    } catch (PlatformException e) {
      mCode = e.getCode()
          .getValue();
      mMessage = e.getMessage();
      if (LayerImpl.DEBUG_EXCEPTIONS) {
        e.printStackTrace();
      }
    } catch (TException e) {
      if (LayerImpl.DEBUG_EXCEPTIONS) {
        e.printStackTrace();
      }
      // Failures other than the server's ApplicationException and PlatformException get code 100
      // and UNKNOWN_ERROR.
      mCode = 100;
      mMessage = UNKNOWN_ERROR;
    }

    closeTransport();

    return null;
  }

  @Override
  protected void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);

    if (mCallback == null) return;

    if (mCode == -1) {
      mCallback.onCreated((User) mObject);
    } else {
      mCallback.onError(mCode, mMessage);
    }
  }

  /**
   * Returns current used app key.
   */
  String getAppKey() {
    return LayerImpl.getInstance()
        .getConfiguration()
        .getAppKey();
  }
}
