/*
 * Maps SyncOperationImpl entities to rows of the sync_operations table for greenDAO's AbstractDao,
 * which calls the overrides here when it inserts, loads and updates. Properties fixes each field's
 * position and column name, and createTable builds the columns in that same order. bindValues and
 * readEntity rely on that order: statement parameters run from 1 to 8, and cursor columns run from
 * offset to offset plus 7. The row id is the key, and after an insert it is written back into the
 * entity so that later updates or deletes find the same row.
 */
package layer.sdk.internal.models.dao.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import layer.sdk.internal.models.dao.DaoSession;
import layer.sdk.internal.models.sync.SyncOperationImpl;

/**
 * DAO for table "sync_operations".
*/
public class SyncOperationDao extends AbstractDao<SyncOperationImpl, Long> {
    public static final String TABLENAME = "sync_operations";
    /**
     * Properties of entity SyncOperationImpl.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's first argument is its column position, which must match both the CREATE
         * TABLE column order and the offsets read in readEntity; Id is the only one flagged as
         * primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id", "sync_operations");
        public final static Property TypeInt = new Property(1, Integer.class, "typeInt", false, "TYPE_INT", "sync_operations");
        public final static Property OperationStatusInt = new Property(2, Integer.class, "operationStatusInt", false, "OPERATION_STATUS_INT", "sync_operations");
        public final static Property ClientSEQ = new Property(3, Long.class, "clientSEQ", false, "CLIENT_SEQ", "sync_operations");
        public final static Property ServerSEQ = new Property(4, Long.class, "serverSEQ", false, "SERVER_SEQ", "sync_operations");
        public final static Property MessageUUID = new Property(5, String.class, "messageUUID", false, "MESSAGE_UUID", "sync_operations");
        public final static Property RecipientLayerAddressID = new Property(6, String.class, "recipientLayerAddressID", false, "RECIPIENT_LAYER_ADDRESS_ID", "sync_operations");
        public final static Property RecipientMessageStatusInt = new Property(7, Integer.class, "recipientMessageStatusInt", false, "RECIPIENT_MESSAGE_STATUS_INT", "sync_operations");
    };


    public SyncOperationDao(DaoConfig config) {
        super(config);
    }
    
    public SyncOperationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // a database that already has the table does nothing instead of failing; the same prefix
        // is applied to the index.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'sync_operations' (" + //
                "'_id' INTEGER PRIMARY KEY UNIQUE ," + // 0: id
                "'TYPE_INT' INTEGER," + // 1: typeInt
                "'OPERATION_STATUS_INT' INTEGER," + // 2: operationStatusInt
                "'CLIENT_SEQ' INTEGER," + // 3: clientSEQ
                "'SERVER_SEQ' INTEGER," + // 4: serverSEQ
                "'MESSAGE_UUID' TEXT," + // 5: messageUUID
                "'RECIPIENT_LAYER_ADDRESS_ID' TEXT," + // 6: recipientLayerAddressID
                "'RECIPIENT_MESSAGE_STATUS_INT' INTEGER);"); // 7: recipientMessageStatusInt
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_sync_operations__id ON sync_operations" +
                " (_id);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'sync_operations'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SyncOperationImpl entity) {
        // The statement is reused across entities, so clearing first means a field that is null
        // here stays unbound and is stored as NULL, instead of keeping the value bound for the
        // previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Statement parameters are 1-based, so column position 0 (id) binds to index 1 and
            // position 7 to index 8.
            stmt.bindLong(1, id);
        }
 
        Integer typeInt = entity.getTypeInt();
        if (typeInt != null) {
            stmt.bindLong(2, typeInt);
        }
 
        Integer operationStatusInt = entity.getOperationStatusInt();
        if (operationStatusInt != null) {
            stmt.bindLong(3, operationStatusInt);
        }
 
        Long clientSEQ = entity.getClientSEQ();
        if (clientSEQ != null) {
            stmt.bindLong(4, clientSEQ);
        }
 
        Long serverSEQ = entity.getServerSEQ();
        if (serverSEQ != null) {
            stmt.bindLong(5, serverSEQ);
        }
 
        String messageUUID = entity.getMessageUUID();
        if (messageUUID != null) {
            stmt.bindString(6, messageUUID);
        }
 
        String recipientLayerAddressID = entity.getRecipientLayerAddressID();
        if (recipientLayerAddressID != null) {
            stmt.bindString(7, recipientLayerAddressID);
        }
 
        Integer recipientMessageStatusInt = entity.getRecipientMessageStatusInt();
        if (recipientMessageStatusInt != null) {
            stmt.bindLong(8, recipientMessageStatusInt);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset+0; the offset lets the same reader work when this entity's
        // columns start further along a wider row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public SyncOperationImpl readEntity(Cursor cursor, int offset) {
        SyncOperationImpl entity = new SyncOperationImpl();
        // Delegates to the three-argument readEntity so loading a new entity and refreshing an
        // existing one share one column mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SyncOperationImpl entity, int offset) {
        // Each column is tested with isNull first, so a NULL column becomes a null field rather
        // than whatever getLong or getInt yield for NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTypeInt(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setOperationStatusInt(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setClientSEQ(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setServerSEQ(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setMessageUUID(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRecipientLayerAddressID(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRecipientMessageStatusInt(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SyncOperationImpl entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, the SQLite row id of the inserted row is its _id;
        // storing it lets the entity be updated or deleted by key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SyncOperationImpl entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update() on these entities.
        return true;
    }
    
}
