/*
 * A process-wide SDK core, created once by init. It stores the configuration, opens the local
 * SQLite database through greenDAO, caches the signed-in user and runs sync work on a
 * single-thread executor. It registers itself on the default EventBus, and its onEventMainThread
 * handlers fan events out to the registered message, contact and state listeners. When no message
 * listener is registered and a NotificationManager is set, message events go to the notification
 * manager instead, skipping messages sent by the current user. Most of the state is static, and
 * getInstance throws until init has run.
 */
package layer.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import layer.sdk.ContactManager;
import layer.sdk.Layer;
import layer.sdk.MessageManager;
import layer.sdk.NotificationManager;
import layer.sdk.herald.WaitLock;
import layer.sdk.internal.events.ContactDeletedEvent;
import layer.sdk.internal.events.ContactErrorEvent;
import layer.sdk.internal.events.ContactSyncedEvent;
import layer.sdk.internal.events.MessageBodiesEvent;
import layer.sdk.internal.events.MessageErrorEvent;
import layer.sdk.internal.events.MessageNewEvent;
import layer.sdk.internal.events.MessageRecipientStateEvent;
import layer.sdk.internal.events.MessageUpdateTagsEvent;
import layer.sdk.internal.events.NetworkEvent;
import layer.sdk.internal.events.StateEvent;
import layer.sdk.internal.helpers.MessageBodiesGet;
import layer.sdk.internal.models.dao.DaoMaster;
import layer.sdk.internal.models.dao.DaoSession;
import layer.sdk.internal.models.messages.BodyPartImpl;
import layer.sdk.internal.models.messages.ConversationImpl;
import layer.sdk.internal.models.messages.ConversationMessageImpl;
import layer.sdk.internal.models.messages.MessageImpl;
import layer.sdk.internal.models.messages.ParticipantImpl;
import layer.sdk.internal.models.messages.RecipientImpl;
import layer.sdk.internal.models.messages.TagImpl;
import layer.sdk.internal.models.person.DeviceImpl;
import layer.sdk.internal.models.person.EmailImpl;
import layer.sdk.internal.models.person.LayerAddressImpl;
import layer.sdk.internal.models.person.PhoneImpl;
import layer.sdk.internal.models.person.PostalAddressImpl;
import layer.sdk.internal.models.person.UrlImpl;
import layer.sdk.internal.models.person.UserImpl;
import layer.sdk.internal.models.session.SessionImpl;
import layer.sdk.internal.models.sync.SyncOperationImpl;
import layer.sdk.internal.services.LayerService;
import layer.sdk.messages.Message;
import layer.sdk.user.User;

public class LayerImpl {

    private static final String TAG = LayerImpl.class.getSimpleName();

    /**
     * The application context set by the constructor. getNetworkType is static but uses it, so
     * init must have run first.
     */
    private static Context mContext;
    /**
     * Set by the constructor and again by init; once it is non-null, any further init call throws.
     */
    private static LayerImpl mInstance;

    private static LayerConfigurationImpl mConfiguration;

    private static DaoMaster mDaoMaster;
    private static DaoSession mDaoSession;

    private WaitLock mWaitLock;

    /**
     * The cached user. Null means it has not been loaded or has been cleared; getUserImpl reloads
     * it from storage when a user UUID is stored.
     */
    private static UserImpl mUser;

    /**
     * Static lists shared by every handler. The add methods recreate a list if it is null.
     */
    private static ArrayList<MessageManager.MessageListener> messageListeners = new ArrayList<>();

    private static ArrayList<ContactManager.ContactListener> contactListeners = new ArrayList<>();
    private static ArrayList<Layer.StateListener> stateListeners = new ArrayList<>();

    /**
     * Created lazily with one thread and an unbounded queue, so sync threads run one at a time in
     * submission order.
     */
    private ThreadPoolExecutor executor;
    /**
     * The future of the last submitted sync thread, kept so a running sync can be interrupted.
     */
    private Future syncThreadFuture;

    /**
     * When true, getUserImpl prints account-load failures instead of silently dropping them.
     */
    public static boolean DEBUG_EXCEPTIONS = false;

