package layer.sdk;

import java.util.List;

import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.helpers.SessionLogin;
import layer.sdk.internal.helpers.SessionLogout;
import layer.sdk.internal.models.session.SessionImpl;
import layer.sdk.session.Session;
import layer.sdk.user.User;

/**
 * SessionManager provides method to authenticate the user in order to send and receive messages on behalf of him. It also allows to authenticate a
 * previously authenticated user into the SDK.
 */

public class SessionManager {

    private static final String TAG = SessionManager.class.getSimpleName();

    /**
     *
     * This method actually authenticate the End-User, with a username and a password, in order to access the Layer User provider for
     * sending messages or synchronizing authenticated user informations and user's contacts. On success, the logInCallback interface
     * will be called with a correct User object of the authenticated user
     *
     * @param username The User username
     * @param password The User password
     * @param logInCallback Callback listener used to retrieved information of the authenticated User
     */
    public static void login(String username, String password, SessionLogInCallback logInCallback) {
        if(username == null) {
            throw new IllegalArgumentException("Parameter username is null");
        }

        if(password == null) {
            throw new IllegalArgumentException("Parameter password is null");
        }

        // Login runs in SessionLogin, and the outcome arrives through logInCallback, which is not
        // checked for null here. Empty strings pass both checks.
        new SessionLogin(username, password, logInCallback).execute();
    }

    /**
     * This method actually authenticate the End-User, with an accessToken, in order to access the Layer User provider for
     * sending messages or synchronizing authenticated user informations and user's contacts. On success, the logInCallback interface
     * will be called with a correct User object of the authenticated user
     *
     * @param accessToken Is the accessToken of the End-User
     * @param logInCallback Callback listener used to retrieved information of the authenticated User
     */
    public static void login(String accessToken, SessionLogInCallback logInCallback) {
        if(accessToken == null) {
            throw new IllegalArgumentException("Parameter accessToken is null");
        }

        // Only the token is checked for null; the callback is passed on as given.
        new SessionLogin(accessToken, logInCallback).execute();
    }

    /**
     *
     * This method destroys the current session.
     *
     * @param logOutCallback Callback listener used to launch post-actions after been logged-out
     */
    public static void logout(SessionLogOutCallback logOutCallback) {
        // No argument is checked. A null logOutCallback is passed on to SessionLogout as is.
        new SessionLogout(logOutCallback).execute();
    }

    /**
     * This method allows you to retrieve the current session. If null is returned, no Session has
     * been found
     *
     * @return Current session
     */
    public static Session getCurrentSession() {
        // Every stored session is read from the database on each call.
        List<SessionImpl> res = LayerImpl.getInstance().getDaoSession().getSessionDao().loadAll();

        // The first session returned by loadAll is treated as the current one. An empty table
        // yields null.
        if (!res.isEmpty()) return res.get(0);

        return null;
    }



    // Session callbacks
    /**
     * Callback used to retrieved information about the the logged-in User
     */
    public interface SessionLogInCallback {
        /**
         *
         * Called when an error occurred
         *
         * @param error
         * @param message
         */
        public void onError(int error, String message);

        /**
         *
         * Callback called when a valid response is received from the provider for the login operation.
         *
         * @param user The authenticated User and its associated information
         * @see User
         */
        public void onLoggedIn(User user);
    }

    /**
     * Callback used to retrieved information about the the logged-out User
     */
    public interface SessionLogOutCallback {
        /**
         * Callback called when the current session has been successfully cleaned
         */
        public void onLoggedOut();

        /**
         *
         * Callback called when an error occurred
         *
         * @param error
         * @param message
         */
        public void onError(int error, String message);
    }
}
