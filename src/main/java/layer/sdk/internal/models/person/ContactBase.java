/*
 * Attaching a contact stores the session and takes the contact DAO from it; delete and refresh
 * then run through that DAO and throw DaoException while the entity is detached.
 */
package layer.sdk.internal.models.person;

import de.greenrobot.dao.DaoException;

import layer.sdk.internal.models.dao.DaoSession;
import layer.sdk.internal.models.dao.person.ContactDao;

/**
 * Contact entity: the contact's DAO over the person columns it shares with users (isUser false).
 */
public abstract class ContactBase extends PersonBase {

    protected transient ContactDao myDao;

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so delete and refresh throw again.
        myDao = daoSession != null ? daoSession.getContactDao() : null;
    }

    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // The cast requires this object to be a ContactImpl; any other subclass would throw
        // ClassCastException.
        myDao.delete((ContactImpl) this);
    }

    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh((ContactImpl) this);
    }
}
