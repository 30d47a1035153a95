/*
 * Logs the current user out on a background thread, then clears local session state whatever the
 * server answered.
 */
package layer.sdk.internal.helpers;

import layer.sdk.SessionManager;
import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.Log;
import layer.sdk.internal.services.LayerService;
import layer.sdk.internal.thrift.ThriftWrapper;

import org.apache.thrift.TException;

public class SessionLogout extends ThriftHelper {

  private static final String TAG = SessionLogout.class.getSimpleName();
  SessionManager.SessionLogOutCallback mCallback;

  /**
   * Creates an async task for logging out.
   */
  public SessionLogout(SessionManager.SessionLogOutCallback callback) {
    mCallback = callback;
  }

  @Override
  protected Void doInBackground(Void... params) {
    Log.d(TAG, "doInBackground");
    try {
      new ThriftWrapper(getClient()).logoutUser();
    } catch (TException e) {
      // Ignored so the local user state is still cleared.
    }

    closeTransport();

    // Herald is disconnected and the user cleared after the transport is closed, even when
    // logoutUser threw.
    LayerService.disconnectHerald();
    LayerImpl.getInstance()
        .clearUser();

    return null;
  }

  @Override
  protected void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);

    if (mCallback == null) return;

    // No step here sets mCode, so it stays at -1 and onLoggedOut is the branch taken.
    if (mCode == -1) {
      mCallback.onLoggedOut();
    } else {
      mCallback.onError(mCode, mMessage);
    }
  }
}
