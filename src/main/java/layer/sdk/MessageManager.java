package layer.sdk;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import layer.sdk.contacts.Contact;
import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.events.MessageRecipientStateEvent;
import layer.sdk.internal.helpers.MessageBodiesGet;
import layer.sdk.internal.helpers.SyncMessageThread;
import layer.sdk.internal.models.messages.BodyImpl;
import layer.sdk.internal.models.messages.BodyPartImpl;
import layer.sdk.internal.models.messages.ConversationImpl;
import layer.sdk.internal.models.messages.MessageImpl;
import layer.sdk.internal.models.messages.RecipientImpl;
import layer.sdk.internal.models.messages.TagImpl;
import layer.sdk.internal.models.person.ContactImpl;
import layer.sdk.internal.models.person.LayerAddressImpl;
import layer.sdk.internal.models.sync.SyncOperationImpl;
import layer.sdk.internal.utilities.BaseDerived;
import layer.sdk.internal.utilities.LayerAddressUtil;
import layer.sdk.messages.Body;
import layer.sdk.messages.BodyPart;
import layer.sdk.messages.Conversation;
import layer.sdk.messages.Message;
import layer.sdk.messages.Recipient;
import layer.sdk.messages.Tag;

/**
 * MessageManager provides methods that manage all exchange of messages in the SDK. You can send, mark as read, receive
 * a message, get the history of message, get conversation, and register for messages events.
 * MessageManager also includes all getter to get object usable for creating a new message.
 * @see layer.sdk.messages.Message
 */

public class MessageManager {
    private static final String TAG = MessageManager.class.getSimpleName();

    /**
     *
     * This method allows you to send a message object that you have previously created. If the message have a thread ID (using \link getParentMessageUUID),
     * the message will be added to this conversation thread.
     *
     * @param message The message created using the MessageManager. It must contain at least one Recipient object
     *
     */
    public static void sendMessage(final Message message) {

        if(message == null) {
            throw new IllegalArgumentException("Parameter message is null");
        }

        BaseDerived.check(message);

        // A non-null empty recipient list is rejected here. The recipients are then taken from the
        // message as they are.
        if(message.getRecipients() != null && message.getRecipients().isEmpty()) {
            throw new IllegalArgumentException("Message has no recipients");
        }

        // Create a new message object
        MessageImpl messageImpl = new MessageImpl();
        messageImpl.setUUID(UUID.randomUUID().toString());

        // Set sender
        messageImpl.setSenderTimestamp(System.currentTimeMillis());
        // The sender is the logged-in user's layer address id, read from LayerImpl at send time,
        // so a user must already be set there.
        messageImpl.setSenderLayerAddressId(LayerImpl.getInstance().getUserImpl().getLayerAddressId());

        // Set recipient
        for(Recipient r: message.getRecipients()) {
            ((RecipientImpl)r).setState(Recipient.State.PENDING);
            // The caller's own Recipient objects are reset to PENDING and attached to the new
            // message, so the passed Message is changed by this call. Each recipient must be a
            // RecipientImpl or the cast throws.
            messageImpl.addRecipientImpl((RecipientImpl) r);
        }

        // Set message details
        if(message.getSubject() != null) {
            messageImpl.setSubject(message.getSubject());
        }
        // The body object is taken from the passed Message as is.
        messageImpl.setBody(message.getBody());
        // Outgoing bodies are already local, so the state is PRESENT. getMessageBodyParts uses
        // FETCHING for bodies still to be downloaded.
        messageImpl.setBodiesState(Message.BodiesState.PRESENT);

        // Threading
        messageImpl.setThreadId(message.getThreadId());
        if( ((MessageImpl) message).getParentMessageUUID() != null) {
            // The thread id and the parent UUID are the threading information carried over. The
            // parent UUID requires the passed Message to be a MessageImpl.
            messageImpl.setParentMessageUUID(((MessageImpl) message).getParentMessageUUID());
        }

        // Order matters here. The record is stored first, then threading is updated, and only
        // afterwards are events posted and the sync operation queued, so everything that follows
        // refers to a saved message.
        messageImpl.insertOrUpdate();
        messageImpl.updateThreadingForMessage();

        // Telling UI
        for(RecipientImpl recipient : messageImpl.getRecipientImplList()) {
            // One event per recipient is posted, each in PENDING state. Then a pending sync
            // operation is created and a SyncMessageThread is submitted to the executor.
            EventBus.getDefault().post(new MessageRecipientStateEvent(messageImpl, recipient));
        }

        // Create Update Operation
        SyncOperationImpl.newMessagePendingSyncOperation(messageImpl);

        // Start syncing
        LayerImpl.getInstance().addSyncThreadToExecutor(new SyncMessageThread());
    }

