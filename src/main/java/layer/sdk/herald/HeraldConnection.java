package layer.sdk.herald;

import io.naga.NIOService;
import io.naga.NIOSocket;
import io.naga.NIOSocketSSL;
import io.naga.SocketObserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;

import layer.sdk.herald.callbacks.ChannelControlCallback;
import layer.sdk.herald.callbacks.ChannelListener;
import layer.sdk.herald.callbacks.ConnectCallback;
import layer.sdk.herald.callbacks.OperationCallback;
import layer.sdk.herald.callbacks.OperationResult;
import layer.sdk.herald.callbacks.PushListener;
import layer.sdk.herald.channels.BaseChannel;
import layer.sdk.herald.channels.PushChannel;
import layer.sdk.herald.channels.RPCChannel;
import layer.sdk.herald.exceptions.HeraldException;
import layer.sdk.herald.exceptions.InvalidStateException;
import layer.sdk.herald.packets.DataPacket;
import layer.sdk.herald.packets.frames.AbstractFrame;
import layer.sdk.herald.packets.frames.DataFrame;
import layer.sdk.herald.packets.frames.control.AddChannelFrame;
import layer.sdk.herald.packets.frames.control.AuthFrame;
import layer.sdk.herald.packets.frames.control.ControlFrame;
import layer.sdk.herald.packets.frames.control.InitFrame;
import layer.sdk.herald.packets.frames.control.KeepaliveFrame;
import layer.sdk.herald.packets.frames.response.OKResponse;
import layer.sdk.herald.packets.frames.response.ResponseFrame;

/**
 * <p>
 * Herald connection class. Provides the general access point for creating and managing a Herald connection.
 * </p>
 * <p>
 * This class handles the sending and receiving of packets to and from a remote Herald-enabled server, as well
 * as other functions such as channel creation, monitoring connection state and keep-alive handling.
 * </p>
 * <h3>Connection overview</h3>
 *
 * <pre>
 * Creating a Herald connection can be achieved via the following process:
 *
 * 1. Get the instance of the connection class. ({@link HeraldConnection#getInstance()}).
 * 2. Connect to the remote (Herald) server ({@link HeraldConnection#connect(String, int, int, int, ConnectCallback)}), passing in your connect callbacks for connect/disconnect/error handling.
 * 3. Authenticate ({@link HeraldConnection#authenticate(String, OperationCallback)}).
 * 4. Create at least one channel using {@link HeraldConnection#addChannel(ChannelType, ChannelControlCallback)}).
 *
 * The connection is now open, and channels are available.
 *
 * <h3>Creating channels</h3>
 * Herald supports two types of channels:
 * <ul>
 *     <li><b>Remote Procedure Call (RPC)</b>  channels facilitate the use of a request-response strategy for data exchange (send a request, get a response).</li>
 *     <li><b>Push</b> channels are for one-way communication (send data without responses).</li>
 * </ul>
 * <p>
 * Once a channel is requested, the connection queues a request to the server to establish the channel.
 * The result is reported through the given {@link ChannelControlCallback}.
 * </p>
 * <p>
 * Channels are cleared automatically when the underlying connection is closed.
 * </p>
 * </pre>
 */
@SuppressWarnings("all")
public class HeraldConnection {

    private final static String TAG = HeraldConnection.class.getSimpleName();

    /**
     * Types of channel that can be added to the connection.
     */
    public static enum ChannelType {
        /**
         * A PUSH channel is used for sending one-way communication (sending data without a response/return value).
         */
        PUSH(0),
        /**
         * An RPC channel is used for remote calls which expect a return value (send a request and get a response).
         */
        RPC(1);

        private final int value;

