/*
 * Interface tying one recipient address to that recipient's delivery state for its message.
 */
package layer.sdk.messages;

import layer.sdk.LayerAddress;

/**
 * A recipient of a message and how far the message has got to it.
 */
public interface Recipient {

    /**
     * Delivery state of a message for one recipient. The values are those of the wire protocol.
     */
    public enum State {
        /**
         * Values 0 to 3 rise with delivery progress, and addRecipient on Message starts a
         * recipient at PENDING. findByValue turns a wire int back into a state and returns null
         * for any int outside 0 to 3.
         */
        PENDING(0),
        SENT(1),
        DELIVERED(2),
        READ(3);

        /**
         * Kept separate from the ordinal, so the wire numbers stay fixed even if constants are
         * added or reordered.
         */
        private final int value;

        private State(int value) {
            this.value = value;
        }

        /**
         * @return the stored int value
         */
        public int getValue() {
            return value;
        }

        /**
         * @return the state with the given value, or null if there is none
         */
        public static State findByValue(int value) {
            for (State s : values()) {
                if (s.value == value) return s;
            }
            return null;
        }
    }

    /**
     * @return address of the recipient
     */
    public LayerAddress getLayerAddress();

    /**
     * @return delivery state for this recipient
     */
    public State getState();

    /**
     * @return the message the recipient belongs to
     */
    public Message getMessage();

}
