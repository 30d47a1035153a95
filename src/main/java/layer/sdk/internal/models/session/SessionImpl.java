/*
 * Holds a session's access token, its expiration and its refresh token, exposes them through the
 * Session interface by delegating every accessor to SessionBase, and writes itself to the local
 * database through the DAO session of the LayerImpl singleton.
 */
package layer.sdk.internal.models.session;

import layer.sdk.internal.LayerImpl;
import layer.sdk.session.Session;

public class SessionImpl extends SessionBase implements Session {

    public SessionImpl() {
    }

    /**
     * Assigns the inherited fields directly; any argument may be null, and nothing is stored until
     * insertOrUpdate is called.
     */
    public SessionImpl(String accessToken, Long accessTokenExpiration, String refreshToken) {
        this.accessToken = accessToken;
        this.accessTokenExpiration = accessTokenExpiration;
        this.refreshToken = refreshToken;

    }

    @Override
    public String getAccessToken() {
        return super.getAccessToken();
    }

    @Override
    public void setAccessToken(String accessToken) {
        super.setAccessToken(accessToken);
    }

    @Override
    public Long getAccessTokenExpiration() {
        return super.getAccessTokenExpiration();
    }

    @Override
    public void setAccessTokenExpiration(Long accessTokenExpiration) {
        super.setAccessTokenExpiration(accessTokenExpiration);
    }

    @Override
    public String getRefreshToken() {
        return super.getRefreshToken();
    }

    @Override
    public void setRefreshToken(String refreshToken) {
        super.setRefreshToken(refreshToken);
    }

    /**
     * insertOrReplace writes a new row or overwrites the row with the same key, and synchronized
     * keeps two threads from saving the same instance at once.
     */
    public synchronized void insertOrUpdate() {
        LayerImpl.getInstance().getDaoSession().getSessionDao().insertOrReplace(this);
    }

    @Override
    public String toString() {
        return "Session< accessToken= " + super.accessToken + "; accessTokenExpiration= " + super.accessTokenExpiration + "; refreshToken= " + super.refreshToken + "; >";
    }
}
