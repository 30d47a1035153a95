package layer.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.EnumSet;

import layer.sdk.internal.services.LayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 23: BOOT_COMPLETED starts LayerService, which connects for the stored user. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

    @Test
    public void bootStartsTheServiceWhichConnects() throws Exception {
        Application app = NetworkTest.startWithUser("boot");
        // as after a reboot: a user is stored and nothing is connected
        LayerService.disconnectHerald();
        Host.await("the disconnect", () -> Host.states.contains(EnumSet.of(Layer.State.StateNotConnected)));
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LayerService.class.getName(), started.getComponent().getClassName());
        // Android creates the service and starts it
        Robolectric.buildService(LayerService.class, started).create().startCommand(0, 2);
        Host.await("the session again", () -> NetworkTest.count(Layer.State.SessionOpened) == 2);
        assertEquals(1, Host.server.getConnectionCount());
    }
}
