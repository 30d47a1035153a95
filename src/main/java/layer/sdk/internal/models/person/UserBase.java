/*
 * Adds delete and refresh to the user entity by caching the user DAO when a session is attached.
 * Both act on this object cast to UserImpl, so the runtime object must be a UserImpl.
 */
package layer.sdk.internal.models.person;

import de.greenrobot.dao.DaoException;

import layer.sdk.internal.models.dao.DaoSession;
import layer.sdk.internal.models.dao.person.UserDao;

/**
 * User entity: the user's DAO over the shared person columns.
 */
public abstract class UserBase extends PersonBase {

    protected transient UserDao myDao;

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears the DAO too, so delete and refresh throw afterwards.
        myDao = daoSession != null ? daoSession.getUserDao() : null;
    }

    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete((UserImpl) this);
    }

    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh((UserImpl) this);
    }
}
