/*
 * Drives the order screens end to end against the test server. Each test creates orders through
 * the inherited order helper, signs in, opens a list from the Me tab, acts on rows, dialogs or the
 * detail screen, then checks both the views and the server's record through od. The static helpers
 * chain in that order: orders opens a list and waits for it, row waits for layout, detail taps the
 * first row, and confirm answers the latest dialog. Lists show newest first, so the order created
 * last is row 0.
 */
package com.jalleto.customer;

import static com.jalleto.customer.AccountTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalleto.customer.main.GoodsDetailActivity;
import com.jalleto.customer.main.HomeActivity;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.OrderNewActivity;
import com.jalleto.customer.main.PayWebViewActivity;
import com.jalleto.customer.main.R;
import com.jalleto.customer.main.UserOrderActivity;
import com.jalleto.customer.main.UserOrderDetailActivity;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Orders: lists by state, pay later, cancel, delete, detail and tracking, buy again. */
public class OrdersTest extends AppTest {

	/** The server's order of that number. */
	static Map<String, Object> od(String no) {
		// This is called again on each check, so a waitFor condition that uses it reads the server
		// state at that moment.
		return record(shop().orders, "orderNo", no);
	}

	/** Opens an order list from an entry of the Me tab; returns it once loaded. */
	static UserOrderActivity orders(HomeActivity h, int entry) {
		click(h, entry);
		UserOrderActivity list = next(h, UserOrderActivity.class);
		// Either signal ends the wait: an adapter once rows arrive, or the layout_no view for an
		// empty list, so an empty state does not time out.
		waitFor(() -> rows(list).getAdapter() != null || list.layout_no.getVisibility() == View.VISIBLE);
		return list;
	}

	static ListView rows(Activity a) {
		return (ListView) a.findViewById(R.id.listView2);
	}

	/** Row i of the list, once laid out. */
	static View row(Activity a, int i) {
		// ListView children exist only for rows already laid out, so getChildAt(i) is non-null
		// only once there are at least i + 1 children.
		waitFor(() -> rows(a).getChildCount() > i);
		return rows(a).getChildAt(i);
	}

	/** The detail of the first order of a Me tab list, opened by a tap on its row. */
	static UserOrderDetailActivity detail(int entry) {
		UserOrderActivity list = orders(meTab(), entry);
		// click_ll is the row's own tap area that opens the detail, apart from its buttons.
		row(list, 0).findViewById(R.id.click_ll).performClick();
		UserOrderDetailActivity d = next(list, UserOrderDetailActivity.class);
		// The goods rows are only added once the order's data has arrived, so a non-empty
		// dynamic_layout marks the screen as loaded.
		waitFor(() -> ((ViewGroup) d.findViewById(R.id.dynamic_layout)).getChildCount() > 0); // its goods are shown
		return d;
	}

