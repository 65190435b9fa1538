/*
 * Carries a "pairList" of label and id pairs next to the base response's method, and the list is
 * read or replaced as a whole.
 */
package si.valrinia.next.mobile.android.api.communication.Responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DllPOSPairListResponse extends DllBaseResponse
{
	@SerializedName("pairList")
	private ArrayList<DllPair> pairList;

	/**
	 * As an inner class, each pair is tied to an enclosing response instance.
	 */
	public class DllPair
	{
		@SerializedName("label")
		private String label;
		@SerializedName("id")
		private String id;

		public String getLabel()
		{
			return label;
		}

		public String getId()
		{
			return id;
		}
	}

	public ArrayList<DllPair> getPairList()
	{
		return pairList;
	}

	public void setPairList(ArrayList<DllPair> pairList)
	{
		this.pairList = pairList;
	}
}