    /**
     * Create and send a layer.sdk.messages.Message object with newMessage() methods, and add recipients with its different methods
     * and set message details with setSubject() and setBody. If your are replying to a thread and you have the message object you want to reply,
     * you can set the Message.parentUUID field to the UUID of the message you are replying to.
     *
     * This method allows you to send a message to a Contact
     *
     * @param message The message object to send, like a conversation item
     * @param contact The recipient of the message
     */
    public static void sendMessageToContact(final Message message, final Contact contact) {
        if(message == null) {
            throw new IllegalArgumentException("Parameter message is null");
        }

        if(contact == null) {
            throw new IllegalArgumentException("Parameter contact is null");
        }

        // A one-element list lets the single-contact overload share the list version's checks and
        // send path.
        List<Contact> tmpList = new ArrayList<Contact>(1);
        tmpList.add(contact);

        sendMessageToContact(message, tmpList);
    }

    /**
     * Create and send a layer.sdk.messages.Message object with newMessage() methods, and add recipients with its different methods
     * and set message details with setSubject() and setBody. If your are replying to a thread and you have the message object you want to reply,
     * you can set the Message.parentUUID field to the UUID of the message you are replying to.
     *
     * This method allows you to send a message to a List of Contacts
     *
     * @param message The message object to send, like a conversation item
     * @param contacts A list of Contact
     */
    public static void sendMessageToContact(final Message message, final List<Contact> contacts) {
        if(message == null) {
            throw new IllegalArgumentException("Parameter message is null");
        }

        // Both a null and an empty list are rejected, with the same error message.
        if(contacts == null || contacts.isEmpty()) {
            throw new IllegalArgumentException("Parameter contact is null");
        }

        BaseDerived.check(message);
        // Both checks run before anything is stored, so if either throws, no message is saved or
        // queued.
        BaseDerived.check(contacts);

        // Create a new message object
        MessageImpl messageImpl = new MessageImpl();
        messageImpl.setUUID(UUID.randomUUID().toString());

        // Set sender
        messageImpl.setSenderTimestamp(System.currentTimeMillis());
        messageImpl.setSenderLayerAddressId(LayerImpl.getInstance().getUserImpl().getLayerAddressId());

        // Set recipient
        List<RecipientImpl> recipients = new ArrayList<RecipientImpl>();

        // Recipients come only from the contacts. Any recipients already on the passed Message are
        // ignored.
        for(Contact contact : contacts) {
            RecipientImpl recipient = new RecipientImpl();
            recipient.setState(Recipient.State.PENDING);
            // A contact without a Layer Address gives a recipient whose address is null. It is not
            // skipped.
            recipient.setLayerAddress(getLayerAddressFromContact(contact));
            recipients.add(recipient);
        }

        // Let's set the recipients
        messageImpl.setRecipientImplList(recipients);

        // Set message details
        if(message.getSubject() != null) {
            messageImpl.setSubject(message.getSubject());
        }

        messageImpl.setBody(message.getBody());
        messageImpl.setBodiesState(Message.BodiesState.PRESENT);

        // Threading required details
        messageImpl.setThreadId(message.getThreadId());
        if( ((MessageImpl) message).getParentMessageUUID() != null) {
            messageImpl.setParentMessageUUID(((MessageImpl) message).getParentMessageUUID());
        }

        // Let's insert our message record
        messageImpl.insertOrUpdate();

        // Threading
        messageImpl.updateThreadingForMessage();

        // Telling UI
        for(RecipientImpl recipient : recipients) {
            EventBus.getDefault().post(new MessageRecipientStateEvent(messageImpl, recipient));
        }

        // Create Update Operation
        SyncOperationImpl.newMessagePendingSyncOperation(messageImpl);

        // Start syncing
        LayerImpl.getInstance().addSyncThreadToExecutor(new SyncMessageThread());
    }

