/*
 * Holds a message's body parts as a list of BodyPartImpl, plus a link back to the owning
 * MessageImpl. The public Body methods take a BodyPart, pass it through BaseDerived.check and cast
 * it to BodyPartImpl before changing the list, while getBodyParts hands out a copy.
 */
package layer.sdk.internal.models.messages;

import java.util.ArrayList;
import java.util.List;

import layer.sdk.internal.utilities.BaseDerived;
import layer.sdk.messages.Body;
import layer.sdk.messages.BodyPart;
import layer.sdk.messages.Message;

/**
 * The overall body of the message (combined of BodyParts).
 */
public class BodyImpl implements Body {

    // BEGIN INCLUDE MEMBERS
    /**
     * a relation property
     */
    MessageImpl messageImpl;
    // END INCLUDE MEMBERS

    //<editor-fold desc="Getters/Setters">
    public MessageImpl getMessageImpl() {
        return messageImpl;
    }

    public void setMessageImpl(MessageImpl messageImpl) {
        this.messageImpl = messageImpl;
    }

    public void setBodyPartImplList(List<BodyPartImpl> bodyPartImplList) {
        this.bodyPartImplList = bodyPartImplList;
    }

    //</editor-fold>


    //<editor-fold desc="Constructors">
    public BodyImpl() {
        // Starts with an empty list, so add, remove and toString work before any part exists.
        bodyPartImplList = new ArrayList<BodyPartImpl>();
    }

    public BodyImpl(MessageImpl message, BodyPartImpl bodyPart) {
        this.messageImpl = message;
        bodyPartImplList = new ArrayList<BodyPartImpl>();
        bodyPartImplList.add(bodyPart);
    }

    public BodyImpl(MessageImpl message, List<BodyPartImpl> bodyPartImplList) {
        this.messageImpl = message;
        // The given list is kept, not copied, so later changes made through it show up in this
        // body and the other way round.
        this.bodyPartImplList = bodyPartImplList;
    }
    //</editor-fold>


    //<editor-fold desc="Body implementation">
    @Override
    public boolean addBodyPart(BodyPart bodyPart) {
        if (null == bodyPart)
            throw new IllegalArgumentException("Parameter bodyPart is null");

        BaseDerived.check(bodyPart);
        return getBodyPartImplList().add((BodyPartImpl) bodyPart);
    }

    @Override
    public boolean removeBodyPart(BodyPart bodyPart) {
        if (null == bodyPart)
            throw new IllegalArgumentException("Parameter bodyPart is null");

        BaseDerived.check(bodyPart);
        // Removes only the first part the list considers equal, and returns false if none matched.
        return getBodyPartImplList().remove((BodyPartImpl) bodyPart);
    }

    @Override
    public List<BodyPart> getBodyParts() {

        // Callers get a copy, so adding or removing on the result leaves this body unchanged; the
        // part objects themselves are shared.
        return new ArrayList<BodyPart>(bodyPartImplList);
    }

    @Override
    public Message getMessage() {
        return messageImpl;
    }
    //</editor-fold>


    //<editor-fold desc="Produced items">
    public synchronized List<BodyPartImpl> getBodyPartImplList() {
        // Unlike getBodyParts, this returns the live list, so changes through it change this body.
        return bodyPartImplList;
    }


    List<BodyPartImpl> bodyPartImplList;
    //</editor-fold>

    /* DEBUG */

    @Override
    public String toString() {
        // Prints the part count rather than the parts, and null for the UUID when no message is
        // attached.
        return "Body<" + " messageUUID= " + (messageImpl == null ? null : messageImpl.getUUID()) + "; " + "bodyPartImplList= " + bodyPartImplList.size() + "; " + ">";
    }

}
