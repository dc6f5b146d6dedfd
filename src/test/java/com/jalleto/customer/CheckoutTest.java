/*
 * Drives the checkout screen end to end against the test server. Each test fills the cart through
 * the goods page and opens OrderNewActivity, then takes it through promotions, address, remark and
 * payment, checking both the screen and the server's order record. The helpers share three fields:
 * checkout(...) sets checkout and o, and open(...) stores the child screen's intent in shown.
 * back(...) replays the child's result against that same intent, so each open must be paired with
 * its back before the next open.
 */
package com.jalleto.customer;

import static com.jalleto.customer.CartTest.pick;
import static com.jalleto.customer.CartTest.row;
import static com.jalleto.customer.CartTest.stored;
import static com.jalleto.customer.FavouritesTest.goods;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.jalleto.customer.main.GoodsDetailActivity;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.OrderNewActivity;
import com.jalleto.customer.main.OtherPaySuccessActivity;
import com.jalleto.customer.main.PayWebViewActivity;
import com.jalleto.customer.main.PromotionDetailActivity;
import com.jalleto.customer.main.R;
import com.jalleto.customer.main.RemarkActivity;
import com.jalleto.customer.main.UserAddrDetailActivity;
import com.jalleto.customer.main.UserAddrsActivity;
import com.jalleto.customer.main.UserOrderActivity;
import com.jalleto.customer.wheel.WheelView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Promotions, coins and coupon; address; remark and invoice; order and payment; a friend pays. */
public class CheckoutTest extends AppTest {
	/**
	 * Controller for the checkout, kept so the helpers can pause and resume it around child
	 * screens; o is the activity it built.
	 */
	ActivityController<OrderNewActivity> checkout;
	OrderNewActivity o;
	/**
	 * Intent of the screen last opened by open(...); back(...) needs this same intent, so no other
	 * screen may be opened in between.
	 */
	Intent shown;

	/** Hooded sweater ×2 (258, the spring sale takes 20 from 200) in the cart, then the checkout from the goods page's bag icon. */
	void checkout(boolean withAddress) throws Exception {
		login();
		if (withAddress)
			address("李四", 7, 8, 9, "8");
		GoodsDetailActivity g = pick(goods("102"), R.id.tv_add_bag, "灰色", "M", "+");
		click(g, R.id.layout_bag);
		// The bag icon starts the checkout, and building it from that very intent with setup()
		// runs create, start and resume as a real start would.
		checkout = Robolectric.buildActivity(OrderNewActivity.class, shadowOf(g).getNextStartedActivity()).setup();
		o = checkout.get();
		// 2 × 129 = 258 passes 200, so the sale takes 20 and the total reads 238; waiting on this
		// text means the server's prices have arrived.
		waitFor(() -> "优惠后合计：238元".equals(text(o, R.id.txt_allPromotionPrice)));
	}

	/** The screen the checkout has opened, while the checkout waits behind it. */
	<T extends Activity> T open(Class<T> cls) {
		// Consumes the started intent, so each call sees the next screen the checkout opened.
		shown = shadowOf(o).getNextStartedActivity();
		assertEquals(cls.getName(), shown.getComponent().getClassName());
		// Pausing the checkout before the child starts follows the order Android uses when a new
		// screen covers it.
		checkout.pause();
		return start(cls, shown);
	}

	/** Back from that screen: its result goes to the checkout, which comes to the front again. */
	void back(Activity child) {
		// The child's result code and data reach the checkout's onActivityResult, then resume
		// brings the checkout back to the front as returning from the child would.
		shadowOf(o).receiveResult(shown, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		checkout.resume();
	}

	/** The checkout's promotion row with this title. */
	View promotion(String title) {
		ViewGroup rows = (ViewGroup) o.findViewById(R.id.layout_promotion2);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (text(rows.getChildAt(i), R.id.tit).startsWith(title)) return rows.getChildAt(i);
		// Also serves as an assertion: a missing row fails the test here.
		throw new AssertionError("no promotion " + title);
	}

	void choosePayment(int position) {
		// The tests pass 1 for web payment and 2 for WeChat; whatever sits at position 0 stays
		// chosen when this is not called.
		click(o, R.id.pay_bag);
		((ListView) dialog().findViewById(R.id.listView1)).performItemClick(null, position, position);
	}

	/** The link of that page the user taps: handed to the page's WebView as a tap on it would. */
	static void follow(WebView w, String page, String scheme) throws Exception {
		// The leading (?s).* is greedy, so the last href starting with scheme is taken, and
		// Pattern.quote keeps the scheme's ':' and '?' literal. With no match, replaceAll returns
		// the whole page, which the next assertion rejects and prints.
		String href = fetch(page).replaceAll("(?s).*href=\"(" + java.util.regex.Pattern.quote(scheme) + "[^\"]*)\".*", "$1");
		assertTrue(href, href.startsWith(scheme));
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, href);
	}