    /**
     * This method allows you to send a message to another user using the LayerAddress
     *
     * @param body Is the data of your message, in a String format
     * @param subject Is an optional subject for your message. Can be Null
     * @param layerAddress Recipient Layer Address.
     */
    public static void sendMessageToLayerAddress(final String body, final String subject, LayerAddress layerAddress) {
        if(body == null) {
            throw new IllegalArgumentException("Parameter body is null");
        }

        if(layerAddress == null) {
            throw new IllegalArgumentException("Parameter layerAddress is null");
        }

        List<LayerAddress> tmpList = new ArrayList<LayerAddress>(1);
        tmpList.add(layerAddress);

        sendMessageToLayerAddresses(body, subject, tmpList);
    }

    /**
     * This method allows you to send a message to a List of LayerAddress
     *
     * @param body Is the data of your message, in a String format
     * @param subject Is an optional subject for your message. Can be Null
     * @param layerAddresses The recipient Layer Addresses
     */
    public static void sendMessageToLayerAddresses(final String body, final String subject, List<LayerAddress> layerAddresses) {
        if(body == null) {
            throw new IllegalArgumentException("Parameter body is null");
        }

        // Only null is rejected by this method itself. An empty list reaches checkLayerAddresses
        // unchanged.
        if(layerAddresses == null) {
            throw new IllegalArgumentException("Parameter layerAddresses is null");
        }

        BaseDerived.checkLayerAddresses(layerAddresses);

        // Create a new message object
        MessageImpl messageImpl = new MessageImpl();
        messageImpl.setUUID(UUID.randomUUID().toString());

        // Set Sender
        messageImpl.setSenderTimestamp(System.currentTimeMillis());
        messageImpl.setSenderLayerAddressId(LayerImpl.getInstance().getUserImpl().getLayerAddressId());

        // Create a List of Recipient
        List<RecipientImpl> recipients = new ArrayList<RecipientImpl>();

        // One recipient is created per entry, using each address as given. Duplicates are kept.
        for(LayerAddress layerAddress : layerAddresses) {
            RecipientImpl recipient = new RecipientImpl();
            recipient.setState(Recipient.State.PENDING);
            recipient.setLayerAddress(layerAddress);
            recipients.add(recipient);
        }

        // Let's set the recipients
        messageImpl.setRecipientImplList(recipients);

        // The subject stays unset when null.
        if(subject != null) {
            messageImpl.setSubject(subject);
        }

        // The string becomes a single text/plain part from body.getBytes(), which uses the
        // platform default charset (UTF-8 on Android). A 5-character body such as "héllo" is
        // therefore stored as 6 bytes. No parent UUID is set on this path.
        messageImpl.setBodyImpl(new BodyImpl(messageImpl, new BodyPartImpl("text/plain", body.getBytes())));
        messageImpl.setBodiesState(Message.BodiesState.PRESENT);

        messageImpl.insertOrUpdate();
        messageImpl.updateThreadingForMessage();

        // Telling UI
        for(RecipientImpl recipient : recipients) {
            EventBus.getDefault().post(new MessageRecipientStateEvent(messageImpl, recipient));
        }

        // Create Update Operation
        SyncOperationImpl.newMessagePendingSyncOperation(messageImpl);

        // Start syncing
        LayerImpl.getInstance().addSyncThreadToExecutor(new SyncMessageThread());
    }

    /**
     * This method allows you to send a message using a Message object to another user but using the LayerAddress
     *
     * @param message Is the Message to send, with the information of the message.
     * @param layerAddress The Recipient Layer Address.
     */
    public static void sendMessageToLayerAddress(final Message message, LayerAddress layerAddress) {
        if(message == null) {
            throw new IllegalArgumentException("Parameter message is null");
        }

        if(layerAddress == null) {
            throw new IllegalArgumentException("Parameter layerAddress is null");
        }

        List<LayerAddress> tmpList = new ArrayList<LayerAddress>(1);
        tmpList.add(layerAddress);

        sendMessageToLayerAddresses(message, tmpList);
    }

