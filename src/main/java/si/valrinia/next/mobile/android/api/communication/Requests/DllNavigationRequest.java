package si.valrinia.next.mobile.android.api.communication.Requests;

import com.google.gson.annotations.SerializedName;

import si.valrinia.next.mobile.common.misc.structs.DllMethod;

/**
 * Base request carrying the DLL method and client; subclasses add their own serialized fields
 * alongside these two.
 */
public class DllNavigationRequest
{
	/* An abstraction of an operation being performed in DLL. */
	@SerializedName("method")
	private DllMethod method;
	/* String that represents the current client. */
	@SerializedName("client")
	private String client;

	public DllNavigationRequest(DllMethod method, String client)
	{
		this.method = method;
		this.client = client;
	}

	public DllMethod getMethod()
	{
		return this.method;
	}
}
