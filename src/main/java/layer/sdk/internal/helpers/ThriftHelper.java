/*
 * Base for one-shot server calls run as an Android AsyncTask. Subclasses make their call in
 * doInBackground through getClient, record a failure in mCode and mMessage or a result in mObject,
 * and read those fields in onPostExecute on the calling thread. The subclasses treat mCode still
 * at -1 as success.
 */
package layer.sdk.internal.helpers;

import android.os.AsyncTask;

import layer.sdk.herald.HeraldTransport;
import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.Log;
import layer.sdk.internal.services.LayerService;
import layer.sdk.internal.thrift.pdam.Interface;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransportException;

public abstract class ThriftHelper extends AsyncTask<Void, Void, Void> {
  public static final String UNKNOWN_ERROR = "Unknown error";
  private static final String TAG = ThriftHelper.class.getSimpleName();

  HeraldTransport transport;
  Interface.Client client;

  /**
   * Stays -1 unless a failure is recorded; any other value sends the subclasses' callbacks to
   * onError.
   */
  int mCode = -1;
  String mMessage;
  Object mObject;

  protected ThriftHelper() {
  }

  @Override
  protected void onPreExecute() {
    Log.d(TAG, "onPreExecute");
  }

  @Override
  protected Void doInBackground(Void... params) {
    return null;
  }

  @Override
  protected void onPostExecute(Void aVoid) {
  }

  /**
   * Connects herald when it is not connected, waits on the shared wait lock, then builds a
   * binary-protocol client over a fresh HeraldTransport and opens it.
   */
  void openTransport() throws TTransportException {
    Log.v(TAG, "openTransport - before waitUntilUnlocked");

    if (!LayerService.isHeraldConnected()) {
      Log.v(TAG, "openTransport - herald is not connected");
      LayerService.connectHerald();
    }

    LayerImpl.getInstance()
        .getWaitLock()
        .waitUntilUnlocked();

    Log.v(TAG, "openTransport - after waitUntilUnlocked");

    transport = new HeraldTransport();
    TProtocol protocol = new TBinaryProtocol(transport);
    client = new Interface.Client(protocol);

    transport.open();
  }

  /**
   * Closes the current transport.
   */
  void closeTransport() {
    try {
      if (transport != null)
        transport.close();
    } catch (Exception e) {
      if (LayerImpl.DEBUG_EXCEPTIONS) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Opens lazily once per task; closeTransport leaves client set.
   */
  Interface.Client getClient() throws TTransportException {
    if (client == null)
      openTransport();
    return client;
  }
}