    /**
     * This method allows you to send a message using a Message object to a List of LayerAddress in order to talk with other user(s).
     *
     * @param message The message like a conversation item
     * @param layerAddresses A list of LayerAddress
     */
    public static void sendMessageToLayerAddresses(final Message message, List<LayerAddress> layerAddresses) {
        if(message == null) {
            throw new IllegalArgumentException("Parameter message is null");
        }

        if(layerAddresses == null) {
            throw new IllegalArgumentException("Parameter layerAddresses is null");
        }

        BaseDerived.check(message);
        BaseDerived.checkLayerAddresses(layerAddresses);

        // Create a new message object
        MessageImpl messageImpl = new MessageImpl();
        messageImpl.setUUID(UUID.randomUUID().toString());

        // Set sender
        messageImpl.setSenderTimestamp(System.currentTimeMillis());
        messageImpl.setSenderLayerAddressId(LayerImpl.getInstance().getUserImpl().getLayerAddressId());

        // Set recipient
        List<RecipientImpl> recipients = new ArrayList<RecipientImpl>();

        for(LayerAddress layerAddress : layerAddresses) {
            RecipientImpl recipient = new RecipientImpl();
            recipient.setState(Recipient.State.PENDING);
            recipient.setLayerAddress(layerAddress);
            recipients.add(recipient);
        }

        // Let's set the recipients
        messageImpl.setRecipientImplList(recipients);

        // Set message details
        if(message.getSubject() != null) {
            messageImpl.setSubject(message.getSubject());
        }

        messageImpl.setBody(message.getBody());
        messageImpl.setBodiesState(Message.BodiesState.PRESENT);

        // Threading required details
        messageImpl.setThreadId(message.getThreadId());
        if( ((MessageImpl) message).getParentMessageUUID() != null) {
            messageImpl.setParentMessageUUID(((MessageImpl) message).getParentMessageUUID());
        }

        messageImpl.insertOrUpdate();
        messageImpl.updateThreadingForMessage();


        // Telling UI
        for(RecipientImpl recipient : recipients) {
            EventBus.getDefault().post(new MessageRecipientStateEvent(messageImpl, recipient));
        }

        // Create Update Operation
        SyncOperationImpl.newMessagePendingSyncOperation(messageImpl);

        // Start syncing
        LayerImpl.getInstance().addSyncThreadToExecutor(new SyncMessageThread());
    }

    /**
     * This method allows you to send a message using a String to another user using the contact.
     *
     * @param body Is the data of your message, in a String format
     * @param subject Is an optional subject for your message. Can be Null
     * @param contact The Recipient Contact.
     */
    public static void sendMessageToContact(final String body, final String subject, final Contact contact) {
        if(body == null) {
            throw new IllegalArgumentException("Parameter body is null");
        }

        if(contact == null) {
            throw new IllegalArgumentException("Parameter contact is null");
        }

        List<Contact> tmpList = new ArrayList<Contact>(1);
        tmpList.add(contact);

        sendMessageToContacts(body, subject, tmpList);
    }

    /**
     * This method allows you to send a message using a String to a List of Contact in order to talk with other user(s).
     *
     * @param body Is the data of your message, in a String format
     * @param subject Is an optional subject for your message. Can be Null
     * @param contacts The Recipient Contact list.
     */
    public static void sendMessageToContacts(final String body, final String subject, final List<Contact> contacts) {
        if(body == null) {
            throw new IllegalArgumentException("Parameter body is null");
        }

        if(contacts == null) {
            throw new IllegalArgumentException("Parameter contacts is null");
        }

        BaseDerived.check(contacts);

        // Create a new message object
        MessageImpl messageImpl = new MessageImpl();
        messageImpl.setUUID(UUID.randomUUID().toString());

        // Set sender
        messageImpl.setSenderTimestamp(System.currentTimeMillis());
        messageImpl.setSenderLayerAddressId(LayerImpl.getInstance().getUserImpl().getLayerAddressId());

        // Set recipient
        List<RecipientImpl> recipients = new ArrayList<RecipientImpl>();

        for(Contact contact : contacts) {
            RecipientImpl recipient = new RecipientImpl();
            recipient.setState(Recipient.State.PENDING);
            recipient.setLayerAddress(getLayerAddressFromContact(contact));
            recipients.add(recipient);
        }

        // Let's set the recipients
        messageImpl.setRecipientImplList(recipients);

        // Set message details
        if(subject != null) {
            messageImpl.setSubject(subject);
        }

        // Same encoding as the address variant: one text/plain part holding body.getBytes() in the
        // platform default charset. No parent UUID is set here.
        messageImpl.setBodyImpl(new BodyImpl(messageImpl, new BodyPartImpl("text/plain", body.getBytes())));
        messageImpl.setBodiesState(Message.BodiesState.PRESENT);

        messageImpl.insertOrUpdate();
        messageImpl.updateThreadingForMessage();

        // Telling UI
        for(RecipientImpl recipient : recipients) {
            EventBus.getDefault().post(new MessageRecipientStateEvent(messageImpl, recipient));
        }

        // Create Update Operation
        SyncOperationImpl.newMessagePendingSyncOperation(messageImpl);

        // Start syncing
        LayerImpl.getInstance().addSyncThreadToExecutor(new SyncMessageThread());
    }