        private ChannelType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static final byte VERSION_MAJOR = 0;
    private static final byte VERSION_MINOR = 1;
    private static final int FRAMES_BUFFERED_PER_CHANNEL = 4;
    /**
     * 1024 * 1024 = 1,048,576 bytes.
     */
    private static final int DEFAULT_FRAME_SIZE = 1024 * 1024; // 1MB
    private static final int MIN_CHANNELS = 1;
    private static final int MAX_CHANNELS = 255;
    /**
     * Ids run from 0 to channelCount - 1, at most 254, so 255 is never a real channel.
     */
    public static final int INVALID_CHANNEL = 255;
    /**
     * 3 * 60 * 1000 = 180,000 ms, which is three minutes.
     */
    private static final int DEFAULT_KEEPALIVE_INTERVAL = 3 * 60 * 1000;

    private static HeraldConnection mInstance;

    /**
     * Gets an instance of this class.
     *
     * @return A singleton instance of this class.
     */
    public static synchronized HeraldConnection getInstance() {
        if (mInstance == null) {
            mInstance = new HeraldConnection();
        }
        return mInstance;
    }

    /**
     * Sets the debug logging level for Herald.
     *
     * @param value the debug level
     */
    public void setDebugLevel(int value) {
        Log.setDebugLevel(value);
    }

    private boolean mIsRunning = false;
    private Thread mSenderThread;
    private Thread mNetThread;
    private boolean mIsErrorDisconnect = false;
    private NIOService mService;
    private NIOSocket mSocket;
    private WaitLock mSenderLock; // lock used for signalling
    private int mFrameSize = DEFAULT_FRAME_SIZE;

    private static enum State {
        NONE,
        INIT_SENT,
        INIT_OK,
        AUTH_SENT,
        AUTH
    }

    private State mState = State.NONE;

    private final WaitLock mConnectLock = new WaitLock();

    private final Queue<ControlFramePair> mPendingControlFrames = new ConcurrentLinkedQueue<ControlFramePair>();
    private ControlFramePair mControlFramePair;

    private Timer mKeepaliveTimer;
    private int mKeepaliveInterval = DEFAULT_KEEPALIVE_INTERVAL;

    private BaseChannel[] mChannels;
    private ArrayList<Queue<DataFrame>> mChannelQueues;

    private ConnectCallback mConnectCallback;
    private PushListener mPushListener;

    private OperationCallback mAuthenticateCallback;

    private HeraldConnection() {

    }

