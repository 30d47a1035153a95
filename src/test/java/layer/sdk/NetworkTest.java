package layer.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.EnumSet;

import layer.sdk.internal.services.LayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 23: connectivity broadcasts through the manifest's LayerReceiver to LayerService. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /** Starts the SDK and creates a user, which connects and authenticates. */
    static Application startWithUser(String name) throws Exception {
        Application app = Host.start();
        boolean[] created = new boolean[1];
        UserManager.create(name, "secret", "First", "Last", null, null, new UserManager.UserCreateCallback() {
            public void onCreated(layer.sdk.user.User user) {
                created[0] = true;
            }

            public void onError(int code, String text) {
                throw new AssertionError(text);
            }
        });
        Host.await("the user's session", () -> created[0] && count(Layer.State.SessionOpened) == 1);
        return app;
    }

    static long count(Layer.State state) {
        return Host.states.stream().filter(s -> s.contains(state)).count();
    }

    /** Sets the active network (null: none) and broadcasts the change, as Android does. */
    static void network(Application app, NetworkInfo info) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void lossDisconnectsAndReturnReconnects() throws Exception {
        Application app = startWithUser("network");
        network(app, null);
        Host.await("the close at the stand-in", () -> Host.server.getConnectionCount() == 0
                && Host.states.contains(EnumSet.of(Layer.State.StateNotConnected)));
        assertTrue(Host.states.contains(EnumSet.of(Layer.State.SessionClosed, Layer.State.StateNotConnected,
                Layer.State.InternetConnectionUnavailable)));
        // a plain disconnect schedules no retry
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(LayerService.isHeraldConnected());

        shadowOf(app).clearStartedServices();
        network(app, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED));
        Host.await("the session again", () -> count(Layer.State.SessionOpened) == 2);
        assertTrue(Host.sawState(Layer.State.InternetConnectionAvailableWiFi));
        assertEquals(1, Host.server.getConnectionCount());
        assertEquals(LayerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
