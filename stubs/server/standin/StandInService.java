// Stand-in for the real server's service (test scope): the 15 Interface calls over the in-memory
// Store, for one call of one connection. It replaces the product's remote server.
package standin;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import layer.sdk.herald.PacketFactory;
import layer.sdk.internal.thrift.pdam.ApplicationErrorCode;
import layer.sdk.internal.thrift.pdam.ApplicationException;
import layer.sdk.internal.thrift.pdam.AuthResponse;
import layer.sdk.internal.thrift.pdam.Body;
import layer.sdk.internal.thrift.pdam.BodyPart;
import layer.sdk.internal.thrift.pdam.Contact;
import layer.sdk.internal.thrift.pdam.Device;
import layer.sdk.internal.thrift.pdam.Email;
import layer.sdk.internal.thrift.pdam.Interface;
import layer.sdk.internal.thrift.pdam.Message;
import layer.sdk.internal.thrift.pdam.MessagingAddress;
import layer.sdk.internal.thrift.pdam.NewMessageOp;
import layer.sdk.internal.thrift.pdam.Phone;
import layer.sdk.internal.thrift.pdam.PlatformException;
import layer.sdk.internal.thrift.pdam.RecipientMessageState;
import layer.sdk.internal.thrift.pdam.RecipientState;
import layer.sdk.internal.thrift.pdam.SyncInvalid;
import layer.sdk.internal.thrift.pdam.SyncOperation;
import layer.sdk.internal.thrift.pdam.SyncOperationType;
import layer.sdk.internal.thrift.pdam.SyncReturn;
import layer.sdk.internal.thrift.pdam.UpdateRecipientStateOp;
import layer.sdk.internal.thrift.pdam.User;

import org.apache.thrift.TBase;
import org.apache.thrift.TFieldIdEnum;

import standin.Store.Account;
import standin.Store.Session;

/**
 * Calls without an app key act for the user of the connection's access token, and answer
 * ACCESS_DENIED without one. Runs under the Store's lock; notes whose log and whose contacts
 * changed, for the pushes after the call.
 */
class StandInService implements Interface.Iface {

    private final Store store;
    private final Connection connection;
    private final Set<Account> synced = new HashSet<Account>();
    private final Set<Account> contactsChanged = new HashSet<Account>();

    StandInService(Store store, Connection connection) {
        this.store = store;
        this.connection = connection;
    }

    /**
     * @return a PT_SYNC push for each connection of a user whose log grew, and a PT_CONTACT_SYNC
     * push for each connection of a user whose contacts changed
     */
    List<Runnable> pushes(Set<Connection> connections) {
        List<Runnable> pushes = new ArrayList<Runnable>();
        for (final Connection c : connections) {
            Session session = store.live(c.getAccessToken());
            if (session != null && synced.contains(session.account)) {
                pushes.add(() -> c.push(PacketFactory.PT_SYNC));
            }
            if (session != null && contactsChanged.contains(session.account)) {
                pushes.add(() -> c.push(PacketFactory.PT_CONTACT_SYNC));
            }
        }
        return pushes;
    }

    // Accounts and sessions

    @Override
    public AuthResponse createUser(String app_key, User user) throws ApplicationException {
        need(app_key, "app_key");
        need(user, "user");
        need(user.username, "username");
        need(user.password, "password");
        String appId = appId(app_key);
        if (find(appId, user.username) != null) {
            throw error(ApplicationErrorCode.DUPLICATE_VALUE, "username is taken: " + user.username);
        }
        user.setId(Store.newId());
        fillIds(user.emails, user.phones, user.addresses, user.urls);
        Account account = new Account(appId, user);
        store.accounts.put(user.id, account);
        relink(appId);
        return signIn(account, user.isSetDevices() && !user.devices.isEmpty() ? user.devices.get(0) : null);
    }

