/*
 * Reads person-table rows as ContactImpl objects: the constructors only pass configuration on to
 * PersonDao, and readEntity makes an empty ContactImpl that PersonDao's shared column mapping then
 * fills from the cursor.
 */
package layer.sdk.internal.models.dao.person;

import android.database.Cursor;

import de.greenrobot.dao.internal.DaoConfig;

import layer.sdk.internal.models.dao.DaoSession;
import layer.sdk.internal.models.person.ContactImpl;

/**
 * DAO for table "persons", for contact rows (IS_USER false).
 * The table is created and dropped by UserDao.
*/
public class ContactDao extends PersonDao<ContactImpl> {

    public ContactDao(DaoConfig config) {
        super(config);
    }
    
    public ContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    public ContactImpl readEntity(Cursor cursor, int offset) {
        ContactImpl entity = new ContactImpl();
        // Delegating keeps the column order defined in one place, PersonDao, rather than repeated
        // here.
        readEntity(cursor, entity, offset);
        return entity;
    }
}
