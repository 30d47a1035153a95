/*
 * Conversation entity that is stored through the shared DAO session reachable from LayerImpl, and
 * that answers conversation queries. Instance methods read this conversation's messages and its
 * participant rows. To get the messages, they join messages to conversations through
 * ConversationMessage link rows and keep sequence order. Static methods find conversations by id,
 * by thread id, by type, or by type plus a participant set, each as a full list or a lazy list.
 * insertOrUpdate stamps a missing update time and writes the row in a transaction, which feeds the
 * UpdatedAt ordering that both listing queries use.
 */
package layer.sdk.internal.models.messages;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import layer.sdk.LayerAddress;
import layer.sdk.LayerLazyList;
import layer.sdk.contacts.Contact;
import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.models.dao.messages.ConversationDao;
import layer.sdk.internal.models.dao.messages.ConversationMessageDao;
import layer.sdk.internal.models.dao.messages.MessageDao;
import layer.sdk.internal.models.dao.messages.ParticipantDao;
import layer.sdk.internal.models.person.LayerAddressImpl;
import layer.sdk.internal.utilities.BaseDerived;
import layer.sdk.internal.utilities.LayerAddressUtil;
import layer.sdk.internal.utilities.LayerLazyListImpl;
import layer.sdk.messages.Conversation;
import layer.sdk.messages.Message;

/**
 * Conversation entity
 */
public class ConversationImpl extends ConversationBase implements Conversation {

    private static final String TAG = ConversationImpl.class.getSimpleName();

    public ConversationImpl() {
    }

    /**
     * Only the numeric value of the type is kept; getType maps it back to a Type.
     */
    public ConversationImpl(final Type type) {
        this.typeInt = type.getValue();
    }

    /**
     * Builds an unsaved conversation; no id is assigned here, and insertOrUpdate sets it after the
     * row is written.
     */
    public ConversationImpl(final String threadId, final Type type, final String conversationLastMessageUUID) {
        this.threadId = threadId;
        this.typeInt = type.getValue();
        this.conversationLastMessageUUID = conversationLastMessageUUID;
    }

    @Override
    public long getConversationId() {
        return super.getId();
    }

    @Override
    public String getThreadId() {
        return super.getThreadId();
    }

    @Override
    public void setThreadId(String threadId) {
        super.setThreadId(threadId);
    }

    /**
     * Runs the join query eagerly, so every matching message is loaded before the list is
     * returned.
     */
    public synchronized List<MessageImpl> getMessageImplList() {
        return getQueryMessageImplList().list();
    }

    /**
     * Builds the query fresh on each call. Messages join link rows by message UUID, link rows join
     * conversations by conversation id, the result is restricted to this conversation's id, and
     * rows are ordered by ascending sequence number.
     */
    private synchronized Query<MessageImpl> getQueryMessageImplList() {
        QueryBuilder<MessageImpl> qb = LayerImpl.getInstance().getDaoSession().getMessageDao().queryBuilder();
        qb.join(MessageDao.Properties.UUID, ConversationMessageDao.Properties.MessageImplUUID);
        qb.join(ConversationMessageDao.Properties.ConversationImplid, ConversationDao.Properties.Id);
        qb.where(ConversationDao.Properties.Id.eq(this.getId()));
        qb.orderAsc(MessageDao.Properties.SequenceNumber);
        return qb.build();
    }

    @Override
    public List<Message> getMessages() {
            // Copies into a new list so the result is typed as List<Message>; changing that list
            // does not touch the database.
            return new ArrayList<Message>(getMessageImplList());
    }

    @Override
    public LayerLazyList<Message> getMessagesLazily() {
        // greenDAO's listLazy loads each entity only when it is first accessed, and it keeps a
        // database cursor open until the lazy list is closed.
        return new LayerLazyListImpl<Message>(getQueryMessageImplList().listLazy());
    }

    /**
     * Reads the inherited getMessageImpl relation; it does not query the ordered message list.
     */
    public synchronized MessageImpl getConversationLastMessageImpl() {
        return getMessageImpl();
    }

    @Override
    public Message getConversationLastMessage() {
        return getConversationLastMessageImpl();
    }

    public synchronized void setConversationLastMessage(MessageImpl message) {
        setMessageImpl(message);
    }

    @Override
    public Type getType() {
        return Type.findByValue(getTypeInt());
    }

    public void setType(Type type) {
        super.setTypeInt(type.getValue());
    }

