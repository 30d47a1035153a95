/*
 * Serializes a channel-open request into six bytes: a four-byte payload length of 2, a type byte,
 * then the channel id.
 */
package layer.sdk.herald.packets.frames.control;

import java.nio.ByteBuffer;

import layer.sdk.herald.HeraldConnection;

public class AddChannelFrame extends ControlFrame {

    private final HeraldConnection.ChannelType channelType;
    private final int channelId;

    public AddChannelFrame(HeraldConnection.ChannelType channelType, int channelId) {
        this.channelType = channelType;
        this.channelId = channelId;
    }

    @Override
    public byte[] build() {

        ByteBuffer b = ByteBuffer.allocate(6);
        byte oneByte;

        b.putInt(2);

        oneByte = 4;

        // The low two bits of the type byte carry the channel type, so a type value of 1 gives 4|1
        // = 5.
        oneByte |= channelType.getValue() & 3;

        b.put(oneByte);

        b.put((byte)channelId);

        return b.array();

    }

}