    private NotificationManager mNotificationManager;

    /**
     * Checks its preconditions in order (not yet initialized, non-null context, non-empty appKey);
     * the constructor then does all of the setup.
     */
    public static void init(Context context, String appKey, String serverAddress) {
        if (mInstance != null) {
            throw new RuntimeException("Layer SDK already initialized");
        }

        if (context == null) {
            throw new NullPointerException("Android application Context can't be null");
        }

        // An empty appKey is rejected like a null one, and with a NullPointerException.
        if (TextUtils.isEmpty(appKey)) {
            throw new NullPointerException("Layer appKey can't be null");
        }



        mInstance = new LayerImpl(context, appKey, serverAddress);
    }

    private LayerImpl(Context context, String appKey, String serverAddress) {
        mContext = context.getApplicationContext();

        // LayerPrefs must be ready before the configuration stores the app key. The configuration
        // initializes it again with the same application context.
        LayerPrefs.init(mContext);

        mConfiguration = new LayerConfigurationImpl(mContext, appKey);

        // A null serverAddress makes this throw IllegalArgumentException after the app key has
        // already been stored.
        mConfiguration.setServerAddress(serverAddress);

        mInstance = this;

        // Opens or creates the database named layer-db. greenDAO's development helper drops and
        // recreates all tables when the schema version changes.
        DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(mContext, "layer-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Reads do not wait for another thread's transaction: SyncMessageThread's takes the locks
        // of entities (the user, messages) that a reading thread may hold, and would deadlock.
        db.enableWriteAheadLogging();
        mDaoMaster = new DaoMaster(db);
        mDaoSession = mDaoMaster.newSession();

        // The wait lock starts out locked. Nothing in this class unlocks it; it is only handed out
        // by getWaitLock.
        mWaitLock = new WaitLock();
        mWaitLock.lock();

        // Each start begins from the default reconnect delay.
        mConfiguration.clearSocketReconnectTimeout();

        // Registering makes EventBus deliver each posted event type to the matching
        // onEventMainThread method below, on the main thread.
        EventBus.getDefault().register(this);

        context.startService(new Intent(context, LayerService.class));
    }

    public static LayerImpl getInstance() {
        if (mInstance == null) {
            throw new RuntimeException("Layer SDK has never been initialized. First call Layer.init(context, appKey)");
        }

        return mInstance;
    }

    /**
     * Returns the active network's type and subtype when it is connected; otherwise a disconnected
     * event with -1 for both.
     */
    public static NetworkEvent getNetworkType() {
        ConnectivityManager connectivityManager  = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            return new NetworkEvent(activeNetInfo.isConnected(), activeNetInfo.getType(), activeNetInfo.getSubtype());
        }
        return new NetworkEvent(false, -1, -1);
    }

    public Context getContext() {
        return mContext;
    }

    public LayerConfigurationImpl getConfiguration() {
        return mConfiguration;
    }


    /**
     * The lock guards only this read; the same session object is shared by all callers.
     */
    public synchronized DaoSession getDaoSession() {
        return mDaoSession;
    }

    public WaitLock getWaitLock()
    {
        return mWaitLock;
    }


    public void setUserImpl(UserImpl user) {
        mUser = user;
        // The stored UUID is what isUserAuthenticated checks, so user must not be null.
        LayerPrefs.setUserUUID(user.getUUID());
    }

    /**
     * Deletes every listed entity table and then the stored user UUID. Afterwards
     * isUserAuthenticated is false and getUserImpl returns null.
     */
    public void clearUser() {
        mUser = null;
        getDaoSession().deleteAll(UserImpl.class);
        getDaoSession().deleteAll(EmailImpl.class);
        getDaoSession().deleteAll(PhoneImpl.class);
        getDaoSession().deleteAll(UrlImpl.class);
        getDaoSession().deleteAll(DeviceImpl.class);
        getDaoSession().deleteAll(PostalAddressImpl.class);
        getDaoSession().deleteAll(LayerAddressImpl.class);
        getDaoSession().deleteAll(SessionImpl.class);
        getDaoSession().deleteAll(SyncOperationImpl.class);
        getDaoSession().deleteAll(BodyPartImpl.class);
        getDaoSession().deleteAll(ConversationImpl.class);
        getDaoSession().deleteAll(ConversationMessageImpl.class);
        getDaoSession().deleteAll(MessageImpl.class);
        getDaoSession().deleteAll(ParticipantImpl.class);
        getDaoSession().deleteAll(RecipientImpl.class);
        getDaoSession().deleteAll(TagImpl.class);
        LayerPrefs.clearUser();
    }

