/*
 * Serializes a six-byte frame: a payload length of 2, a fixed type byte of 8, then the channel id
 * byte. Unlike the add frame, the type byte carries no channel-type bits.
 */
package layer.sdk.herald.packets.frames.control;

import java.nio.ByteBuffer;

public class DeleteChannelFrame extends ControlFrame {

    private final byte channelId;

    public DeleteChannelFrame(byte channelId) {
        this.channelId = channelId;
    }

    @Override
    public byte[] build() {

        ByteBuffer b = ByteBuffer.allocate(6);
        byte oneByte;

        b.putInt(2);

        oneByte = 8;

        b.put(oneByte);

        b.put(channelId);

        return b.array();

    }
}
