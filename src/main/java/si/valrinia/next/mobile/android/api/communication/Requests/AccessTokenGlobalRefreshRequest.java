/*
 * Request body that sends a refresh token under the camelCase key "refreshToken", unlike the token
 * response's "refresh_token".
 */
package si.valrinia.next.mobile.android.api.communication.Requests;

import com.google.gson.annotations.SerializedName;

public class AccessTokenGlobalRefreshRequest
{

	@SerializedName("refreshToken")
	private String refreshToken;

	public AccessTokenGlobalRefreshRequest(String refreshToken)
	{
		this.refreshToken = refreshToken;
	}

}
