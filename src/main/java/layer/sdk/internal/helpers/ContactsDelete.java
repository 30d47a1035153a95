/*
 * Deletes contacts on the server and then from the local database, reporting to an optional
 * ContactDeleteCallback. doInBackground turns the ContactImpl list into UUIDs and calls
 * ThriftWrapper.deleteContacts. Only if that call returns without an exception does it remove each
 * contact locally. Failures land in mCode and mMessage, which onPostExecute reads with -1 meaning
 * success.
 */
package layer.sdk.internal.helpers;

import java.util.ArrayList;
import java.util.List;

import layer.sdk.ContactManager;
import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.Log;
import layer.sdk.internal.models.person.ContactImpl;
import layer.sdk.internal.thrift.ThriftWrapper;
import layer.sdk.internal.thrift.pdam.ApplicationException;
import layer.sdk.internal.thrift.pdam.PlatformException;

import org.apache.thrift.TException;

/**
 * Calls {@link ThriftWrapper#deleteContacts(List)} in the background
 */
public class ContactsDelete extends ThriftHelper {

    private static final String TAG = ContactsDelete.class.getSimpleName();

    ContactManager.ContactDeleteCallback mCallback;

    List<ContactImpl> mContacts;

    /**
     * Create a new contact manager task
     *  @param contacts Contacts to remove
     *  @param callback Callback
     */
    public ContactsDelete(List<ContactImpl> contacts, ContactManager.ContactDeleteCallback callback) {
        mContacts = contacts;
        mCallback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "doInBackground");

        try {
            // The server call takes UUID strings, so the list is mapped one to one, in the same
            // order; a contact listed twice yields its id twice.
            List<String> ids = new ArrayList<String>(mContacts.size());
            for(ContactImpl c : mContacts) {
                ids.add(c.getUUID());
            }
            new ThriftWrapper(getClient()).deleteContacts(ids);

            // An exception from deleteContacts jumps straight to a catch block, so local rows are
            // removed only after the server accepted the delete. All local deletes run inside one
            // runInTx call.
            LayerImpl.getInstance().getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for(ContactImpl c : mContacts) {
                        c.delete();
                    }
                }
            });

        }catch (ApplicationException e) {
            mCode = e.getCode().getValue();
            mMessage = e.getMessage();
            if (LayerImpl.DEBUG_EXCEPTIONS) e.printStackTrace();
        } catch (PlatformException e) {
            mCode = e.getCode().getValue();
            mMessage = e.getMessage();
            if (LayerImpl.DEBUG_EXCEPTIONS) e.printStackTrace();
        } catch (TException e) {
            if (LayerImpl.DEBUG_EXCEPTIONS) e.printStackTrace();
            mCode = 100;
            mMessage = UNKNOWN_ERROR;
        }

        // Closed after both success and failure.
        closeTransport();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Without a callback the outcome is not reported anywhere.
        if (mCallback == null) {
            return;
        }

        if (mCode == -1) {
            mCallback.onContactsDeleted();
        } else {
            mCallback.onError(mCode, mMessage);
        }

    }
}
