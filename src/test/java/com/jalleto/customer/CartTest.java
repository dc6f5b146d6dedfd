/*
 * Drives the cart from the goods page through to payment. pick opens a goods page's add-to-bag or
 * buy-now dialog and chooses specs, stored reads the cart rows saved for the logged-in user, and
 * the tests compare the Cart tab's totals with the server's order record. The totals are built
 * from goods 303 at 39 with a minimum of two and goods 101 at 59.
 */
package com.jalleto.customer;

import static com.jalleto.customer.FavouritesTest.goods;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.jalleto.customer.dao.CbdCart;
import com.jalleto.customer.main.GoodsDetailActivity;
import com.jalleto.customer.main.HomeActivity;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.OrderNewActivity;
import com.jalleto.customer.main.R;
import com.jalleto.customer.main.UserOrderActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Add to the cart, buy now, the cart (Cart tab and checkout). */
public class CartTest extends AppTest {

	static List<CbdCart> stored() {
		MainApp app = MainApp.getAppInstance();
		// Reads the same DAO table the app writes to, filtered to the current user id.
		return MainApp.getDaoSession(app).getCbdCartDao().findByCarts(app.getUser_id());
	}

	/** On the goods page: the add-to-bag or buy-now button, then specs (and "+") and "确定" in its dialog. */
	static GoodsDetailActivity pick(GoodsDetailActivity g, int button, String... specs) {
		click(g, button);
		tapText(dialog(), specs);
		tapText(dialog(), "确定");
		return g;
	}

	/** The cart row i on screen (the newest line comes first). */
	static View row(Activity a, int i) {
		return ((ViewGroup) a.findViewById(R.id.linearLayout1)).getChildAt(i);
	}

	@Test
	public void addToCartWithSpecAndQuantity() {
		login();
		pick(goods("101"), R.id.tv_add_bag, "白色", "L", "+");
		click(goods("302"), R.id.tv_add_bag); // no colour or size: its one spec, no dialog
		HomeActivity h = start(HomeActivity.class); // the goods page's own badge waits for its ball animation, which the host does not run
		waitFor(() -> "2".equals(text(h, R.id.main_tab_bag_num)));
		String lines = "";
		for (CbdCart line : stored())
			lines += line.getGoodsId() + " " + line.getSpecId() + " " + line.getNum() + ";";
		// The "+" tap raised goods 101 to quantity 2. Goods 302 has a single spec, 30201, which is
		// added once.
		assertEquals("101 10102 2;302 30201 1;", lines);
	}

	@Test
	public void addToCartWithoutSpecIsRefused() {
		login();
		GoodsDetailActivity g = goods("101");
		click(g, R.id.tv_add_bag);
		tapText(dialog(), "确定");
		assertEquals("请选择规格", toast());
		// A refused add leaves no cart row behind.
		assertTrue(stored().isEmpty());
	}

	@Test
	public void buyNowGoesStraightToCheckout() {
		login();
		GoodsDetailActivity g = pick(goods("102"), R.id.textViewcheapbuy, "灰色", "M");
		OrderNewActivity o = next(g, OrderNewActivity.class);
		waitFor(() -> "共1件，合计：129元".equals(text(o, R.id.txt_allprice)));
		assertEquals("连帽卫衣", text(o, R.id.tv_name));
		// Buy now also stores the chosen spec as a cart row.
		assertEquals("10201", "" + stored().get(0).getSpecId());
	}

	@Test
	public void cartTabPricesQuantitiesSelectionAndPay() throws Exception {
		login();
		address("李四", 7, 8, 9, "8");
		pick(goods("303"), R.id.tv_add_bag, "蓝色"); // sold from 2 up: 2 × 39
		pick(goods("101"), R.id.tv_add_bag, "白色", "L");
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity h = home.get();
		click(h, R.id.main_tab_bag);
		// Three items: 2 × 39 + 59 = 137.
		waitFor(() -> "共3件，合计：137元".equals(text(h, R.id.txt_allprice)));
		assertEquals("纯棉圆领T恤 59元", text(row(h, 0), R.id.tv_name) + " " + text(row(h, 0), R.id.tv_price));
		assertEquals("支付宝客户端支付", text(h, R.id.text_name));
		row(h, 0).findViewById(R.id.button2).performClick();
		// The "+" on the newest row, the T-shirt, gives four items: 78 + 2 × 59 = 196.
		waitFor(() -> "共4件，合计：196元".equals(text(h, R.id.txt_allprice)));
		row(h, 1).findViewById(R.id.checkbox1).performClick();
		// Unchecking row 1, goods 303, leaves only the T-shirts: 2 × 59 = 118.
		waitFor(() -> "共2件，合计：118元".equals(text(h, R.id.txt_allprice)));

		click(h, R.id.tv_now_pay);
		waitFor(() -> shop().orders.size() == 1);
		Map<String, Object> od = record(shop().orders, 0);
		waitFor(() -> MainApp.getAppInstance().hasNoPay); // Alipay answered: not paid
		// The order carries only the checked line, so its total is 118.
		assertEquals("0 1 118.0", od.get("state") + " " + od.get("paymentId") + " " + od.get("totalPrice"));
		assertEquals("1 303", stored().size() + " " + stored().get(0).getGoodsId()); // the line not chosen stays
		click(h, R.id.main_tab_home); // the cart tab leaves after an order, its late price answer with it
		idle(1000);
		click(h, R.id.main_tab_bag);
		home.pause().resume(); // back from the payment app
		waitFor(() -> h.findViewById(R.id.layout_nopay).isShown());
		click(h, R.id.layout_nopay);
		UserOrderActivity u = next(h, UserOrderActivity.class);
		// The no-pay entry opens the orders page on orderType 2, and the order just made must be
		// listed there.
		assertEquals(2, u.getIntent().getIntExtra("orderType", 0));
		waitFor(() -> od.get("orderNo").equals(text(u, R.id.order_num)));
	}

	@Test
	public void cartQuantityBelowTheMinimumIsRefused() {
		login();
		pick(goods("303"), R.id.tv_add_bag, "蓝色");
		HomeActivity h = start(HomeActivity.class);
		click(h, R.id.main_tab_bag);
		waitFor(() -> "共2件，合计：78元".equals(text(h, R.id.txt_allprice)));
		// button1 lowers the quantity. At the minimum of two it is refused, and the field stays at
		// 2.
		row(h, 0).findViewById(R.id.button1).performClick();
		assertEquals("2件起售", toast());
		assertEquals("2", text(row(h, 0), R.id.editText1));
	}
}