    // Returns the first Layer Address of the contact, or null if it has none
    private static LayerAddressImpl getLayerAddressFromContact(Contact contact) {
        // The cast requires a ContactImpl. Other Contact implementations throw ClassCastException.
        ContactImpl contactImpl = (ContactImpl) contact;
        LayerAddressImpl layerAddressImpl = null;

        if(!contactImpl.getLayerAddressImplList().isEmpty()) {
            layerAddressImpl = contactImpl.getLayerAddressImplList().get(0);
        }

        return layerAddressImpl;
    }


    /**
     *
     * This method allows you download the MessagePart(s) of a message object. Message objects are
     * lazy loaded, as the message headers are always downloaded, but the body of the message is not
     * downloaded automatically. Calling this method starts the downloading action of the MessagePart(s)
     * attached to this message
     *
     * @param message
     */
    public static void getMessageBodyParts(Message message) {

        if (message == null) {
            throw new IllegalArgumentException("Parameter message is null");
        }

        List<MessageImpl> allMessages = new ArrayList<MessageImpl>();

        // The message is marked FETCHING and saved before the download helper is started.
        BaseDerived.check(message);

        ((MessageImpl) message).setBodiesState(Message.BodiesState.FETCHING);
        ((MessageImpl) message).update();

        // The message is wrapped in a one-element list to reuse the same helper as
        // getMessagesBodyParts.
        allMessages.add((MessageImpl) message);

        new MessageBodiesGet(allMessages).execute();
    }

    /**
     *
     * This method allows you download the MessageParts of an array of message objects. Message objects are
     * lazy loaded, as the message headers are always downloaded, but the body of the message is not
     * downloaded automatically. Calling this method starts the downloading action of the MessagePart(s)
     * attached to this message
     *
     * @param messages
     */
    public static void getMessagesBodyParts(List<Message> messages)  {

        if (messages == null)
            throw new IllegalArgumentException("Parameter messages is null");

        // Messages are checked and marked FETCHING one at a time. If a check throws partway,
        // earlier messages stay saved as FETCHING and no download is started. An empty list still
        // starts the helper with nothing to fetch.
        List<MessageImpl> allMessages = new ArrayList<MessageImpl>(messages.size());
        for (Message m : messages) {
            BaseDerived.check(m);
            ((MessageImpl) m).setBodiesState(Message.BodiesState.FETCHING);
            ((MessageImpl) m).update();
            allMessages.add((MessageImpl) m);
        }

        new MessageBodiesGet(allMessages).execute();
    }


