/*
 * Adds a "data" payload of type DllData to the base response's method, and getData returns it as
 * deserialized.
 */
package si.valrinia.next.mobile.android.api.communication.Responses;

import com.google.gson.annotations.SerializedName;

import si.valrinia.next.mobile.common.misc.structs.DllData;

public class DllPOSDataResponse extends DllBaseResponse
{
	@SerializedName("data")
	private DllData data;

	public DllData getData()
	{
		return this.data;
	}
}
