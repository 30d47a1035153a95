/*
 * Stores a message and its body parts, recipients and tags through the greenDAO session held by
 * LayerImpl, and maps the public Message API onto the Impl types. Relation lists come from
 * MessageBase, with an empty list cached whenever loading fails. Recipients and body parts change
 * only in memory until insertOrUpdate saves them with the message in one transaction, while tag
 * changes are written to the database at once and the cached tag list is reset.
 * updateThreadingForMessage should run on a saved message: it links the message to a thread-id, a
 * reply-tree and a participant-set conversation, each in its own transaction.
 */
package layer.sdk.internal.models.messages;

import android.text.TextUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import layer.sdk.LayerAddress;
import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.Log;
import layer.sdk.internal.models.dao.messages.BodyPartDao;
import layer.sdk.internal.models.dao.messages.ConversationDao;
import layer.sdk.internal.models.dao.messages.ConversationMessageDao;
import layer.sdk.internal.models.dao.messages.MessageDao;
import layer.sdk.internal.models.dao.messages.ParticipantDao;
import layer.sdk.internal.models.dao.messages.RecipientDao;
import layer.sdk.internal.models.dao.messages.TagDao;
import layer.sdk.internal.models.person.LayerAddressImpl;
import layer.sdk.internal.models.sync.SyncOperationImpl;
import layer.sdk.internal.utilities.BaseDerived;
import layer.sdk.internal.utilities.LayerAddressUtil;
import layer.sdk.messages.Body;
import layer.sdk.messages.Conversation;
import layer.sdk.messages.Message;
import layer.sdk.messages.Recipient;
import layer.sdk.messages.Tag;

public class MessageImpl extends MessageBase implements Message {

    public static final String TAG = MessageImpl.class.getSimpleName();

    public MessageImpl() {
        // A new message starts with its bodies marked NOT_PRESENT, held as the enum's int value.
        bodiesStateInt = Message.BodiesState.NOT_PRESENT.getValue();
    }

    @Override
    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    @Override
    public String getUUID() {
        return UUID;
    }

    public synchronized BodyImpl getBodyImpl() {
        // Each call wraps the current body part list in a new BodyImpl, so the wrapper holds no
        // state of its own beyond that list.
        return new BodyImpl(this, getBodyPartImplList());
    }

    public void setBodyImpl(BodyImpl body) {
        // Only the cached list is replaced; no row is written until insertOrUpdate, which then
        // points every part at this message.
        this.setBodyPartImplList(body.getBodyPartImplList());
    }

    @Override
    public Body getBody() {
        return getBodyImpl();
    }

    @Override
    public void setBody(Body body) {

        if (body == null) {
            throw new IllegalArgumentException("Parameter body is null");
        }

        BaseDerived.check(body);
        // The cast only succeeds for a BodyImpl; other Body implementations raise
        // ClassCastException here.
        setBodyImpl((BodyImpl) body);
    }

    @Override
    public synchronized List<BodyPartImpl> getBodyPartImplList() {
        // Any exception from the base loader is swallowed and an empty list is cached instead, so
        // callers always get a non-null list and later additions go into that cached list.
        try {
            bodyPartImplList = super.getBodyPartImplList();
        } catch (Exception e) {
            bodyPartImplList = new ArrayList<>();
        }

        return bodyPartImplList;
    }

    public synchronized void setBodyPartImplList(List<BodyPartImpl> bodyPartList) {
        this.bodyPartImplList = bodyPartList;
    }

    @Override
    public synchronized List<RecipientImpl> getRecipientImplList() {
        try {
            recipientImplList = super.getRecipientImplList();
        } catch (Exception e) {
            recipientImplList = new ArrayList<>();
        }
        return recipientImplList;
    }

    @Override
    public List<Recipient> getRecipients() {
        // A copy is returned, so adding to or removing from it leaves the message's own list
        // unchanged.
        return new ArrayList<Recipient>(this.getRecipientImplList());
    }

    @Override
    public void setRecipients(List<Recipient> recipients) {
        if (recipients == null) {
            throw new IllegalArgumentException("Parameter recipients is null");
        }

        // Every element must be a RecipientImpl. The whole list is replaced in memory and reaches
        // the database only through insertOrUpdate.
        ArrayList<RecipientImpl> recipientArrayList = new ArrayList<>(recipients.size());
        for (Recipient r : recipients) {
            BaseDerived.check(r);
            recipientArrayList.add((RecipientImpl) r);
        }

        setRecipientImplList(recipientArrayList);
    }

