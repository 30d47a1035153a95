/*
 * Reassembles pushed packets from a stream of data frames and hands each completed packet to the
 * owning connection. Reassembly state lives in inputBuffer, which is null between packets and is
 * sized to the total declared by a packet's first frame. Any inconsistent frame discards the
 * partial packet and returns without delivering anything. A frame is inconsistent if its total is
 * negative, its total differs from the one in progress, or its payload overflows the buffer.
 */
package layer.sdk.herald.channels;

import java.nio.ByteBuffer;

import layer.sdk.herald.HeraldConnection;
import layer.sdk.herald.Log;
import layer.sdk.herald.PacketFactory;
import layer.sdk.herald.packets.DataPacket;
import layer.sdk.herald.packets.frames.DataFrame;

public class PushChannel extends BaseChannel {

    private static final String TAG = PushChannel.class.getSimpleName();

    /**
     * Null when no packet is in progress; otherwise its capacity is the total size that every
     * later frame of the packet must declare.
     */
    private ByteBuffer inputBuffer;

    public PushChannel(HeraldConnection con, int id) {
        super(con, HeraldConnection.ChannelType.PUSH, id);
    }

    @Override
    public void frameReceived(DataFrame frame) {
        int totalSize = frame.getTotalSize();
        byte[] payload = frame.getPayload();

        if (totalSize < 0) {
            Log.d(TAG, "pushPacketReceived: invalid total size " + totalSize + ", dropping frame");
            inputBuffer = null;
            return;
        }

        // Example: a 10-byte packet sent as frames of 6 and 4 bytes allocates 10 here. Position
        // then reaches 6 and then 10, which completes the packet. A zero total with an empty
        // payload completes at once as an empty packet.
        if (inputBuffer == null) {
            inputBuffer = ByteBuffer.allocate(totalSize);
        } else if (inputBuffer.capacity() != totalSize) {
            Log.d(TAG, "pushPacketReceived: total size " + totalSize + " does not match packet in progress ("
                    + inputBuffer.capacity() + "), dropping packet");
            inputBuffer = null;
            return;
        }

        if (payload.length > inputBuffer.remaining()) {
            Log.d(TAG, "pushPacketReceived: frame payload exceeds declared total size, dropping packet");
            inputBuffer = null;
            return;
        }

        Log.d(TAG, "pushPacketReceived: Channel=" + this + ", Frame=" + frame + ", Input=" + inputBuffer);

        // Add the packet data to the incoming buffer
        inputBuffer.put(payload);

        // check for completion
        if (inputBuffer.position() == totalSize) {
            Log.d(TAG, "pushPacketReceived: unlocking waitLock");
            inputBuffer.flip();
            // array() returns the whole backing array, which holds exactly totalSize bytes because
            // capacity equals totalSize. The buffer is cleared before the hand-off so that the
            // next frame starts a fresh packet.
            DataPacket packet = PacketFactory.createPacket(frame.getType(), inputBuffer.array(), this);
            inputBuffer = null;

            getConnection().pushPacketReceived(this, packet);
        }
    }

}
