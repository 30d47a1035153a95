/*
 * Maps rows of the phones table to PhoneImpl objects and back for the greenDAO base class.
 * bindValues writes the four fields into slots 1 to 4, and readEntity reads them from columns
 * offset to offset+3, in the order fixed by Properties and the CREATE statement. The Boolean
 * primary flag is stored as INTEGER 1 or 0. _queryPersonImpl_PhoneImplList lazily builds one query
 * and runs a per-thread copy of it to list the phones for a given person key.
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
import layer.sdk.internal.models.person.PhoneImpl;

/**
 * DAO for table "phones".
*/
public class PhoneDao extends AbstractDao<PhoneImpl, String> {
    public static final String TABLENAME = "phones";
    /**
     * Properties of entity PhoneImpl.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals are the column offsets readEntity uses, and one less than the bind slots; UUID
         * is the only primary-key column.
         */
        public final static Property UUID = new Property(0, String.class, "UUID", true, "UUID", "phones");
        public final static Property Number = new Property(1, String.class, "number", false, "NUMBER", "phones");
        /**
         * A nullable Boolean held in an INTEGER column as 1 or 0.
         */
        public final static Property Primary = new Property(2, Boolean.class, "primary", false, "PRIMARY", "phones");
        public final static Property PersonImplUUID = new Property(3, String.class, "personImplUUID", false, "PERSON_IMPL_UUID", "phones");
    };

    /**
     * Passed to each attached entity; it remains null if the one-argument constructor built this
     * DAO.
     */
    private DaoSession daoSession;

    /**
     * Null until the first relation lookup builds it; reused by every later call.
     */
    private Query<PhoneImpl> personImpl_PhoneImplListQuery;

    public PhoneDao(DaoConfig config) {
        super(config);
    }
    
    public PhoneDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Without IF NOT EXISTS, creating the table a second time makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The quotes around each column name let the keyword PRIMARY serve as a column name.
        // Column order must match the ordinals used in bindValues and readEntity.
        db.execSQL("CREATE TABLE " + constraint + "'phones' (" + //
                "'UUID' TEXT PRIMARY KEY," + // 0: UUID
                "'NUMBER' TEXT," + // 1: number
                "'PRIMARY' INTEGER," + // 2: primary
                "'PERSON_IMPL_UUID' TEXT);"); // 3: personImplUUID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing 'phones' table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'phones'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PhoneImpl entity) {
        // The reused statement is cleared first, so a null field below is stored as NULL and not
        // as the previous phone's value.
        stmt.clearBindings();
 
        // Slots are 1-based: UUID binds to slot 1 and personImplUUID to slot 4.
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(1, UUID);
        }
 
        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(2, number);
        }
 
        Boolean primary = entity.getPrimary();
        if (primary != null) {
            // Writes 1 for true and 0 for false; a null flag leaves the slot unbound, so the
            // column gets NULL.
            stmt.bindLong(3, primary ? 1l: 0l);
        }
 
        String personImplUUID = entity.getPersonImplUUID();
        if (personImplUUID != null) {
            stmt.bindString(4, personImplUUID);
        }
    }

    @Override
    protected void attachEntity(PhoneImpl entity) {
        super.attachEntity(entity);
        // After the base class has attached the entity, it gets the session stored at
        // construction.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The UUID key is read from column 0 of the segment at offset; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public PhoneImpl readEntity(Cursor cursor, int offset) {
        // Builds an empty entity and fills it through the overload below, so both share one column
        // mapping.
        PhoneImpl entity = new PhoneImpl();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PhoneImpl entity, int offset) {
        entity.setUUID(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Reads the flag as non-zero means true. For example, 0 gives false, and NULL stays null
        // rather than false.
        entity.setPrimary(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setPersonImplUUID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(PhoneImpl entity, long rowId) {
        // The UUID key is set before the insert; the SQLite row id is not the key.
        return entity.getUUID();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(PhoneImpl entity) {
        // Gives a null key for a null entity instead of throwing.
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
    
    /** Internal query to resolve the "phoneImplList" to-many relationship of UserImpl and ContactImpl. */
    public List<PhoneImpl> _queryPersonImpl_PhoneImplList(String personImplUUID) {
        synchronized (this) {
            // Built once with eq(null) marking parameter 0; the monitor keeps two threads from
            // building it at the same time.
            if (personImpl_PhoneImplListQuery == null) {
                QueryBuilder<PhoneImpl> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.PersonImplUUID.eq(null));
                personImpl_PhoneImplListQuery = queryBuilder.build();
            }
        }
        // The cached query is used through a copy owned by this thread, so the parameter bound
        // next is not shared.
        Query<PhoneImpl> query = personImpl_PhoneImplListQuery.forCurrentThread();
        // Binds the person key; the result lists every phones row whose PERSON_IMPL_UUID equals
        // it, and is empty when none match.
        query.setParameter(0, personImplUUID);
        return query.list();
    }

}
