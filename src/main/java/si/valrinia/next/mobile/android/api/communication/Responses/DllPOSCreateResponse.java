/*
 * Adds the "create" string to the fields inherited from DllPOSResponse, and getCreate returns it
 * unchanged.
 */
package si.valrinia.next.mobile.android.api.communication.Responses;

import com.google.gson.annotations.SerializedName;

import si.valrinia.next.mobile.android.biro.pos.communication.DllPOSResponse;

public class DllPOSCreateResponse extends DllPOSResponse
{
	@SerializedName("create")
	private String create;

	public String getCreate() { return create; }

}