    @Override
    public AuthResponse loginWithUsernameAndPassword(String app_key, String username, String password,
                                                     Device device) throws ApplicationException {
        need(app_key, "app_key");
        need(username, "username");
        need(password, "password");
        Account account = find(appId(app_key), username);
        if (account == null) {
            throw error(ApplicationErrorCode.USER_NOT_FOUND, "no user " + username);
        }
        if (!password.equals(account.user.password)) {
            throw error(ApplicationErrorCode.ACCESS_DENIED, "wrong password");
        }
        return signIn(account, device);
    }

    /** The external token must be an access token this stand-in issued for the same app. */
    @Override
    public AuthResponse login(String app_key, String external_token, Device device) throws ApplicationException {
        need(app_key, "app_key");
        need(external_token, "external_token");
        Session session = store.live(external_token);
        if (session == null || !session.account.appId.equals(appId(app_key))) {
            throw error(ApplicationErrorCode.ACCESS_DENIED, "unknown token");
        }
        return signIn(session.account, device);
    }

    @Override
    public User userInfo() throws ApplicationException {
        return shown(user().user);
    }

    /** Changes the fields that are set, except id and password. */
    @Override
    public User updateUser(User user) throws ApplicationException {
        Account account = user();
        need(user, "user");
        if (user.isSetUsername()) {
            need(user.username, "username");
            Account other = find(account.appId, user.username);
            if (other != null && other != account) {
                throw error(ApplicationErrorCode.DUPLICATE_VALUE, "username is taken: " + user.username);
            }
        }
        fillIds(user.emails, user.phones, user.addresses, user.urls);
        for (User._Fields field : User._Fields.values()) {
            if (field != User._Fields.ID && field != User._Fields.PASSWORD && user.isSet(field)) {
                account.user.setFieldValue(field, user.getFieldValue(field));
            }
        }
        relink(account.appId);
        return shown(account.user);
    }

    /** Ends the calling session and the user's other sessions on that device. */
    @Override
    public boolean logout(String device_id) throws ApplicationException {
        Account account = user();
        store.sessions.remove(connection.getAccessToken());
        store.sessions.values().removeIf(s -> s.account == account && device_id != null
                && device_id.equals(s.deviceId));
        return true;
    }

    @Override
    public boolean changePassword(String old_password, String new_password) throws ApplicationException {
        Account account = user();
        need(new_password, "new_password");
        if (!account.user.password.equals(old_password)) {
            throw error(ApplicationErrorCode.ACCESS_DENIED, "wrong password");
        }
        account.user.setPassword(new_password);
        return true;
    }

    /** Removes the user and its sessions; its messages stay with the other parties. */
    @Override
    public boolean deleteUser() throws ApplicationException {
        Account account = user();
        store.accounts.remove(account.user.id);
        store.sessions.values().removeIf(s -> s.account == account);
        relink(account.appId);
        return true;
    }

    // Contacts

    @Override
    public List<Contact> getContacts(long version) throws ApplicationException {
        List<Contact> changed = new ArrayList<Contact>();
        for (Contact c : user().contacts.values()) {
            if (c.version > version) {
                changed.add(c);
            }
        }
        changed.sort(Comparator.comparingLong(Contact::getVersion));
        return changed;
    }

    @Override
    public boolean addContacts(List<Contact> contacts) throws ApplicationException {
        Account account = user();
        need(contacts, "contacts");
        for (Contact c : contacts) {
            put(account, c);
        }
        return true;
    }

    /** Each contact replaces the stored one with its id. */
    @Override
    public boolean updateContacts(List<Contact> contacts) throws ApplicationException {
        Account account = user();
        need(contacts, "contacts");
        for (Contact c : contacts) {
            contact(account, c.id);
        }
        for (Contact c : contacts) {
            put(account, c);
        }
        return true;
    }

