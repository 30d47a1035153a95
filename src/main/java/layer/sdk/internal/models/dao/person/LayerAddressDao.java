/*
 * Maps rows of the layer_addresses table to LayerAddressImpl objects and back for the greenDAO
 * base class. Unlike the other person-related tables, its primary key column is ID, and every key
 * operation reads getId. bindValues writes the five fields into slots 1 to 5, and readEntity reads
 * them from columns offset to offset+4, in the order set by Properties and the CREATE statement. A
 * lazily built, per-thread query lists the rows whose PERSON_IMPL_UUID matches a given person key.
 */
package layer.sdk.internal.models.dao.person;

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
import layer.sdk.internal.models.person.LayerAddressImpl;

/**
 * DAO for table "layer_addresses".
*/
public class LayerAddressDao extends AbstractDao<LayerAddressImpl, String> {
    public static final String TABLENAME = "layer_addresses";
    /**
     * Properties of entity LayerAddressImpl.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * ID, ordinal 0, is the primary key, so readKey, getKey and updateKeyAfterInsert all work
         * with getId rather than a UUID field.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID", "layer_addresses");
        /**
         * USER_UUID and PERSON_IMPL_UUID are separate columns. The relation query filters only on
         * PERSON_IMPL_UUID, at ordinal 4.
         */
        public final static Property UserUUID = new Property(1, String.class, "userUUID", false, "USER_UUID", "layer_addresses");
        public final static Property AppId = new Property(2, String.class, "appId", false, "APP_ID", "layer_addresses");
        public final static Property DeviceId = new Property(3, String.class, "deviceId", false, "DEVICE_ID", "layer_addresses");
        public final static Property PersonImplUUID = new Property(4, String.class, "personImplUUID", false, "PERSON_IMPL_UUID", "layer_addresses");
    };

    /**
     * Session handed to attached entities; it is null when the one-argument constructor is used.
     */
    private DaoSession daoSession;

    /**
     * Holds the relation query once it has been built; it is null until the first relation lookup.
     */
    private Query<LayerAddressImpl> personImpl_LayerAddressImplListQuery;

    public LayerAddressDao(DaoConfig config) {
        super(config);
    }
    
    public LayerAddressDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Choosing ifNotExists makes repeated creation harmless; otherwise an existing table makes
        // the statement fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns appear here in ordinal order, which bindValues and readEntity depend on. Only ID
        // is constrained, so rows may hold NULL anywhere else.
        db.execSQL("CREATE TABLE " + constraint + "'layer_addresses' (" + //
                "'ID' TEXT PRIMARY KEY," + // 0: id
                "'USER_UUID' TEXT," + // 1: userUUID
                "'APP_ID' TEXT," + // 2: appId
                "'DEVICE_ID' TEXT," + // 3: deviceId
                "'PERSON_IMPL_UUID' TEXT);"); // 4: personImplUUID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Appends IF EXISTS only on request, so dropping an absent table otherwise throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'layer_addresses'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LayerAddressImpl entity) {
        // Clears bindings left from the previous entity, so every null field skipped below ends up
        // as SQL NULL.
        stmt.clearBindings();
 
        // id goes into slot 1. Each later field uses its ordinal plus one, ending with
        // personImplUUID in slot 5.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String userUUID = entity.getUserUUID();
        if (userUUID != null) {
            stmt.bindString(2, userUUID);
        }
 
        String appId = entity.getAppId();
        if (appId != null) {
            stmt.bindString(3, appId);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(4, deviceId);
        }
 
        String personImplUUID = entity.getPersonImplUUID();
        if (personImplUUID != null) {
            stmt.bindString(5, personImplUUID);
        }
    }

    @Override
    protected void attachEntity(LayerAddressImpl entity) {
        super.attachEntity(entity);
        // Runs after the base class has attached the entity, then gives it the stored session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Takes the ID key from column 0 of the segment that begins at offset; NULL gives a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public LayerAddressImpl readEntity(Cursor cursor, int offset) {
        // A fresh entity is filled by the overload below, so there is a single column mapping.
        LayerAddressImpl entity = new LayerAddressImpl();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LayerAddressImpl entity, int offset) {
        // Every column is checked for NULL before being read, so absent values stay null. For
        // example, at offset 5, deviceId comes from cursor column 8.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserUUID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAppId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDeviceId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPersonImplUUID(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(LayerAddressImpl entity, long rowId) {
        // The id key is set before the insert; the SQLite row id is not the key.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(LayerAddressImpl entity) {
        // Returns null for a null entity instead of throwing.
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
    
    /** Internal query to resolve the "layerAddressImplList" to-many relationship of UserImpl and ContactImpl. */
    public List<LayerAddressImpl> _queryPersonImpl_LayerAddressImplList(String personImplUUID) {
        synchronized (this) {
            // Lazily builds the query on first call, with eq(null) reserving parameter 0 for the
            // person key.
            if (personImpl_LayerAddressImplListQuery == null) {
                QueryBuilder<LayerAddressImpl> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.PersonImplUUID.eq(null));
                personImpl_LayerAddressImplListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance for this thread alone, which keeps the
        // parameter set next from leaking into other threads.
        Query<LayerAddressImpl> query = personImpl_LayerAddressImplListQuery.forCurrentThread();
        // Binds the person key and lists every layer_addresses row whose PERSON_IMPL_UUID equals
        // it; the list is empty when there are none.
        query.setParameter(0, personImplUUID);
        return query.list();
    }

}
