/*
 * Reads an "element" type and key pair; getActivityName returns its key and getActivityType its
 * type, so both need the element present.
 */
package si.valrinia.next.mobile.android.api.communication.Responses;

import com.google.gson.annotations.SerializedName;

import si.valrinia.next.mobile.common.misc.structs.TypeKey;

public class DllNavigationItemDescriptionResponse extends DllBaseResponse
{
	@SerializedName("element")
	private TypeKey element;

	public String getActivityName()
	{
		return element.getKey();
	}

	public String getActivityType()
	{
		return element.getType();
	}



}