	Map<String, Object> order() {
		// Exactly one order must reach the server before its record is read.
		waitFor(() -> shop().orders.size() == 1);
		return record(shop().orders, 0);
	}

	@Test
	public void promotionCoinsAndCouponSetTheServersPrice() throws Exception {
		checkout(true);
		row(o, 0).findViewById(R.id.button1).performClick(); // one sweater: under 200, no cut
		waitFor(() -> "优惠后合计：129元".equals(text(o, R.id.txt_allPromotionPrice)));
		row(o, 0).findViewById(R.id.button2).performClick(); // over 200 again: the cut comes back
		waitFor(() -> "优惠后合计：238元".equals(text(o, R.id.txt_allPromotionPrice)));
		// Selecting the 50 coins takes 5 off: 238 − 5 = 233.
		promotion("使用50个疯狂币").findViewById(R.id.img_sele).performClick();
		waitFor(() -> "优惠后合计：233元".equals(text(o, R.id.txt_allPromotionPrice)));
		// Tapping the coupon row opens its promotion page rather than applying anything.
		promotion("使用优惠券").performClick();
		PromotionDetailActivity p = open(PromotionDetailActivity.class);
		// Following the page's coupon link finishes the page with NEW10 as its result, which
		// back(...) then hands to the checkout.
		follow((WebView) p.findViewById(R.id.gs_webview), shown.getStringExtra("PromotionDetailActivity_activeUrl"), "mkf://coupon?coupon=NEW10");
		back(p);
		// 238 − 10 = 228, so the coupon replaces the coins; if both applied, the total would read
		// 223.
		waitFor(() -> "优惠后合计：228元".equals(text(o, R.id.txt_allPromotionPrice))); // the coupon instead of the coins
		promotion("使用50个疯狂币").findViewById(R.id.img_sele).performClick();
		waitFor(() -> "优惠后合计：233元".equals(text(o, R.id.txt_allPromotionPrice))); // the coins instead of the coupon
		promotion("使用优惠券"); // no longer "已使用：…"
	}

	@Test
	public void addAnAddressAtCheckoutThenChooseAnother() throws Exception {
		checkout(false);
		click(o, R.id.layout_addads);
		UserAddrDetailActivity d = open(UserAddrDetailActivity.class);
		type(d, R.id.addr_consignee, "张三");
		type(d, R.id.addr_mobile, "13900001111");
		type(d, R.id.addr_street, "中山路1号");
		click(d, R.id.addr_region);
		waitFor(() -> ((WheelView) dialog().findViewById(R.id.region_district)).getViewAdapter() != null);
		dialog().findViewById(R.id.region_ok).performClick();
		click(d, R.id.addr_save);
		waitFor(d::isFinishing);
		back(d);
		assertEquals("张三 北京北京朝阳区中山路1号", text(o, R.id.txt_consignee) + " " + text(o, R.id.txt_address));

		address("李四", 7, 8, 9, "8");
		click(o, R.id.layout_address);
		UserAddrsActivity l = open(UserAddrsActivity.class);
		ListView list = (ListView) l.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(null, 1, 1);
		waitFor(() -> "1".equals(record(shop().addresses, 1).get("default")));
		back(l);
		waitFor(() -> "李四".equals(text(o, R.id.txt_consignee)));
		assertEquals("上海上海浦东新区8", text(o, R.id.txt_address));
	}

	@Test
	public void remarkAndInvoiceGoWithTheOrder() throws Exception {
		checkout(true);
		click(o, R.id.mark_name);
		RemarkActivity r = open(RemarkActivity.class);
		type(r, R.id.edt1, "请尽快发货");
		click(r, R.id.textView1);
		type(r, R.id.edt2, "某某公司");
		click(r, R.id.button_go);
		back(r);
		// The remark and invoice title come back from RemarkActivity through back(...), and the
		// checkout shows them before paying.
		assertEquals("请尽快发货 某某公司", text(o, R.id.txt_bz) + " " + text(o, R.id.txt_fp));
		click(o, R.id.tv_now_pay);
		Map<String, Object> od = order();
		// isInvoice reads "1" because textView1 was clicked in the remark screen before the title
		// was typed.
		assertEquals("请尽快发货 某某公司 1", od.get("remark") + " " + od.get("invoiceTitle") + " " + od.get("isInvoice"));
		waitFor(() -> MainApp.getAppInstance().hasNoPay); // its payment answer stays in this test
	}

