/*
 * Converts messages between the Thrift wire types and the SDK's model objects, in both directions.
 * Inbound, fromThriftMessage builds a MessageImpl field by field, copying only the fields the
 * Thrift object reports as set, and passes the new message to the recipient, body, part and tag
 * helpers so each child holds a back-reference to it. Wire addresses are reduced to a single layer
 * address id string through LayerAddressUtil. Outbound, toThriftMessage does the reverse, skipping
 * null model fields, and also emits one recipient state entry per recipient.
 */
package layer.sdk.internal.converters;

import java.util.ArrayList;
import java.util.List;

import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.models.messages.BodyImpl;
import layer.sdk.internal.models.messages.BodyPartImpl;
import layer.sdk.internal.models.messages.MessageImpl;
import layer.sdk.internal.models.messages.RecipientImpl;
import layer.sdk.internal.models.messages.TagImpl;
import layer.sdk.internal.models.person.LayerAddressImpl;
import layer.sdk.internal.thrift.pdam.Body;
import layer.sdk.internal.thrift.pdam.BodyPart;
import layer.sdk.internal.thrift.pdam.Message;
import layer.sdk.internal.thrift.pdam.MessagingAddress;
import layer.sdk.internal.thrift.pdam.RecipientMessageState;
import layer.sdk.internal.thrift.pdam.RecipientState;
import layer.sdk.internal.utilities.LayerAddressUtil;

public class ThriftConverterMessages {
    private static final String TAG = ThriftConverterMessages.class.getSimpleName();

    /**
     * Converts in input order with one result per message, so an empty list gives an empty list.
     */
    public static List<MessageImpl> fromThriftMessages(List<Message> messages) {
        List<MessageImpl> allMessages = new ArrayList<MessageImpl>();
        for (Message m : messages) {
            allMessages.add(ThriftConverterMessages.fromThriftMessage(m));
        }
        return allMessages;
    }

    /**
     * Each isSet check leaves the model field untouched when the wire field is absent, so unset
     * optional fields are never copied over as defaults.
     */
    public static MessageImpl fromThriftMessage(Message m) {
        MessageImpl message = new MessageImpl();
        if (m.isSetId()) {
            message.setUUID(m.getId());
        }
        if (m.isSetSender()) {
            // The sender is kept only as its generated layer address id, not as an address object.
            message.setSenderLayerAddressId(ThriftConverterMessages.fromThriftSender(m.getSender(), message));
        }
        if (m.isSetReceiver()) {
            message.setRecipientImplList(ThriftConverterMessages.fromThriftRecipients(m.getReceiver(), message));
        }
        if (m.isSetTimestamp()) {
            message.setTimestamp(m.getTimestamp());
        }
        if (m.isSetSender_timestamp()) {
            message.setSenderTimestamp(m.getSender_timestamp());
        }
        if (m.isSetSubject()) {
            message.setSubject(m.getSubject());
        }
        if (m.isSetBody()) {
            message.setBodyImpl(ThriftConverterMessages.fromThriftBody(m.getBody(), message));
        }
        if (m.isSetTags()) {
            // Each tag keeps a back-reference to the message it belongs to. addTagImpl queues no
            // sync operation: the server's tags are not sent back to it.
            for (String tag : m.getTags()) {
                message.addTagImpl(new TagImpl(tag, message));
            }
        }
        if (m.isSetBody_size()) {
            message.setBodySize(m.getBody_size());
        }
        if (m.isSetIn_reply_to()) {
            message.setParentMessageUUID(m.getIn_reply_to());
        }
        // States are matched against the recipient list built in the receiver block above, so this
        // block must stay after it; a state whose address matches no recipient is dropped without
        // notice.
        if (m.isSetStates()) {
            for (RecipientMessageState rs : m.getStates()) {
                ThriftConverterMessages.fromThriftRecipientMessageState(rs.getRecipient(), rs.getState(), message);
            }
        }
        if (m.isSetThread_id()) {
            message.setThreadId(m.getThread_id());
        }
        return message;
    }

    /**
     * One RecipientImpl per wire address, in the same order; a repeated address gives a repeated
     * recipient.
     */
    private static List<RecipientImpl> fromThriftRecipients(List<MessagingAddress> messagingAddresses, MessageImpl m) {
        List<RecipientImpl> allReceivers = new ArrayList<RecipientImpl>();
        for (MessagingAddress ma : messagingAddresses) {
            allReceivers.add(ThriftConverterMessages.fromThriftRecipient(ma, m));
        }
        return allReceivers;
    }

