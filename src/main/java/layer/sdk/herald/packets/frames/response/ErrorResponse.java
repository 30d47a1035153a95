package layer.sdk.herald.packets.frames.response;

import java.nio.ByteBuffer;

public class ErrorResponse extends ResponseFrame {

    private byte errorCode = 0;

    public ErrorResponse(byte errorCode) {
        this.errorCode = errorCode;
    }

    public byte getErrorCode() {
        return errorCode;
    }

    @Override
    public byte getResponseType() {
        // The error type is 1; OKResponse reports 0.
        return 1;
    }



    /**
     * Codes above 31 keep only their low five bits, so code 33 is sent as 1.
     */
    @Override
    public byte[] build() {

        ByteBuffer b = ByteBuffer.allocate(5);

        //The size of the payload
        b.putInt(1);

        // Error code goes into the low five bits
        byte oneByte = (byte)(0xA0 | errorCode & 0x1F);

        // The & binds before the |, so the mask never clears the 0xA0 bits.
        b.put(oneByte);

        return b.array();

    }

}
