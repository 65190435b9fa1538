package si.valrinia.next.mobile.android.api.communication.Responses;

import com.google.gson.annotations.SerializedName;

public class DllIdScanningResponse
{
	/* Holds true of false for success, for if the ID Scan was successful. */
	@SerializedName("success")
	private boolean success;

	@SerializedName("message")
	private String message;

	/**
	 * False when "success" is absent from the JSON, since the boolean keeps its default.
	 */
	public boolean getSuccess()
	{
		return success;
	}
}
