/*
 * Receives a complete data packet that arrived on a push channel.
 */
package layer.sdk.herald.callbacks;

import layer.sdk.herald.packets.DataPacket;

public interface PushListener {

    void pushPacketReceived(DataPacket packet);

}
