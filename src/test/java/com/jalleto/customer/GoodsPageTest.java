package com.jalleto.customer;

import static com.jalleto.customer.BrowseTest.grid;
import static com.jalleto.customer.BrowseTest.home;
import static com.jalleto.customer.BrowseTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalleto.customer.data.DataGoods;
import com.jalleto.customer.data.DataSpeciallist;
import com.jalleto.customer.data.OrderItem;
import com.jalleto.customer.data.ShareDialog;
import com.jalleto.customer.main.GoodsDetailActivity;
import com.jalleto.customer.main.HomeActivity;
import com.jalleto.customer.main.ImagesActivity;
import com.jalleto.customer.main.LoginActivity;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.OrderDealOkActivity;
import com.jalleto.customer.main.OrderNewActivity;
import com.jalleto.customer.main.PromotionDetailActivity;
import com.jalleto.customer.main.R;
import com.jalleto.customer.main.SpecialGoodsActivity;
import com.jalleto.customer.ui.CustomWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The goods page and its gallery, web promotion pages and their mkf:// commands, sharing. */
public class GoodsPageTest extends AppTest {

	@Test
	public void goodsPageShowsPriceSpecsStockCountdownRecommendationsAndGallery() {
		GoodsDetailActivity gd = openGoods("明日开抢·鞋包专场", "帆布休闲鞋");
		// Stock arrives with the server's answer, so waiting on it means the rest of the page is
		// filled too.
		waitFor(() -> "库存：27".equals(text(gd, R.id.left_tv)));
		assertEquals("￥129", text(gd, R.id.textView3));
		assertEquals("已售：75", text(gd, R.id.right_tv));
		assertEquals("帆布休闲鞋", text(gd, R.id.textView2));
		assertTrue(byText(gd.findViewById(R.id.layout_attr), "39") != null);
		// a timed sale that has not begun: the buy button waits and the time to its start counts down
		waitFor(() -> text(gd, R.id.time_1).matches("23:59:\\d\\d"));
		assertEquals("即将开始", text(gd, R.id.textViewcheapbuy));

		AdapterView<?> rec = (AdapterView<?>) gd.findViewById(R.id.gridView4);
		assertEquals(2, rec.getAdapter().getCount());
		// The first recommendation is tapped; it opens SpecialGoodsActivity with special id 11.
		tap(rec, o -> true);
		assertEquals("11", next(gd, SpecialGoodsActivity.class).getIntent().getStringExtra("SpecialGoodsActivity_gsId"));

		ViewPager pager = (ViewPager) gd.findViewById(R.id.viewpager); // the first picture: no GIF behind it
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a tap on the current picture.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		ImagesActivity gallery = next(gd, ImagesActivity.class);
		// The gallery opens at index 0 and holds both of the goods' pictures.
		assertEquals(0, gallery.getIntent().getIntExtra("ImagesActivity_index", -1));
		assertEquals(2, ((ViewPager) gallery.findViewById(R.id.viewpager)).getAdapter().getCount());

		GoodsDetailActivity gif = FavouritesTest.goods("102"); // a goods with a GIF: its first picture plays it
		pager = (ViewPager) gif.findViewById(R.id.viewpager);
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		ImageView played = (ImageView) gif.findViewById(R.id.imageviewGif);
		// The GIF view is filled asynchronously, so the test waits for a drawable instead of
		// checking at once.
		waitFor(() -> played.isShown() && played.getDrawable() != null);
	}

	@Test
	public void goodsActionBeforeDataLoadedSaysNoDetail() {
		HomeActivity home = home();
		tap(grid(home), o -> o instanceof DataSpeciallist && "春装特卖".equals(((DataSpeciallist) o).spTitle));
		SpecialGoodsActivity sp = next(home, SpecialGoodsActivity.class);
		// The special's five goods must be listed before a tile can be tapped.
		waitFor(() -> BrowseTest.goods(sp).size() == 5);
		tap(grid(sp), o -> o instanceof DataGoods);
		Intent it = shadowOf(sp).getNextStartedActivity();
		// Only create() runs, so the page never starts and its goods data never loads; the service
		// button then meets the no-data case.
		GoodsDetailActivity gd = Robolectric.buildActivity(GoodsDetailActivity.class, it).create().get();
		click(gd, R.id.gs_detail_service);
		assertEquals("无商品详细信息", toast());
	}

