/*
 * Maps rows of the emails table to EmailImpl objects and back for the greenDAO base class.
 * bindValues writes four fields into slots 1 to 4, and readEntity reads them from cursor columns
 * offset to offset+3; both follow the order of Properties and the CREATE statement. The Boolean
 * primary flag is stored as INTEGER 1 or 0. _queryPersonImpl_EmailImplList caches one
 * parameterised query and reuses it per thread to list the emails attached to a given person key.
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
import layer.sdk.internal.models.person.EmailImpl;

/**
 * DAO for table "emails".
*/
public class EmailDao extends AbstractDao<EmailImpl, String> {
    public static final String TABLENAME = "emails";
    /**
     * Properties of entity EmailImpl.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal doubles as the cursor column index in readEntity; the bind slot is one
         * higher.
         */
        public final static Property UUID = new Property(0, String.class, "UUID", true, "UUID", "emails");
        public final static Property Email = new Property(1, String.class, "email", false, "EMAIL", "emails");
        /**
         * PRIMARY holds a nullable Boolean, written as 1 or 0 and read back by testing for
         * non-zero.
         */
        public final static Property Primary = new Property(2, Boolean.class, "primary", false, "PRIMARY", "emails");
        public final static Property PersonImplUUID = new Property(3, String.class, "personImplUUID", false, "PERSON_IMPL_UUID", "emails");
    };

    /**
     * Set only by the two-argument constructor; attachEntity passes it to each entity, null or
     * not.
     */
    private DaoSession daoSession;

    /**
     * Cached relation query, built on first use under this DAO's monitor.
     */
    private Query<EmailImpl> personImpl_EmailImplListQuery;

    public EmailDao(DaoConfig config) {
        super(config);
    }
    
    public EmailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty constraint gives a plain CREATE TABLE, which fails if 'emails' already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column name is quoted, which lets the keyword PRIMARY serve as a column name. Only
        // UUID is constrained, as the primary key.
        db.execSQL("CREATE TABLE " + constraint + "'emails' (" + //
                "'UUID' TEXT PRIMARY KEY," + // 0: UUID
                "'EMAIL' TEXT," + // 1: email
                "'PRIMARY' INTEGER," + // 2: primary
                "'PERSON_IMPL_UUID' TEXT);"); // 3: personImplUUID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // IF EXISTS is added only when asked for; without it, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'emails'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, EmailImpl entity) {
        // Without this clear, a null field of this entity would keep the value bound for the
        // previous entity on the reused statement.
        stmt.clearBindings();
 
        // Slot numbers run from 1, one above each Property ordinal: UUID is slot 1, personImplUUID
        // slot 4.
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(1, UUID);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(2, email);
        }
 
        Boolean primary = entity.getPrimary();
        if (primary != null) {
            // true is written as 1 and false as 0; a null flag leaves slot 3 unbound, so the
            // column gets NULL.
            stmt.bindLong(3, primary ? 1l: 0l);
        }
 
        String personImplUUID = entity.getPersonImplUUID();
        if (personImplUUID != null) {
            stmt.bindString(4, personImplUUID);
        }
    }

    @Override
    protected void attachEntity(EmailImpl entity) {
        super.attachEntity(entity);
        // Gives the entity the session stored at construction, after the base class has attached
        // it.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the UUID key from column 0 of the segment at offset; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public EmailImpl readEntity(Cursor cursor, int offset) {
        // Creates a blank entity and delegates to the three-argument readEntity for the column
        // mapping.
        EmailImpl entity = new EmailImpl();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, EmailImpl entity, int offset) {
        entity.setUUID(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setEmail(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Any non-zero stored value reads as true. For example, 1 gives true, 0 gives false, and
        // NULL gives null rather than false.
        entity.setPrimary(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setPersonImplUUID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(EmailImpl entity, long rowId) {
        // The UUID key is set before the insert; the SQLite row id is not the key.
        return entity.getUUID();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(EmailImpl entity) {
        // A null entity gives a null key instead of throwing.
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
    
    /** Internal query to resolve the "emailImplList" to-many relationship of UserImpl and ContactImpl. */
    public List<EmailImpl> _queryPersonImpl_EmailImplList(String personImplUUID) {
        synchronized (this) {
            // The first caller builds the query with a null placeholder at parameter 0; later
            // callers reuse it.
            if (personImpl_EmailImplListQuery == null) {
                QueryBuilder<EmailImpl> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.PersonImplUUID.eq(null));
                personImpl_EmailImplListQuery = queryBuilder.build();
            }
        }
        // Each thread works on its own copy of the cached query, so the parameter set next is not
        // shared between threads.
        Query<EmailImpl> query = personImpl_EmailImplListQuery.forCurrentThread();
        // The person key fills the placeholder. The list holds every emails row whose
        // PERSON_IMPL_UUID equals it, and is empty when none match.
        query.setParameter(0, personImplUUID);
        return query.list();
    }

}
