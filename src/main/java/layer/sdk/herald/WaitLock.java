package layer.sdk.herald;

/**
 * Gate that lock() arms and unlock() opens for every waiter at once.
 */
public class WaitLock {

    private static final String TAG = WaitLock.class.getSimpleName();

    private static final long NO_TIMEOUT = -1;
    /**
     * How often, in milliseconds, a waiter bound to a connection looks whether it has closed
     */
    private static final long CONNECTION_CHECK = 100;

    private boolean isLocked = false;
    /**
     * Lock timeout in milliseconds
     */
    private long timeout;

    private HeraldConnection connection;

    public WaitLock() {
    }

    public WaitLock(HeraldConnection con) {
        connection = con;
    }

    /**
     * Permits any thread calling waitUntilUnlocked to lock and wait until unlocked.
     */
    public void lock() {
        lock(NO_TIMEOUT);
    }

    /**
     * Permits any thread calling waitUntilUnlocked to lock and wait until unlocked.
     * @param timeout - lock timeout.
     */
    public void lock(long timeout) {
        Log.v(TAG, "lock: pre-sync");
        synchronized (this) {
            Log.v(TAG, "lock: sync");
            this.timeout = timeout;
            isLocked = true;
        }
    }

    /**
     * Unlocks the threads in a wait state
     */
    public void unlock() {
        Log.v(TAG, "unlock: pre-sync");
        synchronized (this) {
            Log.v(TAG, "unlock: sync");

            isLocked = false;
            this.notifyAll();
        }
    }

    /**
     * Waits on the wait lock until it is unlocked, the thread is interrupted,
     * the connection is closed or the timeout has passed
     */
    public void waitUntilUnlocked() {
        Log.v(TAG, "waitUntilUnlocked: pre-sync");
        synchronized (this) {
            Log.v(TAG, "waitUntilUnlocked: sync");

            try {
                // The timeout is counted from when waiting starts, not from when the lock was set.
                long start = System.currentTimeMillis();
                // The loop re-checks the flag after every wake-up.
                while (isLocked) {

                    // A dropped connection or an expired timeout clears the flag, so later waiters
                    // also pass straight through.
                    if(connection != null && !connection.isConnected()) {
                        Log.v(TAG, "waitUntilUnlocked: connection closed");
                        isLocked = false;
                        break;
                    } else if(timeout != NO_TIMEOUT && System.currentTimeMillis() - start > timeout) {
                        Log.v(TAG, "waitUntilUnlocked: timeout");
                        isLocked = false;
                        break;
                    }

                    // wait(0) waits forever, so the remaining time is clamped to at least 1 ms.
                    // With a 100 ms timeout and 100 ms elapsed, it waits 1 ms.
                    if (timeout != NO_TIMEOUT) {
                        // wake up in time to notice the timeout
                        this.wait(Math.max(1L, timeout - (System.currentTimeMillis() - start)));
                    } else if (connection != null) {
                        // nothing notifies when the connection closes
                        this.wait(CONNECTION_CHECK);
                    } else {
                        this.wait();
                    }
                }
            } catch (InterruptedException ex) {
                // kept for the caller to see
                Thread.currentThread().interrupt();
            }
        }
    }
}
