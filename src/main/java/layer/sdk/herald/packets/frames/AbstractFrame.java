/*
 * Base for any frame that can serialize itself into bytes for sending.
 */
package layer.sdk.herald.packets.frames;

public abstract class AbstractFrame {

    public abstract byte[] build();

}
