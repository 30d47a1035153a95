/*
 * Abstract base for control frames; it adds nothing to BaseFrame.
 */
package layer.sdk.herald.packets.frames.control;

import layer.sdk.herald.packets.frames.BaseFrame;

public abstract class ControlFrame extends BaseFrame {



}
