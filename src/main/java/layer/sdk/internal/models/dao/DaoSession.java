/*
 * Holds one DAO per entity type for a single unit of work over a shared SQLiteDatabase. The
 * constructor copies each DaoConfig from the map DaoMaster built and gives the copy an identity
 * scope of the requested type. It then builds the DAO on that copy with this session and registers
 * the DAO under its entity class. Because scopes live on the copies, sessions made from the same
 * DaoMaster keep separate entity caches, and clear() empties only this session's caches.
 */
package layer.sdk.internal.models.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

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
import layer.sdk.internal.models.messages.BodyPartImpl;
import layer.sdk.internal.models.messages.ConversationImpl;
import layer.sdk.internal.models.messages.ConversationMessageImpl;
import layer.sdk.internal.models.messages.MessageImpl;
import layer.sdk.internal.models.messages.ParticipantImpl;
import layer.sdk.internal.models.messages.RecipientImpl;
import layer.sdk.internal.models.messages.TagImpl;
import layer.sdk.internal.models.person.ContactImpl;
import layer.sdk.internal.models.person.DeviceImpl;
import layer.sdk.internal.models.person.EmailImpl;
import layer.sdk.internal.models.person.LayerAddressImpl;
import layer.sdk.internal.models.person.PhoneImpl;
import layer.sdk.internal.models.person.PostalAddressImpl;
import layer.sdk.internal.models.person.UrlImpl;
import layer.sdk.internal.models.person.UserImpl;
import layer.sdk.internal.models.session.SessionImpl;
import layer.sdk.internal.models.sync.SyncOperationImpl;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each carries this session's identity scope,
     * which clear() empties.
     */
    private final DaoConfig userDaoConfig;
    private final DaoConfig contactDaoConfig;
    private final DaoConfig emailDaoConfig;
    private final DaoConfig phoneDaoConfig;
    private final DaoConfig deviceDaoConfig;
    private final DaoConfig postalAddressDaoConfig;
    private final DaoConfig layerAddressDaoConfig;
    private final DaoConfig urlDaoConfig;
    private final DaoConfig sessionDaoConfig;
    private final DaoConfig messageDaoConfig;
    private final DaoConfig conversationDaoConfig;
    private final DaoConfig conversationMessageDaoConfig;
    private final DaoConfig participantDaoConfig;
    private final DaoConfig recipientDaoConfig;
    private final DaoConfig bodyPartDaoConfig;
    private final DaoConfig tagDaoConfig;
    private final DaoConfig syncOperationDaoConfig;

    /**
     * Each DAO is bound to the config copy of the same name and, being final, is never replaced,
     * so the getters always return the same instance for this session.
     */
    private final UserDao userDao;
    private final ContactDao contactDao;
    private final EmailDao emailDao;
    private final PhoneDao phoneDao;
    private final DeviceDao deviceDao;
    private final PostalAddressDao postalAddressDao;
    private final LayerAddressDao layerAddressDao;
    private final UrlDao urlDao;
    private final SessionDao sessionDao;
    private final MessageDao messageDao;
    private final ConversationDao conversationDao;
    private final ConversationMessageDao conversationMessageDao;
    private final ParticipantDao participantDao;
    private final RecipientDao recipientDao;
    private final BodyPartDao bodyPartDao;
    private final TagDao tagDao;
    private final SyncOperationDao syncOperationDao;

    /**
     * daoConfigMap must hold an entry for every DAO class used below; a missing entry makes get
     * return null and the clone call throw NullPointerException. The map filled in DaoMaster's
     * constructor has all of them.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up next off the master's shared config, so each
        // session's cached entities stay separate from other sessions'.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        // The scope type decides how loaded entities are cached: with IdentityScopeType.Session,
        // loading one key twice in this session yields one object.
        userDaoConfig.initIdentityScope(type);

        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);

        emailDaoConfig = daoConfigMap.get(EmailDao.class).clone();
        emailDaoConfig.initIdentityScope(type);

        phoneDaoConfig = daoConfigMap.get(PhoneDao.class).clone();
        phoneDaoConfig.initIdentityScope(type);

        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);

        postalAddressDaoConfig = daoConfigMap.get(PostalAddressDao.class).clone();
        postalAddressDaoConfig.initIdentityScope(type);

        layerAddressDaoConfig = daoConfigMap.get(LayerAddressDao.class).clone();
        layerAddressDaoConfig.initIdentityScope(type);

        urlDaoConfig = daoConfigMap.get(UrlDao.class).clone();
        urlDaoConfig.initIdentityScope(type);

        sessionDaoConfig = daoConfigMap.get(SessionDao.class).clone();
        sessionDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        conversationDaoConfig = daoConfigMap.get(ConversationDao.class).clone();
        conversationDaoConfig.initIdentityScope(type);

        conversationMessageDaoConfig = daoConfigMap.get(ConversationMessageDao.class).clone();
        conversationMessageDaoConfig.initIdentityScope(type);

        participantDaoConfig = daoConfigMap.get(ParticipantDao.class).clone();
        participantDaoConfig.initIdentityScope(type);

        recipientDaoConfig = daoConfigMap.get(RecipientDao.class).clone();
        recipientDaoConfig.initIdentityScope(type);

        bodyPartDaoConfig = daoConfigMap.get(BodyPartDao.class).clone();
        bodyPartDaoConfig.initIdentityScope(type);

        tagDaoConfig = daoConfigMap.get(TagDao.class).clone();
        tagDaoConfig.initIdentityScope(type);

        syncOperationDaoConfig = daoConfigMap.get(SyncOperationDao.class).clone();
        // The last copy is scoped before any DAO is built; moving a DAO construction above its
        // config's initIdentityScope would leave that DAO without the requested scope.
        syncOperationDaoConfig.initIdentityScope(type);

        // A DAO takes its identity scope from the config it is given when constructed, which is
        // why every config is scoped first.
        userDao = new UserDao(userDaoConfig, this);
        contactDao = new ContactDao(contactDaoConfig, this);
        emailDao = new EmailDao(emailDaoConfig, this);
        phoneDao = new PhoneDao(phoneDaoConfig, this);
        deviceDao = new DeviceDao(deviceDaoConfig, this);
        postalAddressDao = new PostalAddressDao(postalAddressDaoConfig, this);
        layerAddressDao = new LayerAddressDao(layerAddressDaoConfig, this);
        urlDao = new UrlDao(urlDaoConfig, this);
        sessionDao = new SessionDao(sessionDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        conversationDao = new ConversationDao(conversationDaoConfig, this);
        conversationMessageDao = new ConversationMessageDao(conversationMessageDaoConfig, this);
        participantDao = new ParticipantDao(participantDaoConfig, this);
        recipientDao = new RecipientDao(recipientDaoConfig, this);
        bodyPartDao = new BodyPartDao(bodyPartDaoConfig, this);
        tagDao = new TagDao(tagDaoConfig, this);
        syncOperationDao = new SyncOperationDao(syncOperationDaoConfig, this);

        // Maps each entity class to its DAO so the session's generic entity methods, such as
        // insert, update or load by class, find the right DAO from an object's class.
        registerDao(UserImpl.class, userDao);
        registerDao(ContactImpl.class, contactDao);
        registerDao(EmailImpl.class, emailDao);
        registerDao(PhoneImpl.class, phoneDao);
        registerDao(DeviceImpl.class, deviceDao);
        registerDao(PostalAddressImpl.class, postalAddressDao);
        registerDao(LayerAddressImpl.class, layerAddressDao);
        registerDao(UrlImpl.class, urlDao);
        registerDao(SessionImpl.class, sessionDao);
        registerDao(MessageImpl.class, messageDao);
        registerDao(ConversationImpl.class, conversationDao);
        registerDao(ConversationMessageImpl.class, conversationMessageDao);
        registerDao(ParticipantImpl.class, participantDao);
        registerDao(RecipientImpl.class, recipientDao);
        registerDao(BodyPartImpl.class, bodyPartDao);
        registerDao(TagImpl.class, tagDao);
        registerDao(SyncOperationImpl.class, syncOperationDao);
    }
    
    /**
     * Empties each entity cache so later loads read rows from the database again; rows already in
     * SQLite are untouched, and objects callers already hold stay as they are.
     */
    public void clear() {
        userDaoConfig.getIdentityScope().clear();
        contactDaoConfig.getIdentityScope().clear();
        emailDaoConfig.getIdentityScope().clear();
        phoneDaoConfig.getIdentityScope().clear();
        deviceDaoConfig.getIdentityScope().clear();
        postalAddressDaoConfig.getIdentityScope().clear();
        layerAddressDaoConfig.getIdentityScope().clear();
        urlDaoConfig.getIdentityScope().clear();
        sessionDaoConfig.getIdentityScope().clear();
        messageDaoConfig.getIdentityScope().clear();
        conversationDaoConfig.getIdentityScope().clear();
        conversationMessageDaoConfig.getIdentityScope().clear();
        participantDaoConfig.getIdentityScope().clear();
        recipientDaoConfig.getIdentityScope().clear();
        bodyPartDaoConfig.getIdentityScope().clear();
        tagDaoConfig.getIdentityScope().clear();
        syncOperationDaoConfig.getIdentityScope().clear();
    }

    /**
     * Returns the DAO bound to this session; entities loaded through it share this session's
     * cache, not another session's.
     */
    public UserDao getUserDao() {
        return userDao;
    }

    /**
     * Like every getter here, returns a final field, so no lookup or creation happens on call.
     */
    public ContactDao getContactDao() {
        return contactDao;
    }

    public EmailDao getEmailDao() {
        return emailDao;
    }

    public PhoneDao getPhoneDao() {
        return phoneDao;
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    public PostalAddressDao getPostalAddressDao() {
        return postalAddressDao;
    }

    public LayerAddressDao getLayerAddressDao() {
        return layerAddressDao;
    }

    public UrlDao getUrlDao() {
        return urlDao;
    }

    public SessionDao getSessionDao() {
        return sessionDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public ConversationDao getConversationDao() {
        return conversationDao;
    }

    public ConversationMessageDao getConversationMessageDao() {
        return conversationMessageDao;
    }

    public ParticipantDao getParticipantDao() {
        return participantDao;
    }

    public RecipientDao getRecipientDao() {
        return recipientDao;
    }

    public BodyPartDao getBodyPartDao() {
        return bodyPartDao;
    }

    public TagDao getTagDao() {
        return tagDao;
    }

    /**
     * Last DAO in the order used above; a new entity type needs a matching field, config clone,
     * DAO construction, registerDao call, clear() line and getter here, plus registration in
     * DaoMaster.
     */
    public SyncOperationDao getSyncOperationDao() {
        return syncOperationDao;
    }

}