	@Test
	public void webPageCommandsOpenWhatTheyName() {
		PromotionDetailActivity p = promotion();
		CustomWebView web = (CustomWebView) p.findViewById(R.id.gs_webview);
		WebViewClient c = shadowOf(web).getWebViewClient();
		// goods opens the goods page, with goodsId passed as its gsId extra.
		c.shouldOverrideUrlLoading(web, "mkf://goods?goodsId=101&specialId=11");
		assertEquals("101", shadowOf(p).getNextStartedActivity().getStringExtra("GoodsDetailActivity_gsId"));
		c.shouldOverrideUrlLoading(web, "mkf://special?specialId=12");
		// special opens SpecialGoodsActivity with specialId as its id.
		assertEquals("12", next(p, SpecialGoodsActivity.class).getIntent().getStringExtra("SpecialGoodsActivity_gsId"));

		String back = SERVER.url() + "/page/about";
		// login starts LoginActivity for a result and keeps return_url for after it.
		c.shouldOverrideUrlLoading(web, "mkf://login?return_url=" + back);
		Intent asked = shadowOf(p).peekNextStartedActivityForResult().intent;
		LoginActivity login = next(p, LoginActivity.class);
		type(login, R.id.editText1, "13800000000");
		type(login, R.id.editText2, "123456");
		login.findViewById(R.id.content).findViewById(R.id.button1).performClick();
		waitFor(() -> login.isFinishing());
		// The login result is handed back directly, after which the page's WebView loads the
		// return_url.
		shadowOf(p).receiveResult(asked, Activity.RESULT_OK, null);
		assertEquals(back, shadowOf(web).getLastLoadedUrl());

		// buy puts an OrderItem with the goods, count and spec into the app's order list, then
		// opens the checkout.
		c.shouldOverrideUrlLoading(web, "mkf://buy?goods_id=101&num=2&spec_id=10101");
		OrderItem item = MainApp.getAppInstance().getOrderList().get(0);
		assertEquals("101 2 10101", item.gsId + " " + item.num + " " + item.specId);
		assertEquals(OrderNewActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());

		// coupon finishes the page with the code in couponCode, which is how the checkout receives
		// it.
		c.shouldOverrideUrlLoading(web, "mkf://coupon?coupon=NEW10");
		assertTrue(p.isFinishing());
		assertEquals("NEW10", shadowOf(p).getResultIntent().getStringExtra("couponCode"));

		PromotionDetailActivity closing = promotion();
		// close and backHome each finish a fresh page, so one command's finish cannot hide the
		// other's.
		shadowOf((CustomWebView) closing.findViewById(R.id.gs_webview)).getWebViewClient().shouldOverrideUrlLoading(web, "mkf://close");
		assertTrue(closing.isFinishing());
		PromotionDetailActivity leaving = promotion();
		shadowOf((CustomWebView) leaving.findViewById(R.id.gs_webview)).getWebViewClient().shouldOverrideUrlLoading(web, "mkf://backHome");
		assertTrue(leaving.isFinishing());
	}

	@Test
	public void shareGoodsAndPurchaseShowsTheSheetAndTheStandInRefuses() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("GoodsDetailActivity_gsId", "101");
		GoodsDetailActivity gd = start(GoodsDetailActivity.class, i);
		// The price appearing marks the goods as loaded, which the share dialog needs for its
		// goods field.
		waitFor(() -> "￥59".equals(text(gd, R.id.textView3)));
		click(gd, R.id.button2);
		ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
		assertEquals("纯棉圆领T恤", ((DataGoods) ReflectionHelpers.getField(share, "goods")).gsName);
		// The sheet's items are Integer codes; code 1 shows the unwx message here.
		tap((ListView) share.findViewById(R.id.listView1), o -> Integer.valueOf(1).equals(o));
		assertEquals(gd.getString(R.string.unwx), toast());

		String order = order("101", "10101", 1, 0);
		// The pay number comes from the server's alipay request for this order; the order is then
		// marked paid so the success page can find it by pay_no.
		String payNo = api("m=Order&a=alipay&order_no=" + order).getString("payno");
		SERVER.markPaid(order);
		Intent ok = new Intent(RuntimeEnvironment.getApplication(), OrderDealOkActivity.class).putExtra("pay_no", payNo);
		OrderDealOkActivity done = start(OrderDealOkActivity.class, ok);
		// The success page resolves pay_no to its order number.
		waitFor(() -> order.equals(text(done, R.id.textView_order)));
		click(done, R.id.button2);
		// button2 opens a list whose first entry leads to the share sheet for the order's goods.
		tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1), o -> true);
		ShareDialog sheet = (ShareDialog) ShadowDialog.getLatestDialog();
		assertEquals("纯棉圆领T恤", ((DataGoods) ReflectionHelpers.getField(sheet, "goods")).gsName);
		tap((ListView) sheet.findViewById(R.id.listView1), o -> Integer.valueOf(3).equals(o));
		// Code 3 ends with a failure toast.
		waitFor(() -> "分享失败".equals(toast()));
	}

	static GoodsDetailActivity openGoods(String special, String name) {
		HomeActivity home = home();
		tap(grid(home), o -> o instanceof DataSpeciallist && special.equals(((DataSpeciallist) o).spTitle));
		SpecialGoodsActivity sp = next(home, SpecialGoodsActivity.class);
		// The grid fills asynchronously, so the name must be listed before its tile is tapped.
		waitFor(() -> BrowseTest.goods(sp).contains(name));
		tap(grid(sp), o -> o instanceof DataGoods && name.equals(((DataGoods) o).gsName));
		return next(sp, GoodsDetailActivity.class);
	}

	static PromotionDetailActivity promotion() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PromotionDetailActivity.class)
				.putExtra("PromotionDetailActivity_activeUrl", SERVER.url() + "/page/coupon");
		// The server's coupon page, the same url the Me tab's coupon entry opens.
		return start(PromotionDetailActivity.class, i);
	}
}
