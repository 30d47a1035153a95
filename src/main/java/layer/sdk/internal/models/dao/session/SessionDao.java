/*
 * Persists SessionImpl rows in the sessions table under a Long id. bindValues writes the four
 * fields into insert and update statements, the two readEntity methods read them back in the same
 * column order, and updateKeyAfterInsert copies the row id that the database assigned into the
 * entity. This DAO keeps no session field and has no attachEntity override, so it never hands a
 * DaoSession to SessionImpl objects.
 */
package layer.sdk.internal.models.dao.session;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import layer.sdk.internal.models.dao.DaoSession;
import layer.sdk.internal.models.session.SessionImpl;

/**
 * DAO for table "sessions".
*/
public class SessionDao extends AbstractDao<SessionImpl, Long> {
    public static final String TABLENAME = "sessions";
    /**
     * Properties of entity SessionImpl.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * _id has ordinal 0 and carries the key flag; its type Long matches the DAO's key type.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id", "sessions");
        public final static Property AccessToken = new Property(1, String.class, "accessToken", false, "ACCESS_TOKEN", "sessions");
        /**
         * Kept as a plain Long; this DAO neither converts it nor checks it against the clock.
         */
        public final static Property AccessTokenExpiration = new Property(2, Long.class, "accessTokenExpiration", false, "ACCESS_TOKEN_EXPIRATION", "sessions");
        public final static Property RefreshToken = new Property(3, String.class, "refreshToken", false, "REFRESH_TOKEN", "sessions");
    };

    public SessionDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the base class; no copy is kept here.
     */
    public SessionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it the SQLite rowid, so an insert that leaves
        // it unbound gets a fresh id.
        db.execSQL("CREATE TABLE " + constraint + "'sessions' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ACCESS_TOKEN' TEXT," + // 1: accessToken
                "'ACCESS_TOKEN_EXPIRATION' INTEGER," + // 2: accessTokenExpiration
                "'REFRESH_TOKEN' TEXT);"); // 3: refreshToken
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'sessions'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SessionImpl entity) {
        // Clears the values left by the previous entity; a null field then stays unbound and is
        // stored as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound, so SQLite picks the id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String accessToken = entity.getAccessToken();
        if (accessToken != null) {
            stmt.bindString(2, accessToken);
        }
 
        Long accessTokenExpiration = entity.getAccessTokenExpiration();
        if (accessTokenExpiration != null) {
            stmt.bindLong(3, accessTokenExpiration);
        }
 
        String refreshToken = entity.getRefreshToken();
        if (refreshToken != null) {
            stmt.bindString(4, refreshToken);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // NULL is checked first because getLong has no null result, and a missing id must stay
        // null rather than become 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public SessionImpl readEntity(Cursor cursor, int offset) {
        SessionImpl entity = new SessionImpl();
        // Fills a new entity through the three-argument readEntity, so both read paths share one
        // column mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SessionImpl entity, int offset) {
        // Each read is relative to the offset. For example, with offset 4 the id is read from
        // column 4 and the refresh token from column 7.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccessToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAccessTokenExpiration(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setRefreshToken(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SessionImpl entity, long rowId) {
        // Example: a session inserted with a null id gets rowid 3 from SQLite, so setId(3) runs
        // and 3 is returned as the key. An entity that already had id 3 is set to that same value.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SessionImpl entity) {
        if(entity != null) {
            // Null for an entity that has not been inserted yet, and for a null entity.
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

}
