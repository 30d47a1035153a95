/*
 * Reads the device address book, builds ContactImpl objects with names, phone numbers and emails,
 * and uploads them with ThriftWrapper.contactsAdd. doInBackground queries the contacts, phone and
 * email tables through one ContentProviderClient. It keys contacts by their row id in
 * contactHashMap, then attaches each phone and email row to its contact by that id. Progress goes
 * out through contactImportUpdate as a percentage of all rows read. onPostExecute reports success
 * or error to the callback and, when mUploadPhotos is set, starts a ContactsUploadPhotos task with
 * the collected photo Uris.
 */
package layer.sdk.internal.helpers;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import layer.sdk.ContactManager;
import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.Log;
import layer.sdk.internal.models.person.ContactImpl;
import layer.sdk.internal.models.person.EmailImpl;
import layer.sdk.internal.models.person.PhoneImpl;
import layer.sdk.internal.thrift.ThriftWrapper;
import layer.sdk.internal.thrift.pdam.ApplicationException;
import layer.sdk.internal.thrift.pdam.PlatformException;

import org.apache.thrift.TException;

/**
 * Calls {@link ThriftWrapper#contactsAdd(List)} in the background
 */
public class ContactsImport extends ThriftHelper {

    private static final String TAG = ContactsImport.class.getSimpleName();

    ContactManager.ContactImportCallback mCallback;
    /**
     * Taken from the LayerImpl context when the task is constructed, so LayerImpl must already be
     * set up at that point.
     */
    ContentResolver cResolver = LayerImpl.getInstance().getContext().getContentResolver();
    private List<ContactImpl> mContacts = new ArrayList<ContactImpl>();

    /**
     * Last percentage sent to the callback; -1 means nothing has been sent yet.
     */
    int lastProgressUpdate = -1;
    /**
     * Rows processed so far across all three cursors; divided by allRows to get the percentage.
     */
    int index;
    int allRows;
    boolean mUploadPhotos = false;
    /**
     * Maps a device contact id to the ContactImpl built for it, so phone and email rows, which
     * carry only that id, can find their contact.
     */
    HashMap<String, ContactImpl> contactHashMap;
    /**
     * Maps the UUID given to a contact to its photo Uri. The same UUID is later the key for the
     * photo upload, so each photo matches its contact on the server.
     */
    HashMap<String, Uri> contactUUIDHashMap;

    /**
     * Create a new contact manager task
     * @param callback Callback
     */
    public ContactsImport(ContactManager.ContactImportCallback callback) {
        mCallback = callback;
        mUploadPhotos = false;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "doInBackground");
        ContentProviderClient providerClient = cResolver.acquireContentProviderClient(ContactsContract.Contacts.CONTENT_URI);
        long start = System.currentTimeMillis();
        try {
            Cursor cCur = providerClient.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            // All three row counts are summed up front, so progress is measured over contacts,
            // phones and emails together.
            allRows+=cCur.getCount();
            Cursor pCur = providerClient.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            allRows+=pCur.getCount();
            Cursor eCur = providerClient.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, null, null, null);
            allRows+=eCur.getCount();
            if (cCur != null) {
                contactHashMap = new HashMap<String, ContactImpl>();
                contactUUIDHashMap = new HashMap<String, Uri>();
                if (cCur.getCount() > 0) {
                    mContacts = new ArrayList<ContactImpl>();
                    while (cCur.moveToNext()) {
                        index++;
                        contactImportUpdate();
                        String contactId = cCur.getString(cCur.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        String displayName = cCur.getString(cCur.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                        String photoUri = cCur.getString(cCur.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_URI));

                        // Contacts without a display name are skipped, and their phone and email
                        // rows are then dropped as well.
                        if (displayName != null && !displayName.isEmpty()) {
                            ContactImpl contact;
                            // With photo upload on, the contact gets a fresh random UUID here so
                            // its photo can be linked to it before the server has seen the
                            // contact.
                            if (mUploadPhotos) {
                                String uuid = UUID.randomUUID().toString();
                                contact = new ContactImpl(uuid);
                                if (photoUri != null && !photoUri.isEmpty()) contactUUIDHashMap.put(uuid, Uri.parse(photoUri));
                            } else {
                                contact = new ContactImpl();
                            }
                            // Splits at the first space only. Example: "Ada Lovelace King" gives
                            // first name "Ada" and last name "Lovelace King"; "Cher" gives first
                            // name "Cher" and an empty last name.
                            String[] splitName = displayName.split(" ", 2);
                            if (splitName.length > 1) {
                                contact.setFirstName(splitName[0]);
                                contact.setLastName(splitName[1]);
                            } else {
                                contact.setFirstName(displayName);
                                contact.setLastName("");
                            }
                            contactHashMap.put(contactId, contact);

                        }
                    }
                    if (pCur != null && pCur.getCount() > 0) {
                        while (pCur.moveToNext()) {
                            index++;
                            contactImportUpdate();
                            String contactId = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                            String phoneNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            int primary = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_PRIMARY));
                            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                                // Rows whose contact was skipped, or is absent from the contact
                                // table, are ignored.
                                if (contactHashMap.containsKey(contactId)) {
                                    // An IS_PRIMARY value of 1 marks the number as primary; any
                                    // other value is stored as not primary.
                                    contactHashMap.get(contactId).addPhoneImpl(new PhoneImpl(phoneNumber, primary==1));
                                }
                            }

                        }

                    }