	@Test
	public void alipayLeavesTheOrderToPay() throws Exception {
		checkout(true);
		click(o, R.id.tv_now_pay);
		Map<String, Object> od = order();
		waitFor(() -> MainApp.getAppInstance().hasNoPay); // Alipay answered: not paid
		// State 0 is unpaid, paymentId 1 is the method selected when the checkout opened, and
		// 238.0 matches the screen's total.
		assertEquals("0 1 238.0", od.get("state") + " " + od.get("paymentId") + " " + od.get("totalPrice"));
		// Placing the order empties the stored cart, and the checkout's own count and total drop
		// to zero.
		assertTrue(stored().isEmpty());
		assertEquals("共0件，合计：0元", text(o, R.id.txt_allprice));
		// Returning to the front after the payment app sends the user to the order list of type 2,
		// which shows this order.
		checkout.pause().resume(); // back from the payment app
		UserOrderActivity u = next(o, UserOrderActivity.class);
		assertEquals(2, u.getIntent().getIntExtra("orderType", 0));
		waitFor(() -> od.get("orderNo").equals(text(u, R.id.order_num)));
	}

	@Test
	public void webPayLeavesTheOrderToPay() throws Exception {
		checkout(true);
		choosePayment(1);
		click(o, R.id.tv_now_pay);
		Map<String, Object> od = order();
		// The web payment screen starts only once the server has answered the payment request.
		waitFor(() -> shadowOf(o).peekNextStartedActivity() != null); // the app has the server's answer too
		PayWebViewActivity w = next(o, PayWebViewActivity.class);
		// The payFalure link reports an unfinished payment: the app toasts it and opens the type 2
		// order list, while the order stays unpaid with paymentId 2.
		follow((WebView) w.findViewById(R.id.webview1), w.getIntent().getStringExtra("url"), "mkf://payFalure");
		assertEquals("支付未完成", toast());
		assertEquals(2, shadowOf(w).getNextStartedActivity().getIntExtra("orderType", 0));
		assertEquals("0 2", od.get("state") + " " + od.get("paymentId"));
	}

	@Test
	public void payingWithoutAddressAsksForOne() throws Exception {
		checkout(false);
		click(o, R.id.tv_now_pay);
		assertEquals("请先添加收货地址", toast());
		// The wait gives any request sent despite the missing address time to reach the server
		// before the store is checked.
		idle(300);
		assertTrue(shop().orders.isEmpty());
	}

	@Test
	public void weChatPayWithoutWeChatSaysSo() throws Exception {
		checkout(true);
		choosePayment(2);
		click(o, R.id.tv_now_pay);
		// No WeChat app is present on the test device, so the app stops at this dialog before
		// creating an order.
		assertEquals("您还没有安装微信客户端或版本过低", text(dialog(), R.id.txt_content));
		idle(300);
		assertTrue(shop().orders.isEmpty());
	}

	@Test
	public void aFriendIsAskedToPay() throws Exception {
		checkout(true);
		click(o, R.id.tv_other_pay);
		((ListView) dialog().findViewById(R.id.listView1)).performItemClick(null, 1, 1); // 新浪微博
		Map<String, Object> od = order();
		// A friend-pays order is marked on the server with isProxyPay "1".
		assertEquals("1", od.get("isProxyPay"));
		waitFor(() -> shadowOf(o).peekNextStartedActivity() != null);
		OtherPaySuccessActivity p = next(o, OtherPaySuccessActivity.class);
		// The time text is filled in after the screen starts, so the test waits for its two-digit
		// form.
		waitFor(() -> text(p, R.id.time_tv).matches("\\d\\d:\\d\\d"));
		// The amount the friend is asked for equals the 238 total.
		assertEquals("代付金额：¥238.00", text(p, R.id.price_tv));
		click(p, R.id.other_pay_success_tv);
		// The order is still unpaid, so the success button only reports that the friend has not
		// paid.
		waitFor(() -> "好友还没有付款".equals(toast()));
		click(p, R.id.other_pay_again_tv);
		// Asking again shows the same list, with the chosen entry still at position 1.
		assertEquals("新浪微博", text(((ListView) dialog().findViewById(R.id.listView1)).getAdapter().getView(1, null, null), R.id.text_name));
		// None of this pays: the order stays in state 0.
		assertEquals(0, od.get("state"));
	}
}
