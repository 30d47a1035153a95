/*
 * Runs the Android service that keeps the SDK's socket connection to the Herald server open,
 * authenticated and supplied with channels, and reports each step by posting StateEvent objects on
 * the default EventBus. The work happens in static synchronized methods over static fields, so the
 * service instance and outside callers share one connection, push receiver and authentication
 * flag. connectHerald leads to authenticateHerald, which adds seven RPC channels and one push
 * channel; with no session, a single RPC channel is added instead. Errors schedule a delayed
 * reconnect, and NetworkEvent posts trigger connects and disconnects. lock and unlock act on
 * LayerImpl's wait lock.
 */
package layer.sdk.internal.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import layer.sdk.Layer;
import layer.sdk.SessionManager;
import layer.sdk.UserManager;
import layer.sdk.herald.HeraldConnection;
import layer.sdk.herald.callbacks.ChannelControlCallback;
import layer.sdk.herald.callbacks.ConnectCallback;
import layer.sdk.herald.callbacks.OperationCallback;
import layer.sdk.herald.callbacks.OperationResult;
import layer.sdk.herald.callbacks.PushListener;
import layer.sdk.herald.exceptions.HeraldException;
import layer.sdk.herald.exceptions.InvalidStateException;
import layer.sdk.herald.packets.ContactSyncMessagePacket;
import layer.sdk.herald.packets.DataPacket;
import layer.sdk.herald.packets.DedupSyncMessagePacket;
import layer.sdk.herald.packets.SyncMessagePacket;
import layer.sdk.internal.LayerConfigurationImpl;
import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.Log;
import layer.sdk.internal.events.NetworkEvent;
import layer.sdk.internal.events.StateEvent;
import layer.sdk.internal.helpers.ContactsGet;
import layer.sdk.internal.helpers.SyncMessageThread;
import layer.sdk.internal.models.session.SessionImpl;

public class LayerService extends Service {


    private static final String TAG = LayerService.class.getSimpleName();
    /**
     * 60 * 1000 gives 60000. It is passed to the wait lock by connectHerald, not to the socket
     * itself.
     */
    private static final long CONNECT_TIMEOUT = 60 * 1000;
    /**
     * Eight channels in total: authenticateHerald's path asks for 7 RPC channels plus 1 push
     * channel, which adds up to this count.
     */
    private static final int CHANNELS = 8;
    private static final int FRAME_SIZE = 256 * 1024;
    private static final int KEEPALIVE_WIFI = 3 * 60 * 1000;
    private static final int KEEPALIVE_3G = 3 * 60 * 1000;
    private static final int KEEPALIVE_EDGE = 1 * 60 * 1000;

    /**
     * These static fields outlive any one service instance, so connection state survives the
     * service being recreated. sdk and sdkConf are filled lazily by getLayerImpl and getConf.
     */
    static LayerImpl sdk;
    static LayerConfigurationImpl sdkConf;
    static HeraldConnection heraldConnection;
    static PushReceiver pushReceiver;
    /**
     * Set only from the authentication result and cleared on disconnect or error, so it can read
     * true only after a successful authenticate on the current connection.
     */
    static boolean isHeraldAuthenticated = false;


    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate()");
        // This must come before registering with the bus, because onEventBackgroundThread
        // dereferences heraldConnection without a null check on its connect path.
        initHeraldConnection();
        EventBus.getDefault().register(this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        EventBus.getDefault().unregister(this);
        // This is one of only three places that release the wait lock. The other two are the
        // single-RPC and push channel callbacks.
        unlock();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand()");

        // A connect is attempted only for an authenticated user with no live connection, so
        // repeated start intents don't open a second socket.
        if (UserManager.isUserAuthenticated()) {
            if (!heraldConnection.isConnected()) {
                connectHerald();
            }

        }

        // START_STICKY asks Android to recreate the service after it is killed, which runs
        // onCreate and this check again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static LayerImpl getLayerImpl() {
        if (sdk == null) {
            sdk = LayerImpl.getInstance();
        }
        return sdk;
    }

    /**
     * This is idempotent because of the null check. The push receiver is created once together
     * with the connection, so static callers can reach a usable connection even before onCreate
     * has run.
     */
    private static void initHeraldConnection() {
        if (heraldConnection == null) {
            heraldConnection = HeraldConnection.getInstance();
            heraldConnection.setKeepaliveInterval(KEEPALIVE_WIFI);
            pushReceiver = new PushReceiver();
        }
    }

