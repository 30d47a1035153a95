/*
 * Runs the whole user and session lifecycle as one ordered test against one started SDK and its
 * server: create, duplicate create, logout, token reuse, password and token login, server-side
 * rename, a dropped call, update, password change and delete. Every asynchronous call goes through
 * call, which hands a fresh Answer to the SDK method and waits until a callback sets done. ok and
 * error then check its code and text. Steps share the signed-in state, so each depends on the ones
 * before it.
 */
package layer.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.function.Consumer;

import layer.sdk.internal.thrift.pdam.ApplicationErrorCode;
import layer.sdk.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 2-9: users and sessions, one user after another on one SDK, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    /** The one answer of any user or session call: a user, or done, or an error code and text. */
    static class Answer implements SessionManager.SessionLogInCallback, SessionManager.SessionLogOutCallback,
            UserManager.UserCreateCallback, UserManager.UserInfoCallback, UserManager.UserUpdateCallback,
            UserManager.UserChangePasswordCallback, UserManager.UserDeleteCallback {
        /**
         * Volatile because the SDK calls back on another thread while Host.await polls this flag.
         * The other fields are written before done, so a reader that sees done as true also sees
         * them.
         */
        volatile boolean done;
        User user;
        /**
         * -1 means no onError call arrived, and ok relies on that to tell success from failure.
         */
        int code = -1;
        String text;

        void ok(User u) { user = u; done = true; }
        public void onError(int c, String t) { code = c; text = t; done = true; }
        public void onCreated(User u) { ok(u); }
        public void onLoggedIn(User u) { ok(u); }
        public void onInfoFetched(User u) { ok(u); }
        public void onUpdated(User u) { ok(u); }
        /**
         * Callbacks that carry no user store null, so user is null after logout, password change
         * and delete.
         */
        public void onLoggedOut() { ok(null); }
        public void onPasswordChanged() { ok(null); }
        public void onDeleted() { ok(null); }
    }

    static Answer call(Consumer<Answer> call) throws InterruptedException {
        Answer a = new Answer();
        call.accept(a);
        Host.await("an answer", () -> a.done);
        return a;
    }

    static Answer ok(Consumer<Answer> c) throws InterruptedException {
        Answer a = call(c);
        // The error text is used as the assertion message, so a failed success check shows what
        // the server said.
        assertEquals(a.text, -1, a.code);
        return a;
    }

    static void error(ApplicationErrorCode code, String text, Consumer<Answer> c) throws InterruptedException {
        Answer a = call(c);
        // Compares the enum's numeric value with the int that onError received.
        assertEquals(code.getValue(), a.code);
        assertEquals(text, a.text);
    }

    static void loggedOut() {
        assertNull(SessionManager.getCurrentSession());
        assertFalse(UserManager.isUserAuthenticated());
        assertNull(UserManager.getUser());
    }

    @Test
    public void usersAndSessions() throws Exception {
        Host.start();

        // Job 2: create from a built user; a taken username is the server's error.
        User ann = UserManager.newUser();
        ann.setUsername("ann");
        ann.setPassword("pw1");
        ann.setFirstName("Ann");
        ann.setLastName("Lee");
        ann.addEmail(UserManager.newEmail("ann@example.com", true));
        ann.addPhone(UserManager.newPhone("+1 555 0100", true));
        ann.addPostalAddress(UserManager.newPostalAddress("1 Main St", true));
        ann.addUrl(UserManager.newUrl("http://ann.example.com", "home"));
        // create both stores the user on the server and signs in, as the isUserAuthenticated and
        // getUser checks below show.
        User created = ok(a -> UserManager.create(ann, a)).user;
        assertNotNull(created.getUUID());
        assertEquals("ann@example.com", created.getPrimaryEmail().getEmail());
        assertEquals("1 Main St", created.getPostalAddresses().get(0).getAddress());
        assertEquals("home", created.getUrls().get(0).getDescription());
        assertTrue(UserManager.isUserAuthenticated());
        assertEquals(created.getUUID(), UserManager.getUser().getUUID());
        // The session state arrives separately from the create answer, so the token is read only
        // after SessionOpened was seen.
        Host.await("the session opened", () -> Host.sawState(Layer.State.SessionOpened));
        // Kept so that after logout the test can show the server no longer accepts this token.
        String annToken = SessionManager.getCurrentSession().getAccessToken();
        error(ApplicationErrorCode.DUPLICATE_VALUE, "username is taken: ann",
                a -> UserManager.create("ann", "x", "A", "B", null, null, a));

        // Job 5: log out; the server ended that session, so its token no longer logs in.
        ok(a -> SessionManager.logout(a));
        loggedOut();
        error(ApplicationErrorCode.ACCESS_DENIED, "unknown token", a -> SessionManager.login(annToken, a));

        // Job 2, the short form: a second user.
        User bob = ok(a -> UserManager.create("bob", "pw", "Bob", "Roe", "bob@example.com", "555 0101", a)).user;
        assertEquals("Roe", bob.getLastName());
        assertEquals("555 0101", UserManager.getUser().getPrimaryPhone().getNumber());
        ok(a -> SessionManager.logout(a));

        // Jobs 3 and 4: log in with a password, then with a token the stand-in issued.
        error(ApplicationErrorCode.ACCESS_DENIED, "wrong password", a -> SessionManager.login("ann", "pw0", a));
        assertEquals("Ann", ok(a -> SessionManager.login("ann", "pw1", a)).user.getFirstName());
        ok(a -> SessionManager.logout(a));
        // issueToken makes the server hand out a token directly, so the token login is tested
        // without a password login just before it.
        String token = Host.server.getStore().issueToken("ann");
        assertEquals(created.getUUID(), ok(a -> SessionManager.login(token, a)).user.getUUID());

        // Job 6: another device renamed the user on the server.
        Host.server.getStore().user("ann").setFirst_name("Anne");
        assertEquals("Anne", ok(a -> UserManager.getInfo(a)).user.getFirstName());
        assertEquals("Anne", UserManager.getUser().getFirstName());

        // An unknown failure: the connection drops while a call waits for the server's answer.
        Answer lost = new Answer();
        // The server answers under its store's lock, so holding the lock keeps the call blocked in
        // HeraldTransport.read until the connection is dropped.
        synchronized (Host.server.getStore()) {
            UserManager.getInfo(lost);
            // Scans every thread's stack until one shows UserInfo.doInBackground inside
            // HeraldTransport.read, so the drop cannot come before the request was sent.
            Host.await("the call to wait for its answer", () -> Thread.getAllStackTraces().values().stream()
                    .map(Arrays::toString).anyMatch(t -> t.contains("UserInfo.doInBackground")
                            && t.contains("HeraldTransport.read")));
            Host.server.dropConnections();
            Host.await("the lost answer", () -> lost.done);
        }
        // A connection lost during a call is reported as code 100 with "Unknown error", not as one
        // of the ApplicationErrorCode values.
        assertEquals(100, lost.code);
        assertEquals("Unknown error", lost.text);

        // Job 7: update, stored locally and on the server.
        User edited = UserManager.getUser();
        edited.setLastName("Stone");
        edited.addEmail(UserManager.newEmail("anne@example.com", false));
        assertEquals("Stone", ok(a -> UserManager.update(edited, a)).user.getLastName());
        assertEquals("Stone", UserManager.getUser().getLastName());
        assertEquals(2, UserManager.getUser().getEmails().size());
        assertEquals("Stone", Host.server.getStore().user("ann").getLast_name());
        assertEquals(2, Host.server.getStore().user("ann").getEmails().size());

        // Job 8: change the password; only the new one logs in.
        error(ApplicationErrorCode.ACCESS_DENIED, "wrong password", a -> UserManager.changePassword("pw0", "pw2", a));
        ok(a -> UserManager.changePassword("pw1", "pw2", a));
        ok(a -> SessionManager.logout(a));
        error(ApplicationErrorCode.ACCESS_DENIED, "wrong password", a -> SessionManager.login("ann", "pw1", a));
        ok(a -> SessionManager.login("ann", "pw2", a));

        // Job 9: delete; the local user data and the server's user are gone.
        ok(a -> UserManager.delete(a));
        loggedOut();
        assertNull(Host.server.getStore().user("ann"));
        error(ApplicationErrorCode.USER_NOT_FOUND, "no user ann", a -> SessionManager.login("ann", "pw2", a));
    }
}