                    if (eCur != null && eCur.getCount() > 0) {
                        while (eCur.moveToNext()) {
                            index++;
                            contactImportUpdate();
                            String contactId = eCur.getString(eCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
                            String emailAddress = eCur.getString(eCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                            int primary = eCur.getInt(eCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_PRIMARY));
                            if (emailAddress != null && !emailAddress.isEmpty()) {
                                if (contactHashMap.containsKey(contactId)) {
                                    contactHashMap.get(contactId).addEmailImpl(new EmailImpl(emailAddress, primary==1));
                                }
                            }

                        }

                    }
                    // The upload list follows the HashMap's iteration order, not the cursor order.
                    mContacts = new ArrayList<ContactImpl>(contactHashMap.values());

                }
            }

            pCur.close();
            eCur.close();
            cCur.close();
            Log.e(TAG, "loading contacts time= "+(System.currentTimeMillis()-start));
        }catch (RemoteException e) {
            if (LayerImpl.DEBUG_EXCEPTIONS) e.printStackTrace();
            mCode = 100;
            mMessage = e.getMessage();
        }
        // Released before the network call, so the provider client is not held during the upload.
        providerClient.release();

        try {
            new ThriftWrapper(getClient()).contactsAdd(mContacts);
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
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        if (mCallback != null) {
            mCallback.onProgress(lastProgressUpdate);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (mCallback == null) {
            return;
        }

        if (mCode == -1) {
            mCallback.onContactsImported();
        } else {
            mCallback.onError(mCode, mMessage);
        }

        // Started after the callback has been told the result, whether or not the contact upload
        // succeeded.
        if (mUploadPhotos) {
            ContactsUploadPhotos uploadPhotos = new ContactsUploadPhotos(contactUUIDHashMap);
            uploadPhotos.execute();
        }

    }

    private void contactImportUpdate() {
        // The first call always reports 0, and later calls report only when the integer percentage
        // changes. Example: with allRows 200, index 50 gives 50*100/200 = 25; index 51 still gives
        // 25 and sends nothing; index 52 gives 26. This method is only called while a row is being
        // processed, so allRows is at least 1 and the division never divides by zero.
        if (lastProgressUpdate == -1) {
            lastProgressUpdate = 0;
            onProgressUpdate();
        } else if (lastProgressUpdate!=index*100/allRows) {
            lastProgressUpdate = index*100/allRows;
            onProgressUpdate();
        }
    }
}
