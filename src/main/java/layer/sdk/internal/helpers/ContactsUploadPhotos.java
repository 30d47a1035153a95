/*
 * Uploads one JPEG per contact photo. For each UUID-to-Uri entry, doInBackground opens the Uri
 * through the ContentResolver and decodes it to a Bitmap. It recompresses the Bitmap as JPEG at
 * quality 80 and sends the bytes with ThriftWrapper.uploadPhoto under that UUID. Each entry has
 * its own try block, so a failure on one photo does not stop the rest. mCode and mMessage end up
 * holding only the last failure, and this class has no onPostExecute to report them.
 */
package layer.sdk.internal.helpers;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.Log;
import layer.sdk.internal.thrift.ThriftWrapper;
import layer.sdk.internal.thrift.pdam.ApplicationException;
import layer.sdk.internal.thrift.pdam.PlatformException;

import org.apache.thrift.TException;

public class ContactsUploadPhotos extends ThriftHelper {
    private static final String TAG = ContactsUploadPhotos.class.getSimpleName();
    ContentResolver cResolver = LayerImpl.getInstance().getContext().getContentResolver();


    /**
     * Keys are the UUIDs the contacts were created with, and values are their photo Uris, as
     * collected by ContactsImport.
     */
    private HashMap<String, Uri> contacts;

    /**
     * Create a task that uploads the photo of each given contact as JPEG
     * @param allContacts map of contact UUIDs to photo Uris
     */
    public ContactsUploadPhotos(HashMap<String, Uri> allContacts) {
        contacts = allContacts;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "doInBackground");

        for (Map.Entry<String, Uri> entry : contacts.entrySet()) {
            // A new ThriftWrapper is built for each photo from getClient(), and the transport is
            // closed only once, after the whole loop.
            try {
                Log.v(TAG, "opening input stream for Uri= "+entry.getValue());
                InputStream inputStream = cResolver.openInputStream(entry.getValue());

                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                // A photo that cannot be decoded is not uploaded.
                if (bitmap == null) continue;
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);

                Log.v(TAG, "calling thrift upload photo method");
                new ThriftWrapper(getClient()).uploadPhoto(entry.getKey(), ByteBuffer.wrap(outputStream.toByteArray()), "IMAGE/JPG");
            }catch (ApplicationException e) {
                if (LayerImpl.DEBUG_EXCEPTIONS) e.printStackTrace();
                mCode = e.getCode().getValue();
                mMessage = e.getMessage();
            }catch (PlatformException e) {
                if (LayerImpl.DEBUG_EXCEPTIONS) e.printStackTrace();
                mCode = e.getCode().getValue();
                mMessage = e.getMessage();
            }catch (TException e) {
                if (LayerImpl.DEBUG_EXCEPTIONS) e.printStackTrace();
                mCode = 100;
                mMessage = e.getMessage();
            }catch (IOException e) {
                if (LayerImpl.DEBUG_EXCEPTIONS) e.printStackTrace();
                // Reading the photo Uri failed; this is recorded as code 3 and the loop moves on
                // to the next entry.
                mCode = 3;
                mMessage = e.getMessage();
            }
        }


        closeTransport();
        return null;
    }

}
