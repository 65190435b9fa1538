package si.valrinia.next.mobile.android.api.communication.Responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/* Recursive data structure used to hold menu item hierarchy. */
public class Navigation
{
	@SerializedName("id")
	private String id;
	@SerializedName("idName")
	private String idName;
	@SerializedName("label")
	private String label;
	@SerializedName("children")
	private ArrayList<Navigation> children;

	public Navigation(String id, String idName, String label, ArrayList<Navigation> children)
	{
		this.id = id;
		this.idName = idName;
		this.label = label;
		this.children = children;
	}

	/**
	 * Null children throw NullPointerException, so leaf nodes need an empty list.
	 */
	public int getMenuSize()
	{
		return children.size();
	}

	public Navigation getChild(int i)
	{
		return children.get(i);
	}

	public void setChild(int i, Navigation menu)
	{
		children.set(i, menu);
	}

	public String getLabel()
	{
		return label;
	}

	public String getIdName()
	{
		return idName;
	}

	public String getId()
	{
		return id;
	}

	public ArrayList<Navigation> getMenu()
	{
		return children;
	}

	public void setMenu(ArrayList<Navigation> children)
	{
		this.children = children;
	}

	//Recurs searching child menu for the searched one
	public Navigation getParentOfMenu(Navigation menu, Navigation parent)
	{
		// Nodes are matched by identity: leaves' empty child lists are all equal, so comparing the
		// lists would take the first leaf reached for any other.
		if (this == menu)
		{
			//Base case menu is found.
			if (parent == null)
				return null;
			else
				return parent;
		} else
		{
			for (Navigation childMenu : children)
			{
				// Passes this node as the candidate parent; a match on the root, called with null,
				// returns null.
				parent = childMenu.getParentOfMenu(menu, this);
				if (parent != null)
					return parent;
			}
			return null;
		}
	}
}
