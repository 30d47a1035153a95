/*
 * Persists RecipientImpl rows in the table recipients, keyed by a Long _id that SQLite assigns on
 * insert. Each row ties a layerAddressId to a message UUID together with an integer stateInt. The
 * same column order drives createTable, bindValues, readEntity and the Properties ordinals.
 * _queryMessageImpl_RecipientImplList lists the recipient rows of one message, building its query
 * on first use under a lock and then running a per-thread copy with the UUID bound.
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
import layer.sdk.internal.models.messages.RecipientImpl;

/**
 * DAO for table "recipients".
*/
public class RecipientDao extends AbstractDao<RecipientImpl, Long> {
    public static final String TABLENAME = "recipients";
    /**
     * Properties of entity RecipientImpl.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id", "recipients");
        public final static Property StateInt = new Property(1, Integer.class, "stateInt", false, "STATE_INT", "recipients");
        /**
         * MESSAGE_IMPL_UUID holds the text key of a message and is what the cached query matches.
         */
        public final static Property MessageImplUUID = new Property(2, String.class, "messageImplUUID", false, "MESSAGE_IMPL_UUID", "recipients");
        public final static Property LayerAddressId = new Property(3, String.class, "layerAddressId", false, "LAYER_ADDRESS_ID", "recipients");
    };

    private DaoSession daoSession;

    /**
     * Created on the first call of _queryMessageImpl_RecipientImplList and reused for every later
     * call.
     */
    private Query<RecipientImpl> messageImpl_RecipientImplListQuery;

    public RecipientDao(DaoConfig config) {
        super(config);
    }
    
    public RecipientDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'recipients' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'STATE_INT' INTEGER," + // 1: stateInt
                "'MESSAGE_IMPL_UUID' TEXT," + // 2: messageImplUUID
                "'LAYER_ADDRESS_ID' TEXT);"); // 3: layerAddressId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'recipients'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, RecipientImpl entity) {
        // Clearing first keeps an earlier entity's value out of any parameter this entity leaves
        // null, so that column is stored as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer stateInt = entity.getStateInt();
        if (stateInt != null) {
            // stateInt is bound as a long and read back with getInt, so the stored integer returns
            // unchanged.
            stmt.bindLong(2, stateInt);
        }
 
        String messageImplUUID = entity.getMessageImplUUID();
        if (messageImplUUID != null) {
            stmt.bindString(3, messageImplUUID);
        }
 
        String layerAddressId = entity.getLayerAddressId();
        if (layerAddressId != null) {
            stmt.bindString(4, layerAddressId);
        }
    }

    @Override
    protected void attachEntity(RecipientImpl entity) {
        super.attachEntity(entity);
        // The session comes from the two-argument constructor and is null if the other constructor
        // built this DAO.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public RecipientImpl readEntity(Cursor cursor, int offset) {
        RecipientImpl entity = new RecipientImpl();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RecipientImpl entity, int offset) {
        // Fields are set in cursor order offset + 0 to offset + 3; with offset 2, LAYER_ADDRESS_ID
        // comes from column 5.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStateInt(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setMessageImplUUID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLayerAddressId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RecipientImpl entity, long rowId) {
        // Since _id is SQLite's row id alias, the inserted row id becomes the recipient's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RecipientImpl entity) {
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
    
    /** Internal query to resolve the "recipientImplList" to-many relationship of MessageImpl. */
    public List<RecipientImpl> _queryMessageImpl_RecipientImplList(String messageImplUUID) {
        // The lock makes the null check and build happen once even when several threads call at
        // the same time.
        synchronized (this) {
            if (messageImpl_RecipientImplListQuery == null) {
                QueryBuilder<RecipientImpl> queryBuilder = queryBuilder();
                // eq(null) declares the single parameter; its value is supplied per call by
                // setParameter(0, ...).
                queryBuilder.where(Properties.MessageImplUUID.eq(null));
                messageImpl_RecipientImplListQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own Query copy, so binding messageImplUUID here leaves other
        // threads' bindings alone.
        Query<RecipientImpl> query = messageImpl_RecipientImplListQuery.forCurrentThread();
        query.setParameter(0, messageImplUUID);
        // An empty list means no recipient row carries that UUID.
        return query.list();
    }

}
