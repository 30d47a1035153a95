/*
 * Splits a payload into frames of at most frameSize bytes at construction time and can join the
 * frame payloads back together. Each frame carries the full payload length and is built by the
 * subclass's makeFrame, so subclasses only choose the packet type. Frames keep their original
 * order. getFrames hands out a copy of the list, so callers cannot add or remove frames.
 */
package layer.sdk.herald.packets;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import layer.sdk.herald.channels.BaseChannel;
import layer.sdk.herald.packets.frames.DataFrame;

public abstract class DataPacket {

    private final int frameSize;
    private final BaseChannel channel;
    private final List<DataFrame> frames = new ArrayList<DataFrame>();
    private final int payloadSize;

    /**
     * channel and frameSize are assigned before makeFrames runs because it calls the overridable
     * makeFrame while the subclass is still unconstructed. Subclass versions of makeFrame read
     * getChannel.
     */
    public DataPacket(byte[] data, BaseChannel channel, int frameSize) {
        this.frameSize = frameSize;
        this.channel = channel;
        this.payloadSize = data.length;
        makeFrames(data);
    }

    public List<DataFrame> getFrames() {
        return new ArrayList<DataFrame>(frames);
    }

    public BaseChannel getChannel() {
        return channel;
    }

    private int getPayloadSize() {
        return payloadSize;
    }

    private void makeFrames(byte[] data) {
        ByteBuffer buffer = ByteBuffer.allocate(data.length);
        buffer.put(data);
        buffer.position(0);

        // Example: 10 bytes with frameSize 4 yield frames of 4, 4 and 2 bytes, each given
        // totalSize 10. An empty array yields no frames.
        while (buffer.hasRemaining()) {
            int len = frameSize;
            if (buffer.remaining() < frameSize) {
                len = buffer.remaining();
            }

            byte[] frameData = new byte[len];
            buffer.get(frameData, 0, len);

            DataFrame frame = makeFrame(frameData, data.length);
            frames.add(frame);
        }
    }

    protected abstract DataFrame makeFrame(byte[] payload, int totalSize);

    @Override
    public String toString() {
        String str = "Packet: ";
        for (DataFrame f : frames) {
            str += f.toString() + " ";
        }
        return str;
    }

    public byte[] getPayload() {
        // A packet built from an empty array has no frames, so this returns an empty array.
        if (frames.isEmpty()) {
            return new byte[]{};
        }

        // Sized to the original length, so the ordered chunks fill the buffer exactly and array()
        // returns just the payload.
        ByteBuffer buffer = ByteBuffer.allocate(payloadSize);
        for (DataFrame f : frames) {
            buffer.put(f.getPayload());
        }
        buffer.flip();
        return buffer.array();
    }
}
