/*
 * Maps MessageImpl objects to the SQLite table messages, whose key is the text column UUID rather
 * than a numeric row id. createTable fixes ten columns, and bindValues, readEntity and the
 * Properties ordinals all use that same order, so bind index n carries the column that readEntity
 * reads at offset + n - 1. Because the key is a string, readKey and getKey return the UUID and no
 * value is copied back into the entity after an insert. attachEntity gives each entity handled by
 * this DAO the session passed to the second constructor.
 */
package layer.sdk.internal.models.dao.messages;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import layer.sdk.internal.models.dao.DaoSession;
import layer.sdk.internal.models.messages.MessageImpl;

/**
 * DAO for table "messages".
*/
public class MessageDao extends AbstractDao<MessageImpl, String> {
    public static final String TABLENAME = "messages";
    /**
     * Properties of entity MessageImpl.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * UUID is both the Java field name and the column name, and the only Property flagged as
         * primary key. Its ordinal 0 makes it the first value bound and the first read.
         */
        public final static Property UUID = new Property(0, String.class, "UUID", true, "UUID", "messages");
        public final static Property Subject = new Property(1, String.class, "subject", false, "SUBJECT", "messages");
        public final static Property Timestamp = new Property(2, Long.class, "timestamp", false, "TIMESTAMP", "messages");
        public final static Property SenderTimestamp = new Property(3, Long.class, "senderTimestamp", false, "SENDER_TIMESTAMP", "messages");
        public final static Property ThreadId = new Property(4, String.class, "threadId", false, "THREAD_ID", "messages");
        public final static Property SenderLayerAddressId = new Property(5, String.class, "senderLayerAddressId", false, "SENDER_LAYER_ADDRESS_ID", "messages");
        public final static Property ParentMessageUUID = new Property(6, String.class, "parentMessageUUID", false, "PARENT_MESSAGE_UUID", "messages");
        public final static Property BodiesStateInt = new Property(7, Integer.class, "bodiesStateInt", false, "BODIES_STATE_INT", "messages");
        public final static Property BodySize = new Property(8, Long.class, "bodySize", false, "BODY_SIZE", "messages");
        public final static Property SequenceNumber = new Property(9, Long.class, "sequenceNumber", false, "SEQUENCE_NUMBER", "messages");
    };

    /**
     * Passed to every attached MessageImpl; it stays null when the one-argument constructor was
     * used.
     */
    private DaoSession daoSession;

    public MessageDao(DaoConfig config) {
        super(config);
    }
    
    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // A TEXT PRIMARY KEY is not an alias of SQLite's row id, so SQLite does not generate UUID
        // values. The key comes from the entity, and two inserts with the same UUID collide on the
        // primary key.
        db.execSQL("CREATE TABLE " + constraint + "'messages' (" + //
                "'UUID' TEXT PRIMARY KEY," + // 0: UUID
                "'SUBJECT' TEXT," + // 1: subject
                "'TIMESTAMP' INTEGER," + // 2: timestamp
                "'SENDER_TIMESTAMP' INTEGER," + // 3: senderTimestamp
                "'THREAD_ID' TEXT," + // 4: threadId
                "'SENDER_LAYER_ADDRESS_ID' TEXT," + // 5: senderLayerAddressId
                "'PARENT_MESSAGE_UUID' TEXT," + // 6: parentMessageUUID
                "'BODIES_STATE_INT' INTEGER," + // 7: bodiesStateInt
                "'BODY_SIZE' INTEGER," + // 8: bodySize
                "'SEQUENCE_NUMBER' INTEGER);"); // 9: sequenceNumber
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'messages'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MessageImpl entity) {
        // Clearing first matters because any of the ten fields may be null: a null field after
        // clearing goes in as SQL NULL rather than a value left from the previous entity.
        stmt.clearBindings();
 
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(1, UUID);
        }
 
        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(2, subject);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(3, timestamp);
        }
 
        Long senderTimestamp = entity.getSenderTimestamp();
        if (senderTimestamp != null) {
            stmt.bindLong(4, senderTimestamp);
        }
 
        String threadId = entity.getThreadId();
        if (threadId != null) {
            stmt.bindString(5, threadId);
        }
 
        String senderLayerAddressId = entity.getSenderLayerAddressId();
        if (senderLayerAddressId != null) {
            stmt.bindString(6, senderLayerAddressId);
        }
 
        String parentMessageUUID = entity.getParentMessageUUID();
        if (parentMessageUUID != null) {
            stmt.bindString(7, parentMessageUUID);
        }
 
        Integer bodiesStateInt = entity.getBodiesStateInt();
        if (bodiesStateInt != null) {
            // bodiesStateInt is an Integer widened to long for binding and read back with getInt,
            // so the stored value comes back unchanged.
            stmt.bindLong(8, bodiesStateInt);
        }
 
        Long bodySize = entity.getBodySize();
        if (bodySize != null) {
            stmt.bindLong(9, bodySize);
        }
 
        Long sequenceNumber = entity.getSequenceNumber();
        if (sequenceNumber != null) {
            // sequenceNumber is the tenth parameter and the last column of createTable; adding a
            // column means extending createTable, Properties, this method and readEntity in the
            // same order.
            stmt.bindLong(10, sequenceNumber);
        }
    }

    @Override
    protected void attachEntity(MessageImpl entity) {
        super.attachEntity(entity);
        // The base class attaches first, then the entity receives this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read as a string from the first of this entity's columns; offset lets the
        // same code read a row in which these columns follow another table's.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public MessageImpl readEntity(Cursor cursor, int offset) {
        MessageImpl entity = new MessageImpl();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MessageImpl entity, int offset) {
        // Every getter is guarded with isNull so a stored NULL becomes a null field instead of 0;
        // for offset 0, SEQUENCE_NUMBER comes from column 9.
        entity.setUUID(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSubject(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTimestamp(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSenderTimestamp(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setThreadId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSenderLayerAddressId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setParentMessageUUID(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBodiesStateInt(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setBodySize(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setSequenceNumber(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(MessageImpl entity, long rowId) {
        // The UUID key is set before the insert; the SQLite row id is not the key.
        return entity.getUUID();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(MessageImpl entity) {
        // Returns the UUID, or null for a null entity, matching the String key type of this DAO.
        if(entity != null) {
            return entity.getUUID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets the base class update an existing MessageImpl in place from a cursor through
        // the three-argument readEntity.
        return true;
    }

}