    /**
     * Establishes connection to Herald Socket Server<br>
     * <b>Method checks if user has an internet connection,
     * and if there is one it attempts to connect to the server</b>
     */
    public static synchronized void connectHerald() {
        Log.d(TAG, "connectHerald");

        // With no internet, three states go out in a single event and no socket is attempted, so
        // the wait lock is not taken.
        NetworkEvent networkEvent = LayerImpl.getNetworkType();

        if (!networkEvent.hasInternetConnection()) {
            Log.d(TAG, "Not connected to the internet");
            propagateClientState(Layer.State.StateNotConnected, Layer.State.SessionClosed, Layer.State.InternetConnectionUnavailable);
            return;
        }

        try {

            lock(CONNECT_TIMEOUT);

            initHeraldConnection();

            // MOBILE and WIFI both set the three-minute KEEPALIVE_WIFI value. Any other type
            // leaves the interval at whatever was set last, which is KEEPALIVE_WIFI from
            // initHeraldConnection unless changed elsewhere.
            switch (networkEvent.getConnectionType()) {
                case MOBILE:
                    heraldConnection.setKeepaliveInterval(KEEPALIVE_WIFI);
                    propagateClientState(Layer.State.InternetConnectionAvailableMobile);
                    break;
                case WIFI:
                    heraldConnection.setKeepaliveInterval(KEEPALIVE_WIFI);
                    propagateClientState(Layer.State.InternetConnectionAvailableWiFi);
                    break;
                default:

                    propagateClientState(Layer.State.InternetConnectionAvailable);
                    break;
            }

            heraldConnection.connect(getConf().getServerAddress(),
                    getConf().getServerPort(),
                    CHANNELS,
                    FRAME_SIZE,
                    new ConnectCallback() {

                        @Override
                        public void onConnected() {
                            Log.d(TAG, "ConnectionCallback - onConnected");
                            propagateClientState(Layer.State.StateConnected);
                            // A successful connect resets the reconnect back-off, so the next
                            // failure starts again from the configuration's initial delay.
                            getConf().clearSocketReconnectTimeout();

                            SessionImpl session = (SessionImpl)SessionManager.getCurrentSession();

                            // Without a session there is nothing to authenticate, so only one RPC
                            // channel is opened. Its callback is what releases the wait lock on
                            // this path.
                            if (session != null) {

                                propagateClientState(Layer.State.TokenAvailable);
                                authenticateHerald();

                            } else {

                                addOneRPCChannel();
                            }
                        }

                        @Override
                        public void onDisconnected() {
                            Log.d(TAG, "ConnectionCallback - onDisconnected");
                            getConf().clearSocketReconnectTimeout();
                            isHeraldAuthenticated = false;
                            lock();
                            heraldConnection.removePushListener();
                            propagateClientState(Layer.State.StateNotConnected);
                        }

                        @Override
                        public void onError() {
                            Log.d(TAG, "ConnectionCallback - onError");

                            isHeraldAuthenticated = false;
                            lock();
                            heraldConnection.removePushListener();
                            propagateClientState(Layer.State.SessionClosed);
                            // Only onError schedules a retry; onDisconnected does not. A clean
                            // disconnect therefore stays down until onStartCommand, a NetworkEvent
                            // or another caller connects again.
                            reconnectSocketWithTimeout();

                        }
                    });
        } catch (Exception e) {
            if (LayerImpl.DEBUG_EXCEPTIONS)
                e.printStackTrace();

            lock();
        }
    }


    /**
     * Closes connection with Layer Platform<br>
     */
    public static synchronized void disconnectHerald() {
        Log.d(TAG, "disconnectHerald");
        try {
            // Only a live connection is closed and reported. The lock call and the
            // reconnect-timeout reset after the try block run whether or not it was connected, and
            // even if disconnect threw.
            if (heraldConnection.isConnected()) {
                heraldConnection.disconnect();
                propagateClientState(Layer.State.SessionClosed, Layer.State.StateNotConnected);
                // This empties the sync thread queue and terminates the running thread, so a sync
                // cannot keep running over a closed socket.
                LayerImpl.getInstance().clearSyncThreadQueueTerminateRunningThread();
            }
        } catch (Exception e) {
            if (LayerImpl.DEBUG_EXCEPTIONS) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "after disconnectHerald");
        lock();
        getConf().clearSocketReconnectTimeout();
    }

