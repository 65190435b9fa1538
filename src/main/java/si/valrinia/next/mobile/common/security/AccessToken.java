/*
 * Holds a token response whose fields Gson maps from the JSON keys access_token, expires_in and
 * token_type, exposed read-only through getters.
 */
package si.valrinia.next.mobile.common.security;

import com.google.gson.annotations.SerializedName;

public class AccessToken {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("expires_in")
    private int expiresInSeconds;

    @SerializedName("token_type")
    private String tokenType;

    /**
     * Protected, so code outside the package and subclasses cannot build one directly; Gson can
     * still fill the fields reflectively through the SerializedName keys.
     */
    protected AccessToken(String accessToken, int expiresInSeconds, String tokenType) {

        this.accessToken = accessToken;
        this.expiresInSeconds = expiresInSeconds;
        this.tokenType = tokenType;
    }

    public int getExpiresInSeconds() {
        return expiresInSeconds;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
