/*
 * Base for response frames, each reporting a one-byte response type.
 */
package layer.sdk.herald.packets.frames.response;

import layer.sdk.herald.packets.frames.BaseFrame;

public abstract class ResponseFrame extends BaseFrame {

    public abstract byte getResponseType();

}
