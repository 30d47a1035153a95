/*
 * Stores ParticipantImpl rows in the table participants, each pairing a conversation id with a
 * layerAddressId under a Long _id key. bindValues and readEntity move the three fields in the
 * column order set by createTable, and attachEntity gives each entity the stored session.
 * _queryConversationImpl_ParticipantImplList returns all participant rows of one conversation. It
 * uses a query built once under a lock and then copied per thread.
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
import layer.sdk.internal.models.messages.ParticipantImpl;

/**
 * DAO for table "participants".
*/
public class ParticipantDao extends AbstractDao<ParticipantImpl, Long> {
    public static final String TABLENAME = "participants";
    /**
     * Properties of entity ParticipantImpl.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id", "participants");
        /**
         * CONVERSATION_IMPLID holds a conversation _id and is the column the cached query filters
         * on.
         */
        public final static Property ConversationImplid = new Property(1, Long.class, "conversationImplid", false, "CONVERSATION_IMPLID", "participants");
        public final static Property LayerAddressId = new Property(2, String.class, "layerAddressId", false, "LAYER_ADDRESS_ID", "participants");
    };

    private DaoSession daoSession;

    /**
     * Null until the first call of _queryConversationImpl_ParticipantImplList, which builds it
     * once and keeps it for later calls.
     */
    private Query<ParticipantImpl> conversationImpl_ParticipantImplListQuery;

    public ParticipantDao(DaoConfig config) {
        super(config);
    }
    
    public ParticipantDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No unique index is declared, so the same conversation id and layerAddressId may appear
        // in more than one row.
        db.execSQL("CREATE TABLE " + constraint + "'participants' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CONVERSATION_IMPLID' INTEGER," + // 1: conversationImplid
                "'LAYER_ADDRESS_ID' TEXT);"); // 2: layerAddressId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'participants'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ParticipantImpl entity) {
        // Clears the reused statement so that a null conversationImplid or layerAddressId is
        // written as SQL NULL and not as the last entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // An unset id lets SQLite choose the _id, which updateKeyAfterInsert then copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long conversationImplid = entity.getConversationImplid();
        if (conversationImplid != null) {
            stmt.bindLong(2, conversationImplid);
        }
 
        String layerAddressId = entity.getLayerAddressId();
        if (layerAddressId != null) {
            stmt.bindString(3, layerAddressId);
        }
    }

    @Override
    protected void attachEntity(ParticipantImpl entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ParticipantImpl readEntity(Cursor cursor, int offset) {
        ParticipantImpl entity = new ParticipantImpl();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ParticipantImpl entity, int offset) {
        // offset + 1 and offset + 2 follow the CREATE TABLE order; a NULL column gives a null
        // field rather than 0.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setConversationImplid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLayerAddressId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ParticipantImpl entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY and therefore the row id, so the insert's rowId is stored
        // as the participant's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ParticipantImpl entity) {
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
    
    /** Internal query to resolve the "participantImplList" to-many relationship of ConversationImpl. */
    public List<ParticipantImpl> _queryConversationImpl_ParticipantImplList(Long conversationImplid) {
        // Only the one-time build runs under the DAO's lock; later calls find the field set and go
        // straight to the thread copy.
        synchronized (this) {
            if (conversationImpl_ParticipantImplListQuery == null) {
                QueryBuilder<ParticipantImpl> queryBuilder = queryBuilder();
                // The null passed to eq only creates parameter 0; each call binds its own
                // conversation id there.
                queryBuilder.where(Properties.ConversationImplid.eq(null));
                conversationImpl_ParticipantImplListQuery = queryBuilder.build();
            }
        }
        // The per-thread Query lets concurrent callers each bind their own conversation id without
        // overwriting one another's.
        Query<ParticipantImpl> query = conversationImpl_ParticipantImplListQuery.forCurrentThread();
        query.setParameter(0, conversationImplid);
        return query.list();
    }

}
