/*
 * Interface exposing the session's three token values, each with a getter and a setter. The
 * expiration is a boxed Long and may be null.
 */
package layer.sdk.session;

/**
 * Session of the logged-in user: the tokens the server issued.
 */
public interface Session {

    /**
     * @return access token
     */
    public String getAccessToken();

    public void setAccessToken(String accessToken);

    /**
     * @return expiration of the access token, as the server gave it
     */
    public Long getAccessTokenExpiration();

    public void setAccessTokenExpiration(Long accessTokenExpiration);

    /**
     * @return refresh token
     */
    public String getRefreshToken();

    public void setRefreshToken(String refreshToken);

}
