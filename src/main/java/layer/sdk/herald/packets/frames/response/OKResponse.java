/*
 * Serializes a fixed five-byte response: a payload length of 1 and a status byte of 0x80; its
 * response type is 0.
 */
package layer.sdk.herald.packets.frames.response;

import java.nio.ByteBuffer;

public class OKResponse extends ResponseFrame {

    public OKResponse() {

    }

    @Override
    public byte getResponseType() {
        return 0;
    }

    @Override
    public byte[] build() {

        ByteBuffer b = ByteBuffer.allocate(5);

        //The size of the payload
        b.putInt(1);

        //10000000
        b.put((byte)128);

        return b.array();

    }

}
