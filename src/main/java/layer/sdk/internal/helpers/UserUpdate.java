/*
 * Sends a changed user to the server through ThriftWrapper.updateUser, passes the returned
 * UserImpl to insertOrUpdate, and reports the outcome to a UserManager.UserUpdateCallback.
 * doInBackground leaves either a result object or an error code and message in inherited fields.
 * onPostExecute reads them to call onUpdated or onError.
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

public class UserUpdate extends ThriftHelper{

    private static final String TAG = UserUpdate.class.getSimpleName();

    UserImpl mAccount;
    UserManager.UserUpdateCallback mCallback;

    public UserUpdate(User account, UserManager.UserUpdateCallback callback) {
        // The cast requires a UserImpl: any other User implementation throws ClassCastException
        // here, while null passes through.
        mAccount = (UserImpl) account;
        mCallback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Log.d(TAG, "doInBackground");
        try {
            UserImpl res = new ThriftWrapper(getClient()).updateUser(mAccount);
            res.insertOrUpdate();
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
            // Thrift failures other than the two typed exceptions carry no server code, so they
            // are reported with code 100 and UNKNOWN_ERROR.
            mCode = 100;
            mMessage = UNKNOWN_ERROR;
        }
        // Reached on success and after any of the three catches above.
        closeTransport();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (mCallback == null)
            return;
        if (mCode == -1) {
            mCallback.onUpdated((User) mObject);
        } else {
            mCallback.onError(mCode, mMessage);
        }
    }
}
