/*
 * Brings up the SDK with a stored user on an Ethernet network, then drops the network and restores
 * it. It then sends the boot broadcast and checks three things: LayerService is started, it
 * connects again, and a destroyed instance is off the EventBus. The main looper must be idled
 * after the broadcast because Robolectric runs the receiver there.
 */
package layer.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import layer.sdk.internal.services.LayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 23: BOOT_COMPLETED starts LayerService, which connects for the stored user; here on Ethernet. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

    @Test
    public void bootStartsTheServiceWhichConnects() throws Exception {
        // neither mobile nor Wi-Fi, from the first connection on
        NetworkInfo ethernet = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED);
        NetworkTest.network(RuntimeEnvironment.getApplication(), ethernet, false);
        Application app = NetworkTest.startWithUser("boot");
        assertTrue(Host.sawState(Layer.State.InternetConnectionAvailable));
        // as at a boot: a user is stored, nothing is connected, and the network is up
        NetworkTest.network(app, null, true);
        NetworkTest.awaitLoss();
        NetworkTest.network(app, ethernet, false);
        // Clearing the recorded service starts means the next started service is the one the
        // broadcast caused, not one left over from startWithUser.
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // The receiver's intent must name LayerService. The same intent is passed to buildService,
        // so the service gets what the receiver sent.
        assertEquals(LayerService.class.getName(), started.getComponent().getClassName());
        // Android creates the service and starts it
        Robolectric.buildService(LayerService.class, started).create().startCommand(0, 2);
        NetworkTest.awaitSession(2);

        // A service the system destroys handles no more network events.
        LayerService destroyed = Robolectric.buildService(LayerService.class).create().destroy().get();
        assertFalse(EventBus.getDefault().isRegistered(destroyed));
    }
}
