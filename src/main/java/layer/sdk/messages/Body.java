package layer.sdk.messages;

import java.util.List;

/**
 * The body of a message, made of one or more body parts.
 */
public interface Body {

    /**
     * Adds a part to the body.
     *
     * @param bodyPart part created by MessageManager
     * @return true if the part was added
     */
    public boolean addBodyPart(BodyPart bodyPart);

    /**
     * Removes a part from the body.
     *
     * @param bodyPart part to be removed
     * @return true if the part was removed
     */
    public boolean removeBodyPart(BodyPart bodyPart);

    /**
     * @return a copy of the list of parts; changing it does not change the body
     */
    public List<BodyPart> getBodyParts();

    /**
     * @return the message the body belongs to
     */
    public Message getMessage();

}
