package si.valrinia.next.mobile.android.api.communication.Responses;

import com.google.gson.annotations.SerializedName;

public class DllNavigationResponse extends DllBaseResponse
{

	/* Holds information about the application navigation structure. */
	@SerializedName("navigation")
	private Navigation navigation;

	/**
	 * Root of the menu tree; null when the JSON lacks "navigation".
	 */
	public Navigation getNavigation()
	{
		return this.navigation;
	}

}
