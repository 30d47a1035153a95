/*
 * Pulls contacts changed since a given version from the server, stores them locally and reports
 * them. doInBackground fetches them with ThriftWrapper.getContacts and saves the whole batch with
 * ContactImpl.insertBatchOfContacts. It then splits the batch into live contacts and UUIDs of
 * contacts flagged deleted. onPostExecute hands the live contacts to the callback when one is
 * given; otherwise it posts sync, delete or error events on the default EventBus.
 */
package layer.sdk.internal.helpers;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import layer.sdk.ContactManager;
import layer.sdk.contacts.Contact;
import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.Log;
import layer.sdk.internal.events.ContactDeletedEvent;
import layer.sdk.internal.events.ContactErrorEvent;
import layer.sdk.internal.events.ContactSyncedEvent;
import layer.sdk.internal.models.person.ContactImpl;
import layer.sdk.internal.thrift.ThriftWrapper;
import layer.sdk.internal.thrift.pdam.ApplicationException;
import layer.sdk.internal.thrift.pdam.PlatformException;

import org.apache.thrift.TException;

/**
 * Calls {@link ThriftWrapper#getContacts(long)} in the background
 */
public class ContactsGet extends ThriftHelper {
    private static final String TAG = ContactsGet.class.getSimpleName();

    /**
     * The server is asked for contacts newer than this version.
     */
    long mVersion;
    ContactManager.ContactGetCallBack mCallback;

    /**
     * Filled by doInBackground and read only in onPostExecute, which runs after it.
     */
    List<String> deletedContacts = new ArrayList<String>();
    List<Contact> newContacts = new ArrayList<Contact>();

    /**
     * Create a ContactsGet task that will sync all contacts since the last version
     * that was synced to Contact Manager in callback
     * @param callback Callback
     */
    public ContactsGet(ContactManager.ContactGetCallBack callback) {
        // Starts from the highest version already stored locally, so only changes after the last
        // stored sync are requested.
        this(ContactImpl.getMaxContactVersion(), callback);
    }

    /**
     * Create a ContactsGet task that will sync all contacts that were added after
     * version version that need to be added to Contact Manager
     * @param version version to sync since
     * @param callback Callback
     */
    public ContactsGet(long version, ContactManager.ContactGetCallBack callback) {
        mVersion = version;
        mCallback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "doInBackground");

        try {
            List<ContactImpl> res = new ThriftWrapper(getClient()).getContacts(mVersion);
            // The whole batch, deleted entries included, is written locally before the split.
            ContactImpl.insertBatchOfContacts(res);
            // Example: three returned contacts, one flagged deleted, give two entries in
            // newContacts and one UUID in deletedContacts.
            for(ContactImpl c : res) {
                if (c.isDeleted()) {
                    deletedContacts.add(c.getUUID());
                    continue;
                }
                newContacts.add(c);
            }

            mObject = res;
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

        closeTransport();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (mCallback == null) {
            // An empty list posts no event, so a successful sync with nothing new is silent.
            if (mCode == -1) {
                if (!newContacts.isEmpty())
                    EventBus.getDefault().post(new ContactSyncedEvent(newContacts));
                if (!deletedContacts.isEmpty())
                    EventBus.getDefault().post(new ContactDeletedEvent(deletedContacts));
            } else {
                EventBus.getDefault().post(new ContactErrorEvent(mCode, mMessage));
            }
            return;
        }


        if (mCode == -1) {
            // Only live contacts reach the callback; the deleted UUIDs are not passed to it.
            mCallback.onContactGot(newContacts);
        } else {
            mCallback.onError(mCode, mMessage);
        }

    }


}
