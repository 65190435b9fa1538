package si.valrinia.next.mobile.android.api.communication.Requests;

import com.google.gson.annotations.SerializedName;

import si.valrinia.next.mobile.android.biro.hotelier.structs.Guest;
import si.valrinia.next.mobile.common.misc.structs.DllMethod;

/**
 * Gson writes the guest under the JSON key "element"; both fields are set only at construction.
 */
public class DllIdScanningRequest
{
	/* An abstraction of an operation being performed in DLL. */
	@SerializedName("method")
	private DllMethod method;

	/* Holds an abstraction of an object being passed to DLL. */
	@SerializedName("element")
	private Guest guestData;

	//Constructor
	public DllIdScanningRequest(DllMethod method, Guest guestData)
	{
		this.method = method;
		this.guestData = guestData;
	}

	public DllMethod getMethod()
	{
		return this.method;
	}
}
