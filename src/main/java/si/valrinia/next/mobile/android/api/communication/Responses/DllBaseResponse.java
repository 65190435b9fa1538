package si.valrinia.next.mobile.android.api.communication.Responses;

import com.google.gson.annotations.SerializedName;

import si.valrinia.next.mobile.common.misc.structs.DllMethod;

/**
 * Every DLL response carries the "method" it answers; subclasses add their payload fields.
 */
public class DllBaseResponse
{
	/* An abstraction of an operation being performed in DLL. */
	@SerializedName("method")
	private DllMethod method;

	public DllMethod getMethod()
	{
		return this.method;
	}

}
