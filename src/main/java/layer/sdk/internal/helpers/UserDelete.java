/*
 * Deletes the current user on the server from a background thread, then clears local user state
 * and disconnects herald, reporting the outcome to a callback.
 */
package layer.sdk.internal.helpers;

import layer.sdk.UserManager;
import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.Log;
import layer.sdk.internal.services.LayerService;
import layer.sdk.internal.thrift.ThriftWrapper;
import layer.sdk.internal.thrift.pdam.ApplicationException;
import layer.sdk.internal.thrift.pdam.PlatformException;

import org.apache.thrift.TException;

public class UserDelete extends ThriftHelper {

  private static final String TAG = UserDelete.class.getSimpleName();
  UserManager.UserDeleteCallback mCallback;

  /**
   * Creates an async task for deleting a user.
   */
  public UserDelete(UserManager.UserDeleteCallback callback) {
    mCallback = callback;
  }

  @Override
  protected Void doInBackground(Void... params) {
    Log.d(TAG, "doInBackground");
    try {
      new ThriftWrapper(getClient()).deleteUser();

      // Local clearing and the herald disconnect happen only after deleteUser returns, so on any
      // caught failure the local user and connection are kept.
      LayerImpl.getInstance()
          .clearUser();

      LayerService.disconnectHerald();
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
      // Code 100 with UNKNOWN_ERROR marks failures that carry no server error code.
      mCode = 100;
      mMessage = UNKNOWN_ERROR;
    }

    // Runs after success and after each caught failure; the callback then gets onDeleted only if
    // mCode is still -1.
    closeTransport();

    return null;
  }

  @Override
  protected void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);

    if (mCallback == null) return;

    if (mCode == -1) {
      mCallback.onDeleted();
    } else {
      mCallback.onError(mCode, mMessage);
    }
  }
}