    /**
     * When connection is established to the Layer Platform,
     * it will need to be authorized to use certain methods.<br>
     */
    public static synchronized void authenticateHerald() {
        // SessionOpening is posted even when there is no current session, in which case nothing
        // else happens and the state is not followed by SessionOpened or FailedAuth.
        propagateClientState(Layer.State.SessionOpening);
        SessionImpl session = (SessionImpl)SessionManager.getCurrentSession();
        if (session != null) {
            try {
                lock();
                Log.d(TAG, "sending authentication");
                getConf().clearSocketReconnectTimeout();

                // The session's access token is sent once. On success the channels are added; on
                // failure the socket is dropped through disconnectHerald before FailedAuth is
                // posted, so listeners see SessionClosed and StateNotConnected first.
                heraldConnection.authenticate(session.getAccessToken(), new OperationCallback() {
                    @Override
                    public void onCompleted(OperationResult operationResult) {

                        if (operationResult.isSuccessful()) {
                            Log.i(TAG, "Authenticated, data= " + operationResult.isSuccessful());
                            isHeraldAuthenticated = operationResult.isSuccessful();
                            propagateClientState(Layer.State.SessionOpened);
                            // Channel 0's callback starts the first message sync. addPushChannel's
                            // callback releases the wait lock and installs the push listener.
                            addRPCChannels(7);
                            addPushChannel();
                        } else {
                            isHeraldAuthenticated = operationResult.isSuccessful();
                            lock();
                            disconnectHerald();
                            propagateClientState(Layer.State.FailedAuth);
                        }
                    }
                });

            } catch (InvalidStateException e) {
                lock();
                if (LayerImpl.DEBUG_EXCEPTIONS)
                    e.printStackTrace();
            }
        }
    }

    /**
     * This returns false instead of throwing when called before initHeraldConnection has created
     * the connection.
     */
    public static boolean isHeraldConnected() {
        if (heraldConnection != null) {
            return heraldConnection.isConnected();
        } else {
            return false;
        }
    }

    public static boolean isHeraldAuthenticated() {
        return isHeraldAuthenticated;
    }