	/** Confirms the dialog on screen, checking its question. */
	static void confirm(int question) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The question is checked before confirming, so a wrong dialog fails here instead of being
		// confirmed.
		assertEquals(str(question), ((TextView) d.findViewById(R.id.txt_content)).getText().toString());
		d.findViewById(R.id.btn_sure).performClick();
	}

	@Test
	public void ordersByStateFromMeTabWithPaging() throws Exception {
		// Ten orders with last argument 1, five of goods 304 and five of 101; these ten are what
		// the to-send list counts further down.
		for (int i = 0; i < 10; i++)
			order(i < 5 ? "304" : "101", i < 5 ? "30401" : "10101", 2, 1);
		// With the ten above this makes twelve orders, two more than the first page of the
		// all-orders list shows.
		String unpaid = order("302", "30201", 2, 0);
		String sent = order("301", "30101", 2, 5);
		login();
		HomeActivity h = meTab();
		UserOrderActivity all = orders(h, R.id.cell_myorder);
		assertEquals("全部订单", text(all, R.id.top_tit));
		// Only the first page is loaded: ten of the twelve.
		assertEquals(10, rows(all).getCount());
		// The sent order was created last, so it heads the newest-first list.
		assertEquals(sent, ((TextView) row(all, 0).findViewById(R.id.order_num)).getText().toString());
		assertEquals("待收货", ((TextView) row(all, 0).findViewById(R.id.order_state)).getText().toString());
		rows(all).setSelection(9); // scrolled to the end, the user pulls up for the next page
		idle(100);
		pullUp(all.findViewById(R.id.scrollView1));
		// The second page brings the remaining two: 10 + 2 = 12.
		waitFor(() -> rows(all).getCount() == 12);
		UserOrderActivity toPay = orders(h, R.id.rel_nopay);
		assertEquals(1, rows(toPay).getCount());
		assertEquals(unpaid, ((TextView) row(toPay, 0).findViewById(R.id.order_num)).getText().toString());
		// The unpaid row carries a pay button.
		assertEquals(View.VISIBLE, row(toPay, 0).findViewById(R.id.btn_pay).getVisibility());
		assertEquals(10, rows(orders(h, R.id.rel_waitsend)).getCount());
		UserOrderActivity toReceive = orders(h, R.id.rel_waitgoods);
		assertEquals(1, rows(toReceive).getCount());
		assertTrue(((TextView) row(toReceive, 0).findViewById(R.id.delivery_text)).getText().toString().startsWith("商品已发货，顺丰速运"));
	}

	@Test
	public void payLaterStaysUnpaidAndPayMethodChanges() throws Exception {
		String no = order("302", "30201", 1, 0); // Alipay app
		login();
		UserOrderActivity list = orders(meTab(), R.id.rel_nopay);
		row(list, 0).findViewById(R.id.btn_pay).performClick();
		waitFor(() -> !"".equals(od(no).get("payNo"))); // the app fetched the Alipay order info
		idle(500);
		assertNull(shadowOf(list).getNextStartedActivity()); // no success page: the billing stand-in did not pay
		// 0 is the unpaid state, the same value the order was created with.
		assertEquals(0, od(no).get("state"));
		row(list, 0).findViewById(R.id.click_ll).performClick();
		UserOrderDetailActivity d = next(list, UserOrderDetailActivity.class);
		waitFor(() -> "待付款".equals(text(d, R.id.text_status)));
		assertEquals("支付宝客户端支付", text(d, R.id.pay_way_tv));
		click(d, R.id.pay_way_rl);
		ListView ways = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		// Position 1 of the pay-way dialog is the Alipay web way, as the label checked next shows;
		// the label changes at once, without a wait.
		ways.performItemClick(null, 1, 1);
		assertEquals("支付宝网页支付", text(d, R.id.pay_way_tv));
		click(d, R.id.button_now_pay);
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		// Web pay hands over to PayWebViewActivity instead of paying in the app, so the order
		// stays at state 0.
		assertEquals(PayWebViewActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, od(no).get("state"));
	}

	@Test
	public void cancelUnpaidOrderLeavesToPayList() throws Exception {
		String no = order("302", "30201", 2, 0);
		login();
		UserOrderActivity list = orders(meTab(), R.id.rel_nopay);
		row(list, 0).findViewById(R.id.btn_chanel_order).performClick();
		confirm(R.string.cancel_order);
		// Cancelling the only unpaid order empties the list, which the layout_no view then shows.
		waitFor(() -> list.layout_no.getVisibility() == View.VISIBLE);
		assertEquals(0, rows(list).getCount());
		assertEquals("订单已取消", toast());
		// 21 is the state the server gives a cancelled order.
		assertEquals(21, od(no).get("state"));
		order("302", "30201", 2, 0); // another left unpaid, back on the list
		// Calling onResume directly makes the list reload, as when the user returns to the screen.
		list.onResume();
		waitFor(() -> rows(list).getCount() == 1);
		// Once a row is back, the empty view is hidden again.
		assertEquals(View.GONE, list.layout_no.getVisibility());
	}

	@Test
	public void deleteFinishedOrderFromListAndCancelledOneFromDetail() throws Exception {
		String done = order("304", "30401", 2, 10);
		String cancelled = order("302", "30201", 2, 0);
		// Cancelled through the API before sign-in, so the list opens with it already cancelled.
		api("m=Order&a=cancel&order_no=" + cancelled);
		login();
		UserOrderActivity list = orders(meTab(), R.id.cell_myorder);
		// Newest first: row 0 is the cancelled order and row 1 the finished one.
		row(list, 1).findViewById(R.id.btn_dele_order).performClick();
		confirm(R.string.delete_order);
		waitFor(() -> rows(list).getCount() == 1);
		assertEquals(true, od(done).get("deleted"));
		// After the delete, the cancelled order has moved up to row 0.
		row(list, 0).findViewById(R.id.click_ll).performClick();
		UserOrderDetailActivity d = next(list, UserOrderDetailActivity.class);
		// Waits for the detail's own delete button, which appears once the order has loaded.
		waitFor(() -> d.findViewById(R.id.btn_dele_order2).getVisibility() == View.VISIBLE);
		click(d, R.id.btn_dele_order2);
		confirm(R.string.delete_order);
		// Deleting from the detail closes the screen.
		waitFor(d::isFinishing);
		assertEquals("订单已删除", toast());
		assertEquals(true, od(cancelled).get("deleted"));
	}

	@Test
	public void orderDetailShowsStateAddressGoodsPricesAndTracking() throws Exception {
		order("301", "30101", 2, 5);
		login();
		UserOrderActivity list = orders(meTab(), R.id.rel_waitgoods);
		// Tapping the tracking line opens the same detail screen as the row itself.
		row(list, 0).findViewById(R.id.delivery_layout).performClick(); // the tracking line of the row
		UserOrderDetailActivity d = next(list, UserOrderDetailActivity.class);
		waitFor(() -> "待收货".equals(text(d, R.id.text_status)));
		assertEquals("收货人：张三", text(d, R.id.user_tv));
		assertEquals("北京北京朝阳区建国路1号", text(d, R.id.info_address_tv));
		assertEquals("239.00", text(d, R.id.textView_all));
		View dl = d.findViewById(R.id.us_delivery);
		assertEquals("顺丰速运", ((TextView) dl.findViewById(R.id.textView1)).getText().toString());
		ViewGroup steps = (ViewGroup) dl.findViewById(R.id.layout_step);
		assertEquals(View.VISIBLE, steps.getVisibility());
		// Three tracking steps are listed, the first being the dispatch note.
		assertEquals(3, steps.getChildCount());
		assertTrue(((TextView) steps.getChildAt(0).findViewById(R.id.tv_name)).getText().toString().startsWith("商品已发货"));
		View goods = ((ViewGroup) d.findViewById(R.id.dynamic_layout)).getChildAt(0);
		assertEquals("全棉四件套", ((TextView) goods.findViewById(R.id.textView1)).getText().toString());
		goods.performClick();
		Intent gs = shadowOf(d).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), gs.getComponent().getClassName());
		// The goods id passed on is the one the order was created with.
		assertEquals("301", gs.getStringExtra("GoodsDetailActivity_gsId"));
	}

	@Test
	public void buyAgainPutsGoodsInCartAndOpensCheckout() throws Exception {
		String no = order("302", "30201", 2, 0);
		// The order is cancelled first; the detail's buy-again button is then awaited.
		api("m=Order&a=cancel&order_no=" + no);
		login();
		UserOrderDetailActivity d = detail(R.id.cell_myorder);
		waitFor(() -> d.findViewById(R.id.button_buy2).getVisibility() == View.VISIBLE);
		click(d, R.id.button_buy2);
		OrderNewActivity cart = next(d, OrderNewActivity.class);
		// Buy again puts the same goods and spec into the app-wide order list before checkout
		// opens.
		assertTrue(MainApp.getAppInstance().getOrderList().stream().anyMatch(it -> "302".equals(it.gsId) && it.specId == 30201));
		ArrayList<View> shown = new ArrayList<View>();
		// The goods name may show up on the checkout screen only later, so the search over its
		// window is repeated until the name appears.
		waitFor(() -> {
			cart.getWindow().getDecorView().findViewsWithText(shown, "记忆棉枕", View.FIND_VIEWS_WITH_TEXT);
			return !shown.isEmpty();
		});
	}
}
