/*
 * Holds the persons-table column mapping shared by UserImpl and ContactImpl through the type
 * parameter T. bindValues writes T's eleven fields into slots 1 to 11, and readEntity fills an
 * existing T from cursor columns offset to offset+10; both follow the order in Properties.
 * Subclasses supply only the readEntity overload that creates the concrete object and then calls
 * the one here. Keys are the UUID string, and attached entities receive the session kept from
 * construction.
 */
package layer.sdk.internal.models.dao.person;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import layer.sdk.internal.models.dao.DaoSession;
import layer.sdk.internal.models.person.PersonBase;

/**
 * DAO for table "persons", the part that UserDao and ContactDao share.
 * Users and contacts share this table and its columns; IS_USER tells the rows apart.
*/
public abstract class PersonDao<T extends PersonBase> extends AbstractDao<T, String> {
    public static final String TABLENAME = "persons";
    /**
     * Properties of entities UserImpl and ContactImpl.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinals 0 to 10 are the column offsets used by readEntity and, plus one, the slots
         * used by bindValues. Adding a column means updating all three together.
         */
        public final static Property UUID = new Property(0, String.class, "UUID", true, "UUID", "persons");
        public final static Property Username = new Property(1, String.class, "username", false, "USERNAME", "persons");
        public final static Property FirstName = new Property(2, String.class, "firstName", false, "FIRST_NAME", "persons");
        public final static Property LastName = new Property(3, String.class, "lastName", false, "LAST_NAME", "persons");
        public final static Property Photo = new Property(4, String.class, "photo", false, "PHOTO", "persons");
        public final static Property Location = new Property(5, String.class, "location", false, "LOCATION", "persons");
        public final static Property Birthday = new Property(6, String.class, "birthday", false, "BIRTHDAY", "persons");
        public final static Property Gender = new Property(7, String.class, "gender", false, "GENDER", "persons");
        /**
         * VERSION is a nullable Long, bound with bindLong and read with getLong.
         */
        public final static Property Version = new Property(8, Long.class, "version", false, "VERSION", "persons");
        /**
         * IS_USER and IS_DELETED are nullable Booleans stored as 1 or 0.
         */
        public final static Property IsUser = new Property(9, Boolean.class, "isUser", false, "IS_USER", "persons");
        public final static Property IsDeleted = new Property(10, Boolean.class, "isDeleted", false, "IS_DELETED", "persons");
    };

    /**
     * Kept for attachEntity; it stays null when the one-argument constructor is used.
     */
    private DaoSession daoSession;

    public PersonDao(DaoConfig config) {
        super(config);
    }
    
    public PersonDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, T entity) {
        // Because the statement is reused, clearing it makes every null field below be stored as
        // SQL NULL instead of the value bound for the previous entity.
        stmt.clearBindings();
 
        // Slot numbers start at 1, so UUID, ordinal 0, binds to slot 1 and isDeleted, ordinal 10,
        // to slot 11.
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(1, UUID);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }
 
        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(3, firstName);
        }
 
        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(4, lastName);
        }
 
        String photo = entity.getPhoto();
        if (photo != null) {
            stmt.bindString(5, photo);
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(6, location);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(7, birthday);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(8, gender);
        }
 
        // Auto-unboxing widens the Long straight into bindLong; a null version leaves slot 9 as
        // NULL.
        Long version = entity.getVersion();
        if (version != null) {
            stmt.bindLong(9, version);
        }
 
        Boolean isUser = entity.getIsUser();
        if (isUser != null) {
            // true is written as 1 and false as 0. A null isUser leaves slot 10 NULL, so the
            // stored value stays three-state.
            stmt.bindLong(10, isUser ? 1l: 0l);
        }
 
        Boolean isDeleted = entity.getIsDeleted();
        if (isDeleted != null) {
            stmt.bindLong(11, isDeleted ? 1l: 0l);
        }
    }

    @Override
    protected void attachEntity(T entity) {
        super.attachEntity(entity);
        // After the base class attaches the entity, it is given the stored session, whatever
        // subclass T is.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the UUID key from column 0 of the segment at offset; NULL yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /**
     * Subclasses' two-argument readEntity calls this to fill the object they create. Offset shifts
     * every column, so with offset 2 the UUID is read from cursor column 2 and isDeleted from
     * column 12.
     */
    @Override
    public void readEntity(Cursor cursor, T entity, int offset) {
        entity.setUUID(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFirstName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLastName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPhoto(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLocation(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBirthday(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGender(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // isNull is checked first so that a NULL version stays null instead of becoming 0.
        entity.setVersion(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        // Any non-zero stored value reads as true. For example, 1 gives true, 0 gives false, and
        // NULL gives null.
        entity.setIsUser(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setIsDeleted(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(T entity, long rowId) {
        // The UUID key is set before the insert; the SQLite row id is not the key.
        return entity.getUUID();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(T entity) {
        // A null entity gives a null key rather than an exception.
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

}
