/*
 * Reacts to connectivity changes and to boot completion by starting LayerService, and on
 * connectivity changes also posts a NetworkEvent on the default EventBus carrying whether a
 * network is connected, plus its type and subtype.
 */
package layer.sdk.internal.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.greenrobot.event.EventBus;

import layer.sdk.internal.Log;
import layer.sdk.internal.events.NetworkEvent;
import layer.sdk.internal.services.LayerService;

/**
 * This class listens to the network status and "boot completed" event, in order to detect and manage
 * if there is connectivity on device or it has just been booted.
 */
public class LayerReceiver extends BroadcastReceiver {
    private static final String TAG = LayerReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive()");
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // A null active network means none is available; both that and a network that exists
            // but is not connected post NetworkEvent(false, -1, -1), with -1 filling type and
            // subtype, and the service is not started.
            if ((info != null) && info.isConnected()) {
                context.startService(new Intent(context, LayerService.class));
                Log.d(TAG, "isConnected = " + info.isConnected());
                EventBus.getDefault().post(new NetworkEvent(info.isConnected(), info.getType(), info.getSubtype()));
            } else {
                EventBus.getDefault().post(new NetworkEvent(false, -1, -1));
            }
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.d(TAG, "ACTION_BOOT_COMPLETED");
            // After boot the service is started whatever the connectivity, and no NetworkEvent is
            // posted.
            context.startService(new Intent(context, LayerService.class));
        }
    }
}
