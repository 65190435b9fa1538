/*
 * Converts the "get" element list into tables, item types or items. Each converter reads the same
 * deserialized list, and nothing in the class records which kind the elements are.
 */
package si.valrinia.next.mobile.android.api.communication.Responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import si.valrinia.next.mobile.android.biro.pos.communication.DllPOSResponse;
import si.valrinia.next.mobile.android.biro.pos.pojos.Item;
import si.valrinia.next.mobile.android.biro.pos.pojos.ItemType;
import si.valrinia.next.mobile.android.biro.pos.pojos.Table;

public class DllPOSGetResponse extends DllBaseResponse
{
	@SerializedName("get")
	private ArrayList<DllPOSResponse.POSElement> elements;

	/**
	 * Throws NoTablesFoundException when the list is null or empty. Otherwise each element becomes
	 * one Table that copies its colors, description, index, status and tag, with orders taken from
	 * Table.mockOrders() rather than from the element.
	 */
	public ArrayList<Table> getTables() throws NoTablesFoundException
	{
		ArrayList<Table> tables = new ArrayList<>();

		ArrayList<DllPOSResponse.POSElement> elements = this.getElements();
		if (elements == null || elements.size() == 0) throw new NoTablesFoundException();

		for (int i = 0 ; i < elements.size() ; i++)
		{
			DllPOSResponse.POSElement table = elements.get(i);
			tables.add(new Table(table.getBackgroundColor(),
			                     table.getDescription(),
			                     table.getForegroundColor(),
			                     table.getIndex(),
			                     table.getStatus(),
			                     table.getTag(),
			                     Table.mockOrders()));
		}

		return tables;
	}

	public ArrayList<DllPOSResponse.POSElement> getElements() { return elements; }

	/**
	 * Wraps each element in an ItemType and keeps the list order; an empty list yields an empty
	 * result rather than an exception.
	 */
	public ArrayList<ItemType> getItemTypes()
	{
		ArrayList<ItemType> itemTypes = new ArrayList<>();

		for (DllPOSResponse.POSElement posElement : this.getElements())
		{
			ItemType itemType = new ItemType(posElement);
			itemTypes.add(itemType);
		}

		return itemTypes;
	}

	/**
	 * Uses the same mapping as getItemTypes, building one Item per element.
	 */
	public ArrayList<Item> getItems()
	{
		ArrayList<Item> items = new ArrayList<>();

		for (DllPOSResponse.POSElement posElement : this.getElements())
		{
			Item item = new Item(posElement);
			items.add(item);
		}

		return items;
	}

	/**
	 * Extends Throwable, so it is checked and callers of getTables must catch or declare it.
	 */
	public class NoTablesFoundException extends Throwable
	{
	}

}
