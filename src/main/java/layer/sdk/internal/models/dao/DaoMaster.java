/*
 * Defines the SQLite schema for the entity DAOs and ties it to Android's SQLiteOpenHelper
 * lifecycle. The static createAllTables and dropAllTables run each listed DAO's table statement.
 * OpenHelper builds the tables when the database is first created, and DevOpenHelper handles a
 * version change by dropping and recreating them, losing stored rows. A DaoMaster built on an open
 * database registers each DAO class, and newSession then hands those configs to a DaoSession,
 * which copies them before use.
 */
package layer.sdk.internal.models.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import layer.sdk.internal.models.dao.messages.BodyPartDao;
import layer.sdk.internal.models.dao.messages.ConversationDao;
import layer.sdk.internal.models.dao.messages.ConversationMessageDao;
import layer.sdk.internal.models.dao.messages.MessageDao;
import layer.sdk.internal.models.dao.messages.ParticipantDao;
import layer.sdk.internal.models.dao.messages.RecipientDao;
import layer.sdk.internal.models.dao.messages.TagDao;
import layer.sdk.internal.models.dao.person.ContactDao;
import layer.sdk.internal.models.dao.person.DeviceDao;
import layer.sdk.internal.models.dao.person.EmailDao;
import layer.sdk.internal.models.dao.person.LayerAddressDao;
import layer.sdk.internal.models.dao.person.PhoneDao;
import layer.sdk.internal.models.dao.person.PostalAddressDao;
import layer.sdk.internal.models.dao.person.UrlDao;
import layer.sdk.internal.models.dao.person.UserDao;
import layer.sdk.internal.models.dao.session.SessionDao;
import layer.sdk.internal.models.dao.sync.SyncOperationDao;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; opening an existing database stored with a lower version
     * triggers onUpgrade, so raising this number under DevOpenHelper wipes the tables
     * dropAllTables lists.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, a table that already exists makes its create statement fail, so
        // false suits only a database without these tables.
        UserDao.createTable(db, ifNotExists);
        EmailDao.createTable(db, ifNotExists);
        PhoneDao.createTable(db, ifNotExists);
        DeviceDao.createTable(db, ifNotExists);
        PostalAddressDao.createTable(db, ifNotExists);
        LayerAddressDao.createTable(db, ifNotExists);
        UrlDao.createTable(db, ifNotExists);
        SessionDao.createTable(db, ifNotExists);
        MessageDao.createTable(db, ifNotExists);
        ConversationDao.createTable(db, ifNotExists);
        ConversationMessageDao.createTable(db, ifNotExists);
        ParticipantDao.createTable(db, ifNotExists);
        RecipientDao.createTable(db, ifNotExists);
        BodyPartDao.createTable(db, ifNotExists);
        TagDao.createTable(db, ifNotExists);
        SyncOperationDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // ifExists true lets the drop run on a database where some tables were never created.
        UserDao.dropTable(db, ifExists);
        EmailDao.dropTable(db, ifExists);
        PhoneDao.dropTable(db, ifExists);
        DeviceDao.dropTable(db, ifExists);
        PostalAddressDao.dropTable(db, ifExists);
        LayerAddressDao.dropTable(db, ifExists);
        UrlDao.dropTable(db, ifExists);
        SessionDao.dropTable(db, ifExists);
        MessageDao.dropTable(db, ifExists);
        ConversationDao.dropTable(db, ifExists);
        ConversationMessageDao.dropTable(db, ifExists);
        ParticipantDao.dropTable(db, ifExists);
        RecipientDao.dropTable(db, ifExists);
        BodyPartDao.dropTable(db, ifExists);
        TagDao.dropTable(db, ifExists);
        SyncOperationDao.dropTable(db, ifExists);
    }
    
    /**
     * Left abstract because it supplies no onUpgrade, which SQLiteOpenHelper requires subclasses
     * to provide.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // SQLiteOpenHelper calls onCreate only when the database is new, so creating without
            // IF NOT EXISTS is expected to succeed here.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drop with ifExists true, then onCreate rebuilds with ifNotExists false, which works
            // because createAllTables and dropAllTables list the same tables.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Registering a DAO class builds its DaoConfig into daoConfigMap; DaoSession looks up each
     * config by DAO class, so a DAO left out here would make that lookup return null.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(UserDao.class);
        registerDaoClass(ContactDao.class);
        registerDaoClass(EmailDao.class);
        registerDaoClass(PhoneDao.class);
        registerDaoClass(DeviceDao.class);
        registerDaoClass(PostalAddressDao.class);
        registerDaoClass(LayerAddressDao.class);
        registerDaoClass(UrlDao.class);
        registerDaoClass(SessionDao.class);
        registerDaoClass(MessageDao.class);
        registerDaoClass(ConversationDao.class);
        registerDaoClass(ConversationMessageDao.class);
        registerDaoClass(ParticipantDao.class);
        registerDaoClass(RecipientDao.class);
        registerDaoClass(BodyPartDao.class);
        registerDaoClass(TagDao.class);
        registerDaoClass(SyncOperationDao.class);
    }
    
    /**
     * Session scope caches loaded entities per session, so repeated loads of one key inside the
     * session return the same object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