    /**
     * Authentication depends only on a stored user UUID, not on whether a user is cached.
     */
    public boolean isUserAuthenticated() {
        return LayerPrefs.hasUserUUID();
    }

    /**
     * There are three cases. With no cached user and no UUID, it returns null. With no cached user
     * but a stored UUID, it loads the account, and a load failure leaves the result null. With a
     * cached user, it refreshes that user and returns it.
     */
    public UserImpl getUserImpl()
    {
        if (mUser == null) {
            if (isUserAuthenticated()) {
                try {
                    mUser = new UserImpl().loadAccount();
                } catch (Exception e) {
                    if (DEBUG_EXCEPTIONS)
                        e.printStackTrace();
                }
            }
            else
            {
                return null;
            }
        }

        else {

            // A cached user is refreshed on every call rather than returned as is.
            mUser.refresh();
        }

        return mUser;
    }

    public User getUser() {

        return getUserImpl();
    }

    /**
     * Drops the queued sync threads without touching one that is already running.
     */
    public void clearSyncThreadQueue() {
        if (executor != null) {
            executor.getQueue().clear();
        }
    }

    /**
     * cancel(true) interrupts the running sync thread, which stops only if its code responds to
     * interruption.
     */
    public void clearSyncThreadQueueTerminateRunningThread() {
        clearSyncThreadQueue();
        if (syncThreadFuture != null) {
            syncThreadFuture.cancel(true);
        }
    }

    /**
     * A thread is submitted only when nothing is queued, so at most one waits behind the running
     * one. For example, if A is running and B is queued, C is dropped. The Thread is used only as
     * a Runnable, so its run executes on the pool's own thread.
     */
    public void addSyncThreadToExecutor(Thread syncThread)  {
        if (executor == null) {
            executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }
        if (executor.getQueue().isEmpty()) {
            syncThreadFuture = executor.submit(syncThread);
        }
    }

    /**
     * Duplicates are allowed, so a listener added twice is called twice; remove takes out one
     * occurrence.
     */
    public void addMessageListener(MessageManager.MessageListener listener) {
        if (messageListeners == null) {
            messageListeners = new ArrayList<MessageManager.MessageListener>();
        }
        messageListeners.add(listener);
    }

    public void removeMessageListener(MessageManager.MessageListener listener) {
        if (messageListeners != null) {
            messageListeners.remove(listener);
        }
    }

    public void addContactListener(ContactManager.ContactListener listener) {
        if (contactListeners == null) {
            contactListeners = new ArrayList<ContactManager.ContactListener>();
        }
        contactListeners.add(listener);
    }

    public void removeContactListener(ContactManager.ContactListener listener) {
        if (contactListeners != null) {
            contactListeners.remove(listener);
        }
    }

    /**
     * Sends the headers to one audience: the notification manager when there are no message
     * listeners and one is registered, otherwise every listener. With neither, nothing is notified
     * and no bodies are fetched. Bodies are fetched for the whole batch if the notification
     * manager or any listener returns true.
     */
    public void onEventMainThread(MessageNewEvent e) {

        boolean autoFetchBodies = false;
        if (messageListeners.isEmpty() && mNotificationManager != null) {
            List<Message> notificationMessages = new ArrayList<>();

            for (MessageImpl m : e.getMessages()) {
                // Skips messages whose sender address contains the current user's UUID;
                // getUserImpl must return a user at this point.
                if (!m.getSenderLayerAddressId().contains(getUserImpl().getUUID())) {
                    notificationMessages.add(m);
                }
            }
            if (!notificationMessages.isEmpty())
                autoFetchBodies = mNotificationManager.onHeadersReceived(getContext(), notificationMessages);
        } else {
            for (MessageManager.MessageListener l : messageListeners) {
                // The non-short-circuit |= still calls every listener after one has returned true,
                // and each listener gets its own copy of the list.
                autoFetchBodies |= l.onHeadersReceived(new ArrayList<Message>(e.getMessages()));
            }
        }
        if (autoFetchBodies) {
            // The fetch uses every message in the event, including those filtered out of
            // notifications.
            new MessageBodiesGet(e.getMessages()).execute();
        }
    }

