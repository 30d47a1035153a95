/*
 * Maps ConversationImpl objects to rows of the SQLite table conversations and back, for the
 * greenDAO AbstractDao base class. bindValues writes the five fields into a prepared statement and
 * readEntity reads them from a cursor, both in the column order fixed by the Properties ordinals
 * and by createTable. The Long _id column is the key and is copied into the entity after an
 * insert. attachEntity hands each entity the base class attaches the session given to the second
 * constructor.
 */
package layer.sdk.internal.models.dao.messages;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import layer.sdk.internal.models.dao.DaoSession;
import layer.sdk.internal.models.messages.ConversationImpl;

/**
 * DAO for table "conversations".
*/
public class ConversationDao extends AbstractDao<ConversationImpl, Long> {
    public static final String TABLENAME = "conversations";
    /**
     * Properties of entity ConversationImpl.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the ordinal. It is the column offset readEntity adds to its cursor
         * offset, and one less than the bind index in bindValues, so UpdatedAt is cursor column
         * offset + 4 and bind index 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id", "conversations");
        public final static Property ThreadId = new Property(1, String.class, "threadId", false, "THREAD_ID", "conversations");
        public final static Property TypeInt = new Property(2, Integer.class, "typeInt", false, "TYPE_INT", "conversations");
        public final static Property ConversationLastMessageUUID = new Property(3, String.class, "conversationLastMessageUUID", false, "CONVERSATION_LAST_MESSAGE_UUID", "conversations");
        public final static Property UpdatedAt = new Property(4, Long.class, "updatedAt", false, "UPDATED_AT", "conversations");
    };

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes null on
     * to the entity.
     */
    private DaoSession daoSession;

    public ConversationDao(DaoConfig config) {
        super(config);
    }
    
    public ConversationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS lets the call run against a database that already has the table without an
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'conversations' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'THREAD_ID' TEXT," + // 1: threadId
                "'TYPE_INT' INTEGER," + // 2: typeInt
                "'CONVERSATION_LAST_MESSAGE_UUID' TEXT," + // 3: conversationLastMessageUUID
                "'UPDATED_AT' INTEGER);"); // 4: updatedAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'conversations'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ConversationImpl entity) {
        // The statement is reused for many entities; clearing first makes each null field below go
        // in as SQL NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves index 1 unbound, so SQLite assigns a new row id for _id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String threadId = entity.getThreadId();
        if (threadId != null) {
            stmt.bindString(2, threadId);
        }
 
        Integer typeInt = entity.getTypeInt();
        if (typeInt != null) {
            stmt.bindLong(3, typeInt);
        }
 
        String conversationLastMessageUUID = entity.getConversationLastMessageUUID();
        if (conversationLastMessageUUID != null) {
            stmt.bindString(4, conversationLastMessageUUID);
        }
 
        Long updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(5, updatedAt);
        }
    }

    @Override
    protected void attachEntity(ConversationImpl entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ConversationImpl readEntity(Cursor cursor, int offset) {
        ConversationImpl entity = new ConversationImpl();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ConversationImpl entity, int offset) {
        // isNull is checked first because getLong and getInt return 0 for SQL NULL, and a stored
        // NULL must come back as a null field, not zero.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setThreadId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTypeInt(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setConversationLastMessageUUID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdatedAt(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ConversationImpl entity, long rowId) {
        // _id is declared INTEGER PRIMARY KEY, so SQLite uses it as the row id and the rowId from
        // the insert is the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ConversationImpl entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets the base class refresh an already loaded instance in place through the
        // three-argument readEntity.
        return true;
    }

}
