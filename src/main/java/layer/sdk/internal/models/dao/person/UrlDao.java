/*
 * Maps UrlImpl entities to the urls table for AbstractDao. createTable and dropTable manage the
 * schema, bindValues writes the four text fields into a statement, and the two readEntity methods
 * read them back. Properties ordinals, bind indexes (ordinal plus one) and cursor positions
 * (offset plus ordinal) share one column order and must change together. attachEntity hands each
 * loaded entity the session. PersonBase fills its URL list through _queryPersonImpl_UrlImplList,
 * passing the person's UUID.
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
import layer.sdk.internal.models.person.UrlImpl;

/**
 * DAO for table "urls".
*/
public class UrlDao extends AbstractDao<UrlImpl, String> {
    public static final String TABLENAME = "urls";
    /**
     * Properties of entity UrlImpl.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the key column, so entities are keyed by the String UUID and not by a row
         * id.
         */
        public final static Property UUID = new Property(0, String.class, "UUID", true, "UUID", "urls");
        public final static Property Url = new Property(1, String.class, "url", false, "URL", "urls");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION", "urls");
        /**
         * The owning person's UUID; it is the only column the list query filters on.
         */
        public final static Property PersonImplUUID = new Property(3, String.class, "personImplUUID", false, "PERSON_IMPL_UUID", "urls");
    };

    /**
     * Null when the one-argument constructor was used, in which case attachEntity gives entities a
     * null session.
     */
    private DaoSession daoSession;

    /**
     * Created once, on the first list query, and reused afterwards.
     */
    private Query<UrlImpl> personImpl_UrlImplListQuery;

    public UrlDao(DaoConfig config) {
        super(config);
    }
    
    public UrlDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'urls' (" + //
                "'UUID' TEXT PRIMARY KEY," + // 0: UUID
                "'URL' TEXT," + // 1: url
                "'DESCRIPTION' TEXT," + // 2: description
                "'PERSON_IMPL_UUID' TEXT);"); // 3: personImplUUID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'urls'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UrlImpl entity) {
        // Bindings from an earlier entity would otherwise stay on a reused statement; after
        // clearing, each null field is left unbound and becomes SQL NULL.
        stmt.clearBindings();
 
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(1, UUID);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        String personImplUUID = entity.getPersonImplUUID();
        if (personImplUUID != null) {
            stmt.bindString(4, personImplUUID);
        }
    }

    @Override
    protected void attachEntity(UrlImpl entity) {
        super.attachEntity(entity);
        // Runs after the base attach, so every UrlImpl this DAO returns holds this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Column offset plus 0 is the UUID key; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public UrlImpl readEntity(Cursor cursor, int offset) {
        UrlImpl entity = new UrlImpl();
        // Builds a new UrlImpl and lets the three-argument readEntity fill it, so both read paths
        // share one mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UrlImpl entity, int offset) {
        // The offset shifts all four reads. For example, with offset 2 the URL comes from column 3
        // and the description from column 4.
        entity.setUUID(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPersonImplUUID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(UrlImpl entity, long rowId) {
        // The UUID key is set before the insert; the SQLite row id is not the key.
        return entity.getUUID();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(UrlImpl entity) {
        // A null entity yields a null key instead of throwing.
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
    
    /** Internal query to resolve the "urlImplList" to-many relationship of UserImpl and ContactImpl. */
    public List<UrlImpl> _queryPersonImpl_UrlImplList(String personImplUUID) {
        // The DAO's lock keeps two threads from both building and storing the shared query.
        synchronized (this) {
            if (personImpl_UrlImplListQuery == null) {
                QueryBuilder<UrlImpl> queryBuilder = queryBuilder();
                // The null only reserves parameter 0; each call replaces it with the requested
                // person UUID.
                queryBuilder.where(Properties.PersonImplUUID.eq(null));
                personImpl_UrlImplListQuery = queryBuilder.build();
            }
        }
        // Each thread works on its own query instance, so concurrent calls do not overwrite one
        // another's parameter.
        Query<UrlImpl> query = personImpl_UrlImplListQuery.forCurrentThread();
        query.setParameter(0, personImplUUID);
        // Lists all URL rows for that person; the list is empty when none match.
        return query.list();
    }

}