    /**
     * <p>
     * Connect to a remote Herald server.
     * </p>
     * <p>When connecting, a new network thread will be started to run the connection.</p>
     * <p>Completion is notified via the given connect callback.</p>
     *
     * @param host            Known IP address or hostname of remote (Herald) server.
     * @param port            Port value of remote (Herald) server.
     * @param channelCount    Number of channels. Must be between MIN_CHANNELS and MAX_CHANNELS.
     * @param frameSize       Size of each packet frame.
     * @param connectCallback a callback to use when connection is closed, or successfully established.
     * @throws HeraldException
     */
    public synchronized void connect(final String host,
                                     final int port,
                                     int channelCount,
                                     final int frameSize,
                                     final ConnectCallback connectCallback)
            throws HeraldException {
        // Blocks while an earlier connect has neither finished its handshake nor been torn down,
        // because that lock is released only in connectionSecured and clearState.
        mConnectLock.waitUntilUnlocked();
        Log.v(TAG, "connect: trying to establish a connection...");
        if (isConnected()) {
            throw new RuntimeException("connection already open");
        }
        // A closing connection clears the shared state below once its network thread ends, so
        // that thread must end before this connection sets the state up again.
        if ((mNetThread != null) && (mNetThread != Thread.currentThread())) {
            try {
                mNetThread.join();
            } catch (InterruptedException e) {
                throw new HeraldException("interrupted while the earlier connection closed", e);
            }
        }

        if ((host == null) || host.isEmpty()) {
            throw new IllegalArgumentException("can't connect to null host");
        }
        if (port <= 0) {
            throw new IllegalArgumentException("can't connect to null port");
        }

        if (channelCount < MIN_CHANNELS) {
            throw new IllegalArgumentException(
                    "too few channels (" + channelCount + " vs. " + MIN_CHANNELS + ")");
        }
        if (channelCount > MAX_CHANNELS) {
            throw new IllegalArgumentException(
                    "too many channels (" + channelCount + " vs. " + MAX_CHANNELS + ")");
        }

        // Both arrays are rebuilt on every connect and are indexed by channel id.
        mChannels = new BaseChannel[channelCount];
        mChannelQueues = new ArrayList<Queue<DataFrame>>(mChannels.length);
        for (int i = 0; i < mChannels.length; ++i) {
            mChannelQueues.add(new LinkedList<DataFrame>());
        }

        mFrameSize = frameSize;
        mConnectCallback = connectCallback;
        mIsRunning = true;
        mState = State.NONE;

        Thread netThread = new Thread(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "connect: running in network thread");
                try {
                    // The read buffer holds 4 frames per channel. For example, 1 MB frames and 2
                    // channels give 8,388,608 bytes. The product must stay below 2^31: with 255
                    // channels that limits a frame to about 2.1 MB.
                    int bufferSize = frameSize * FRAMES_BUFFERED_PER_CHANNEL * mChannels.length;
                    Log.v(TAG, "connect: bufferSize=" + bufferSize);
                    mService = new NIOService(bufferSize);

                    SSLContext sslContext = SSLContext.getDefault();
                    SSLEngine sslEngine = sslContext.createSSLEngine(host, port);
                    SSLParameters sslParameters = sslEngine.getSSLParameters();
                    sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
                    sslEngine.setSSLParameters(sslParameters);

                    mSocket = mService.openSSLSocket(sslEngine, host, port);
                    mSocket.listen(new Observer());

                    // Ends once doDisconnect or doSocketError clears mIsRunning. Closing the
                    // service is what returns selectBlocking.
                    while (mIsRunning) {
                        mService.selectBlocking();
                    }

                    // Waits for the sender to exit before clearState nulls the socket and the lock
                    // it uses.
                    if (mSenderThread != null) {
                        mSenderThread.join();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error: " + e.getMessage(), e);
                    // Once disconnect has cleared mIsRunning, a failure here is its closing of the
                    // service during setup, not an error.
                    if (mIsRunning) {
                        doSocketError();
                    }
                }
                // Closes what a failed open, a failed handshake start or a disconnect before the
                // service existed has left open; otherwise it is already closed.
                if (mService != null) {
                    mService.close();
                }
                // Runs after both a normal stop and an exception, so the connect callback always
                // gets exactly one close event.
                handleConnectionClose();
            }
        });
        // Locked before the thread starts so that a second connect waits at the top instead of
        // seeing a half-built connection.
        mConnectLock.lock();
        mNetThread = netThread;
        netThread.start();
    }

    /**
     * Disconnects the current connection.
     * <p>
     * This will trigger a "connection closed" event which will propagate to the currently set connect callback.
     * </p>
     *
     * @throws HeraldException
     */
    public synchronized void disconnect() throws HeraldException {
        if (!isConnected()) {
            throw new HeraldException("connection has not been established");
        } else {
            // Copied first: once doDisconnect clears mIsRunning, the network thread may end and
            // clearState null mService. It is still null when the network thread has not created
            // it yet; that thread closes it when it ends.
            NIOService service = mService;
            doDisconnect();
            // Closing the service unblocks selectBlocking in the network thread, which then runs
            // the close handling.
            if (service != null) {
                service.close();
            }
        }
    }

    /**
     * Authenticate with the Herald server using the given token.
     *
     * @param authToken The received authentication token.
     * @param callback  A callback to use when completed.
     * @throws InvalidStateException
     */
    public synchronized void authenticate(String authToken, OperationCallback callback)
            throws InvalidStateException {
        if (!isConnected()) {
            throw new RuntimeException("connection has not been established");
        }
        if (mState == State.AUTH) {
            throw new IllegalStateException("connection is already authenticated");
        }

        // Kept so that a failed authentication returns to the state it came from. Called before
        // the init reply (e.g. from onConnected), INIT_SENT stays for frameReceived to take that
        // reply, which comes first; a failure then returns to INIT_OK.
        final State oldState = (mState == State.INIT_SENT) ? State.INIT_OK : mState;
        if (mState != State.INIT_SENT) {
            mState = State.AUTH_SENT;
        }
        mAuthenticateCallback = callback;
        addControlFrameToQueue(new AuthFrame(authToken), new OperationCallback() {
            @Override
            public void onCompleted(OperationResult data) {
                Log.d(TAG, "authenticate.OperationCallback.onCompleted: Data=" + data);
                // A successful authentication drops every channel and its queued frames, so
                // channels must be added after authenticating.
                if (data.isSuccessful()) {
                    mState = State.AUTH;
                    Log.d(TAG, "authenticate.OperationCallback.onCompleted: Clearing active channels...");
                    clearChannels();
                } else {
                    mState = oldState;
                }
                callAuthenticateCallback(data);
            }
        });
    }

    /**
     * Adds a new channel.
     *
     * @param type     The type of channel to add.
     * @param callback Callback to use when operation is completed.
     * @throws HeraldException
     */
    public synchronized void addChannel(final ChannelType type, final ChannelControlCallback callback)
            throws HeraldException {
        if (!isConnected()) {
            throw new RuntimeException("connection has not been established");
        }
        // Choosing the id and filling the slot under one lock keeps them atomic.
        synchronized (mChannels) {
            final int id = getAvailableChannelId();
            if (id == INVALID_CHANNEL) {
                throw new HeraldException("no channels available");
            }
            BaseChannel channel;
            if (type == ChannelType.RPC) {
                channel = new RPCChannel(this, id);
            } else {
                channel = new PushChannel(this, id);
            }

            // The slot is taken before the server answers so that a second addChannel cannot pick
            // the same id. It is freed again if the server refuses.
            mChannels[id] = channel;

            addControlFrameToQueue(new AddChannelFrame(type, id), new OperationCallback() {
                @Override
                public void onCompleted(OperationResult data) {
                    if (data.isSuccessful()) {
                        callback.onCompleted(true);
                    } else {
                        mChannels[id] = null;
                        callback.onCompleted(false);
                    }
                }
            });

            Log.d(TAG, "addChannel: adding channel, id=" + id);
        }
    }

    /////////////////////////
    // Package-Private API //
    /////////////////////////

    /**
     * Adds the frames of a packet to the queue of the packet's channel.
     * <p>
     * Packets are added to the channels queue and sent in order.
     * </p>
     *
     * @param packet Packet to send.
     */
    private void addPacketToQueue(DataPacket packet) {
        Log.d(TAG, "addPacketToQueue: in");
        synchronized (mChannelQueues) {
            mChannelQueues.get(packet.getChannel().getChannelId()).addAll(packet.getFrames());
            mSenderLock.unlock();
        }
        Log.d(TAG, "addPacketToQueue: out");
    }

    void sendDataPacket(DataPacket packet) {
        addPacketToQueue(packet);
    }

    /**
     * Acquires an unused RPC channel for use by a client.
     *
     * @param listener The client to use the channel.
     * @return An available RPC channel, or null if no channels are available.
     */
    RPCChannel getAvailableRPCChannel(ChannelListener listener) {
        synchronized (mChannels) {
            for (int i = 0; i < mChannels.length; ++i) {
                if ((mChannels[i] != null) && (mChannels[i].getChannelType() == ChannelType.RPC)) {
                    RPCChannel rpcChannel = (RPCChannel) mChannels[i];
                    if (rpcChannel.tryGrab(listener)) {
                        return rpcChannel;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Gets a BaseChannel using the given id.
     *
     * @param id The channel id to retrieve.
     * @return A {@link layer.sdk.herald.channels.BaseChannel} object with the given id, or null if nothing matches that id.
     */
    BaseChannel getChannelById(byte id) {
        // channel ids are unsigned bytes
        int channelId = id & 0xFF;
        // The wire byte 0xFF maps to 255 and yields no channel.
        if (channelId == INVALID_CHANNEL) {
            return null;
        } else {
            synchronized (mChannels) {
                return mChannels[channelId];
            }
        }
    }

    /**
     * Sends a frame.
     *
     * @param frame
     * @see layer.sdk.herald.packets.frames.AbstractFrame
     */
    private void sendFrame(AbstractFrame frame) {
        mSocket.write(frame.build(), frame);
    }

    ////////////////////////
    // Public Convenience //
    ////////////////////////

    /**
     * Returns the status of this connection.
     *
     * @return True if connected, false otherwise.
     */
    public boolean isConnected() {
        return mIsRunning;
    }

    private void addControlFrameToQueue(ControlFrame frame, OperationCallback callback) {
        if (frame == null) {
            return;
        }
        synchronized (mChannelQueues) {
            mPendingControlFrames.add(new ControlFramePair(frame, callback));
            mSenderLock.unlock();
        }
    }

    /**
     * Finds the first unused channel.
     *
     * @return The channel id of the first available channel, or INVALID_CHANNEL if no channel is currently available.
     * @see layer.sdk.herald.HeraldConnection#INVALID_CHANNEL
     */
    private int getAvailableChannelId() {
        synchronized (mChannels) {
            for (int i = 0; i < mChannels.length; ++i) {
                if (mChannels[i] == null) {
                    return i;
                }
            }
        }
        return INVALID_CHANNEL;
    }

    /**
     * Sets keepalive interval.
     * <p/>
     * A keepalive frame is sent once per interval while connected.
     * <p/>
     * The default is three minutes (180000ms)
     *
     * @param interval Keepalive interval in milliseconds.
     */
    public void setKeepaliveInterval(int interval) {
        mKeepaliveInterval = interval;
    }

    /**
     * Returns the current keepalive interval.
     *
     * @return The current keepalive interval.
     */
    public int getKeepaliveInterval() {
        return mKeepaliveInterval;
    }

    /**
     * Returns the size of each frame.
     *
     * @return
     */
    public int getFrameSize() {
        return mFrameSize;
    }

    /**
     * Sets a push listener to callback when new push packets
     * have been assembled from push frames.
     *
     * @param listener Listener to callback.
     */
    public void setPushListener(PushListener listener) {
        mPushListener = listener;
    }

    /**
     * Clears the currently set push listener.
     */
    public void removePushListener() {
        mPushListener = null;
    }

    ///////////////////////
    // Network Code Only //
    ///////////////////////

    private void callControlFrameCallback(boolean isSuccess) {
        // The pair is cleared and the sender woken before the callback runs, so the next control
        // frame can go out even if the callback enqueues more. Both happen under the sender's
        // monitor, as enqueuing does, so the wakeup cannot fall between its sleep check and lock().
        ControlFramePair pair;
        synchronized (mChannelQueues) {
            pair = mControlFramePair;
            mControlFramePair = null;
            mSenderLock.unlock();
        }

        if ((pair != null) && (pair.controlCallback != null)) {
            pair.controlCallback.onCompleted(new OperationResult(isSuccess));
        }
    }

    private void callAuthenticateCallback(OperationResult result) {
        // The authenticate callback fires at most once; it is cleared before it runs, so an
        // authenticate started from or alongside it keeps its own callback.
        OperationCallback callback = mAuthenticateCallback;
        mAuthenticateCallback = null;
        if (callback != null) {
            callback.onCompleted(result);
        }
    }

    private void handleConnectionClose() {
        Log.d(TAG, "handleConnectionClose: Error=" + mIsErrorDisconnect);

        // Copied before clearState resets both fields. Only one of onError or onDisconnected is
        // called.
        ConnectCallback connectCallback = mConnectCallback;
        boolean isErrorDisconnect = mIsErrorDisconnect;
        clearState();
        if (isErrorDisconnect && (connectCallback != null)) {
            connectCallback.onError();
        } else if (!isErrorDisconnect && (connectCallback != null)) {
            connectCallback.onDisconnected();
        }
    }

    private void doDisconnect() {
        Log.d(TAG, "doDisconnect");
        mIsRunning = false;
        mIsErrorDisconnect = false;
        if (mSenderLock != null) {
            mSenderLock.unlock();
        }
    }

    private void doSocketError() {
        Log.d(TAG, "doSocketError");
        mIsErrorDisconnect = true;
        mIsRunning = false;
        if (mSenderLock != null) {
            mSenderLock.unlock();
        }
    }

    private void clearChannelQueue(int channel) {
        synchronized (mChannelQueues) {
            mChannelQueues.get(channel).clear();
        }
    }

    private void clearChannels() {
        synchronized (mChannels) {
            // The queues are emptied too, so stale frames for a freed id are never sent on a
            // channel that later reuses it.
            for (int i = 0; i < mChannels.length; ++i) {
                clearChannelQueue(i);

                if (mChannels[i] != null) {
                    mChannels[i] = null;
                }
            }
        }
    }

    private void clearState() {
        mSocket = null;
        mService = null;
        mSenderThread = null;

        if (mSenderLock != null) {
            mSenderLock.unlock();
            mSenderLock = null;
        }

        mIsRunning = false;
        mIsErrorDisconnect = false;
        mConnectCallback = null;
        mPendingControlFrames.clear();

        if (mKeepaliveTimer != null) {
            mKeepaliveTimer.cancel();
        }

        mControlFramePair = null;

        // Released before the channels are cleared, so a waiting connect may resume while clearing
        // is still under way.
        mConnectLock.unlock();
        clearChannels();
    }

    /**
     * Handle data packets received from push channels.
     * The packet is received from the given channel and passed to the SDK client via a push listener.
     *
     * @param channel Channel received on.
     * @param packet  Packet received.
     */
    public void pushPacketReceived(PushChannel channel, DataPacket packet) {
        Log.d(TAG, "pushPacketReceived: Channel=" + channel + ", Packet=" + packet);
        if (mPushListener != null) {
            mPushListener.pushPacketReceived(packet);
        }
    }

    private class ControlFramePair {
        public final ControlFrame controlFrame;
        public final OperationCallback controlCallback;

        public ControlFramePair(ControlFrame frame, OperationCallback callback) {
            controlFrame = frame;
            controlCallback = callback;
        }
    }

    private class FrameSender implements Runnable {

        @Override
        public void run() {
            Log.d(TAG, "sender: starting");
            while (mIsRunning) {
                Log.v(TAG, "sender: waiting for frames...");
                // Woken by enqueued frames, a control response, doDisconnect, doSocketError or
                // clearState.
                mSenderLock.waitUntilUnlocked();
                // Disconnect and socket error clear mIsRunning before unlocking, so the thread
                // exits here instead of sending.
                if (!isConnected()) {
                    return;
                }

                Log.v(TAG, "sender: pending frames...");

                // Producers enqueue and unlock under this same monitor. A wakeup therefore cannot
                // be lost between the emptiness check and the lock() below.
                synchronized (mChannelQueues) {
                    boolean isEmpty = true;
                    // Each pass sends at most one data frame per channel. This interleaves
                    // channels instead of draining one channel first.
                    for (int i = 0; i < mChannels.length; ++i) {
                        // At most one control frame is in flight. mControlFramePair stays set
                        // until a response or keepalive frame arrives, and
                        // callControlFrameCallback then clears it and wakes this thread to send
                        // the next one.
                        if ((mControlFramePair == null) && (mPendingControlFrames.size() != 0)) {
                            mControlFramePair = mPendingControlFrames.remove();
                            Log.d(TAG, "sender: sending control");
                            Log.v(TAG, "sender: sending control frame Frame=" + mControlFramePair.controlFrame);
                            sendFrame(mControlFramePair.controlFrame);
                        }

                        Queue<DataFrame> frames = mChannelQueues.get(i);
                        if (!frames.isEmpty()) {
                            Log.d(TAG, "mSenderThread: sending");
                            Log.v(TAG, "mSenderThread: sending, Frame=" + frames.peek());
                            sendFrame(frames.remove());
                            // isEmpty becomes false only when a channel still has frames after
                            // this pass, which forces another pass without waiting.
                            if (!frames.isEmpty()) {
                                isEmpty = false;
                            }
                        }
                    }
                    Log.v(TAG, "sender: queues empty=" + isEmpty);
                    // Sleep only when no data is left and either no control frame waits or one is
                    // already in flight. In the second case the response will wake the thread.
                    if (isEmpty && (mPendingControlFrames.isEmpty() || (mControlFramePair != null))) {
                        mSenderLock.lock();
                    }
                }
            }
        }
    }

    private class KeepaliveTimerTask extends TimerTask {
        @Override
        public void run() {
            Log.d(TAG, "keepaliveTask");
            if (isConnected()) {
                // Keepalives go through the control queue, so they wait behind other control
                // frames and their reply frees the in-flight slot.
                addControlFrameToQueue(new KeepaliveFrame(), new OperationCallback() {
                    @Override
                    public void onCompleted(OperationResult data) {
                        Log.d(TAG, "onCompleted: keepalive response received");
                    }
                });

                Log.d(TAG, "keepaliveTask: scheduling next event");
                // Each task schedules the next one with the current interval, so
                // setKeepaliveInterval takes effect from the following tick. The chain stops once
                // disconnected, and clearState cancels the timer.
                mKeepaliveTimer.schedule(new KeepaliveTimerTask(), getKeepaliveInterval());
            }
        }
    }

    private void frameReceived(AbstractFrame frame) {
        Log.d(TAG, "frameReceived");
        Log.v(TAG, "frameReceived: Frame=" + frame);
        // Right after the init frame, only an OKResponse is accepted. Any other frame throws.
        if (mState == State.INIT_SENT) {
            if (frame instanceof OKResponse) {
                mState = State.INIT_OK;
            } else {
                throw new RuntimeException(
                        "invalid packet received in State.INIT_SENT - " + frame.toString());
            }
        } else {
            if (frame instanceof ResponseFrame) {
                // Any response frame completes the control frame in flight, and only an OKResponse
                // counts as success.
                callControlFrameCallback(frame instanceof OKResponse);
            } else if (frame instanceof KeepaliveFrame) {
                // A keepalive frame from the server counts as a successful reply to the control
                // frame in flight.
                callControlFrameCallback(true);
            } else if (frame instanceof DataFrame) {
                DataFrame data = (DataFrame) frame;
                data.getChannel().frameReceived(data);
            }
        }
    }

    private class Observer implements SocketObserver {

        // each frame starts with a 4-byte length followed by a 1-byte tag
        final ByteArrayOutputStream inBuffer = new ByteArrayOutputStream(5);
        // this connection's service, which clearState may already have taken from mService
        final NIOService service = mService;

        @Override
        public void connectionOpened(NIOSocket nioSocket) {
            Log.v(TAG, "connectionOpened: mSocket=" + nioSocket);
            Log.v(TAG, "connectionOpened: initiating handshake");
            try {
                ((NIOSocketSSL) mSocket).beginHandshake();
            } catch (SSLException e) {
                Log.e(TAG, "connectionOpened: SSL exception caught", e);
                doSocketError();
            }
        }

        @Override
        public void connectionSecured(NIOSocket nioSocket) {
            Log.v(TAG, "connectionSecured: handshake done"
                    + ", encrypted=" + ((NIOSocketSSL) mSocket).isEncrypted()
                    + ", mSocket=" + mSocket);
            mSocket.setMaxQueueSize(-1); //set infinite queue size

            AbstractFrame init = new InitFrame(VERSION_MAJOR, VERSION_MINOR, mFrameSize);
            mState = State.INIT_SENT;

            // Written directly, before the sender thread exists, so the init frame is always the
            // first frame on the wire.
            mSocket.write(init.build(), init);
            // Created before the sender thread starts, because the thread waits on it at once.
            mSenderLock = new WaitLock(HeraldConnection.getInstance());
            mSenderThread = new Thread(new FrameSender());
            mSenderThread.start();
            mKeepaliveTimer = new Timer("KeepaliveTimer");
            mKeepaliveTimer.schedule(new KeepaliveTimerTask(), getKeepaliveInterval());

            // Released before onConnected, so a waiting connect now sees an open connection and
            // throws.
            mConnectLock.unlock();

            if (mConnectCallback != null) {
                mConnectCallback.onConnected();
            }
        }

        @Override
        public void connectionBroken(NIOSocket nioSocket, Exception e) {
            Log.v(TAG, "connectionBroken: disconnected from host, error=" + (e != null));
            if (e != null) {
                Log.e(TAG, "connectionBroken: error", e);
                doSocketError();
            } else if (mIsRunning) {
                // A local close after the connection stopped leaves an error reported as one.
                doDisconnect();
            }
            service.close();
        }

        @Override
        public synchronized void packetReceived(NIOSocket nioSocket, byte[] bytes) {
            Log.v(TAG, "packetReceived: bytes=" + bytes);
            Log.v(TAG, "packetReceived: size=" + bytes.length);
            try {

                inBuffer.write(bytes);
                ByteBuffer buffer;

                // Each frame is a 4-byte big-endian length and then that many bytes, the first
                // being the tag, so 5 bytes is the least worth parsing. The buffer is copied again
                // on each pass, so each pass starts at a fresh frame boundary.
                while ((buffer = ByteBuffer.wrap(inBuffer.toByteArray())).remaining() >= 5) {
                    final int length = buffer.getInt();

                    Log.v(TAG, "packetReceived; length= " + length);
                    Log.v(TAG, "packetReceived; buffer.remaining()= " + buffer.remaining());

                    // A length below 1 could not even hold the tag byte, and zero would never move
                    // the parse position forward.
                    if (length < 1) {
                        throw new RuntimeException("invalid packet received - size=" + length);
                    }

                    if (length <= buffer.remaining()) {
                        // The length counts the tag plus the payload but not itself. For example,
                        // a length of 10 means the frame takes 14 bytes in all. buffer.get() reads
                        // the tag at index 4, and the array passed on begins with the 4-byte
                        // length prefix.
                        frameReceived(PacketFactory.createFrame(buffer.get(), ByteBuffer.wrap(inBuffer.toByteArray(), 0, length + 4).array()));

                        // Skip past the whole frame (prefix plus length) so that only the bytes
                        // after it are kept.
                        buffer.position(length + 4);

                        inBuffer.reset();
                        // Bytes that belong to the next frame, even a partial one, stay in
                        // inBuffer until more data arrives.
                        inBuffer.write(buffer.array(), buffer.position(), buffer.remaining());
                    } else {
                        // The frame is incomplete. Keep every byte as it is and wait for the next
                        // read.
                        break;
                    }
                }

            } catch (IOException exception) {
                Log.e(TAG, "IOException while receiving packet", exception);
            } catch (HeraldException exception) {
                Log.e(TAG, "HeraldException while receiving packet", exception);
                // The rejected frame stays first in inBuffer and would block every later frame, so
                // the connection fails as for an invalid length.
                throw new RuntimeException(exception);
            }
        }

        @Override
        public void packetSent(NIOSocket nioSocket, Object object) {
            Log.v(TAG, "packetSent: object=" + object);
        }
    }
}