    private static void reconnectSocketWithTimeout() {

        // The configuration grows and returns the delay in milliseconds, since postDelayed takes
        // milliseconds. For example, a returned 4000 logs "4s" and runs the runnable after 4000
        // ms.
        long timeout = getConf().increaseSocketReconnectTimeout();

        Log.d(TAG, "reconnection in " + timeout / 1000 + "s");

        // The runnable goes through the main looper, so connectHerald later runs on the main
        // thread regardless of which thread reported the error.
        Handler handler = new Handler(Looper.getMainLooper());

        Runnable reconnectRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "reconnectRunnable - inside run, heraldConnection.isConnected()=" + heraldConnection.isConnected());
                // Connection state is checked again at run time, because a NetworkEvent or
                // onStartCommand may already have reconnected during the delay.
                if (!heraldConnection.isConnected()) {
                    connectHerald();
                }
            }
        };

        handler.postDelayed(reconnectRunnable, timeout);
    }

    private static void addRPCChannels(int numOfRPCChannels) {
        Log.d(TAG, "addRPCChannels()");

        if (!heraldConnection.isConnected()) {
            // This RuntimeException is not a HeraldException, so the catch below doesn't handle
            // it. It propagates into whichever callback called this method.
            throw new RuntimeException("Not connected to the server");
        }
        try {
            // Each callback gets its loop index as channelId. With 7 channels the ids run from 0
            // to 6, and only id 0 queues a SyncMessageThread, so one sync starts per
            // authentication.
            for (int x = 0; x < numOfRPCChannels; x++) {
                heraldConnection.addChannel(HeraldConnection.ChannelType.RPC, new AddChannelCallback(x) {

                    @Override
                    public void onCompleted(boolean isSuccessful) {
                        Log.d(TAG, "successfully added RPC with id= " + channelId);
                        if (channelId == 0) {
                            LayerImpl.getInstance().addSyncThreadToExecutor(new SyncMessageThread());
                        }
                    }
                });
            }

        } catch (HeraldException e) {
            lock();
            if (LayerImpl.DEBUG_EXCEPTIONS)
                e.printStackTrace();
        }
    }

    private static void addOneRPCChannel() {
        Log.d(TAG, "addRPCChannels()");

        if (!heraldConnection.isConnected()) {
            throw new RuntimeException("Not connected to the server");
        }

        try {

            heraldConnection.addChannel(HeraldConnection.ChannelType.RPC, new AddChannelCallback(0) {


                @Override
                public void onCompleted(boolean isSuccessful) {
                    Log.d(TAG, "successfully added only one RPC channel");

                    // On the session-less path this is the wait lock's only release, and it
                    // happens once the channel request completes.
                    unlock();

                }
            });

        } catch (HeraldException e) {
            lock();
            if (LayerImpl.DEBUG_EXCEPTIONS)
                e.printStackTrace();
        }
    }

    private static void addPushChannel() {
        Log.d(TAG, "addPushChannel()");

        if (!heraldConnection.isConnected()) {
            throw new RuntimeException("Not connected to the server");
        }
        try {
            heraldConnection.addChannel(HeraldConnection.ChannelType.PUSH, new ChannelControlCallback() {
                @Override
                public void onCompleted(boolean isSuccessful) {

                    // The push listener is installed only after the push channel exists.
                    // onDisconnected and onError remove it again, so push packets are routed only
                    // while that channel is up.
                    heraldConnection.setPushListener(pushReceiver);
                    Log.d(TAG, "successfully added push channel");
                    unlock();
                }
            });
        } catch (HeraldException e) {
            lock();
            if (LayerImpl.DEBUG_EXCEPTIONS)
                e.printStackTrace();
        }

    }

    /**
     * The configuration is cached on first use, so later changes to LayerImpl's configuration
     * object are seen only if it returns the same instance.
     */
    private static LayerConfigurationImpl getConf() {
        if (sdkConf == null) {
            sdkConf = LayerImpl.getInstance().getConfiguration();
        }
        return sdkConf;
    }


    /**
     * greenrobot EventBus calls methods with this name on a background thread for each posted
     * NetworkEvent while the service is registered, which is between onCreate and onDestroy.
     */
    public synchronized void onEventBackgroundThread(NetworkEvent e) {
        Log.d(TAG, "onBackgroundThread; " + e.toString());

        if (e.hasInternetConnection()) {
            Log.d(TAG, "NetworkConnected");
            // Reconnecting happens before the keepalive switch, so the interval is set on a
            // connection that may already be connecting.
            if (UserManager.isUserAuthenticated()) {
                Log.e(TAG, "heraldConnection.isConnected = " + heraldConnection.isConnected());
                if (!heraldConnection.isConnected()) {
                    connectHerald();
                }
            }


            switch (e.getConnectionType()) {

                case MOBILE:
                    propagateClientState(Layer.State.InternetConnectionAvailableMobile);
                    if (heraldConnection != null) {
                        heraldConnection.setKeepaliveInterval(KEEPALIVE_WIFI);
                        Log.d(TAG, "setting keep alive interval to " + KEEPALIVE_WIFI);
                    }
                    break;
                case WIFI:
                    propagateClientState(Layer.State.InternetConnectionAvailableWiFi);
                    if (heraldConnection != null) {
                        Log.d(TAG, "setting keep alive interval to " + KEEPALIVE_WIFI);
                        heraldConnection.setKeepaliveInterval(KEEPALIVE_WIFI);
                    }
                    break;
                default:

                    propagateClientState(Layer.State.InternetConnectionAvailable);
                    break;
            }
        } else {
            Log.d(TAG, "NetworkDisconnected");
            // These states are posted before disconnectHerald. If the socket was still connected,
            // disconnectHerald then posts SessionClosed and StateNotConnected a second time.
            propagateClientState(Layer.State.SessionClosed, Layer.State.StateNotConnected, Layer.State.InternetConnectionUnavailable);
            disconnectHerald();

        }

    }


    /**
     * This base class carries a channel index into anonymous subclasses, which read channelId in
     * their own onCompleted. The default onCompleted does nothing.
     */
    private static class AddChannelCallback implements ChannelControlCallback {

        int channelId;

        private AddChannelCallback(int channelId) {
            this.channelId = channelId;
        }

        @Override
        public void onCompleted(boolean isSuccessful) {

        }
    }

    private static class PushReceiver implements PushListener {


        @Override
        public void pushPacketReceived(DataPacket dataPacket) {

            // Packets are routed by concrete type: a sync packet queues a message sync, a contact
            // packet starts a contacts fetch, and a dedup packet is only logged.
            if (dataPacket instanceof SyncMessagePacket) {
                Log.i(TAG, "pushPacketReceived - starting message sync");
                LayerImpl.getInstance().addSyncThreadToExecutor(new SyncMessageThread());
            } else if (dataPacket instanceof ContactSyncMessagePacket) {
                Log.i(TAG, "contact push received, starting sync");
                new ContactsGet(null).execute();
            } else if (dataPacket instanceof DedupSyncMessagePacket) {
                Log.i(TAG, "DedupSyncMessagePacket received");
            } else {

                // Any other packet type throws out of the listener, on whatever thread the
                // connection delivers pushes.
                throw new RuntimeException("invalid push packet type - " + dataPacket.getClass().getSimpleName());
            }
        }
    }


    private static void lock() {
        Log.v(TAG, "lock");
        getLayerImpl().getWaitLock().lock();
    }

    private static void lock(long timeout) {
        Log.v(TAG, "lock: " + timeout);
        getLayerImpl().getWaitLock().lock(timeout);
    }

    private static void unlock() {
        Log.v(TAG, "unlock");
        getLayerImpl().getWaitLock().unlock();
    }

    /**
     * All given states go into one StateEvent, in argument order, and a single event is posted.
     * With no arguments an empty event is still posted.
     */
    private static void propagateClientState(Layer.State... clientStates) {
        final StateEvent event = new StateEvent();
        for (Layer.State s : clientStates)
            event.addClientState(s);
        EventBus.getDefault().post(event);
    }
}
