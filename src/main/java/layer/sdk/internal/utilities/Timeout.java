/*
 * Keeps the current delay and the reset value as separate fields under the object's lock. A caller
 * reads the delay with getTimeout, grows it with increaseTimeout after a failure and resets it
 * with clearTimeoutToDefault.
 */
package layer.sdk.internal.utilities;

/**
 * Reconnect back-off in milliseconds. Each increase doubles the delay, up to MAX_TIMEOUT; a
 * successful connect clears it to the default. Used from the NIO, main and background threads,
 * so every method is synchronized.
 */
public class Timeout {

    /**
     * DEFAULT_TIMEOUT is 1000 ms and MAX_TIMEOUT is 5 * 60 * 1000 = 300000 ms.
     */
    private static final long DEFAULT_TIMEOUT = 1000;
    private static final long MAX_TIMEOUT = 5 * 60 * 1000;

    private long defaultTimeout = DEFAULT_TIMEOUT;
    private long timeout = DEFAULT_TIMEOUT;

    public synchronized long getTimeout() {
        return timeout;
    }

    /**
     * The value is clamped into 0..MAX_TIMEOUT.
     */
    public synchronized void setTimeout(long timeout) {
        this.timeout = clamp(timeout);
    }

    /**
     * Doubles the delay, up to MAX_TIMEOUT; from 0 it becomes the default.
     *
     * @return the new delay to wait
     */
    public synchronized long increaseTimeout() {
        // Starting from 1000, successive calls give 2000, 4000 and so on up to 256000. The ninth
        // call reaches 300000, and every call after that stays at 300000.
        timeout = timeout <= 0 ? defaultTimeout : clamp(timeout * 2);
        return timeout;
    }

    /**
     * Sets the value clearTimeoutToDefault returns to, clamped into 0..MAX_TIMEOUT. The current
     * delay is left as it is.
     */
    public synchronized void setDefaultTimeout(long defaultTimeout) {
        this.defaultTimeout = clamp(defaultTimeout);
    }

    public synchronized void clearTimeoutToDefault() {
        timeout = defaultTimeout;
    }

    private static long clamp(long value) {
        // Because timeout never exceeds 300000, doubling it in increaseTimeout cannot overflow a
        // long.
        return Math.max(0, Math.min(value, MAX_TIMEOUT));
    }
}