    public synchronized void setRecipientImplList(List<RecipientImpl> recipientList) {
        this.recipientImplList = recipientList;
    }

    @Override
    public boolean addRecipient(LayerAddress layerAddress) {
        if (layerAddress == null) {
            throw new IllegalArgumentException("Parameter layerAddress is null");
        }

        BaseDerived.check(layerAddress);
        // A missing app id is filled from the configuration on the caller's own address object, so
        // the generated address id always includes an app id.
        if (layerAddress.getAppId() == null) {
            ((LayerAddressImpl) layerAddress).setAppId(LayerImpl.getInstance().getConfiguration().getAppId());
        }

        // The new recipient starts as PENDING and is only added to the cached list. Adding the
        // same address twice gives two entries, since a plain list add is used.
        return this.addRecipientImpl(new RecipientImpl(Recipient.State.PENDING, this.getUUID(), LayerAddressUtil.generateLayerAddressId(layerAddress)));
    }

    public synchronized boolean addRecipientImpl(RecipientImpl recipient) {
        //all is sync
        return this.getRecipientImplList().add(recipient);
    }

    @Override
    public boolean removeRecipient(LayerAddress layerAddress) {
        if (layerAddress == null) {
            throw new IllegalArgumentException("Parameter layerAddress is null");
        }

        BaseDerived.check(layerAddress);
        if (layerAddress.getAppId() == null) {
            ((LayerAddressImpl) layerAddress).setAppId(LayerImpl.getInstance().getConfiguration().getAppId());
        }

        // The address must be a LayerAddressImpl for this cast.
        return this.removeRecipientImpl((LayerAddressImpl) layerAddress);
    }

    public synchronized boolean removeRecipientImpl(LayerAddressImpl layerAddress) {
        // Only stored rows are searched, matched on both the generated address id and this
        // message's UUID, so a recipient that exists only in the cached list is not found.
        QueryBuilder<RecipientImpl> qb = LayerImpl.getInstance().getDaoSession().getRecipientDao().queryBuilder();

        qb.where(RecipientDao.Properties.LayerAddressId.eq(LayerAddressUtil.generateLayerAddressId(layerAddress)), RecipientDao.Properties.MessageImplUUID.eq(this.getUUID()));
        List<RecipientImpl> res = qb.list();
        if (!res.isEmpty()) {
            // The stored row is deleted too, else the next save and reload would bring it back.
            LayerImpl.getInstance().getDaoSession().getRecipientDao().delete(res.get(0));
            // Only the first matching row is deleted. The cached list drops the entry for which
            // RecipientImpl.equals matches the loaded row.
            return this.removeRecipientImpl(res.get(0));
        }

        return false;
    }

    public synchronized boolean removeRecipientImpl(RecipientImpl recipient) {
        //everything is sync
        return this.getRecipientImplList().remove(recipient);
    }

    @Override
    public LayerAddress getSender() {
        // No sender id means no sender, without any lookup.
        if (this.senderLayerAddressId == null) {
            return null;
        }
        // A sender with no stored address row (no contact, or one not synced yet) is built from
        // the id, as RecipientImpl does.
        LayerAddressImpl sender = this.getLayerAddressImpl();
        return sender != null ? sender : LayerAddressUtil.newLayerAddressImpl(senderLayerAddressId);
    }

    public void setSender(LayerAddress layerAddress) {
        BaseDerived.check(layerAddress);
        // As in addRecipient, a missing app id is filled in first so that the stored id has the
        // same form as the recipients' ids.
        if (layerAddress.getAppId() == null) {
            ((LayerAddressImpl) layerAddress).setAppId(LayerImpl.getInstance().getConfiguration().getAppId());
        }
        // Only the generated id is kept, and getSender later rebuilds the address from it.
        this.senderLayerAddressId = LayerAddressUtil.generateLayerAddressId(layerAddress);
    }

    @Override
    public synchronized List<TagImpl> getTagImplList() {
        try {
            tagImplList = super.getTagImplList();
        } catch (Exception e) {
            tagImplList = new ArrayList<>();
        }

        return tagImplList;
    }

