/*
 * Adds only an "errorMessage" string to the base response's method, read back through
 * getErrorMessage.
 */
package si.valrinia.next.mobile.android.api.communication.Responses;

import com.google.gson.annotations.SerializedName;

public class DllPOSSetResponse extends DllBaseResponse
{
	@SerializedName("errorMessage")
	private String errorMessage;

	public String getErrorMessage()
	{
		return errorMessage;
	}
}
