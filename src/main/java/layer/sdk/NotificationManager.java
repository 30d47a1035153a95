package layer.sdk;

import android.content.Context;

import java.util.List;

import layer.sdk.messages.Message;
import layer.sdk.messages.Recipient;

/**
 * Use this interface to drive Android notification (NotificationManager API). The SDK transmits to NotificationManager events indicating that something has been changed at messages. It's up to the registered class to decide is these events should results to Android Notification or unread badge, and eventually what kind of events should be notified. For example you may choose to drop MessageState events for your notifications.
 */

public interface NotificationManager {

    /**
     *
     * New unread messages
     *
     * @param context
     * @param messages
     */
    public boolean onHeadersReceived(Context context, List<Message> messages);

    /**
     *
     * New messages bodies available
     *
     * @param context
     * @param messages
     */
    public void onBodiesReceived(Context context, List<Message> messages);

    /**
     * State changed
     *
     * @param context
     */
    public void onStateChanged(Context context, Recipient.State state, Recipient recipient, Message message);
}
