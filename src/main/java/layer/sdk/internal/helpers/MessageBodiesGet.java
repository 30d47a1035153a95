/*
 * Fetches the bodies of a list of messages from the server and attaches them. doInBackground
 * collects the message UUIDs, calls ThriftWrapper.getBody, and sets each body on its message. It
 * then marks every message PRESENT and calls update on it; on a TException it marks them
 * NOT_PRESENT instead. onPostExecute always posts on the default EventBus: a MessageBodiesEvent on
 * success, a MessageErrorEvent otherwise.
 */
package layer.sdk.internal.helpers;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import layer.sdk.MessageManager;
import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.Log;
import layer.sdk.internal.events.MessageBodiesEvent;
import layer.sdk.internal.events.MessageErrorEvent;
import layer.sdk.internal.models.messages.BodyImpl;
import layer.sdk.internal.models.messages.MessageImpl;
import layer.sdk.internal.thrift.ThriftWrapper;
import layer.sdk.messages.Message;

import org.apache.thrift.TException;

/**
 * Fetches the bodies of the given messages in the background and posts the result on the EventBus
 */
public class MessageBodiesGet extends ThriftHelper {
    private static final String TAG = MessageBodiesGet.class.getSimpleName();

    List<MessageImpl> mMessages;
    MessageManager.MessageListener mCallback;

    public MessageBodiesGet(List<MessageImpl> messages) {
        mMessages = messages;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "doInBackground");

        try {
            // UUIDs are gathered in list order, which the pairing loop below depends on.
            List<String> messageUUIDs = new ArrayList<String>(mMessages.size());
            for(MessageImpl m : mMessages) {
                messageUUIDs.add(m.getUUID());
            }
            List<BodyImpl> res = new ThriftWrapper(getClient()).getBody(messageUUIDs);

            // Pairs bodies to messages by position, so this relies on getBody returning one body
            // per UUID, in the order sent.
            for(int i=0 ; i<mMessages.size() ; i++) {
                mMessages.get(i).setBodyImpl(res.get(i));
            }
            List<Message> messagesList = new ArrayList<Message>();
            for (MessageImpl message : mMessages) {
                messagesList.add(message);
            }
            // The state is set only after every body has been attached, so no message is marked
            // PRESENT without its body.
            setMessageBodiesStatus(Message.BodiesState.PRESENT);
            mObject = messagesList;



        }catch (TException e) {
            if (LayerImpl.DEBUG_EXCEPTIONS) e.printStackTrace();
            mCode = 100;
            mMessage = UNKNOWN_ERROR;
            setMessageBodiesStatus(Message.BodiesState.NOT_PRESENT);
        }

        closeTransport();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if(mCode == -1) {
            EventBus.getDefault().post(new MessageBodiesEvent(mMessages));
        } else {
            EventBus.getDefault().post(new MessageErrorEvent(mCode, mMessage));
        }
    }

    /**
     * Applied to every message in the batch on success and on failure alike, so all messages
     * handled by one task end in the same state.
     */
    private void setMessageBodiesStatus(Message.BodiesState state) {
        for (MessageImpl m : mMessages) {
            m.setBodiesState(state);
            m.update();
        }
    }
}
