/*
 * Creates and drops the persons table and builds UserImpl objects from its rows. The eleven
 * columns, from UUID at position 0 to IS_DELETED at position 10, form the single row layout that
 * users and contacts share. readEntity only chooses the concrete class and leaves the filling to
 * the inherited readEntity(cursor, entity, offset).
 */
package layer.sdk.internal.models.dao.person;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.internal.DaoConfig;

import layer.sdk.internal.models.dao.DaoSession;
import layer.sdk.internal.models.person.UserImpl;

/**
 * DAO for table "persons", for the user's row. It creates and drops the table, contact columns
 * included, since ContactDao reads the same table and is never created itself.
*/
public class UserDao extends PersonDao<UserImpl> {

    public UserDao(DaoConfig config) {
        super(config);
    }
    
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IS_USER is what separates user rows from contact rows in this single table.
        db.execSQL("CREATE TABLE " + constraint + "'persons' (" + //
                "'UUID' TEXT PRIMARY KEY," + // 0: UUID
                "'USERNAME' TEXT," + // 1: username
                "'FIRST_NAME' TEXT," + // 2: firstName
                "'LAST_NAME' TEXT," + // 3: lastName
                "'PHOTO' TEXT," + // 4: photo
                "'LOCATION' TEXT," + // 5: location
                "'BIRTHDAY' TEXT," + // 6: birthday
                "'GENDER' TEXT," + // 7: gender
                "'VERSION' INTEGER," + // 8: version
                "'IS_USER' INTEGER," + // 9: isUser
                "'IS_DELETED' INTEGER);"); // 10: isDeleted
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping this table also removes the contact rows, since they live in the same table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'persons'";
        db.execSQL(sql);
    }

    @Override
    public UserImpl readEntity(Cursor cursor, int offset) {
        // Always builds a UserImpl, whatever the row's IS_USER value.
        UserImpl entity = new UserImpl();
        readEntity(cursor, entity, offset);
        return entity;
    }
}
