/*
 * Serializes an access token as a length-prefixed frame: a four-byte length, a zero type byte,
 * then the token bytes.
 */
package layer.sdk.herald.packets.frames.control;

import java.nio.ByteBuffer;

public class AuthFrame extends ControlFrame {

    private final String accessToken;

    public AuthFrame(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public byte[] build() {
        byte[] tokenBytes = accessToken.getBytes();

        ByteBuffer b = ByteBuffer.allocate(Integer.SIZE/8 + Byte.SIZE/8 + tokenBytes.length);
        // The length counts the type byte and the token but not itself, so a 10-byte token gives
        // 11.
        b.putInt(Byte.SIZE/8 + tokenBytes.length);
        b.put((byte)0);
        b.put(tokenBytes);
        return b.array();
    }
}
