/*
 * Keeps TagImpl rows in the table tags, each attaching a text tag to a message UUID under a Long
 * _id key. Entities go into prepared statements through bindValues and come out of cursors through
 * readEntity, both in the column order of createTable. _queryMessageImpl_TagImplList returns every
 * tag row of one message. It uses a query that is built once and then run through a per-thread
 * copy.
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
import layer.sdk.internal.models.messages.TagImpl;

/**
 * DAO for table "tags".
*/
public class TagDao extends AbstractDao<TagImpl, Long> {
    public static final String TABLENAME = "tags";
    /**
     * Properties of entity TagImpl.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id", "tags");
        public final static Property Tag = new Property(1, String.class, "tag", false, "TAG", "tags");
        /**
         * MESSAGE_IMPL_UUID is the text column the cached tag query filters on.
         */
        public final static Property MessageImplUUID = new Property(2, String.class, "messageImplUUID", false, "MESSAGE_IMPL_UUID", "tags");
    };

    private DaoSession daoSession;

    private Query<TagImpl> messageImpl_TagImplListQuery;

    public TagDao(DaoConfig config) {
        super(config);
    }
    
    public TagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Neither TAG nor MESSAGE_IMPL_UUID is unique, so one message can hold many tag rows and
        // the same tag text can repeat.
        db.execSQL("CREATE TABLE " + constraint + "'tags' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TAG' TEXT," + // 1: tag
                "'MESSAGE_IMPL_UUID' TEXT);"); // 2: messageImplUUID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tags'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TagImpl entity) {
        // The reused statement is cleared so a null tag or UUID goes in as SQL NULL instead of a
        // leftover binding.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Leaving id unbound lets SQLite assign _id; updateKeyAfterInsert then writes it into
            // the entity.
            stmt.bindLong(1, id);
        }
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(2, tag);
        }
 
        String messageImplUUID = entity.getMessageImplUUID();
        if (messageImplUUID != null) {
            stmt.bindString(3, messageImplUUID);
        }
    }

    @Override
    protected void attachEntity(TagImpl entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TagImpl readEntity(Cursor cursor, int offset) {
        TagImpl entity = new TagImpl();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TagImpl entity, int offset) {
        // With offset 0, _id, TAG and MESSAGE_IMPL_UUID come from cursor columns 0, 1 and 2;
        // isNull keeps a NULL id from turning into 0.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTag(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMessageImplUUID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TagImpl entity, long rowId) {
        // The rowId SQLite returns is the _id value because _id is declared INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TagImpl entity) {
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
    
    /** Internal query to resolve the "tagImplList" to-many relationship of MessageImpl. */
    public List<TagImpl> _queryMessageImpl_TagImplList(String messageImplUUID) {
        // Only building the shared query is locked; running it uses a thread's own copy and needs
        // no lock.
        synchronized (this) {
            if (messageImpl_TagImplListQuery == null) {
                QueryBuilder<TagImpl> queryBuilder = queryBuilder();
                // eq(null) reserves parameter 0, later filled with the message UUID.
                queryBuilder.where(Properties.MessageImplUUID.eq(null));
                messageImpl_TagImplListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a Query that belongs to the calling thread, so setParameter
        // below does not disturb another thread running the same query.
        Query<TagImpl> query = messageImpl_TagImplListQuery.forCurrentThread();
        query.setParameter(0, messageImplUUID);
        return query.list();
    }

}
