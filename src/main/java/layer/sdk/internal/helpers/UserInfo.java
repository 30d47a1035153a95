/*
 * Fetches the current user's info through a ThriftWrapper call, passes the returned UserImpl to
 * insertOrUpdate, and reports the outcome to a UserManager.UserInfoCallback. doInBackground leaves
 * either a result object or an error code and message in inherited fields. onPostExecute reads
 * those fields to choose between onInfoFetched and onError, so they must be filled before it runs.
 */
package layer.sdk.internal.helpers;

import layer.sdk.UserManager;
import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.Log;
import layer.sdk.internal.models.person.UserImpl;
import layer.sdk.internal.thrift.ThriftWrapper;
import layer.sdk.internal.thrift.pdam.ApplicationException;
import layer.sdk.internal.thrift.pdam.PlatformException;
import layer.sdk.user.User;

import org.apache.thrift.TException;

public class UserInfo extends ThriftHelper{

    private static final String TAG = UserInfo.class.getSimpleName();

    /**
     * May be null, in which case onPostExecute reports nothing.
     */
    UserManager.UserInfoCallback mCallback;

    public UserInfo(UserManager.UserInfoCallback callback) {
        mCallback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Log.d(TAG, "doInBackground");
        try {
            UserImpl res = new ThriftWrapper(getClient()).userInfo();
            res.insertOrUpdate();
            // The callback gets the user from LayerImpl's getUserImpl(), not res itself.
            mObject = LayerImpl.getInstance().getUserImpl();
        } catch (ApplicationException e) {
            mCode = e.getCode().getValue();
            mMessage = e.getMessage();
            if (LayerImpl.DEBUG_EXCEPTIONS)
                e.printStackTrace();
        } catch (PlatformException e) {
            mCode = e.getCode().getValue();
            mMessage = e.getMessage();
            if (LayerImpl.DEBUG_EXCEPTIONS)
                e.printStackTrace();
        } catch (TException e) {
            if (LayerImpl.DEBUG_EXCEPTIONS)
                e.printStackTrace();
            mCode = 100;
            mMessage = UNKNOWN_ERROR;
        }
        closeTransport();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (mCallback == null)
            return;
        // The try block never sets mCode, so success depends on mCode still holding -1 when no
        // catch ran.
        if (mCode == -1) {
            mCallback.onInfoFetched((User) mObject);
        } else {
            mCallback.onError(mCode, mMessage);
        }
    }
}
