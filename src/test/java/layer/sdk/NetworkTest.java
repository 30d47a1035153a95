/*
 * Checks that losing and regaining connectivity, announced by CONNECTIVITY_ACTION broadcasts,
 * closes and reopens the SDK's session with the server. startWithUser and awaitSession bring the
 * SDK to one open session. network() changes Robolectric's active network and can broadcast the
 * change, and awaitLoss waits for the close at both ends. The test also registers itself on
 * EventBus, so onEvent records each NetworkEvent, and the first recorded event is inspected after
 * reconnecting.
 */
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

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import layer.sdk.internal.events.NetworkEvent;
import layer.sdk.internal.services.LayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 23: connectivity broadcasts through the manifest's LayerReceiver to LayerService. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /** The network events posted while this test listens, in order. */
    private final List<NetworkEvent> networkEvents = new CopyOnWriteArrayList<>();

    /**
     * Called through EventBus for every NetworkEvent posted after register(this); it keeps the
     * event objects in posting order.
     */
    public void onEvent(NetworkEvent e) {
        networkEvents.add(e);
    }

    /** Starts the SDK and creates a user, which connects and authenticates. */
    static Application startWithUser(String name) throws Exception {
        Application app = Host.start();
        // A one-element array, so the anonymous callback can set a flag that the await condition
        // reads.
        boolean[] created = new boolean[1];
        UserManager.create(name, "secret", "First", "Last", null, null, new UserManager.UserCreateCallback() {
            public void onCreated(layer.sdk.user.User user) {
                created[0] = true;
            }

            public void onError(int code, String text) {
                // A failed creation surfaces as an AssertionError thrown from the callback.
                throw new AssertionError(text);
            }
        });
        Host.await("the user", () -> created[0]);
        awaitSession(1);
        return app;
    }

    /** Waits for the n-th SessionOpened, then for the stand-in to hold just that connection. */
    static void awaitSession(int n) throws InterruptedException {
        // Counts every recorded set that contains SessionOpened, so n is cumulative: the session
        // after one reconnect is n = 2. The connection count makes sure the server has dropped the
        // old connection and holds only the new one.
        Host.await("session " + n, () -> Host.states.stream().filter(s -> s.contains(Layer.State.SessionOpened)).count() == n
                && Host.server.getConnectionCount() == 1);
    }

    /** Sets the active network (null: none) and, if asked, broadcasts the change as Android does. */
    static void network(Application app, NetworkInfo info, boolean broadcast) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        if (broadcast) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Idling runs the receiver's work queued on the main looper before this returns.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the network loss has closed the connection, at the stand-in too. */
    static void awaitLoss() throws InterruptedException {
        // Waits for a set holding StateNotConnected alone, then checks that the three-state set of
        // the close was also recorded.
        Host.await("the close", () -> Host.server.getConnectionCount() == 0
                && Host.states.contains(EnumSet.of(Layer.State.StateNotConnected)));
        assertTrue(Host.states.contains(EnumSet.of(Layer.State.SessionClosed, Layer.State.StateNotConnected,
                Layer.State.InternetConnectionUnavailable)));
    }

    @Test
    public void lossDisconnectsAndReturnReconnects() throws Exception {
        Application app = startWithUser("network");
        // Registered after the session is open, so the first recorded event is the one from the
        // loss.
        EventBus.getDefault().register(this);
        network(app, null, true);
        awaitLoss();
        // a plain disconnect schedules no retry
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(LayerService.isHeraldConnected());

        // Cleared, so the next started service can only come from the reconnect broadcast.
        shadowOf(app).clearStartedServices();
        network(app, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED), true);
        awaitSession(2);
        assertTrue(Host.sawState(Layer.State.InternetConnectionAvailableWiFi));
        // The broadcast started LayerService again, and that is what reopened the session.
        assertEquals(LayerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The loss, held since it was posted, still reports no network after the Wi-Fi event.
        assertFalse(networkEvents.get(0).hasInternetConnection());
        assertEquals(NetworkEvent.ConnectionType.NOT_CONNECTED, networkEvents.get(0).getConnectionType());
    }
}
