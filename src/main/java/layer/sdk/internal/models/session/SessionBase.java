/*
 * Holds one session row: a Long id, the access token, its expiration and the refresh token. All
 * are boxed or reference types, so any of them may be null until set.
 */
package layer.sdk.internal.models.session;

/**
 * Persisted fields of a session.
 */
public abstract class SessionBase {

    protected Long id;
    protected String accessToken;
    /**
     * Long rather than long, so an expiration that was never set reads as null instead of 0.
     */
    protected Long accessTokenExpiration;
    protected String refreshToken;

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Long getAccessTokenExpiration() {
        return this.accessTokenExpiration;
    }

    public void setAccessTokenExpiration(Long accessTokenExpiration) {
        this.accessTokenExpiration = accessTokenExpiration;
    }

    public String getRefreshToken() {
        return this.refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
