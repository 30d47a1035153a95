/*
 * Frame base that adds a shared HEADER_SIZE constant of four bytes.
 */
package layer.sdk.herald.packets.frames;

public abstract class BaseFrame extends AbstractFrame {

    public static final int HEADER_SIZE = 4;

}