    @Override
    public List<Tag> getTags() {
        return new ArrayList<Tag>(this.getTagImplList());
    }

    /**
     * Replaces every tag at once. All stored tag rows for this UUID are deleted first, so tags
     * missing from the new list do not survive, and then each new tag is saved against this
     * message.
     */
    public void setTagsImplList(List<TagImpl> tags, boolean autoSync) {

        deleteTags();

        for (TagImpl tag : tags) {
            // Re-pointing each tag before the save stores it under this message's UUID, even if it
            // came from another message.
            tag.setMessageImpl(this);
            tag.insertOrUpdate();
        }

        resetTagImplList();

        if (autoSync) {
            // A pending sync operation for the tag change is queued only when the caller asks for
            // it. The internal overloads pass false.
            SyncOperationImpl.newUpdateTagsPendingSyncOperation(this);
        }
    }

    @Override
    public void setTags(List<Tag> tags) {
        if (tags == null) {
            throw new IllegalArgumentException("Parameter tags is null");
        }

        ArrayList<TagImpl> tagsImpl = new ArrayList<>(tags.size());
        for (Tag t : tags) {
            BaseDerived.check(t);
            tagsImpl.add((TagImpl) t);
        }

        this.setTagsImplList(tagsImpl, true);
    }

    @Override
    public void setTags(String[] tags) {
        if (tags == null) {
            throw new IllegalArgumentException("Parameter tags is null");
        }

        List<TagImpl> tagsArray = new ArrayList<>();
        for (String s : tags) {
            // Each string becomes a new TagImpl bound to this message, and the whole set then
            // replaces the stored tags.
            tagsArray.add(new TagImpl(s, this));
        }

        this.setTagsImplList(tagsArray, true);
    }

    public boolean addTagImpl(TagImpl tag) {
        return this.addTagImpl(tag, false);
    }

    public boolean addTagImpl(TagImpl tag, boolean autoSync) {
        // The tag row is written at once, unlike recipients, which wait for insertOrUpdate.
        tag.setMessageImpl(this);
        tag.insertOrUpdate();

        resetTagImplList();

        if (autoSync) {
            SyncOperationImpl.newUpdateTagsPendingSyncOperation(this);
        }

        // The reloaded list of a stored message already holds the saved tag.
        List<TagImpl> tags = this.getTagImplList();
        // When the reload does not hold the tag (for instance the message has no stored tags yet),
        // the tag is appended to the cached list, so the call returns true in both cases.
        return tags.contains(tag) || tags.add(tag);
    }


    @Override
    public boolean addTag(Tag tag) {

        if (tag == null) {
            throw new IllegalArgumentException("Parameter tag is null");
        }

        BaseDerived.check(tag);
        return this.addTagImpl((TagImpl) tag, true);
    }

    public boolean removeTagImpl(TagImpl tag) {
        return this.removeTagImpl(tag, false);
    }

    public boolean removeTagImpl(TagImpl tag, boolean autoSync) {

        // Looked up before the delete: the list reloaded after it no longer holds the tag.
        boolean listed = this.getTagImplList().contains(tag);
        // The delete matches on tag text, so every stored row of this message with that text is
        // removed.
        deleteTag(tag);

        resetTagImplList();

        if (autoSync) {
            SyncOperationImpl.newUpdateTagsPendingSyncOperation(this);
        }

        return this.getTagImplList().remove(tag) || listed;
    }

    @Override
    public boolean removeTag(Tag tag) {

        if (tag == null) {
            throw new IllegalArgumentException("Parameter tag is null");
        }

        BaseDerived.check(tag);
        return this.removeTagImpl((TagImpl) tag, true);
    }

    @Override
    public String getSubject() {
        return super.getSubject();
    }

    @Override
    public void setSubject(String subject) {
        super.setSubject(subject);
    }

    @Override
    public Long getTimestamp() {
        return super.getTimestamp();
    }

    @Override
    public void setTimestamp(Long timestamp) {
        super.setTimestamp(timestamp);
    }

    @Override
    public Long getSenderTimestamp() {
        return super.getSenderTimestamp();
    }

    @Override
    public void setSenderTimestamp(Long senderTimestamp) {
        super.setSenderTimestamp(senderTimestamp);
    }

