/*
 * Changes the current user's password on a background thread and reports success or an error code
 * to a callback.
 */
package layer.sdk.internal.helpers;

import layer.sdk.UserManager;
import layer.sdk.internal.Log;
import layer.sdk.internal.thrift.ThriftWrapper;
import layer.sdk.internal.thrift.pdam.ApplicationException;

import org.apache.thrift.TException;

public class UserChangePassword extends ThriftHelper {

  private static final String TAG = UserChangePassword.class.getSimpleName();
  String mOldPassword;
  String mNewPassword;
  UserManager.UserChangePasswordCallback mCallback;

  /**
   * Creates an async task for changing a user's password.
   */
  public UserChangePassword(String oldPassword, String newPassword, UserManager.UserChangePasswordCallback callback) {
    mOldPassword = oldPassword;
    mNewPassword = newPassword;
    mCallback = callback;
  }

  @Override
  protected Void doInBackground(Void... params) {
    Log.d(TAG, "doInBackground");
    try {
      new ThriftWrapper(getClient()).changePassword(mOldPassword, mNewPassword);
    } catch (ApplicationException e) {
      mCode = e.getCode()
          .getValue();
      mMessage = e.getMessage();
    } catch (TException e) {
      mCode = 100;
      mMessage = UNKNOWN_ERROR;
    }

    // The transport is closed whether the call succeeded or failed; with a null callback the
    // result is not reported.
    closeTransport();

    return null;
  }

  @Override
  protected void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);

    if (mCallback == null) return;

    // onPasswordChanged fires only when neither catch block ran, leaving mCode at -1.
    if (mCode == -1) {
      mCallback.onPasswordChanged();
    } else {
      mCallback.onError(mCode, mMessage);
    }
  }
}
