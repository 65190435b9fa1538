/*
 * Adds a plain "info" string to the base response's method field.
 */
package si.valrinia.next.mobile.android.api.communication.Responses;

import com.google.gson.annotations.SerializedName;

public class DllPOSInfoResponse extends DllBaseResponse
{
	@SerializedName("info")
	private String info;

	public String getInfo() { return info; }
}