    public String getInReplyTo() {
        // Reply-to and parent are the same stored value: the parent message's UUID.
        return parentMessageUUID;
    }

    public void setInReplyTo(String inReplyTo) {
        super.setParentMessageUUID(inReplyTo);
    }

    public MessageImpl getParentMessageImpl() {
        // The parent comes from the base class's to-one relation on parentMessageUUID.
        return super.getMessageImpl();
    }

    @Override
    public Message getParentMessage() {
        return getParentMessageImpl();
    }

    public void setParentMessageImpl(MessageImpl parentMessage) {
        super.setMessageImpl(parentMessage);
    }

    @Override
    public void setParentMessage(Message parentMessage) {
        // Only the parent's UUID is recorded.
        this.setParentMessageUUID(parentMessage.getUUID());
    }

    public List<MessageImpl> getChildMessagesImpl() {

        // Children are found by querying for messages whose parent UUID is this UUID. Nothing is
        // cached, so each call runs the query again.
        QueryBuilder<MessageImpl> qb = LayerImpl.getInstance().getDaoSession().getMessageDao().queryBuilder();
        qb.where(MessageDao.Properties.ParentMessageUUID.eq(getUUID()));

        return qb.list();
    }

    @Override
    public List<Message> getChildMessages() {
        return new ArrayList<Message>(this.getChildMessagesImpl());
    }

    @Override
    public Message.BodiesState getBodiesState() {
        // The stored int is mapped back through BodiesState.findByValue.
        return Message.BodiesState.findByValue(super.getBodiesStateInt());
    }

    public void setBodiesState(Message.BodiesState bodiesState) {
        super.setBodiesStateInt(bodiesState.getValue());
    }

    public List<ConversationImpl> getConversations() {

        QueryBuilder<ConversationImpl> qb = LayerImpl.getInstance().getDaoSession().getConversationDao().queryBuilder();
        // Conversations are reached through the conversation-message link rows, so only
        // conversations this message was linked to by threading are returned.
        qb.join(ConversationDao.Properties.Id, ConversationMessageDao.Properties.ConversationImplid);
        qb.where(ConversationMessageDao.Properties.MessageImplUUID.eq(this.getUUID()));

        return qb.list();
    }

    @Override
    public String getThreadId() {
        return super.getThreadId();
    }

    @Override
    public void setThreadId(String threadId) {
        super.setThreadId(threadId);
    }

    public ConversationImpl getConversationByThread() {
        return getConversationByType(Conversation.Type.THREAD);
    }

    public ConversationImpl getConversationByTree() {
        return getConversationByType(Conversation.Type.TREE);
    }

    public ConversationImpl getConversationByParticipants() {
        return getConversationByType(Conversation.Type.PARTICIPANTS);
    }

    private ConversationImpl getConversationByType(Conversation.Type conversationType) {

        QueryBuilder<ConversationImpl> qb = LayerImpl.getInstance().getDaoSession().getConversationDao().queryBuilder();
        // Threading links a message to at most one conversation of each type, so the first row is
        // taken. Null is returned if none is linked.
        qb.join(ConversationDao.Properties.Id, ConversationMessageDao.Properties.ConversationImplid);
        qb.where(ConversationMessageDao.Properties.MessageImplUUID.eq(this.getUUID()));
        qb.where(ConversationDao.Properties.TypeInt.eq(conversationType.getValue()));

        List<ConversationImpl> res = qb.list();

        if (!res.isEmpty()) {
            return res.get(0);
        }

        return null;
    }

    public static MessageImpl getMessage(String UUID) {

        // The UUID is matched exactly. Null is returned when no row exists.
        List<MessageImpl> res = LayerImpl.getInstance().getDaoSession().getMessageDao()
                .queryBuilder()
                .where(MessageDao.Properties.UUID.eq(UUID))
                .build().list();

        if (!res.isEmpty()) {
            return res.get(0);
        }

        return null;
    }

