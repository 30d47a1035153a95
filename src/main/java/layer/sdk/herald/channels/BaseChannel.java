/*
 * Common base for channels bound to one connection, holding the channel's type and numeric id. The
 * constructor rejects a null or disconnected connection, and any id outside the range 0 up to, but
 * excluding, HeraldConnection.INVALID_CHANNEL. As a result, every channel refers to a live
 * connection when it is created. frameSent and frameReceived are empty hooks that subclasses
 * override to react to traffic.
 */
package layer.sdk.herald.channels;

import layer.sdk.herald.HeraldConnection;
import layer.sdk.herald.packets.frames.DataFrame;

public abstract class BaseChannel {

    private final HeraldConnection.ChannelType channelType;
    private final HeraldConnection connection;
    private final int channelId;

    BaseChannel(HeraldConnection con, HeraldConnection.ChannelType type, int id) {
        if (con == null || !con.isConnected()) {
            throw new IllegalArgumentException("can't use null connection");
        }
        if (id < 0 || id >= HeraldConnection.INVALID_CHANNEL) {
            throw new IllegalArgumentException("invalid channel id - " + id);
        }
        this.connection = con;
        this.channelType = type;
        this.channelId = id;
    }

    public HeraldConnection.ChannelType getChannelType() {
        return channelType;
    }

    public int getChannelId() {
        return channelId;
    }

    /**
     * Package-private so that only channel subclasses can reach the connection, as PushChannel
     * does to hand off finished packets.
     */
    HeraldConnection getConnection() {
        return connection;
    }

    public void frameSent(DataFrame frame) {
    }

    public void frameReceived(DataFrame frame) {
    }
}
