package layer.sdk.internal.models.session;

/**
 * Persisted fields of a session.
 */
public abstract class SessionBase {

    protected Long id;
    protected String accessToken;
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

    /** Copies only the non-null fields of other. Passing the same object returns at once. */
    public void updateNotNull(SessionImpl other) {
        if (this == other) {
            return;
        }

        if (other.id != null) {
            id = other.id;
        }

        if (other.accessToken != null) {
            accessToken = other.accessToken;
        }

        if (other.accessTokenExpiration != null) {
            accessTokenExpiration = other.accessTokenExpiration;
        }

        if (other.refreshToken != null) {
            refreshToken = other.refreshToken;
        }
    }
}
