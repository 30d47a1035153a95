/*
 * Logs a user in on a background thread, either with a username and password or with an access
 * token, and reports the outcome to a callback. doInBackground calls the server through a
 * ThriftWrapper built on the inherited client. On success it stores the returned user locally,
 * authenticates herald and makes that user the current one. Failures become an error code and
 * message in the shared ThriftHelper fields, which onPostExecute reads on the calling thread to
 * pick onLoggedIn or onError.
 */
package layer.sdk.internal.helpers;

import layer.sdk.SessionManager;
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

public class SessionLogin extends ThriftHelper {

  private static final String TAG = SessionLogin.class.getSimpleName();
  String mUsername;
  String mPassword;
  String mAccessToken;
  /**
   * Set by the chosen constructor and decides which login overload doInBackground calls, so the
   * unused credential fields stay null.
   */
  boolean loginWithUsernameAndPassword;
  SessionManager.SessionLogInCallback mCallback;

  /**
   * Returns current used app key.
   */
  String getAppKey() {
    return LayerImpl.getInstance()
        .getConfiguration()
        .getAppKey();
  }

  /**
   * Creates an async task for logging in with a username and password.
   */
  public SessionLogin(String username, String password, SessionManager.SessionLogInCallback callback) {
    mUsername = username;
    mPassword = password;
    mCallback = callback;
    loginWithUsernameAndPassword = true;
  }

  /**
   * Creates an async task for logging in with a predefined access token.
   */
  public SessionLogin(String token, SessionManager.SessionLogInCallback callback) {
    mAccessToken = token;
    mCallback = callback;
    loginWithUsernameAndPassword = false;
  }

  @Override
  protected Void doInBackground(Void... params) {
    Log.d(TAG, "doInBackground");

    try {
      UserImpl res;
      if (loginWithUsernameAndPassword) {
        res = new ThriftWrapper(getClient()).login(getAppKey(), mUsername, mPassword,
            new DeviceImpl().getDeviceForThisPhone());
      } else {
        res = new ThriftWrapper(getClient()).login(getAppKey(), mAccessToken,
            new DeviceImpl().getDeviceForThisPhone());
      }

      // Runs only after login returns; the stored user is what onPostExecute hands to onLoggedIn
      // through mObject.
      res.insertOrUpdate();
      LayerService.authenticateHerald();
      LayerImpl.getInstance().setUserImpl(res);

      mObject = res;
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
      // Any other Thrift failure carries no server code, so the fixed code 100 with UNKNOWN_ERROR
      // is reported.
      mCode = 100;
      mMessage = UNKNOWN_ERROR;
    }

    // Reached on success and after each caught failure, so the transport opened by getClient is
    // closed either way.
    closeTransport();

    return null;
  }

  @Override
  protected void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);

    if (mCallback == null) return;

    if (mCode == -1) {
      mCallback.onLoggedIn((User) mObject);
    } else {
      mCallback.onError(mCode, mMessage);
    }
  }
}
