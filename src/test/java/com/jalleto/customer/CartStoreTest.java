/*
 * Checks the cart lines MainApp saves in its database while the user id changes between calls:
 * lines are kept per user, removing one spec of goods 101 keeps its other spec, and clearing one
 * user's cart leaves the other's alone.
 */
package com.jalleto.customer;

import static org.junit.Assert.assertEquals;

import com.jalleto.customer.data.OrderItem;
import com.jalleto.customer.main.MainApp;

import org.junit.Test;

/** The cart table behind MainApp's cart: lines kept per user, a removed spec deleted and the goods id's other specs kept. */
public class CartStoreTest extends AppTest {

	@Test
	public void cartRowsFollowUserAndGoodsId() {
		MainApp app = MainApp.getAppInstance();
		app.setUser_id("7");
		app.addOrderList(item("101", 10101), true);
		app.addOrderList(item("101", 10104), true);
		app.addOrderList(item("102", 10202), true);
		app.saveUpdateOrderItemList(); // as the cart tab stores its lines
		// Reloading from the database shows exactly what was saved for user 7.
		app.resetOrderList("7");
		assertEquals("[101/10101/1/0, 101/10104/1/3, 102/10202/1/1]", lines(app));
		app.removeOrderItem(app.getOrderItemByIdAndSpId("101", 10101));
		app.logout();
		app.setUser_id("8");
		app.addOrderList(item("103", 10301), true);
		// User 8's line must not appear when user 7's cart is reloaded.
		app.resetOrderList("7");
		assertEquals("[102/10202/1/1, 101/10104/1/3]", lines(app));
		app.setUser_id("7");
		app.clearOrderList(true);
		app.resetOrderList("7");
		assertEquals("[]", lines(app));
		app.resetOrderList("8");
		assertEquals("[103/10301/1/0]", lines(app));
		app.setUser_id("8");
		app.clearOrderList(true); // MainApp keeps its database open from test to test
	}

	static OrderItem item(String gsId, int specId) {
		OrderItem i = new OrderItem();
		i.gsId = gsId;
		i.gsDesc = "goods " + gsId;
		i.specId = specId;
		// colorIndex is the spec's last two digits minus one: 10104 % 100 = 4, minus 1 gives 3.
		i.colorIndex = specId % 100 - 1;
		i.num = 1;
		return i;
	}

	static String lines(MainApp app) {
		StringBuilder sb = new StringBuilder();
		for (OrderItem i : app.orderGsList)
			sb.append(sb.length() == 0 ? "" : ", ").append(i.gsId + "/" + i.specId + "/" + i.num + "/" + i.colorIndex);
		return "[" + sb + "]";
	}
}
