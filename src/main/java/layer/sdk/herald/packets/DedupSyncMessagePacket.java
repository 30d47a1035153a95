/*
 * Data packet whose frames all carry the dedup sync type. DataPacket's constructor splits the
 * payload and calls makeFrame once per chunk.
 */
package layer.sdk.herald.packets;

import layer.sdk.herald.PacketFactory;
import layer.sdk.herald.channels.BaseChannel;
import layer.sdk.herald.packets.frames.DataFrame;

public class DedupSyncMessagePacket extends DataPacket {

    public DedupSyncMessagePacket(byte[] data, BaseChannel channel, int frameSize) {
        super(data, channel, frameSize);
    }

    @Override
    protected DataFrame makeFrame(byte[] payload, int totalSize) {
        return new DataFrame(payload, totalSize, PacketFactory.PT_DEDUP_SYNC,
                getChannel());
    }

}
