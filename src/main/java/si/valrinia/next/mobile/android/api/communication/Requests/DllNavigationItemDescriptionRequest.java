/*
 * Extends the navigation request with a navigation item id, serialized as "id" beside the
 * inherited "method" and "client" keys.
 */
package si.valrinia.next.mobile.android.api.communication.Requests;

import com.google.gson.annotations.SerializedName;

import si.valrinia.next.mobile.common.misc.structs.DllMethod;

public class DllNavigationItemDescriptionRequest extends DllNavigationRequest
{
	@SerializedName("id")
	String navigationItemId;

	public DllNavigationItemDescriptionRequest(DllMethod method,String client,String navigationItemId)
	{
		super(method,client);
		this.navigationItemId = navigationItemId;
	}
}
