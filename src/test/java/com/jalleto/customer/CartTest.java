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

import java.util.List;

import org.junit.Test;

/** J18 add to the cart, J19 buy now, J20 the cart (Cart tab and checkout). */
public class CartTest extends AppTest {

	static List<CbdCart> stored() {
		MainApp app = MainApp.getAppInstance();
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
		assertEquals("101 10102 2;302 30201 1;", lines);
	}

	@Test
	public void addToCartWithoutSpecIsRefused() {
		login();
		GoodsDetailActivity g = goods("101");
		click(g, R.id.tv_add_bag);
		tapText(dialog(), "确定");
		assertEquals("请选择规格", toast());
		assertTrue(stored().isEmpty());
	}

	@Test
	public void buyNowGoesStraightToCheckout() {
		login();
		GoodsDetailActivity g = pick(goods("102"), R.id.textViewcheapbuy, "灰色", "M");
		OrderNewActivity o = next(g, OrderNewActivity.class);
		waitFor(() -> "共1件，合计：129元".equals(text(o, R.id.txt_allprice)));
		assertEquals("连帽卫衣", text(o, R.id.tv_name));
		assertEquals("10201", "" + stored().get(0).getSpecId());
	}

	@Test
	public void cartTabPricesQuantitiesSelectionAndDelete() {
		login();
		pick(goods("303"), R.id.tv_add_bag, "蓝色"); // sold from 2 up: 2 × 39
		GoodsDetailActivity g = pick(goods("101"), R.id.tv_add_bag, "白色", "L");
		HomeActivity h = start(HomeActivity.class);
		click(h, R.id.main_tab_bag);
		waitFor(() -> "共3件，合计：137元".equals(text(h, R.id.txt_allprice)));
		assertEquals("纯棉圆领T恤 59元", text(row(h, 0), R.id.tv_name) + " " + text(row(h, 0), R.id.tv_price));
		row(h, 0).findViewById(R.id.button2).performClick();
		waitFor(() -> "共4件，合计：196元".equals(text(h, R.id.txt_allprice)));
		row(h, 1).findViewById(R.id.checkbox1).performClick();
		waitFor(() -> "共2件，合计：118元".equals(text(h, R.id.txt_allprice)));

		click(g, R.id.layout_bag);
		OrderNewActivity o = next(g, OrderNewActivity.class);
		waitFor(() -> row(o, 1) != null && "2".equals(text(row(o, 0), R.id.editText1)));
		click(o, R.id.btn_edit);
		assertTrue(row(o, 1).findViewById(R.id.btn_del).isShown());
		row(o, 1).findViewById(R.id.btn_del).performClick();
		assertEquals("确定要删除该商品吗？", text(dialog(), R.id.txt_content));
		dialog().findViewById(R.id.btn_sure).performClick();
		assertEquals(null, row(o, 1));
		assertEquals(1, stored().size());
		assertEquals("101", stored().get(0).getGoodsId());
	}

	@Test
	public void cartQuantityBelowTheMinimumIsRefused() {
		login();
		pick(goods("303"), R.id.tv_add_bag, "蓝色");
		HomeActivity h = start(HomeActivity.class);
		click(h, R.id.main_tab_bag);
		waitFor(() -> "共2件，合计：78元".equals(text(h, R.id.txt_allprice)));
		row(h, 0).findViewById(R.id.button1).performClick();
		assertEquals("2件起售", toast());
		assertEquals("2", text(row(h, 0), R.id.editText1));
	}
}