    /**
     * Builds a temporary layer address from the wire fields and keeps only the id generated from
     * it. When the wire address has no app id, the app id of the running LayerImpl configuration
     * is used, so such an address is treated as one of the configured app.
     */
    private static RecipientImpl fromThriftRecipient(MessagingAddress ma, MessageImpl m) {
        RecipientImpl recipient = new RecipientImpl();
        LayerAddressImpl layerAddress = new LayerAddressImpl();
        if (ma.isSetAccount_id()){
            layerAddress.setUserUUID(ma.getAccount_id());
        }
        if(ma.isSetApp_id()){
            layerAddress.setAppId(ma.getApp_id());
        }
        else{
            layerAddress.setAppId(LayerImpl.getInstance().getConfiguration().getAppId());
        }
        if (ma.isSetDevice_id()){
            layerAddress.setDeviceId(ma.getDevice_id());
        }
        recipient.setLayerAddressId(LayerAddressUtil.generateLayerAddressId(layerAddress));
        recipient.setMessageImpl(m);
        return recipient;
    }

    /**
     * Linear search over the message's recipients: the first one whose id equals the id generated
     * from the wire address takes the state's integer value, and the loop stops there, so a later
     * recipient with the same id keeps its old state.
     */
    private static void fromThriftRecipientMessageState(MessagingAddress messagingAddress,RecipientState recipientState , MessageImpl m) {
        for ( RecipientImpl r : m.getRecipientImplList()) {
            if(r.getLayerAddressId().equals(LayerAddressUtil.generateLayerAddressId(messagingAddress))){
                r.setStateInt(recipientState.getValue());
                break;
            }
        }
    }

    /**
     * Unlike fromThriftRecipient, the device id is not read, so the sender id is built from
     * account id and app id only; the same configured app id fallback applies.
     */
    private static String fromThriftSender(MessagingAddress ma, MessageImpl m) {
        LayerAddressImpl layerAddress = new LayerAddressImpl();
        if (ma.isSetAccount_id()){
            layerAddress.setUserUUID(ma.getAccount_id());
        }
        if(ma.isSetApp_id()){
            layerAddress.setAppId(ma.getApp_id());
        }
        else{
            layerAddress.setAppId(LayerImpl.getInstance().getConfiguration().getAppId());
        }
        return LayerAddressUtil.generateLayerAddressId(layerAddress);
    }

    /**
     * Bodies converted here have no owning message, so both the body and every one of its parts
     * get a null owner.
     */
    public static List<BodyImpl> fromThriftBodies(List<Body> bodies) {
        List<BodyImpl> bodiesImpl = new ArrayList<BodyImpl>();
        for (Body b : bodies) {
            bodiesImpl.add(new BodyImpl(null, fromThriftBodyParts(b.getBodies(), null)));
        }
        return bodiesImpl;
    }

    private static BodyImpl fromThriftBody(Body body, MessageImpl m) {
        // The same message is passed down to the parts, so the body and each part point back to
        // one MessageImpl.
        return new BodyImpl(m, fromThriftBodyParts(body.getBodies(), m));
    }

    private static List<BodyPartImpl> fromThriftBodyParts(List<BodyPart> bodyPart, MessageImpl m) {
        List<BodyPartImpl> allBodyParts = new ArrayList<BodyPartImpl>();
        for (BodyPart b : bodyPart) {
            allBodyParts.add(ThriftConverterMessages.fromThriftBodyPart(b, m));
        }
        return allBodyParts;
    }

    /**
     * Mime type and data are copied only when set, while the owner is always assigned, even when
     * it is null.
     */
    private static BodyPartImpl fromThriftBodyPart(BodyPart b, MessageImpl m) {
        BodyPartImpl body = new BodyPartImpl();
        if (b.isSetMime_type()) {
            body.setMimeType(b.getMime_type());
        }
        if (b.isSetData()) {
            body.setData(b.getData());
        }
        body.setMessageImpl(m);
        return body;
    }

    public static List<Message> toThriftMessages(List<MessageImpl> messages) {
        List<Message> allMessages = new ArrayList<Message>();
        for (MessageImpl message : messages) {
            allMessages.add(ThriftConverterMessages.toThriftMessage(message));
        }
        return allMessages;
    }