    @Override
    public synchronized List<ParticipantImpl> getParticipantImplList() {
        // Reloads the inherited participant list on each call and stores it in
        // participantImplList, which toString reads. Any exception from that load is caught and
        // leaves an empty list instead of propagating.
        try {
            participantImplList = super.getParticipantImplList();
        } catch (Exception e) {
            participantImplList = new ArrayList<ParticipantImpl>();
        }
        return participantImplList;
    }

    @Override
    public List<LayerAddress> getParticipants() {
        List<LayerAddress> participants = new ArrayList<LayerAddress>();
        for (ParticipantImpl participant : getParticipantImplList()) {
            // An address with no stored row is built from the id, as RecipientImpl does.
            LayerAddressImpl address = participant.getLayerAddressImpl();
            participants.add(address != null ? address : LayerAddressUtil.newLayerAddressImpl(participant.getLayerAddressId()));
        }
        return participants;
    }

    /**
     * Loads by primary key through the DAO; greenDAO's load returns null when no row has that id.
     */
    public static Conversation getConversationById(long id) {
        return LayerImpl.getInstance().getDaoSession().getConversationDao().load(id);
    }

    /**
     * Only conversations of THREAD type are searched. When several rows share the thread id, the
     * first row the query returns wins; null means none matched.
     */
    public static Conversation getConversationByThreadId(String threadId) {
        QueryBuilder<ConversationImpl> qb = LayerImpl.getInstance().getDaoSession().getConversationDao().queryBuilder();
        qb.where(ConversationDao.Properties.TypeInt.eq(Type.THREAD.getValue()));
        qb.where(ConversationDao.Properties.ThreadId.eq(threadId));
        List<ConversationImpl> res = qb.list();
        if (!res.isEmpty()) {
            return res.get(0);
        }
        return null;
    }

    /**
     * Loads the full list at once; the Lazily variant returns the same query as a lazy list.
     */
    public static List<Conversation> getConversations(Type type, SortOrder sortOrder) {
        return new ArrayList<Conversation>(getQueryForConversations(type, sortOrder).list());
    }

    public static LayerLazyList<Conversation> getConversationsLazily(Type type, SortOrder sortOrder) {
        return new LayerLazyListImpl<Conversation>(getQueryForConversations(type, sortOrder).listLazy());
    }

    public static List<Conversation> getConversations(Type type, List<Contact> participants, SortOrder sortOrder, ParticipantMatching participantMatching) {
        return new ArrayList<Conversation>(getQueryForConversations(type, participants, sortOrder, participantMatching).list());
    }

    public static LayerLazyList<Conversation> getConversationsLazily(Type type, List<Contact> participants, SortOrder sortOrder, ParticipantMatching participantMatching) {
        return new LayerLazyListImpl<Conversation>(getQueryForConversations(type, participants, sortOrder, participantMatching).listLazy());
    }

    /**
     * Selects conversations of one type ordered by UpdatedAt. Any sort order other than ASC,
     * including null, sorts descending.
     */
    private static Query<ConversationImpl> getQueryForConversations(Type type, SortOrder sortOrder) {
        QueryBuilder<ConversationImpl> qb = LayerImpl.getInstance().getDaoSession().getConversationDao().queryBuilder();
        qb.where(ConversationDao.Properties.TypeInt.eq(type.getValue()));
        if (SortOrder.ASC.equals(sortOrder)) {
            qb.orderAsc(ConversationDao.Properties.UpdatedAt);
        } else {
            qb.orderDesc(ConversationDao.Properties.UpdatedAt);
        }
        return qb.build();
    }

