/*
 * Drives a reconnect on Robolectric's main looper clock. After the server drops every connection,
 * the test reads how long until the next scheduled main-looper task, then advances the clock by
 * exactly that much so the retry runs.
 */
package layer.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job 23: the stand-in dropping the connection is an error: a retry after the back-off authenticates again. */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {

    @Test
    public void droppedConnectionReconnectsAfterTheBackoff() throws Exception {
        NetworkTest.startWithUser("reconnect");
        Host.server.dropConnections();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The second condition waits until a task is pending later than now, so the subtraction
        // below measures a real delay rather than zero or a negative number.
        Host.await("the retry", () -> Host.sawState(Layer.State.SessionClosed)
                && main.getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
        // the first error doubles the default of one second
        assertEquals(2000, main.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis());
        main.idleFor(Duration.ofMillis(2000));
        NetworkTest.awaitSession(2);
    }
}