    /**
     * Null model fields are left unset on the wire object, mirroring the isSet checks of
     * fromThriftMessage.
     */
    public static Message toThriftMessage(MessageImpl message) {
        Message m = new Message();
        if (null != message.getUUID()) {
            m.setId(message.getUUID());
        }
        if (null != message.getSenderLayerAddressId()) {
            // The guard tests the sender's id, but the wire address is built from the sender
            // object itself, cast to LayerAddressImpl.
            m.setSender(ThriftConverterMessages.toThriftSender((LayerAddressImpl) message.getSender()));
        }
        if (null != message.getRecipientImplList()) {
            m.setReceiver(ThriftConverterMessages.toThriftRecipients(message.getRecipientImplList()));
        }
        if (null != message.getTimestamp()) {
            m.setTimestamp(message.getTimestamp());
        }
        if (null != message.getSenderTimestamp()) {
            m.setSender_timestamp(message.getSenderTimestamp());
        }
        if (null != message.getSubject()) {
            m.setSubject(message.getSubject());
        }
        if (null != message.getBodyImpl()) {
            m.setBody(ThriftConverterMessages.toThriftBody(message.getBodyImpl()));
        }
        if (null != message.getBodySize()) {
            m.setBody_size(message.getBodySize());
        }
        if (null != message.getTagImplList()) {
            // Tags go out as plain strings; their back-references to the message are not carried
            // on the wire.
            for (TagImpl tag : message.getTagImplList()) {
                m.addToTags(tag.getTag());
            }
        }
        if (null != message.getParentMessageUUID()) {
            m.setIn_reply_to(message.getParentMessageUUID());
        }
        // One state entry is added per recipient, in recipient-list order, so the receiver list
        // and the state list line up entry for entry.
        for (RecipientImpl r : message.getRecipientImplList()) {
            m.addToStates(ThriftConverterMessages.toThriftRecipientMessageState(r));
        }
        if (null != message.getThreadId()) {
            m.setThread_id(message.getThreadId());
        }
        return m;
    }

    private static Body toThriftBody(BodyImpl body) {
        Body b = new Body();
        // A body whose part list is null is sent with its parts field left unset.
        if (null != body.getBodyPartImplList()) {
            b.setBodies(ThriftConverterMessages.toThriftBodyParts(body.getBodyPartImplList()));
        }
        return b;
    }

    private static List<BodyPart> toThriftBodyParts(List<BodyPartImpl> bodyParts) {
        List<BodyPart> allBodies = new ArrayList<BodyPart>();
        for (BodyPartImpl body : bodyParts) {
            allBodies.add(ThriftConverterMessages.toThriftBodyPart(body));
        }
        return allBodies;
    }

    private static BodyPart toThriftBodyPart(BodyPartImpl body) {
        BodyPart bp = new BodyPart();
        if (null != body.getMimeType()) {
            bp.setMime_type(body.getMimeType());
        }
        if (null != body.getData()) {
            bp.setData(body.getData());
        }
        return bp;
    }

    private static List<MessagingAddress> toThriftRecipients(List<RecipientImpl> recipients) {
        List<MessagingAddress> allReceivers = new ArrayList<MessagingAddress>();
        for (RecipientImpl r : recipients) {
            allReceivers.add(ThriftConverterMessages.toThriftRecipient(r));
        }
        return allReceivers;
    }

    private static MessagingAddress toThriftRecipient(RecipientImpl r) {
        MessagingAddress receiver = new MessagingAddress();
        LayerAddressImpl layerAddress = r.getLayerAddressImpl();
        if (null != layerAddress.getUserUUID()) {
            receiver.setAccount_id(layerAddress.getUserUUID());
        }
        if (null != layerAddress.getAppId()) {
            receiver.setApp_id(layerAddress.getAppId());
        }
        if (null != layerAddress.getDeviceId()) {
            receiver.setDevice_id(layerAddress.getDeviceId());
        }
        return receiver;
    }

    /**
     * The address is rebuilt by parsing the stored layer address id, not from the recipient's
     * address object, and carries only account id and app id, with no device id. The stored
     * integer state goes through findByValue to get the Thrift enum.
     */
    private static RecipientMessageState toThriftRecipientMessageState(RecipientImpl recipient) {
        RecipientMessageState recipientMessageState = new RecipientMessageState();
        MessagingAddress messagingAddress = new MessagingAddress();
        messagingAddress.setAccount_id(LayerAddressUtil.getUserUUIDLayerAddressId(recipient.getLayerAddressId()));
        messagingAddress.setApp_id(LayerAddressUtil.getAppIdLayerAddressId(recipient.getLayerAddressId()));
        recipientMessageState.setRecipient(messagingAddress);
        recipientMessageState.setState(RecipientState.findByValue(recipient.getStateInt()));
        return recipientMessageState;
    }

    /**
     * Same field mapping as toThriftRecipient, starting from a layer address object; each of the
     * three fields is set only when non-null.
     */
    private static MessagingAddress toThriftSender(LayerAddressImpl layerAddress) {
        MessagingAddress sender = new MessagingAddress();
        if (null != layerAddress.getUserUUID()) {
            sender.setAccount_id(layerAddress.getUserUUID());
        }
        if (null != layerAddress.getAppId()) {
            sender.setApp_id(layerAddress.getAppId());
        }
        if (null != layerAddress.getDeviceId()) {
            sender.setDevice_id(layerAddress.getDeviceId());
        }
        return sender;
    }
}
