/*
 * Interface for a message tag: settable text linked back to its message.
 */
package layer.sdk.messages;

/**
 * Text tag attached to a message.
 */
public interface Tag {

    /**
     * @return text of the tag
     */
    public String getTag();

    public void setTag(String tag);

    /**
     * @return the message the tag is attached to
     */
    public Message getMessage();

}