    public static List<Message> getMessages(String id) {
        QueryBuilder<MessageImpl> qb = LayerImpl.getInstance().getDaoSession().getMessageDao().queryBuilder();
        // The join to recipient rows is an inner join, so a message with no stored recipients is
        // left out even when its sender matches.
        qb.join(MessageDao.Properties.UUID, RecipientDao.Properties.MessageImplUUID);
        // LIKE with a trailing % is a prefix match: an id "ab" matches stored ids "ab" and "abc".
        // A % or _ inside id also acts as a wildcard.
        qb.whereOr(RecipientDao.Properties.LayerAddressId.like(id + "%"), MessageDao.Properties.SenderLayerAddressId.like(id + "%"));
        // Grouping collapses the per-recipient rows produced by the join into one row per message.
        qb.groupBy(MessageDao.Properties.UUID);
        // The oldest message by sender timestamp comes first.
        qb.orderAsc(MessageDao.Properties.SenderTimestamp);

        qb.build();

        return new ArrayList<Message>(qb.list());
    }

    @Override
    public void refresh() {
        //reset the cached relation lists so they are loaded again

        resetRecipientImplList();
        resetTagImplList();

        super.refresh();
    }

    /**
     * A bulk delete of every tag row for this UUID. Entities already loaded stay attached to the
     * session, and the cache is reset so the next read reloads.
     */
    private synchronized void deleteTags() {
        QueryBuilder<TagImpl> tagDelete = LayerImpl.getInstance().getDaoSession().getTagDao().queryBuilder();
        tagDelete.where(TagDao.Properties.MessageImplUUID.eq(UUID));
        tagDelete.buildDelete().executeDeleteWithoutDetachingEntities();

        resetTagImplList();
    }

    private synchronized void deleteTag(TagImpl tag) {
        QueryBuilder<TagImpl> tagDelete = LayerImpl.getInstance().getDaoSession().getTagDao().queryBuilder();
        // Matching on message UUID and tag text removes all of this message's rows with that text,
        // whatever TagImpl object was passed.
        tagDelete.where(TagDao.Properties.MessageImplUUID.eq(UUID), TagDao.Properties.Tag.eq(tag.getTag()));
        tagDelete.buildDelete().executeDeleteWithoutDetachingEntities();

        resetTagImplList();
    }

