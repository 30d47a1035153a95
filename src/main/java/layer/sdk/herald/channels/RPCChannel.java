/*
 * Channel that one listener at a time can claim. tryGrab and release, both synchronized, flip the
 * isFree flag and set or clear the listener. Frame events are forwarded to whichever listener
 * currently holds the channel; while no one holds it, the events are dropped.
 */
package layer.sdk.herald.channels;

import layer.sdk.herald.HeraldConnection;
import layer.sdk.herald.callbacks.ChannelListener;
import layer.sdk.herald.packets.frames.DataFrame;

public class RPCChannel extends BaseChannel {

    private static final String TAG = RPCChannel.class.getSimpleName();

    private boolean isFree;
    private ChannelListener channelListener;

    public RPCChannel(HeraldConnection con, int id) {
        super(con, HeraldConnection.ChannelType.RPC, id);
        isFree = true;
    }

    /**
     * Returns false without changing anything if the channel is already held. A null listener
     * still claims the channel, but then no events reach anyone.
     */
    public synchronized boolean tryGrab(ChannelListener listener) {
        if (isFree) {
            isFree = false;
            channelListener = listener;
            return true;
        }

        return false;
    }

    /**
     * Does not check which caller grabbed the channel; any call frees it and detaches the current
     * listener.
     */
    public synchronized void release() {
        isFree = true;
        channelListener = null;
    }

    @Override
    public void frameSent(DataFrame frame) {
        // read once: release() may clear the field from another thread
        ChannelListener listener = channelListener;
        if (listener != null) {
            listener.frameSent(this, frame);
        }
    }

    @Override
    public void frameReceived(DataFrame frame) {
        // read once: release() may clear the field from another thread
        ChannelListener listener = channelListener;
        if (listener != null) {
            listener.frameReceived(this, frame);
        }
    }

    @Override
    public String toString() {
        return "Channel " + getChannelId() + ", Type=" + getChannelType() + ", Free=" + isFree;
    }

}