    /**
     * Uses the same routing and the same self-sender filter as new headers, but nothing is fetched
     * afterwards.
     */
    public void onEventMainThread(MessageBodiesEvent e) {
        if (messageListeners.isEmpty() && mNotificationManager != null) {
            List<Message> notificationMessages = new ArrayList<>();

            for (MessageImpl m : e.getMessages()) {
                if (!m.getSenderLayerAddressId().contains(getUserImpl().getUUID())) {
                    notificationMessages.add(m);
                }
            }
            if (!notificationMessages.isEmpty())
                mNotificationManager.onBodiesReceived(getContext(), notificationMessages);
        } else {
            for (MessageManager.MessageListener l : messageListeners) {
                l.onBodiesReceived(new ArrayList<Message>(e.getMessages()));
            }
        }
    }

    /**
     * Single-message variant: the notification manager is skipped when the current user sent the
     * message.
     */
    public void onEventMainThread(MessageRecipientStateEvent e) {
        if (messageListeners.isEmpty() && mNotificationManager != null) {
            if (!e.getMessage().getSenderLayerAddressId().contains(getUserImpl().getUUID())) {
                mNotificationManager.onStateChanged(getContext(), e.getRecipientState(), e.getRecipient(), e.getMessage());

            }
        } else
            for (MessageManager.MessageListener l : messageListeners) {
                l.onStateChanged(e.getRecipientState(), e.getRecipient(), e.getMessage());
            }
    }

    /**
     * Error and tag events go only to message listeners, never to the notification manager, and
     * are dropped when there are none.
     */
    public void onEventMainThread(MessageErrorEvent e) {
        for(MessageManager.MessageListener l : messageListeners) {
            l.onError(e.getErrorCode(), e.getErrorMessage());
        }
    }

    public void onEventMainThread(MessageUpdateTagsEvent e) {
        for(MessageManager.MessageListener l : messageListeners) {
            l.onMessageTagChanged(e.getTags(), e.getMessage());
        }
    }

    /**
     * Contact events go to every contact listener and are dropped when none is registered.
     */
    public void onEventMainThread(ContactSyncedEvent e) {
        for(ContactManager.ContactListener l : contactListeners) {
            l.onContactsSynced(e.getContacts());
        }
    }

    public void onEventMainThread(ContactDeletedEvent e) {
        for(ContactManager.ContactListener l : contactListeners) {
            l.onContactsDeleted(e.getContacts());
        }
    }

    public void onEventMainThread(ContactErrorEvent e) {
        for(ContactManager.ContactListener l : contactListeners) {
            l.onError(e.getErrorCode(), e.getErrorMessage());
        }
    }

    /**
     * Passes the event's state sets to every state listener.
     */
    public void onEventMainThread(StateEvent e){
        if(stateListeners != null){
            for(Layer.StateListener l : stateListeners){
                l.onChange(e.getStateEnumSets());
            }
        }
    }

    public void registerNotificationManager(NotificationManager notificationManager)
    {
        mNotificationManager = notificationManager;
    }

    /**
     * Clears the manager whatever argument is passed.
     */
    public void unregisterNotificationManager(NotificationManager notificationManager)
    {
        mNotificationManager = null;
    }

    public void addSessionListener(Layer.StateListener listener) {
        if (stateListeners == null) {
            stateListeners = new ArrayList<Layer.StateListener>();
        }
        stateListeners.add(listener);
    }

    public void removeSessionListener(Layer.StateListener listener) {
        if (stateListeners != null) {
            stateListeners.remove(listener);
        }
    }

}
