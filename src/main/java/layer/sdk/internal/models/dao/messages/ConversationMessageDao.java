/*
 * Stores links between messages and conversations in the table conversation_messages, with a
 * surrogate Long _id as the key. Each row pairs a message UUID with a conversation id, and a
 * unique index allows one row per pair. bindValues and readEntity move the three fields between
 * ConversationMessageImpl and the table, and the two _query methods return every link row for one
 * message UUID or for one conversation id. Each of those methods builds its query once under a
 * lock, caches it in a field, and then runs a per-thread copy with the caller's value bound.
 */
package layer.sdk.internal.models.dao.messages;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import layer.sdk.internal.models.dao.DaoSession;
import layer.sdk.internal.models.messages.ConversationMessageImpl;

/**
 * DAO for table "conversation_messages".
*/
public class ConversationMessageDao extends AbstractDao<ConversationMessageImpl, Long> {
    public static final String TABLENAME = "conversation_messages";
    /**
     * Properties of entity ConversationMessageImpl.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id", "conversation_messages");
        public final static Property MessageImplUUID = new Property(1, String.class, "messageImplUUID", false, "MESSAGE_IMPL_UUID", "conversation_messages");
        public final static Property ConversationImplid = new Property(2, Long.class, "conversationImplid", false, "CONVERSATION_IMPLID", "conversation_messages");
    };

    /**
     * Both cached queries start null and are built by the matching _query method on its first
     * call, then reused by every later call on any thread.
     */
    private Query<ConversationMessageImpl> messageImpl_ConversationMessageImplListQuery;
    private Query<ConversationMessageImpl> conversationImpl_ConversationMessageImplListQuery;

    public ConversationMessageDao(DaoConfig config) {
        super(config);
    }
    
    public ConversationMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is reused for the index below, so with ifNotExists a second call skips
        // both the table and the index instead of failing on either.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'conversation_messages' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'MESSAGE_IMPL_UUID' TEXT," + // 1: messageImplUUID
                "'CONVERSATION_IMPLID' INTEGER);"); // 2: conversationImplid
        // One link per message and conversation: insertOrReplace of a link that already exists
        // replaces that row instead of adding a second one.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_conversation_messages_MESSAGE_IMPL_UUID_CONVERSATION_IMPLID" +
                " ON conversation_messages (MESSAGE_IMPL_UUID, CONVERSATION_IMPLID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'conversation_messages'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ConversationMessageImpl entity) {
        // Clearing first keeps a null field from inheriting the previous binding of this reused
        // statement; unbound parameters are inserted as SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // With a null id SQLite picks the next row id for _id; with a set id the insert uses that
        // value.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String messageImplUUID = entity.getMessageImplUUID();
        if (messageImplUUID != null) {
            stmt.bindString(2, messageImplUUID);
        }
 
        Long conversationImplid = entity.getConversationImplid();
        if (conversationImplid != null) {
            stmt.bindLong(3, conversationImplid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ConversationMessageImpl readEntity(Cursor cursor, int offset) {
        ConversationMessageImpl entity = new ConversationMessageImpl();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ConversationMessageImpl entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMessageImplUUID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Reads in the same order the columns were created: offset + 0 is _id, offset + 1 the
        // UUID, offset + 2 the conversation id. With offset 0 those are cursor columns 0, 1 and 2.
        entity.setConversationImplid(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ConversationMessageImpl entity, long rowId) {
        // The new SQLite row id is the value of _id, so it becomes both the entity's id and the
        // returned key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ConversationMessageImpl entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "conversationMessageImplList" to-many relationship of MessageImpl. */
    public List<ConversationMessageImpl> _queryMessageImpl_ConversationMessageImplList(String messageImplUUID) {
        // The lock only covers building the shared query, so two threads arriving at once cannot
        // both build it; running it below needs no lock.
        synchronized (this) {
            if (messageImpl_ConversationMessageImplListQuery == null) {
                QueryBuilder<ConversationMessageImpl> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 in the WHERE clause; the real UUID is set on
                // each call below.
                queryBuilder.where(Properties.MessageImplUUID.eq(null));
                messageImpl_ConversationMessageImplListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a Query owned by the calling thread, so setting its parameter
        // here cannot change the value another thread is running with.
        Query<ConversationMessageImpl> query = messageImpl_ConversationMessageImplListQuery.forCurrentThread();
        query.setParameter(0, messageImplUUID);
        // Returns an empty list when no link row matches.
        return query.list();
    }
    
    /** Internal query to resolve the "conversationMessageImplList" to-many relationship of ConversationImpl. */
    public List<ConversationMessageImpl> _queryConversationImpl_ConversationMessageImplList(Long conversationImplid) {
        synchronized (this) {
            if (conversationImpl_ConversationMessageImplListQuery == null) {
                QueryBuilder<ConversationMessageImpl> queryBuilder = queryBuilder();
                // Same pattern as the message query, with parameter 0 holding a conversation _id;
                // for conversationImplid 7 the list holds every link row whose CONVERSATION_IMPLID
                // is 7.
                queryBuilder.where(Properties.ConversationImplid.eq(null));
                conversationImpl_ConversationMessageImplListQuery = queryBuilder.build();
            }
        }
        Query<ConversationMessageImpl> query = conversationImpl_ConversationMessageImplListQuery.forCurrentThread();
        query.setParameter(0, conversationImplid);
        return query.list();
    }

}