    /** A deleted contact keeps its id and gets a new version, flagged deleted. */
    @Override
    public boolean deleteContacts(List<String> contact_ids) throws ApplicationException {
        Account account = user();
        need(contact_ids, "contact_ids");
        for (String id : contact_ids) {
            if (account.contacts.get(need(id, "contact id")) == null) {
                throw error(ApplicationErrorCode.INVALID_PARAMETER, "no contact " + id);
            }
        }
        for (String id : contact_ids) {
            if (!account.contacts.get(id).deleted) {
                Contact gone = new Contact().setId(id).setDeleted(true).setVersion(++account.contactVersion);
                account.contacts.put(id, gone);
                account.photos.remove(id);
                contactsChanged.add(account);
            }
        }
        return true;
    }

    @Override
    public void uploadPhoto(String contact_id, ByteBuffer photo, String mime_type) throws ApplicationException {
        Account account = user();
        need(photo, "photo");
        contact(account, contact_id);
        account.photos.put(contact_id, new BodyPart(mime_type, photo));
    }

    // Messages

    /** One body per requested id, in request order. */
    @Override
    public List<Body> getMessageBodies(List<String> message_ids) throws ApplicationException {
        Account account = user();
        need(message_ids, "message_ids");
        List<Body> bodies = new ArrayList<Body>();
        for (String id : message_ids) {
            Message m = id == null ? null : store.messages.get(id);
            if (m == null || !parties(m).contains(account)) {
                throw error(ApplicationErrorCode.INVALID_PARAMETER, "no message " + id);
            }
            bodies.add(m.body);
        }
        return bodies;
    }

    /**
     * Checks all ops, applies them in order, and answers the caller's log after last_sync_op. A
     * last_sync_op ahead of the log (a log the client saw before this server started) answers
     * SyncInvalid with last_client_id 0, from which the client resyncs the whole log.
     */
    @Override
    public SyncReturn synchronize(List<SyncOperation> ops, long last_sync_op) throws PlatformException, SyncInvalid {
        Account account;
        try {
            account = user();
        } catch (ApplicationException e) {
            throw new PlatformException(e.code, e.message);
        }
        if (last_sync_op > account.log.size()) {
            throw new SyncInvalid(account.log.size(), 0);
        }
        if (ops != null) {
            Set<String> newIds = new HashSet<String>();
            for (SyncOperation op : ops) {
                check(account, op, newIds);
            }
            for (SyncOperation op : ops) {
                apply(account, op);
            }
        }
        int from = (int) Math.max(0, last_sync_op);
        return new SyncReturn(new ArrayList<SyncOperation>(account.log.subList(from, account.log.size())),
                account.log.size());
    }

    private void check(Account account, SyncOperation op, Set<String> newIds) throws PlatformException {
        if (op.type == null || op.message_id == null) {
            throw invalid("an operation without type or message id");
        }
        Message m = store.messages.get(op.message_id);
        switch (op.type) {
            case NEW_MESSAGE:
                if (!op.isSetNew_message_op() || !op.new_message_op.isSetMessage()) {
                    throw invalid("NEW_MESSAGE without message");
                }
                newIds.add(op.message_id);
                return;
            case UPDATE_RECIPIENT_STATE:
                UpdateRecipientStateOp u = op.update_recipient_state_op;
                if (u == null || u.state == null || u.recipient == null) {
                    throw invalid("UPDATE_RECIPIENT_STATE without state or recipient");
                }
                if (!account.user.id.equals(u.recipient.account_id)) {
                    throw new PlatformException(ApplicationErrorCode.ACCESS_DENIED, "not the caller's state");
                }
                break;
            default:
                if (!op.isSetUpdate_tags_op() || !op.update_tags_op.isSetTags()) {
                    throw invalid("UPDATE_TAGS without tags");
                }
        }
        if (m == null ? !newIds.contains(op.message_id) : !parties(m).contains(account)) {
            throw invalid("no message " + op.message_id);
        }
    }