    /**
     * Tags, body parts and recipients of this message are deleted in one transaction, and the
     * cached entity objects stay attached to the session.
     */
    public synchronized void deleteRelations() {
        // All three bulk deletes run in one transaction, so either all of them take effect or none
        // does.
        LayerImpl.getInstance().getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {

                //tags
                QueryBuilder<TagImpl> tagDelete = LayerImpl.getInstance().getDaoSession().getTagDao().queryBuilder();
                tagDelete.where(TagDao.Properties.MessageImplUUID.eq(UUID));
                tagDelete.buildDelete().executeDeleteWithoutDetachingEntities();

                //body parts
                QueryBuilder<BodyPartImpl> bodyPartsDelete = LayerImpl.getInstance().getDaoSession().getBodyPartDao().queryBuilder();
                bodyPartsDelete.where(BodyPartDao.Properties.MessageImplUUID.eq(UUID));
                bodyPartsDelete.buildDelete().executeDeleteWithoutDetachingEntities();

                //recipients
                QueryBuilder<RecipientImpl> recipientsDelete = LayerImpl.getInstance().getDaoSession().getRecipientDao().queryBuilder();
                recipientsDelete.where(RecipientDao.Properties.MessageImplUUID.eq(UUID));
                recipientsDelete.buildDelete().executeDeleteWithoutDetachingEntities();
            }
        });
    }


    /**
     * Relations go first, so no tag, body part or recipient rows remain pointing at a deleted
     * message UUID.
     */
    @Override
    public void delete() {

        //tags, body parts and recipients are deleted manually before the message itself

        this.deleteRelations();

        // Only after the relations are gone is the message row itself removed.
        super.delete();
    }

    public synchronized void insertOrUpdate() {

        if (this.getUUID() == null) {
            // The UUID is assigned before the transaction, so the body parts, tags and recipients
            // saved inside it can point at it.
            this.setUUID(java.util.UUID.randomUUID().toString());
        }

        final MessageImpl message = this;

        LayerImpl.getInstance().getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                if (message.getSequenceNumber() == null) {
                    // A missing sequence number defaults to the current time in milliseconds. An
                    // existing one is kept across saves.
                    message.setSequenceNumber(System.currentTimeMillis());
                }

                //body parts
                long bodySize = 0;
                // Every body part is pointed at this message and saved, and its byte count is
                // summed along the way.
                for (BodyPartImpl b : MessageImpl.this.getBodyPartImplList()) {

                    b.setMessageImpl(message);

                    if (b.getData() != null) {
                        // For example, parts holding 10 and 4 bytes plus one with null data give a
                        // body size of 14.
                        bodySize += b.getData().length;
                    }

                    b.insertOrUpdate();
                }
                message.setBodySize(bodySize);

                //tags
                for (TagImpl t : MessageImpl.this.getTagImplList()) {
                    t.setMessageImpl(message);
                    t.insertOrUpdate();
                }

                //recipients
                for (RecipientImpl r : MessageImpl.this.getRecipientImplList()) {
                    r.setMessageImpl(message);
                    r.insertOrUpdate();
                }

                // The message row is written last, inside the same transaction, so its body size
                // reflects the parts just saved.
                LayerImpl.getInstance().getDaoSession().getMessageDao().insertOrReplace(message);
            }
        });
        // The next read loads the stored tags: on an unsaved message addTagImpl leaves only the
        // last one in the list.
        resetTagImplList();
    }

    /**
     * Gathers every message and its relation rows, then writes each kind with one bulk
     * insertOrReplace inside a single transaction. Unlike insertOrUpdate, no UUID, sequence number
     * or body size is filled in and no relation is pointed at its message, so these must already
     * be set.
     */
    public static void insertBatchOfMessages(List<MessageImpl> messages) {

        final List<MessageImpl> daoAllMessages = new ArrayList<>();
        final List<RecipientImpl> daoAllRecipients = new ArrayList<>();
        final List<BodyPartImpl> daoAllBodyParts = new ArrayList<>();
        final List<TagImpl> daoAllTags = new ArrayList<>();

        for (MessageImpl message : messages) {
            daoAllMessages.add(message);
            // Each getter falls back to an empty list when loading fails, so a message without
            // relations adds nothing here.
            daoAllRecipients.addAll(message.getRecipientImplList());
            daoAllBodyParts.addAll(message.getBodyPartImplList());
            daoAllTags.addAll(message.getTagImplList());
        }

        LayerImpl.getInstance().getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                LayerImpl.getInstance().getDaoSession().getMessageDao().insertOrReplaceInTx(daoAllMessages);
                LayerImpl.getInstance().getDaoSession().getRecipientDao().insertOrReplaceInTx(daoAllRecipients);
                LayerImpl.getInstance().getDaoSession().getBodyPartDao().insertOrReplaceInTx(daoAllBodyParts);
                LayerImpl.getInstance().getDaoSession().getTagDao().insertOrReplaceInTx(daoAllTags);
            }
        });
    }

    public void updateThreadingForMessage() {

        final MessageImpl message = this;

        Log.d(TAG, "updateThreadingForMessage; message.UUID = " + message.getUUID());

        long start = System.currentTimeMillis();

        //calculate union of sender + recipients
        final List<String> unionOfSenderAndRecipients = new ArrayList<>();
        // A message without a sender id is threaded by its recipients alone.
        if (message.getSenderLayerAddressId() != null)
            unionOfSenderAndRecipients.add(message.getSenderLayerAddressId());

        // Duplicate ids are skipped. For example, sender "b" with recipients "a", "b" and "c"
        // gives ["b", "a", "c"], and after the sort ["a", "b", "c"].
        for (RecipientImpl recipient : message.getRecipientImplList()) {
            if (!unionOfSenderAndRecipients.contains(recipient.getLayerAddressId()))
                unionOfSenderAndRecipients.add(recipient.getLayerAddressId());
        }

        // The sort makes the list independent of recipient order, so the same people always
        // produce the same '#'-joined key in the participant query.
        Collections.sort(unionOfSenderAndRecipients);

        // Each of the three passes commits its own transaction, so a failure in a later pass
        // leaves the earlier conversations saved.
        updateThreadingForMessageThreadType(message, unionOfSenderAndRecipients);
        updateThreadingForMessageTreeType(message, unionOfSenderAndRecipients);
        updateThreadingForMessageParticipantType(message, unionOfSenderAndRecipients);

        Log.d(TAG, "updateThreadingForMessage finished; time= " + (System.currentTimeMillis() - start));
    }

    private void updateThreadingForMessageThreadType(MessageImpl message, List<String> unionOfSenderAndRecipients) {

        long threadStart = System.currentTimeMillis();

        //threadId
        String threadId = message.getThreadId();
        // Without a thread id the message gets no thread-type conversation.
        if (threadId == null || threadId.length() == 0) {
            return;
        }

        LayerImpl.getInstance().getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {

                Log.v(TAG, "we have threadId, threadId = " + message.getThreadId());

                //try to get conversation from thread id
                QueryBuilder<ConversationImpl> qb = LayerImpl.getInstance().getDaoSession().getConversationDao().queryBuilder();
                // Any conversation carrying the same thread id is reused, and the first match is
                // taken.
                qb.where(ConversationDao.Properties.ThreadId.eq(message.getThreadId()));

                ConversationImpl conversation = null;
                List<ConversationImpl> res = qb.list();
                if (!res.isEmpty()) {
                    conversation = res.get(0);
                }

                if (conversation == null) {
                    Log.v(TAG, "creating new conversation");
                    conversation = new ConversationImpl(Conversation.Type.THREAD);
                    conversation.setThreadId(message.getThreadId());

                    //save conversation

                    conversation.insertOrUpdate();
                }

                //update conv props
                conversation.setConversationLastMessageUUID(message.getUUID());
                // Last message and update time are always set to the message being threaded, even
                // when its timestamp is earlier than the conversation's current one.
                conversation.setUpdatedAt(message.getTimestamp());

                //save
                conversation.insertOrUpdate();

                Log.v(TAG, "conversation = " + conversation);

                //add our participants
                updateParticipantsForConversation(conversation, unionOfSenderAndRecipients);

                //add our message
                ConversationMessageImpl conversationMessage = new ConversationMessageImpl(message.getUUID(), conversation.getId());
                // The link row is what getConversations and getConversationByType later join
                // through.
                conversationMessage.insertOrUpdate();
            }
        });

        Log.d(TAG, "thread time took = " + (System.currentTimeMillis() - threadStart));
    }

    private void updateThreadingForMessageTreeType(MessageImpl message, List<String> unionOfSenderAndRecipients) {

        long treeStart = System.currentTimeMillis();

        LayerImpl.getInstance().getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                // A message threaded before (the server's copy of a sent one) keeps its conversation.
                ConversationImpl conversation = message.getConversationByTree();

                if (message.getParentMessageUUID() != null) {
                    Log.v(TAG, "we have a parent, parentMessageUUID = " + message.getParentMessageUUID());

                    //try to get conversation of parent
                    QueryBuilder<ConversationImpl> qb = LayerImpl.getInstance().getDaoSession().getConversationDao().queryBuilder();
                    // The joins go from conversation through link row to the parent message, and
                    // then keep only TREE conversations, so a reply joins its parent's tree.
                    qb.join(ConversationDao.Properties.Id, ConversationMessageDao.Properties.ConversationImplid);
                    qb.join(ConversationMessageDao.Properties.MessageImplUUID, MessageDao.Properties.UUID);
                    qb.where(MessageDao.Properties.UUID.eq(message.getParentMessageUUID()));
                    qb.where(ConversationDao.Properties.TypeInt.eq(Conversation.Type.TREE.getValue()));

                    List<ConversationImpl> res = qb.list();
                    if (!res.isEmpty()) {
                        conversation = res.get(0);
                    }
                }

                // A message with no parent, or whose parent has no tree conversation, starts a new
                // tree.
                if (conversation == null) {
                    Log.v(TAG, "creating new conversation");
                    conversation = new ConversationImpl(Conversation.Type.TREE);

                    //save conversation
                    conversation.insertOrUpdate();
                }

                //update conversation props
                conversation.setConversationLastMessageUUID(message.getUUID());
                conversation.setUpdatedAt(message.getTimestamp());

                //save
                conversation.insertOrUpdate();

                Log.v(TAG, "conversation = " + conversation);

                //add our participants
                updateParticipantsForConversation(conversation, unionOfSenderAndRecipients);

                //add our message
                ConversationMessageImpl conversationMessage = new ConversationMessageImpl(message.getUUID(), conversation.getId());
                conversationMessage.insertOrUpdate();
            }
        });

        Log.d(TAG, "tree time took = " + (System.currentTimeMillis() - treeStart));
    }

    private void updateThreadingForMessageParticipantType(MessageImpl message, List<String> unionOfSenderAndRecipients) {

        long participantsStart = System.currentTimeMillis();
        LayerImpl.getInstance().getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {

                Log.v(TAG, "checking conversations for participants");

                //try to find conversation with this participants
                ConversationImpl conversation = null;
                StringBuilder sqlBuilder = new StringBuilder();

                // For each PARTICIPANTS conversation, the participant ids are concatenated in
                // ascending order with '#', and only conversations whose string equals the sorted
                // union joined the same way are kept. For example, the union ["a", "b"] gives
                // "a#b", which matches only a conversation whose participants are exactly a and b.
                sqlBuilder.append(", group_concat(")
                        .append(ParticipantDao.Properties.LayerAddressId.columnName)
                        .append(", '#') AS i FROM ( SELECT * FROM ")
                        .append("participants")
                        .append(" ORDER BY ")
                        .append(ParticipantDao.Properties.LayerAddressId.columnName)
                        .append(" ASC)")
                        .append(" AS ")
                        .append("participants")
                        .append(" LEFT JOIN ")
                        .append("conversations")
                        .append(" ON ")
                        .append("participants." + ParticipantDao.Properties.ConversationImplid.columnName)
                        .append(" = ")
                        .append("conversations." + ConversationDao.Properties.Id.columnName)
                        .append(" WHERE ")
                        .append("conversations." + ConversationDao.Properties.TypeInt.columnName)
                        .append(" = ?")
                        .append(" GROUP BY ")
                        .append(ParticipantDao.Properties.ConversationImplid.columnName)
                        .append(" HAVING i = ?");


                List<ConversationImpl> res = LayerImpl.getInstance().getDaoSession().queryRawWithoutFrom(ConversationImpl.class,
                        sqlBuilder.toString(), "",
                        String.valueOf(Conversation.Type.PARTICIPANTS.getValue()),
                        TextUtils.join("#", unionOfSenderAndRecipients));

                if (!res.isEmpty()) {
                    conversation = res.get(0);
                }
                if (conversation == null) {
                    Log.v(TAG, "creating new conversation");

                    conversation = new ConversationImpl(Conversation.Type.PARTICIPANTS);

                    //save conversation
                    conversation.insertOrUpdate();

                    //add participants
                    updateParticipantsForConversation(conversation, unionOfSenderAndRecipients);
                }

                //update conversation props
                conversation.setConversationLastMessageUUID(message.getUUID());
                // As in the other passes, the conversation's last message and update time become
                // this message's, whatever its timestamp.
                conversation.setUpdatedAt(message.getTimestamp());

                //save
                conversation.insertOrUpdate();

                Log.v(TAG, "conversation = " + conversation);

                //add our message
                ConversationMessageImpl conversationMessage = new ConversationMessageImpl(message.getUUID(), conversation.getId());
                conversationMessage.insertOrUpdate();
            }
        });

        Log.d(TAG, "participants time took = " + (System.currentTimeMillis() - participantsStart));
    }

    private void updateParticipantsForConversation(ConversationImpl conversation, List<String> unionOfSenderAndRecipients) {

        //reload the stored participants of the conversation
        conversation.resetParticipantImplList();

        //add all our sender+recipients as participants if they are not already
        List<ParticipantImpl> participantList = conversation.getParticipantImplList();

        for (String participantLayerAddressId : unionOfSenderAndRecipients) {
            ParticipantImpl participant = new ParticipantImpl(conversation.getId(), participantLayerAddressId);
            // The check relies on ParticipantImpl.equals. Ids already present are skipped and
            // missing ones are inserted one by one.
            if (!participantList.contains(participant)) {
                participant.insertOrUpdate();
            }
        }
    }

    @Override
    public String toString() {
        // Building the text loads the recipient list, so it may hit the database.
        return "Message< UUID= " + UUID + "; subject= " + subject + "; timestamp= " + timestamp + "; senderTimestamp= " + senderTimestamp + "; recipientList= " + this.getRecipientImplList() + "; parentMessageUUID= " + parentMessageUUID + "; >";
    }

    @Override
    public boolean equals(Object o) {
        // Two messages are equal only when both have UUIDs and the UUIDs match. A message without
        // a UUID is equal to no message, itself included.
        return (this.getUUID() != null && ((MessageImpl) o).getUUID() != null && this.getUUID().equals(((MessageImpl) o).getUUID()));
    }
}
