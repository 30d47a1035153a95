/*
 * Maps rows of the devices table to DeviceImpl objects and back for the greenDAO base class.
 * createTable and dropTable manage the schema. bindValues writes an entity's nine fields into
 * statement slots 1 to 9, and readEntity reads the same fields from cursor columns offset to
 * offset+8, so both must follow the column order of Properties and the CREATE statement. Every
 * entity the base class attaches is given the session kept from construction.
 * _queryPersonImpl_DeviceImplList builds one parameterised query on first use and reuses it to
 * list the devices whose PERSON_IMPL_UUID matches a given person key.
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
import layer.sdk.internal.models.person.DeviceImpl;

/**
 * DAO for table "devices".
*/
public class DeviceDao extends AbstractDao<DeviceImpl, String> {
    public static final String TABLENAME = "devices";
    /**
     * Properties of entity DeviceImpl.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument of each Property is its column index. readEntity adds that same
         * number to offset, and bindValues uses it plus one as the slot. Only UUID is marked as
         * the primary key.
         */
        public final static Property UUID = new Property(0, String.class, "UUID", true, "UUID", "devices");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME", "devices");
        public final static Property Token = new Property(2, String.class, "token", false, "TOKEN", "devices");
        public final static Property Manufacturer = new Property(3, String.class, "manufacturer", false, "MANUFACTURER", "devices");
        /**
         * TYPE_INT holds a nullable Integer. It is bound with bindLong and read back with getInt,
         * so a stored NULL comes back as null, not 0.
         */
        public final static Property TypeInt = new Property(4, Integer.class, "typeInt", false, "TYPE_INT", "devices");
        public final static Property ModelVersion = new Property(5, String.class, "modelVersion", false, "MODEL_VERSION", "devices");
        public final static Property Os = new Property(6, String.class, "os", false, "OS", "devices");
        public final static Property OsVersion = new Property(7, String.class, "osVersion", false, "OS_VERSION", "devices");
        /**
         * This column links a device to the key of a person row, and the relation query below
         * filters on it.
         */
        public final static Property PersonImplUUID = new Property(8, String.class, "personImplUUID", false, "PERSON_IMPL_UUID", "devices");
    };

    /**
     * Handed to every attached entity; it stays null when the one-argument constructor is used.
     */
    private DaoSession daoSession;

    /**
     * Built lazily by the relation query and reused afterwards; this DAO's monitor guards it only
     * while it is being built.
     */
    private Query<DeviceImpl> personImpl_DeviceImplListQuery;

    public DeviceDao(DaoConfig config) {
        super(config);
    }
    
    public DeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'devices', so
        // running it against a database that already has the table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Property ordinals and the readEntity offsets. Only UUID
        // carries a constraint, so every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "'devices' (" + //
                "'UUID' TEXT PRIMARY KEY," + // 0: UUID
                "'NAME' TEXT," + // 1: name
                "'TOKEN' TEXT," + // 2: token
                "'MANUFACTURER' TEXT," + // 3: manufacturer
                "'TYPE_INT' INTEGER," + // 4: typeInt
                "'MODEL_VERSION' TEXT," + // 5: modelVersion
                "'OS' TEXT," + // 6: os
                "'OS_VERSION' TEXT," + // 7: osVersion
                "'PERSON_IMPL_UUID' TEXT);"); // 8: personImplUUID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'devices'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DeviceImpl entity) {
        // The statement is reused across entities. Clearing it first makes every null field
        // skipped below go in as SQL NULL, not as the previous entity's value.
        stmt.clearBindings();
 
        // Slots are 1-based: UUID, column 0, goes into slot 1, and so on up to personImplUUID in
        // slot 9.
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(1, UUID);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(3, token);
        }
 
        String manufacturer = entity.getManufacturer();
        if (manufacturer != null) {
            stmt.bindString(4, manufacturer);
        }
 
        Integer typeInt = entity.getTypeInt();
        if (typeInt != null) {
            stmt.bindLong(5, typeInt);
        }
 
        String modelVersion = entity.getModelVersion();
        if (modelVersion != null) {
            stmt.bindString(6, modelVersion);
        }
 
        String os = entity.getOs();
        if (os != null) {
            stmt.bindString(7, os);
        }
 
        String osVersion = entity.getOsVersion();
        if (osVersion != null) {
            stmt.bindString(8, osVersion);
        }
 
        String personImplUUID = entity.getPersonImplUUID();
        if (personImplUUID != null) {
            stmt.bindString(9, personImplUUID);
        }
    }

    @Override
    protected void attachEntity(DeviceImpl entity) {
        super.attachEntity(entity);
        // This runs after super, so the base class handles the entity first; the entity then
        // receives the session stored at construction.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column 0 of the row segment that starts at offset. A NULL there yields a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public DeviceImpl readEntity(Cursor cursor, int offset) {
        // Creates an empty entity and fills it through the three-argument readEntity, so both
        // paths share one column mapping.
        DeviceImpl entity = new DeviceImpl();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DeviceImpl entity, int offset) {
        // Each column is checked with isNull first, so SQL NULL becomes Java null rather than an
        // empty string or zero. For example, with offset 3, name is read from cursor column 4.
        entity.setUUID(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setManufacturer(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTypeInt(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setModelVersion(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOs(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOsVersion(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPersonImplUUID(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DeviceImpl entity, long rowId) {
        // The UUID key is set before the insert; the SQLite row id is not the key.
        return entity.getUUID();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(DeviceImpl entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getUUID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "deviceImplList" to-many relationship of UserImpl and ContactImpl. */
    public List<DeviceImpl> _queryPersonImpl_DeviceImplList(String personImplUUID) {
        synchronized (this) {
            // Only the first call builds the query. It uses eq(null) as a placeholder for
            // parameter 0 and caches the result in the field.
            if (personImpl_DeviceImplListQuery == null) {
                QueryBuilder<DeviceImpl> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.PersonImplUUID.eq(null));
                personImpl_DeviceImplListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the cached query, so setting its
        // parameter cannot disturb the same query running on another thread.
        Query<DeviceImpl> query = personImpl_DeviceImplListQuery.forCurrentThread();
        // Fills the placeholder with the person key. Every devices row whose PERSON_IMPL_UUID
        // equals it is returned, and an empty list comes back when none match.
        query.setParameter(0, personImplUUID);
        return query.list();
    }

}