    /**
     * NEW_MESSAGE stores the message from the caller with every recipient SENT and gives its header
     * (no body) to the sender's and each recipient's log; the updates go to every party's log.
     */
    private void apply(Account account, SyncOperation op) {
        Message m = store.messages.get(op.message_id);
        if (op.type == SyncOperationType.NEW_MESSAGE) {
            if (m != null) {
                return; // sent again: already delivered
            }
            m = op.new_message_op.message;
            m.setId(op.message_id).setSender(account.address()).setTimestamp(System.currentTimeMillis());
            if (!m.isSetReceiver()) {
                m.setReceiver(new ArrayList<MessagingAddress>());
            }
            if (!m.isSetBody()) {
                m.setBody(new Body(new ArrayList<BodyPart>()));
            } else if (!m.body.isSetBodies()) {
                m.body.setBodies(new ArrayList<BodyPart>());
            }
            m.setStates(new ArrayList<RecipientMessageState>());
            for (MessagingAddress r : m.receiver) {
                if (!r.isSetApp_id()) {
                    r.setApp_id(account.appId);
                }
                m.addToStates(new RecipientMessageState(new MessagingAddress(r.account_id, r.app_id, null),
                        RecipientState.SENT));
            }
            long size = 0;
            for (BodyPart part : m.body.bodies) {
                size += part.isSetData() ? part.data.remaining() : 0;
            }
            store.messages.put(m.id, m.setBody_size(size));
            Message header = m.deepCopy();
            header.unsetBody();
            op = new SyncOperation(op.type, op.message_id).setNew_message_op(new NewMessageOp(header));
        } else if (op.type == SyncOperationType.UPDATE_RECIPIENT_STATE) {
            UpdateRecipientStateOp u = op.update_recipient_state_op;
            u.setRecipient(new MessagingAddress(u.recipient.account_id, account.appId, null));
            boolean forward = false;
            for (RecipientMessageState s : m.states) {
                if (u.recipient.account_id.equals(s.recipient.account_id) && s.state.getValue() < u.state.getValue()) {
                    s.setState(u.state);
                    forward = true;
                }
            }
            if (!forward) {
                return; // not a recipient, or a state the message is already past
            }
            op = new SyncOperation(op.type, op.message_id).setUpdate_recipient_state_op(u);
        } else {
            m.setTags(new ArrayList<String>(op.update_tags_op.tags));
            op = new SyncOperation(op.type, op.message_id).setUpdate_tags_op(op.update_tags_op);
        }
        for (Account party : parties(m)) {
            party.log.add(op.deepCopy().setSeq(party.log.size() + 1));
            synced.add(party);
        }
    }

    /** The sender's account and each recipient's that exists. */
    private Set<Account> parties(Message m) {
        Set<Account> parties = new LinkedHashSet<Account>();
        List<MessagingAddress> addresses = new ArrayList<MessagingAddress>(m.receiver);
        addresses.add(0, m.sender);
        for (MessagingAddress a : addresses) {
            Account account = a.account_id == null ? null : store.accounts.get(a.account_id);
            if (account != null) {
                parties.add(account);
            }
        }
        return parties;
    }

    // Helpers

    /** The account of the connection's access token; ACCESS_DENIED without a live session. */
    private Account user() throws ApplicationException {
        Session session = store.live(connection.getAccessToken());
        if (session == null) {
            throw error(ApplicationErrorCode.ACCESS_DENIED, "not signed in");
        }
        return session.account;
    }

    private AuthResponse signIn(Account account, Device device) {
        if (device != null && device.identifier != null) {
            if (!account.user.isSetDevices()) {
                account.user.setDevices(new ArrayList<Device>());
            }
            account.user.devices.removeIf(d -> device.identifier.equals(d.identifier));
            account.user.devices.add(device);
        }
        String token = Store.newId();
        Session session = new Session(account, device == null ? null : device.identifier);
        store.sessions.put(token, session);
        return new AuthResponse(account.appId, shown(account.user), token, session.expiration, session.refreshToken);
    }

