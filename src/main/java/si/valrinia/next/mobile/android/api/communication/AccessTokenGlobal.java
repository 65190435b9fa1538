/*
 * Extends the shared access token with a refresh token, which Gson fills from the "refresh_token"
 * key alongside the fields passed to the parent constructor.
 */
package si.valrinia.next.mobile.android.api.communication;

import com.google.gson.annotations.SerializedName;

import si.valrinia.next.mobile.common.security.AccessToken;

public class AccessTokenGlobal extends AccessToken
{
	@SerializedName("refresh_token")
	private final String refreshToken;

	AccessTokenGlobal(String accessToken, int expiresInSeconds, String tokenType, String refreshToken)
	{
		super(accessToken, expiresInSeconds, tokenType);
		this.refreshToken = refreshToken;
	}

	public String getRefreshToken()
	{
		return this.refreshToken;
	}
}
