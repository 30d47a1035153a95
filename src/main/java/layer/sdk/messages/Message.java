/*
 * Interface for a message's mutable state: identity, body, recipients, tags, subject, two
 * timestamps, and its place in a reply tree and a thread. The recipient and tag getters hand out
 * copies, so changes go through the add, remove and set methods. BodiesState records how far
 * fetching the body has got.
 */
package layer.sdk.messages;

import java.util.List;

import layer.sdk.LayerAddress;

/**
 * A message: its sender, recipients, subject, body, tags and place in a thread.
 */
public interface Message {

    /**
     * Whether the body of a message has been fetched from the server.
     */
    public enum BodiesState {
        /**
         * Values 0 to 2 follow the fetch order. getValue and findByValue map them to and from
         * stored ints, and an unknown int gives null.
         */
        NOT_PRESENT(0),
        FETCHING(1),
        PRESENT(2);

        private final int value;

        private BodiesState(int value) {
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
        public static BodiesState findByValue(int value) {
            for (BodiesState s : values()) {
                if (s.value == value) return s;
            }
            return null;
        }
    }

    /**
     * @return UUID of the message
     */
    public String getUUID();

    public void setUUID(String UUID);

    /**
     * @return the body; its parts are present only once the body has been fetched
     */
    public Body getBody();

    public void setBody(Body body);

    /**
     * @return a copy of the list of recipients
     */
    public List<Recipient> getRecipients();

    /**
     * Replaces the whole list, whereas addRecipient and removeRecipient work one address at a
     * time. Because getRecipients returns a copy, editing that copy changes nothing.
     */
    public void setRecipients(List<Recipient> recipients);

    /**
     * Adds a recipient in state PENDING.
     *
     * @param layerAddress address of the recipient
     * @return true if the recipient was added
     */
    public boolean addRecipient(LayerAddress layerAddress);

    /**
     * @param layerAddress address of the recipient
     * @return true if the recipient was removed
     */
    public boolean removeRecipient(LayerAddress layerAddress);

    /**
     * @return address of the sender, or null if the message has none yet
     */
    public LayerAddress getSender();

    /**
     * @return a copy of the list of tags
     */
    public List<Tag> getTags();

    /**
     * setTags(null) does not compile without a cast, because null fits both this List overload and
     * the String[] one.
     */
    public void setTags(List<Tag> tags);

    /**
     * Replaces the tags with one tag per string.
     */
    public void setTags(String[] tags);

    public boolean addTag(Tag tag);

    public boolean removeTag(Tag tag);

    public String getSubject();

    public void setSubject(String subject);

    /**
     * @return time the server gave the message, in ms
     */
    public Long getTimestamp();

    /**
     * Both timestamps are boxed Longs in ms, so either can be null.
     */
    public void setTimestamp(Long timestamp);

    /**
     * @return time the sender sent the message, in ms
     */
    public Long getSenderTimestamp();

    public void setSenderTimestamp(Long senderTimestamp);

    /**
     * @return the message this one replies to, or null
     */
    public Message getParentMessage();

    public void setParentMessage(Message parentMessage);

    /**
     * @return the replies to this message
     */
    public List<Message> getChildMessages();

    public BodiesState getBodiesState();

    /**
     * @return id of the thread the message belongs to
     */
    public String getThreadId();

    public void setThreadId(String threadId);

}
