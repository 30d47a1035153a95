// Stand-in for Android's contacts provider (test scope): the device address book that
// ContactsImport reads. Under Robolectric the host has none, so the test or example registers this
// one for ContactsContract.AUTHORITY and fills it.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves the contacts, phones and emails tables as rows added with {@link #addContact},
 * {@link #addPhone} and {@link #addEmail}; every query returns all rows of its table.
 */
public class DeviceContactsProvider extends ContentProvider {

    private static final String[] CONTACT_COLUMNS = {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_URI};
    private static final String[] PHONE_COLUMNS = {Phone.CONTACT_ID, Phone.NUMBER, Phone.IS_PRIMARY};
    private static final String[] EMAIL_COLUMNS = {Email.CONTACT_ID, Email.ADDRESS, Email.IS_PRIMARY};

    private final List<Object[]> contacts = new ArrayList<Object[]>();
    private final List<Object[]> phones = new ArrayList<Object[]>();
    private final List<Object[]> emails = new ArrayList<Object[]>();

    public void addContact(long id, String displayName, String photoUri) {
        contacts.add(new Object[]{id, displayName, photoUri});
    }

    public void addPhone(long contactId, String number, boolean primary) {
        phones.add(new Object[]{contactId, number, primary ? 1 : 0});
    }

    public void addEmail(long contactId, String address, boolean primary) {
        emails.add(new Object[]{contactId, address, primary ? 1 : 0});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection, its arguments and sort order are ignored, unlike in Android's
        // contacts provider: every column of the table comes back, with rows in the order they
        // were added.
        MatrixCursor cursor;
        List<Object[]> rows;
        if (uri.equals(Contacts.CONTENT_URI)) {
            cursor = new MatrixCursor(CONTACT_COLUMNS);
            rows = contacts;
        } else if (uri.equals(Phone.CONTENT_URI)) {
            cursor = new MatrixCursor(PHONE_COLUMNS);
            rows = phones;
        } else if (uri.equals(Email.CONTENT_URI)) {
            cursor = new MatrixCursor(EMAIL_COLUMNS);
            rows = emails;
        } else {
            throw new IllegalArgumentException("not served: " + uri);
        }
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Android's contacts provider answers these URIs with their MIME types, whereas this one
        // gives null.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
