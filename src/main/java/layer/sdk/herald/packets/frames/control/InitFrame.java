/*
 * Serializes the eleven-byte opening frame: the five-byte LAYER marker, the major and minor
 * version bytes, then a four-byte default frame size. Unlike the other control frames, it has no
 * length prefix.
 */
package layer.sdk.herald.packets.frames.control;

import java.nio.ByteBuffer;

public class InitFrame extends ControlFrame {

    /**
     * 5 marker bytes + 1 + 1 + 4 size bytes = 11; the buffer overflows if a field is added without
     * raising this.
     */
    private static final int SIZE = 11;

    private static final byte[] LAYER = {0x4c, 0x41, 0x59, 0x45, 0x52};

    private byte versionMajor;
    private byte versionMinor;
    private int defaultFrameSize;

    public InitFrame(byte versionMajor, byte versionMinor, int defaultFrameSize) {
        this.versionMajor = versionMajor;
        this.versionMinor = versionMinor;
        this.defaultFrameSize = defaultFrameSize;
    }

    @Override
    public byte[] build() {

        ByteBuffer b = ByteBuffer.allocate(SIZE);

        b.put(LAYER);
        b.put(versionMajor);
        b.put(versionMinor);
        // ByteBuffer's default big-endian order applies here, so the size is written high byte
        // first.
        b.putInt(defaultFrameSize);

        return b.array();

    }

    @Override
    public String toString() {
        return "[LAYER | " + versionMajor + " | " + versionMinor + " | " + defaultFrameSize + "]";
    }
}
