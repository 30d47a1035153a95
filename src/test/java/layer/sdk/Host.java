/*
 * Brings up the SDK inside a Robolectric test process as an app and Android would, and lets tests
 * wait for asynchronous results. start() must run before anything else. It creates the
 * StandInServer once per process, initialises Layer, points the configuration at that server's
 * port and starts LayerService. Peer and NetworkTest later read the static server field, and the
 * states list that the client listener fills. await() keeps the main looper running while it
 * polls, so callbacks posted there can make its condition true.
 */
package layer.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.services.LayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Does the host's part for the tests, as an app and Android would: starts the stand-in server,
 * grants the manifest's permissions, calls Layer.init, points the server setting at the stand-in
 * and starts LayerService. LayerImpl can be initialised once per process, so every test class
 * that starts the SDK runs in a fork of its own.
 */
public final class Host {

    public static final String APP_KEY = "test-app-key";

    /**
     * Null until the first start(); after that it is shared by every caller in the process.
     */
    public static StandInServer server;
    /** Every state set that the client listener received, in order. */
    public static final List<EnumSet<Layer.State>> states = new CopyOnWriteArrayList<>();

    private Host() {
    }

    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Created only when absent, so a second start() in the same process reuses the running
        // server.
        if (server == null) {
            server = new StandInServer(0);
            server.start();
        }
        // Granted before Layer.init, so every call from init onward sees these permissions as
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.RECEIVE_BOOT_COMPLETED);
        Layer.init(app, APP_KEY);
        // Set after init and before LayerService starts below, so the service's first connection
        // goes to the local server and its reported port.
        LayerImpl.getInstance().getConfiguration().setServerAddress("localhost");
        LayerImpl.getInstance().getConfiguration().setServerPort(server.getPort());
        Layer.addClientListener(newState -> states.add(newState));
        // Runs the service's create and start-command steps directly, as Android would after a
        // start request, with flags 0 and startId 1.
        Robolectric.buildService(LayerService.class).create().startCommand(0, 1);
        return app;
    }

    /** Idles the main looper, where callbacks arrive, until the condition holds. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Gives a 20-second deadline. Each round checks the condition, idles the main looper so
        // queued callbacks run, then sleeps 10 ms so background threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static boolean sawState(Layer.State state) {
        // True if any recorded set contains the state, whatever else that set holds.
        return states.stream().anyMatch(s -> s.contains(state));
    }
}
