/*
 * Maps BodyPartImpl entities to rows of the body_parts SQLite table for greenDAO. Properties lists
 * the four columns in the order used by the CREATE TABLE statement and by the cursor offsets in
 * readEntity, so all three must change together. bindValues writes an entity's fields into insert
 * and update statements, and readEntity rebuilds entities from cursor rows. The id SQLite assigns
 * on insert is written back to the entity. _queryMessageImpl_BodyPartImplList loads the parts
 * belonging to one message UUID.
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
import layer.sdk.internal.models.messages.BodyPartImpl;

/**
 * DAO for table "body_parts".
*/
public class BodyPartDao extends AbstractDao<BodyPartImpl, Long> {
    public static final String TABLENAME = "body_parts";
    /**
     * Properties of entity BodyPartImpl.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and primary key _id. An entity with a null id gets its row id from SQLite on
         * insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id", "body_parts");
        public final static Property MimeType = new Property(1, String.class, "mimeType", false, "MIME_TYPE", "body_parts");
        public final static Property Data = new Property(2, byte[].class, "data", false, "DATA", "body_parts");
        public final static Property MessageImplUUID = new Property(3, String.class, "messageImplUUID", false, "MESSAGE_IMPL_UUID", "body_parts");
    };

    private DaoSession daoSession;

    /**
     * Built on first use and then shared; callers use a per-thread copy of it.
     */
    private Query<BodyPartImpl> messageImpl_BodyPartImplListQuery;

    public BodyPartDao(DaoConfig config) {
        super(config);
    }
    
    public BodyPartDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY makes the column an alias of SQLite's rowid, which is why
        // updateKeyAfterInsert can take rowId as the id.
        db.execSQL("CREATE TABLE " + constraint + "'body_parts' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'MIME_TYPE' TEXT," + // 1: mimeType
                "'DATA' BLOB," + // 2: data
                "'MESSAGE_IMPL_UUID' TEXT);"); // 3: messageImplUUID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'body_parts'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BodyPartImpl entity) {
        // Clearing first makes every field left unbound below NULL, rather than a value bound for
        // an earlier entity on this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based, one above each property's ordinal: id, ordinal 0, binds
            // at 1.
            stmt.bindLong(1, id);
        }
 
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(2, mimeType);
        }
 
        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(3, data);
        }
 
        String messageImplUUID = entity.getMessageImplUUID();
        if (messageImplUUID != null) {
            stmt.bindString(4, messageImplUUID);
        }
    }

    @Override
    protected void attachEntity(BodyPartImpl entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so column offset + 0
        // holds the id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public BodyPartImpl readEntity(Cursor cursor, int offset) {
        BodyPartImpl entity = new BodyPartImpl();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, BodyPartImpl entity, int offset) {
        // Each column is tested for NULL first, so a NULL column becomes a null field rather than
        // whatever the cursor's getter returns for it.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMimeType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setData(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
        entity.setMessageImplUUID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BodyPartImpl entity, long rowId) {
        // The row id SQLite assigned becomes both the entity's id and the DAO's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BodyPartImpl entity) {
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
    
    /** Internal query to resolve the "bodyPartImplList" to-many relationship of MessageImpl. */
    public List<BodyPartImpl> _queryMessageImpl_BodyPartImplList(String messageImplUUID) {
        // Synchronized so that concurrent first callers build the query only once.
        synchronized (this) {
            if (messageImpl_BodyPartImplListQuery == null) {
                QueryBuilder<BodyPartImpl> queryBuilder = queryBuilder();
                // The null is a placeholder parameter; setParameter(0, ...) fills in the message
                // UUID on every call.
                queryBuilder.where(Properties.MessageImplUUID.eq(null));
                messageImpl_BodyPartImplListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns this thread's own copy, so setting its parameter does not race
        // other threads using the shared query.
        Query<BodyPartImpl> query = messageImpl_BodyPartImplListQuery.forCurrentThread();
        query.setParameter(0, messageImplUUID);
        return query.list();
    }

}
