/*
 * Checks the SDK's startup in one pass. Layer.init must refuse a null context, and it must refuse
 * a second call after Host.start. The configuration must keep the app key and the debug level. A
 * first login with bad credentials must still bring up the connection and report the connected
 * state.
 */
package layer.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.atomic.AtomicInteger;

import layer.sdk.internal.Log;
import layer.sdk.internal.services.LayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: Layer.init, LayerService's connection and the client state listeners. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void initConnectsAndReportsStates() throws Exception {
        try {
            // Tried before Host.start, so this refusal cannot be confused with the second-init
            // refusal tested next.
            Layer.init(null, "key");
            fail("a null context is refused");
        } catch (IllegalArgumentException expected) {
        }
        Host.start();
        try {
            Layer.init(org.robolectric.RuntimeEnvironment.getApplication(), Host.APP_KEY);
            fail("a second init is refused");
        } catch (RuntimeException expected) {
        }
        assertEquals(Host.APP_KEY, Layer.getConfiguration().getAppKey());
        // The two isLoggable checks below depend on the level set here, so changing this value
        // changes which of them holds.
        Layer.getConfiguration().setDebugLevel(5);
        assertEquals(5, Layer.getConfiguration().getDebugLevel());
        // At the warning level, errors are loggable and debug lines are not.
        assertTrue(Log.isLoggable("StartTest", android.util.Log.ERROR));
        assertFalse(Log.isLoggable("StartTest", android.util.Log.DEBUG));

        // With no stored session the first call connects and opens one RPC channel.
        AtomicInteger errors = new AtomicInteger();
        SessionManager.login("nobody", "wrong", new SessionManager.SessionLogInCallback() {
            public void onError(int error, String message) {
                errors.incrementAndGet();
            }

            public void onLoggedIn(layer.sdk.user.User user) {
            }
        });
        // The login must fail exactly once. What matters is its side effect, checked next: the RPC
        // connection is up and StateConnected was reported.
        Host.await("the login answer", () -> errors.get() == 1);
        assertTrue(LayerService.isHeraldConnected());
        assertTrue(Host.sawState(Layer.State.StateConnected));
    }
}
