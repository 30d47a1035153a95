/*
 * Serializes a fixed five-byte frame: a payload length of 1 followed by a single type byte of
 * 0xC0.
 */
package layer.sdk.herald.packets.frames.control;

import java.nio.ByteBuffer;

public class KeepaliveFrame extends ControlFrame {

    public KeepaliveFrame() {

    }

    @Override
    public byte[] build() {

        ByteBuffer b = ByteBuffer.allocate(5);

        //The size of the payload
        b.putInt(1);

        //11000000
        b.put((byte)192);

        return b.array();

    }

}