    /**
     * Matches conversations of the given type against an id set built from the current user plus
     * the given contacts. With ONLY, the set must equal the conversation's full participant list.
     * With any other matching, including null, each id in the set must appear among the
     * participants, so extra participants are allowed.
     */
    private static Query<ConversationImpl> getQueryForConversations(Type type, List<Contact> participants, SortOrder sortOrder, ParticipantMatching participantMatching) {
        BaseDerived.check(participants);
        // The current user's id is always in the set. An empty contact list therefore asks for
        // conversations the user is in, or, with ONLY, conversations whose sole participant is the
        // user.
        List<String> union = new ArrayList<String>();
        union.add(LayerImpl.getInstance().getUserImpl().getLayerAddressId());
        for (Contact c : participants) {
            // Contacts without addresses are skipped, only the first address of each contact is
            // used, and an id already in the set is not added twice.
            if (c.getLayerAddresses() != null && !c.getLayerAddresses().isEmpty()) {
                String layerAddressId = LayerAddressUtil.generateLayerAddressId(c.getLayerAddresses().get(0));
                if (!union.contains(layerAddressId)) {
                    union.add(layerAddressId);
                }
            }
        }
        // Sorting puts the ids in the ascending order used by the group_concat below, whose rows
        // come from a subquery ordered by address id. For example, user u1 with contacts c2 and a3
        // gives a3#c2#u1.
        Collections.sort(union);

        //creating query

        StringBuilder sqlBuilder = new StringBuilder();
        List<String> args = new ArrayList<String>();
        // The text starts with a comma and has its own FROM, so it continues a select column list
        // placed before it. It adds column i, each conversation's participant ids joined with '#'.
        // It joins participants to conversations of the requested type, whose value is inlined as
        // a quoted literal, and groups by conversation id.
        sqlBuilder.append(", group_concat(").append(ParticipantDao.Properties.LayerAddressId.columnName).append(", '#') AS i FROM ( SELECT * FROM ")
                .append("participants")
                .append(" ORDER BY ").append(ParticipantDao.Properties.LayerAddressId.columnName).append(" ASC)").append(" AS ").append("participants")
                .append(" LEFT JOIN ").append("conversations").append(" ON ")
                .append("participants." + ParticipantDao.Properties.ConversationImplid.columnName).append(" = ")
                .append("conversations." + ConversationDao.Properties.Id.columnName).append(" WHERE ")
                .append("conversations." + ConversationDao.Properties.TypeInt.columnName).append(" = '").append(type.getValue()).append("'")
                .append(" GROUP BY ").append(ParticipantDao.Properties.ConversationImplid.columnName);
        // ONLY compares the whole concatenation, so in the example above i must be exactly
        // a3#c2#u1. sqlEscapeString wraps the string in quotes and doubles any single quote inside
        // it.
        if (ParticipantMatching.ONLY.equals(participantMatching)) {
            sqlBuilder.append(" HAVING i = ").append(DatabaseUtils.sqlEscapeString(TextUtils.join("#", union)));
        } else {
            sqlBuilder.append(" HAVING ");
            List<String> where = new ArrayList<String>(union.size());
            // Otherwise, every id must be one of the '#'-separated ids of the concatenation. For
            // example, "#a#" and "#b#" are both found in "#a#b#c#", while "#b#" is not in "#ab#".
            for (String s : union) {
                where.add("instr('#' || i || '#', '#' || ? || '#') > 0");
                // One bound argument per id, added in the same order as the ? placeholders; in the
                // ONLY branch args stays empty because the ids are inlined.
                args.add(s);
            }
            sqlBuilder.append("(")
                    .append(TextUtils.join(" AND ", where))
                    .append(")");
        }
        // As in the simpler query, anything but ASC orders by UpdatedAt descending.
        if (SortOrder.ASC.equals(sortOrder)) {
            sqlBuilder.append(" ORDER BY ").append(ConversationDao.Properties.UpdatedAt.columnName).append(" ASC ");
        } else {
            sqlBuilder.append(" ORDER BY ").append(ConversationDao.Properties.UpdatedAt.columnName).append(" DESC ");
        }
        return LayerImpl.getInstance().getDaoSession().getConversationDao().queryWithoutFrom(sqlBuilder.toString(), "", args.toArray(new String[0]));
    }

    /**
     * Stamps the current time only when no update time is set, so an existing UpdatedAt is kept
     * and the conversation's place in sorted listings does not change.
     */
    public synchronized void insertOrUpdate() {
        if (getUpdatedAt() == null) {
            setUpdatedAt(System.currentTimeMillis());
        }
        final ConversationImpl conversation = this;
        LayerImpl.getInstance().getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                // insertOrReplace replaces any row with the same key. The returned id is copied
                // back so an unsaved conversation learns its new id, and a result of -1 leaves the
                // id as it was.
                long id = LayerImpl.getInstance().getDaoSession().getConversationDao().insertOrReplace(conversation);
                if (id != -1) {
                    conversation.setId(id);
                }
            }
        });
        setId(conversation.getId());
    }

    @Override
    public String toString() {
        // Reads the participantImplList field directly instead of calling its getter, so printing
        // never triggers a database load; N/A is shown while the field is null.
        return "Conversation<"
                + " id= " + id
                + "; type= " + getType()
                + "; threadId= " + getThreadId()
                + "; conversationLastMessageUUID= " + conversationLastMessageUUID
                + "; participantImplList= " + (participantImplList == null ? "N/A" : participantImplList.size())
                + "; >";
    }
}
