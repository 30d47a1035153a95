/*
 * Holds one chunk of a packet's payload together with the packet's total size, its type and its
 * channel. build serializes these into a length-prefixed wire record. The payload array is stored
 * as given and returned as is by getPayload.
 */
package layer.sdk.herald.packets.frames;

import java.nio.ByteBuffer;

import layer.sdk.herald.channels.BaseChannel;

public class DataFrame extends BaseFrame {

    private final byte[] data;
    private final int totalSize;
    private final byte type;
    private final BaseChannel channel;

    public DataFrame(byte[] data, int totalSize, byte type, BaseChannel channel) {
        super();
        if (data == null) {
            throw new IllegalArgumentException("frame cannot have null data");
        }
        this.data = data;
        this.totalSize = totalSize;
        this.type = type;
        this.channel = channel;
    }

    @Override
    public byte[] build() {
        // Layout: a four-byte length of the remaining bytes (6 + payload), a type byte with 0x40
        // set, the channel id byte, the four-byte total size, then the payload. For example, a
        // 3-byte payload gives 13 bytes with a prefix of 9. Integers are written big-endian,
        // ByteBuffer's default.
        ByteBuffer buffer = ByteBuffer.allocate(10 + data.length);
        buffer.putInt(6 + data.length);

        // packet type combined with the data frame flag
        byte header = type;
        header |= 0x40;
        buffer.put(header);
        buffer.put((byte) channel.getChannelId());
        buffer.putInt(totalSize);
        buffer.put(data);

        return buffer.array();
    }

    public BaseChannel getChannel() {
        return channel;
    }

    public byte[] getPayload() {
        return data;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public byte getType() {
        return type;
    }

    @Override
    public String toString() {
        // Decodes the payload with the platform default charset, so binary payloads print
        // unreadably.
        return new String(data);
    }
}
