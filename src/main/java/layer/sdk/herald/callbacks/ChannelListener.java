/*
 * Lets the current holder of an RPC channel observe each data frame sent or received on it.
 */
package layer.sdk.herald.callbacks;

import layer.sdk.herald.channels.RPCChannel;
import layer.sdk.herald.packets.frames.DataFrame;

public interface ChannelListener {

    void frameSent(RPCChannel channel, DataFrame frame);

    void frameReceived(RPCChannel channel, DataFrame frame);

}
