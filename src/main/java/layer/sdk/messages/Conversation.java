/*
 * Public view of a conversation: its id, optional thread id, type, participant addresses and
 * messages. The messages come either as a full list or as a lazy list the caller must close. The
 * nested enums carry the int values used for storage, and the sort and matching enums are options
 * callers pick.
 */
package layer.sdk.messages;

import java.util.List;

import layer.sdk.LayerAddress;
import layer.sdk.LayerLazyList;

/**
 * A group of messages, formed by thread id, by reply tree or by the set of participants.
 */
public interface Conversation {

    /**
     * How the messages of a conversation are grouped.
     */
    public enum Type {
        /**
         * getValue returns these numbers and findByValue reads them, not the ordinals. Reordering
         * the constants therefore changes nothing, but changing a number changes the meaning of
         * stored values.
         */
        THREAD(0),
        TREE(1),
        PARTICIPANTS(2);

        private final int value;

        private Type(int value) {
            this.value = value;
        }

        /**
         * @return the stored int value
         */
        public int getValue() {
            return value;
        }

        /**
         * @return the type with the given value, or null if there is none
         */
        public static Type findByValue(int value) {
            // Linear scan over the constants. An unknown int such as 5 returns null rather than
            // throwing, so callers must handle null.
            for (Type t : values()) {
                if (t.value == value) return t;
            }
            return null;
        }
    }

    /**
     * Order of conversations by the time they were last updated.
     */
    public enum SortOrder {
        ASC,
        DESC
    }

    /**
     * How the participants of a conversation are matched against the given ones.
     */
    public enum ParticipantMatching {
        /**
         * The participants are exactly the given ones (and the current user).
         */
        ONLY,
        /**
         * The participants include all the given ones (and the current user).
         */
        INCLUDE
    }

    /**
     * @return id of the conversation
     */
    public long getConversationId();

    public String getThreadId();

    public void setThreadId(String threadId);

    /**
     * @return the messages of the conversation
     */
    public List<Message> getMessages();

    /**
     * @return the messages of the conversation, loaded on demand; close the list when finished
     */
    public LayerLazyList<Message> getMessagesLazily();

    /**
     * @return the latest message of the conversation
     */
    public Message getConversationLastMessage();

    public Type getType();

    /**
     * @return addresses of the participants
     */
    public List<LayerAddress> getParticipants();

}