    /**
     *
     * Method that allow you to send Marker Update to other participants of the same conversation. Mark as read is really usefull to
     * let people you're talking to know you've seen their message.
     *
     * @param message
     */
    public static void markAsRead(final Message message) {
        if(message == null) {
            throw new IllegalArgumentException("Parameter message is null");
        }

        BaseDerived.check(message);
        // The pending READ sync operation and the local recipient updates run inside one
        // DaoSession transaction, so they are committed together or not at all.
        LayerImpl.getInstance().getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                // Queue the read state update for sync
                SyncOperationImpl.newRecipientStateUpdatePendingSyncOperation(
                        message.getUUID(),
                        LayerImpl.getInstance().getUserImpl().getLayerAddressId(),
                        Recipient.State.READ
                );

                // Now we need to update any locally accessible recipient status
                for (Recipient r : message.getRecipients()) {
                    // Only recipients that belong to the current user are marked READ locally,
                    // matched by user UUID alone. Other participants' recipients are left
                    // untouched. Each change is saved and announced with an event from inside the
                    // transaction.
                    if (r.getLayerAddress().getUserUUID().equals(LayerImpl.getInstance().getUserImpl().getUUID())) {
                        ((RecipientImpl) r).setState(Recipient.State.READ);
                        ((RecipientImpl) r).insertOrUpdate();
                        EventBus.getDefault().post(new MessageRecipientStateEvent((MessageImpl) message, r));
                    }
                }

                // Start syncing
                LayerImpl.getInstance().addSyncThreadToExecutor(new SyncMessageThread());

            }
        });
    }

    /**
     *
     * Call this method to receive any updates to messages that have been sent to you.
     *
     * @param listener
     */
    public static void addMessageListener(MessageListener listener) {
        if(listener == null) {
            throw new IllegalArgumentException("Parameter listener is null");
        }

        // Registrations are kept by LayerImpl. Pass the same instance to removeMessageListener to
        // stop events.
        LayerImpl.getInstance().addMessageListener(listener);
    }

    /**
     *
     * Removes a previously registered message listener using the addMessageListener(MessageListener)
     * The listener will no longer receive any message event
     *
     * @param listener
     */
    public static void removeMessageListener(MessageListener listener) {
        if(listener == null) {
            throw new IllegalArgumentException("Parameter listener is null");
        }

        LayerImpl.getInstance().removeMessageListener(listener);
    }



    // Methods that generate new objects of Messages
    /**
     * Creates a new message with a null subject and null payload. You can use the message using this object
     * and modifiying its fields
     *
     * @return 	A new message
     */
    public static Message newMessage() {
        // The send methods copy this object's fields into a new MessageImpl; this instance itself
        // is never stored by them.
        return new MessageImpl();
    }

    /**
     * Creates a new message with the specified subject and the specified payload
     *
     * @param subject 	An optional subject to add to the message
     * @param data 	The payload of the message as a byte array
     * @param mimeType	The mime type code of the payload (e.g: image/png)
     * @return 	A new message
     */
    public static Message newMessage(final String subject, final byte[] data, final String mimeType) {
        if (data == null)
            throw new IllegalArgumentException("Parameter payload is null");

        if (mimeType == null)
            throw new IllegalArgumentException("Parameter mimeType is null");

        MessageImpl message = new MessageImpl();
        if (subject != null)
            message.setSubject(subject);

        // Associate the message with its body part, and the part with the body
        BodyImpl body = new BodyImpl();
        BodyPartImpl bodyPart = new BodyPartImpl();
        bodyPart.setData(data);
        bodyPart.setMimeType(mimeType);
        // The part refers back to the message, and the body is then set on the message, so both
        // directions of the link exist before return.
        bodyPart.setMessageImpl(message);
        body.addBodyPart(bodyPart);
        message.setBodyImpl(body);

        return message;
    }

    /**
     *
     * Returns a new empty message body that you can fill with MessageParts. A message body should be using
     * as following
     *
     *     1. Call Create new body
     *     2. Fill with MessageParts using addBodyPart() and other methods of the Body object
     *     3. Assign the body to the Message
     *
     * @return Create a new empty body
     */
    public static Body newBody() {
        return new BodyImpl();
    }

    /**
     *
     * Returns a new empty body part without any MIME type or payload
     *
     * @return A new MessagePart
     */
    public static BodyPart newBodyPart() {
        return new BodyPartImpl();
    }

    /**
     *
     * Creates a new BodyPart with mimeType and data. It is necessary to add this bodyPart to a \link Body of a \Link Message in order to send it
     *
     * @param data Is the data to send
     * @param mimeType Is the type of data you send
     * @return The BodyPart created
     */
    public static BodyPart newBodyPart(byte[] data, String mimeType) {
        if (data == null)
            throw new IllegalArgumentException("Parameter data is null");

        if (mimeType == null)
            throw new IllegalArgumentException("Parameter mimeType is null");

        // The constructor takes mimeType first, then data, which is the reverse of this method's
        // parameters.
        return new BodyPartImpl(mimeType, data);
    }

    /**
     *
     * Method that generates a new Layer Address to set in a Receipient object
     *
     * @see layer.sdk.messages.Recipient
     * @return The LayerAddress
     */
    public static LayerAddress newLayerAddress() {
        return new LayerAddressImpl();
    }

    /**
     *
     * Method that generates a new Layer Address with the information given in parameter
     *
     * @see layer.sdk.messages.Recipient
     * @param userUUID
     * @param appId
     * @return The LayerAddress
     */
    public static LayerAddress newLayerAddress(String userUUID, String appId) {

        if(userUUID == null) {
            throw new IllegalArgumentException("Parameter userUUID is Null");
        }
        if(appId == null) {
            throw new IllegalArgumentException("Parameter appId is Null");
        }

        // Only null is rejected; empty strings are accepted as they are.
        return new LayerAddressImpl(userUUID, appId);
    }

    /**
     *
     * Method that generates a new Recipient for a Message object, in order to add this recipient to a message and sending this message to this recipient
     *
     * @param contact
     * @return A layer.sdk.messages.Recipient object, or null if the contact has no Layer Address
     */
    public static Recipient newRecipient(Contact contact) {
        if(contact == null) {
            throw new IllegalArgumentException("Parameter contact is null");
        }

        // Only the first Layer Address is used. The recipient's state is left unset here;
        // sendMessage(Message) sets it to PENDING when the message is sent.
        if(!contact.getLayerAddresses().isEmpty()) {
            LayerAddressImpl layerAddress = (LayerAddressImpl)contact.getLayerAddresses().get(0);
            RecipientImpl recipient = new RecipientImpl();
            recipient.setLayerAddressImpl(layerAddress);
            return recipient;
        }

        return null;
    }

    /**
     *
     * Method that return a list of Message using the LayerAddress of a conversation
     *
     * @param layerAddress
     * @return A List of layer.sdk.messages.Message
     */
    public static List<Message> getMessagesForLayerAddress(final LayerAddress layerAddress) {
        if(layerAddress == null) {
            throw new IllegalArgumentException("Parameter layerAddress is Null");
        }

        // A missing app id is filled in from the configuration on the caller's own LayerAddress
        // object, so the argument is changed by this call.
        if(layerAddress.getAppId() == null) {
            layerAddress.setAppId(LayerImpl.getInstance().getConfiguration().getAppId());
        }

        BaseDerived.check(layerAddress);
        // Messages are looked up by the id generated from the completed address, so the app id
        // must be set before this point.
        return MessageImpl.getMessages(LayerAddressUtil.generateLayerAddressId(layerAddress));
    }

    /**
     * Creates a new tag with a null value. You can use the Tag using this object
     * and modifiying its fields
     *
     * @return 	A new tag
     */
    public static Tag newTag() {
        return new TagImpl();
    }

    /**
     *
     * Create a Tag object using the value given in parameter
     *
     * @param tag
     * @return A layer.sdk.messages.Tag object
     */
    public static Tag newTag(String tag) {
        if(tag == null) {
            throw new IllegalArgumentException("Parameter tag is null");
        }

        return new TagImpl(tag);
    }


    // Methods to get conversations
    /**
     *
     * Method that return a Conversation based on the id in parameter
     *
     * @param id
     * @return
     */
    public static Conversation getConversationById(long id) {
        // The id is passed through without any validation.
        return ConversationImpl.getConversationById(id);
    }

    /**
     *
     * Method that return a Conversation based on the threadId in parameter
     *
     * @param threadId
     * @return
     * @see Conversation
     */
    public static Conversation getConversationByThreadId(String threadId) {
        if(threadId == null) {
            throw new IllegalArgumentException("Parameter thread is null");
        }

        return ConversationImpl.getConversationByThreadId(threadId);
    }

    /**
     *
     * Method that return a List of Conversation ordered in ascending structure, based on the type of Conversation
     *
     * @param type
     * @return
     * @see Conversation
     */
    public static List<Conversation> getConversations(Conversation.Type type) {
        return getConversations(type, Conversation.SortOrder.ASC);
    }

    /**
     *
     * Method that return a List of Conversation ordered as specified in parameter, based on the type of Conversation
     *
     * @param type
     * @param sortOrder
     * @return
     * @see ConversationImpl
     */
    public static List<Conversation> getConversations(Conversation.Type type, Conversation.SortOrder sortOrder) {
        if(type == null) {
            throw new IllegalArgumentException("Parameter type is null");
        }

        // A null sort order falls back to ascending, the same as the single-argument overload.
        if(sortOrder == null) sortOrder = Conversation.SortOrder.ASC;
        return ConversationImpl.getConversations(type, sortOrder);
    }

    /**
     *
     * Method that return a LayerLazyList of Conversation, ordered in ascending structure, based on the type of Conversation
     *
     * @param type
     * @return
     * @see ConversationImpl
     */
    public static LayerLazyList<Conversation> getConversationsLazily(Conversation.Type type) {
        return getConversationsLazily(type, Conversation.SortOrder.ASC);
    }

    /**
     *
     * Method that return a List of Conversation ordered as specified in parameter, based on the type of Conversation
     *
     * @param type
     * @param sortOrder
     * @return
     * @see ConversationImpl
     */
    public static LayerLazyList<Conversation> getConversationsLazily(Conversation.Type type, Conversation.SortOrder sortOrder) {
        if(type == null) {
            throw new IllegalArgumentException("Parameter type is null");
        }

        if(sortOrder == null) sortOrder = Conversation.SortOrder.ASC;
        return ConversationImpl.getConversationsLazily(type, sortOrder);
    }

    /**
     *
     * Method that return a List of Conversation that match participants in parameters, ordered in ascending structure, based on the type of Conversation
     *
     * @param type
     * @param participants
     * @param participantMatching
     * @return
     * @see Conversation
     */
    public static List<Conversation> getConversations(Conversation.Type type, List<Contact> participants, Conversation.ParticipantMatching participantMatching) {
        return getConversations(type, participants, Conversation.SortOrder.ASC, participantMatching);
    }

    /**
     *
     * Method that return a List of Conversation that match participants in parameters, ordered as specified in parameters, based on the type of Conversation
     *
     * @param type
     * @param participants
     * @param sortOrder
     * @param participantMatching
     * @return
     * @see Conversation
     */
    public static List<Conversation> getConversations(Conversation.Type type, List<Contact> participants, Conversation.SortOrder sortOrder, Conversation.ParticipantMatching participantMatching) {
        if(type == null) {
            throw new IllegalArgumentException("Parameter type is null");
        }

        if(participants == null) {
            throw new IllegalArgumentException("Parameter participants is null");
        }

        if(sortOrder == null) sortOrder = Conversation.SortOrder.ASC;
        // A null matching mode falls back to ONLY, and a null sort order to ascending.
        if(participantMatching == null) participantMatching = Conversation.ParticipantMatching.ONLY;

        return ConversationImpl.getConversations(type, participants, sortOrder, participantMatching);
    }

    /**
     *
     * Method that return a LayerLazyList of Conversation that match participants in parameters, ordered in ascending structure, based on the type of Conversation
     *
     * @param type
     * @param participants
     * @param participantMatching
     * @return
     * @see ConversationImpl
     */
    public static LayerLazyList<Conversation> getConversationsLazily(Conversation.Type type, List<Contact> participants, Conversation.ParticipantMatching participantMatching) {
        return getConversationsLazily(type, participants, Conversation.SortOrder.ASC, participantMatching);
    }

    /**
     *
     * Method that return a LayerLazyList of Conversation that match participants in parameters, ordered as specified in parameters, based on the type of Conversation
     *
     * @param type
     * @param participants
     * @param sortOrder
     * @param participantMatching
     * @return
     * @see ConversationImpl
     */
    public static LayerLazyList<Conversation> getConversationsLazily(Conversation.Type type, List<Contact> participants, Conversation.SortOrder sortOrder, Conversation.ParticipantMatching participantMatching) {
        if(type == null) {
            throw new IllegalArgumentException("Parameter type is null");
        }

        if(participants == null) {
            throw new IllegalArgumentException("Parameter participants is null");
        }

        if(sortOrder == null) sortOrder = Conversation.SortOrder.ASC;
        // A null matching mode falls back to ONLY, and a null sort order to ascending.
        if(participantMatching == null) participantMatching = Conversation.ParticipantMatching.ONLY;

        return ConversationImpl.getConversationsLazily(type, participants, sortOrder, participantMatching);
    }


    // To register or unregiser a notification manager
    public static void registerNotificationManager(final layer.sdk.NotificationManager notificationManager)
    {
        if(notificationManager == null) {
            throw new IllegalArgumentException("Parameter notificationManager is null");
        }

        LayerImpl.getInstance().registerNotificationManager(notificationManager);
    }

    public static void unregisterNotificationManager(layer.sdk.NotificationManager notificationManager) {
        if(notificationManager == null) {
            throw new IllegalArgumentException("Parameter notificationManager is null");
        }

        LayerImpl.getInstance().unregisterNotificationManager(notificationManager);
    }


    // Listener receiving message updates
    /**
     *
     * Implement this interface in order to get update on new messages
     *
     */
    public interface MessageListener {

        /**
         *
         * Use this method to obtain new received message, with header but lacking parts
         *
         * @param messages List of Message
         */
        boolean onHeadersReceived(List<Message> messages);

        /**
         *
         * Use this method to obtain new received message, with both header and parts
         *
         * @param messages List of Message
         */
        void onBodiesReceived(List<Message> messages);

        /**
         *
         * Use this method to get recipient status updates: eg, when the message is marked as delivered, pending, read, etc
         *
         * @param recipient
         * @param message
         */
        void onStateChanged(Recipient.State oldState, Recipient recipient, Message message);

        /**
         *
         * Called when the tags of a message change
         *
         * @param tags
         * @param message
         */
        void onMessageTagChanged(List<Tag> tags, Message message);

        /**
         *
         * Use this method, you receive error code and associated message.
         *
         * @param error
         * @param message
         */
        void onError(int error, String message);
    }
}
