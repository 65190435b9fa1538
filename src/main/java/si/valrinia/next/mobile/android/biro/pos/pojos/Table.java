/*
 * A table of the POS with its colors, description, index, status, tag and list of orders. Status
 * is the only field with a setter. TablesGrid checks the tag for "VSTL" and the status for
 * "Active".
 */
package si.valrinia.next.mobile.android.biro.pos.pojos;

import java.util.ArrayList;

public class Table {

	private String backgroundColor;
	private String description;
	private String foregroundColor;
	private String index;
	private String status;
	private String tag;
	private ArrayList<Order> orders;
	String colorBackground;
	String colorForeground;
	int id;

	public Table(String backgroundColor,
	             String description,
	             String foregroundColor,
	             String index,
	             String status,
	             String tag,
	             ArrayList<Order> orders) {
		this.backgroundColor = backgroundColor;
		this.description = description;
		this.foregroundColor = foregroundColor;
		this.index = index;
		this.status = status;
		this.tag = tag;
		this.orders = orders;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * The name shown for a table is its description; TablesGrid uses it in the "selected."
	 * message.
	 */
	public String getName() {
		return description;
	}

	public String getForegroundColor() {
		return foregroundColor;
	}

	public String getIndex() {
		return index;
	}

	public ArrayList<Order> getOrders() {
		return orders;
	}

	/**
	 * Builds 10 orders of 8 placeholder columns each, i.e. 80 cells when shown in TableOrders.
	 */
	public static ArrayList<Order> mockOrders() {
		ArrayList<Order> mockOrders = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			mockOrders.add(new Order(Order.mockColumns()));
		}
		return mockOrders;
	}

	public String getTag() {
		return tag;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
