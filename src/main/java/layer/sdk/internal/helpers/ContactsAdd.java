/*
 * Sends a list of contacts to the server through ThriftWrapper.contactsAdd and reports the outcome
 * to an optional ContactAddCallback. doInBackground makes the blocking call, records any failure
 * in the inherited mCode and mMessage, and closes the transport. onPostExecute then reads those
 * fields and treats an mCode of -1 as success.
 */
package layer.sdk.internal.helpers;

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
 * Calls {@link ThriftWrapper#contactsAdd(List)} in the background
 */
public class ContactsAdd extends ThriftHelper {

    private static final String TAG = ContactsAdd.class.getSimpleName();

    /**
     * Handed to the server call as given; the constructor keeps the caller's list rather than a
     * copy.
     */
    List<ContactImpl> mContacts;

    ContactManager.ContactAddCallback mCallback;

    /**
     * Create a new contact manager task
     * @param contacts Contacts to add
     * @param callback Callback
     */
    public ContactsAdd(List<ContactImpl> contacts, ContactManager.ContactAddCallback callback) {
        mContacts = contacts;
        mCallback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "doInBackground");

        try {
            new ThriftWrapper(getClient()).contactsAdd(mContacts);
        }catch (ApplicationException e) {
            // Server-side failures keep the server's own code and message. Only a transport-level
            // TException falls back to code 100 with UNKNOWN_ERROR.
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

        // Reached after success and after every caught failure, so the transport is closed either
        // way.
        closeTransport();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // A null callback makes the task fire-and-forget, and the result is dropped.
        if (mCallback == null) {
            return;
        }

        if (mCode == -1) {
            mCallback.onContactsAdded();
        } else {
            mCallback.onError(mCode, mMessage);
        }

    }
}