    /** The user as others see it: without the password. */
    private static User shown(User user) {
        return user.deepCopy().setPassword(null);
    }

    private String appId(String appKey) {
        return store.appIds.computeIfAbsent(appKey, k -> Store.newId());
    }

    private Account find(String appId, String username) {
        for (Account a : store.accounts.values()) {
            if (a.appId.equals(appId) && a.user.username.equals(username)) {
                return a;
            }
        }
        return null;
    }

    /** The caller's contact with this id; INVALID_PARAMETER if there is none. */
    private Contact contact(Account account, String id) throws ApplicationException {
        Contact c = id == null ? null : account.contacts.get(id);
        if (c == null || c.deleted) {
            throw error(ApplicationErrorCode.INVALID_PARAMETER, "no contact " + id);
        }
        return c;
    }

    private void put(Account account, Contact c) {
        if (c.id == null) {
            c.setId(Store.newId());
        }
        fillIds(c.emails, c.phones, c.addresses, c.urls);
        link(account, c);
        account.contacts.put(c.id, c.setDeleted(false).setVersion(++account.contactVersion));
        contactsChanged.add(account);
    }

    /** Gives each changed contact of the app's users its new layer addresses and a new version. */
    private void relink(String appId) {
        for (Account owner : store.accounts.values()) {
            for (Contact c : owner.contacts.values()) {
                if (owner.appId.equals(appId) && !c.deleted && link(owner, c)) {
                    c.setVersion(++owner.contactVersion);
                    contactsChanged.add(owner);
                }
            }
        }
    }

    /**
     * Sets the contact's layer addresses to those of the app's users that have one of its emails
     * or phone numbers.
     *
     * @return true if they changed
     */
    private boolean link(Account owner, Contact c) {
        Set<String> keys = keys(c.emails, c.phones);
        List<MessagingAddress> found = new ArrayList<MessagingAddress>();
        for (Account a : store.accounts.values()) {
            Set<String> userKeys = keys(a.user.emails, a.user.phones);
            userKeys.retainAll(keys);
            if (a.appId.equals(owner.appId) && !userKeys.isEmpty()) {
                found.add(a.address());
            }
        }
        if (found.equals(c.isSetLayer_addresses() ? c.layer_addresses : List.of())) {
            return false;
        }
        c.setLayer_addresses(found);
        return true;
    }

    /** Emails in lower case and phone numbers as their digits. */
    private static Set<String> keys(List<Email> emails, List<Phone> phones) {
        Set<String> keys = new HashSet<String>();
        for (Email e : emails == null ? List.<Email>of() : emails) {
            if (e.email != null) {
                keys.add(e.email.trim().toLowerCase());
            }
        }
        for (Phone p : phones == null ? List.<Phone>of() : phones) {
            String digits = p.number == null ? "" : p.number.replaceAll("[^0-9]", "");
            if (!digits.isEmpty()) {
                keys.add(digits);
            }
        }
        return keys;
    }

    /** Gives an id to each email, phone, address and url that has none (their field 1). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void fillIds(List<?>... lists) {
        for (List<?> list : lists) {
            for (Object item : list == null ? List.of() : list) {
                TFieldIdEnum id = ((TBase) item).fieldForId(1);
                if (!((TBase) item).isSet(id)) {
                    ((TBase) item).setFieldValue(id, Store.newId());
                }
            }
        }
    }

    private static <T> T need(T value, String name) throws ApplicationException {
        if (value == null || "".equals(value)) {
            throw error(ApplicationErrorCode.MISSING_PARAMETER, "missing " + name);
        }
        return value;
    }

    private static ApplicationException error(ApplicationErrorCode code, String message) {
        return new ApplicationException(code, message);
    }

    private static PlatformException invalid(String message) {
        return new PlatformException(ApplicationErrorCode.INVALID_PARAMETER, message);
    }
}
