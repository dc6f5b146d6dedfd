/*
 * Tests of after-sales flows driven through the UI: a complaint about an order, chatting with the
 * seller from an order or goods page, asking for a return with an album photo, and following a
 * return's steps and waybill. Orders and returns are set up through the server's API with order
 * and returnOf. Each test checks both the screen and the complaints or returns lists the server
 * keeps. only asserts that a list holds exactly one record and returns that record as a plain map.
 */
package com.jalleto.customer;

import static com.jalleto.customer.OrdersTest.detail;
import static com.jalleto.customer.OrdersTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.easemob.chat.ChatService;
import com.jalleto.customer.easemob.main.activity.ChatActivity;
import com.jalleto.customer.main.AskForReturnActivity;
import com.jalleto.customer.main.FeedbackAngryActivity;
import com.jalleto.customer.main.GoodsDetailActivity;
import com.jalleto.customer.main.HomeActivity;
import com.jalleto.customer.main.R;
import com.jalleto.customer.main.RejectActivity;
import com.jalleto.customer.main.RejectDetailActivity;
import com.jalleto.customer.main.UserOrderDetailActivity;
import com.jalleto.customer.photo.SelectPhotoActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** After-sales: complaint, chat with the seller, ask for a return, my returns and the waybill. */
public class AfterSalesTest extends AppTest {

	/** The only entry of a server list. */
	static Map<String, Object> only(List<?> list) {
		assertEquals(1, list.size());
		return record(list, 0);
	}

	/** A return of the order's goods, asked for as the app does (m=ReturnGoods&a=returnGoods). */
	static String returnOf(String orderNo) throws Exception {
		// Asks with a fixed goods id, spec and cause, so the order must be for goods 301, spec
		// 30101, as every caller's order is.
		return api("m=ReturnGoods&a=returnGoods&order_no=" + orderNo + "&goods_id=301&spec_id=30101&cause=4&number=1").getString("returnNo");
	}

	static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	@Test
	public void complainAboutOrderOnce() throws Exception {
		// The order is moved to state 5 through the server's hooks; detail then opens it from the
		// rel_waitgoods list.
		String no = order("301", "30101", 2, 5);
		login();
		UserOrderDetailActivity d = detail(R.id.rel_waitgoods);
		// The complaint button appears only after the detail has loaded, so the click waits until
		// it is visible.
		waitFor(() -> d.findViewById(R.id.button_ts).getVisibility() == View.VISIBLE);
		click(d, R.id.button_ts);
		FeedbackAngryActivity f = next(d, FeedbackAngryActivity.class);
		type(f, R.id.edt_text, "快递太慢了");
		click(f, R.id.button_submit);
		waitFor(f::isFinishing);
		assertEquals("您的投诉已受理", toast());
		Map<String, Object> c = only(shop().complaints);
		assertEquals(no, c.get("orderNo"));
		assertEquals("快递太慢了", c.get("content"));
		// A second submit from the same screen must be refused and leave the server with one
		// complaint.
		click(f, R.id.button_submit);
		assertEquals("请勿重复提交", toast());
		assertEquals(1, shop().complaints.size());
	}

	@Test
	public void complaintNeedsText() {
		login();
		FeedbackAngryActivity f = start(FeedbackAngryActivity.class, intent(FeedbackAngryActivity.class).putExtra("orderNo", "1"));
		click(f, R.id.button_submit);
		assertEquals("请填写投诉信息", toast());
		// The idle time lets any request sent despite the refusal reach the server before the list
		// is checked.
		idle(300);
		assertTrue(shop().complaints.isEmpty());
	}

	@Test
	public void chatWithSellerFromOrderAndGoodsPage() throws Exception {
		String no = order("301", "30101", 2, 5);
		login();
		UserOrderDetailActivity d = detail(R.id.rel_waitgoods);
		click(d, R.id.contact_seller_lin);
		ChatActivity c = next(d, ChatActivity.class);
		assertEquals("Mori Home", text(c, R.id.text_title));
		assertEquals("订单号：" + no, text(c, R.id.chat_goods_name));
		ListView msgs = (ListView) c.findViewById(R.id.chat_list);
		// The count is taken before sending because the chat may already hold messages; one send
		// must add exactly one.
		int n = msgs.getAdapter().getCount();
		type(c, R.id.chat_input, "什么时候到货？");
		click(c, R.id.chat_send);
		assertEquals(n + 1, msgs.getAdapter().getCount());
		assertEquals("什么时候到货？", ((ChatService.Message) msgs.getAdapter().getItem(n)).text);
		assertEquals("", text(c, R.id.chat_input));
		((ViewGroup) d.findViewById(R.id.dynamic_layout)).getChildAt(0).performClick();
		// The tap just before this, on the first goods row of the order detail, started the goods
		// page.
		GoodsDetailActivity g = next(d, GoodsDetailActivity.class);
		// Clicks before the goods have loaded start nothing, so the click repeats on each poll
		// until an activity has been started.
		waitFor(() -> {
			g.findViewById(R.id.gs_detail_service).performClick(); // once the goods have loaded, it opens the chat
			return shadowOf(g).peekNextStartedActivity() != null;
		});
		ChatActivity c2 = next(g, ChatActivity.class);
		assertEquals("全棉四件套", text(c2, R.id.chat_goods_name));
		click(c2, R.id.chat_send_card);
		ListView msgs2 = (ListView) c2.findViewById(R.id.chat_list);
		// n + 2 includes the earlier text message: the second chat shows the first chat's
		// messages, then the card.
		assertEquals(n + 2, msgs2.getAdapter().getCount());
		assertTrue(((ChatService.Message) msgs2.getAdapter().getItem(n + 1)).text.startsWith("全棉四件套 ￥239 "));
	}

	@Test
	public void chatIconDisabledWithoutChatAccount() throws Exception {
		// Without hxId the goods page must show the disabled icon and ignore a tap on the service
		// button.
		user("13800000000").remove("hxId");
		login();
		GoodsDetailActivity g = start(GoodsDetailActivity.class, intent(GoodsDetailActivity.class).putExtra("GoodsDetailActivity_gsId", "301"));
		waitFor(() -> "全棉四件套".equals(text(g, R.id.textView2)));
		assertEquals(R.drawable.order_service_unable,
				shadowOf(((android.widget.ImageView) g.findViewById(R.id.gs_detail_service_icon)).getDrawable()).getCreatedFromResId());
		g.findViewById(R.id.gs_detail_service).performClick();
		assertNull(shadowOf(g).getNextStartedActivity());
	}

	@Test
	public void askForReturnWithPhotoThenSeeItsDetail() throws Exception {
		String no = order("301", "30101", 2, 5);
		// The album entry is made through the content resolver so the picker's MediaStore query
		// finds it. Bytes are then written at the path it reports, so that path names a real file.
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver(); // a photo in the device's album
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "p1.jpg");
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Cursor q = cr.query(cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v), new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		q.moveToNext();
		File photo = new File(q.getString(0));
		q.close();
		// The folders of the reported path may not exist yet, so they are made before writing.
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3 });
		login();
		UserOrderDetailActivity d = detail(R.id.rel_waitgoods);
		((ViewGroup) d.findViewById(R.id.dynamic_layout)).getChildAt(0).findViewById(R.id.tv_return).performClick();
		AskForReturnActivity a = next(d, AskForReturnActivity.class);
		((Spinner) a.findViewById(R.id.spinner)).setSelection(0);
		type(a, R.id.return_introduce_et, "洗一次就起球");
		GridView grid = (GridView) a.findViewById(R.id.return_gridView);
		// At first the grid holds only the add tile; after a photo is picked it has two children.
		waitFor(() -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0); // the add tile
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // from the album
		Intent pick = shadowOf(a).getNextStartedActivity();
		// The picker is started from the captured intent, and its result is passed back with
		// receiveResult, so the return screen gets its pick only through this call.
		SelectPhotoActivity p = start(SelectPhotoActivity.class, pick);
		GridView photos = (GridView) p.findViewById(R.id.photo_grid);
		waitFor(() -> photos.getChildCount() == 1);
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		click(p, R.id.photo_ok);
		shadowOf(a).receiveResult(pick, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		waitFor(() -> grid.getChildCount() == 2);
		click(a, R.id.commit_btn);
		waitFor(a::isFinishing);
		RejectDetailActivity r = next(a, RejectDetailActivity.class);
		Map<String, Object> rt = only(shop().returns);
		assertEquals(no, rt.get("orderNo"));
		// Spinner position 0 is stored as cause 1 by the server.
		assertEquals(1, rt.get("cause"));
		assertEquals("洗一次就起球", rt.get("explain"));
		assertEquals(1, ((List<?>) rt.get("photos")).size());
		// The delivery section becomes visible only after the detail has loaded the new return.
		waitFor(() -> r.findViewById(R.id.layout_delivery).getVisibility() == View.VISIBLE);
		assertEquals("退货单号：" + rt.get("returnNo"), text(r, R.id.tv_orderno));
		assertEquals("239.00", text(r, R.id.tv_rt_pice));
	}

	@Test
	public void returnReasonOneNeedsAPhoto() {
		login();
		// Started with only a return count and no photo added; committing after the first reason
		// must be refused, and the server keeps no return.
		AskForReturnActivity a = start(AskForReturnActivity.class, intent(AskForReturnActivity.class).putExtra("returnNum", "1"));
		((Spinner) a.findViewById(R.id.spinner)).setSelection(0);
		idle(100);
		click(a, R.id.commit_btn);
		assertEquals("请填写必选项", toast());
		assertTrue(shop().returns.isEmpty());
	}

	@Test
	public void myReturnsWithStepsAndWaybill() throws Exception {
		String rn = returnOf(order("301", "30101", 2, 5));
		login();
		HomeActivity h = meTab();
		click(h, R.id.rel_regoods);
		RejectActivity list = next(h, RejectActivity.class);
		View r0 = row(list, 0);
		assertEquals("退货单号：" + rn, ((TextView) r0.findViewById(R.id.tv_orderno)).getText().toString());
		((ViewGroup) r0.findViewById(R.id.dynamic_layout)).getChildAt(0).performClick();
		// Waits until the tap has started an activity, so next finds it.
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		RejectDetailActivity d = next(list, RejectDetailActivity.class);
		ViewGroup status = (ViewGroup) d.findViewById(R.id.layout_status_name);
		assertEquals("提交申请", ((TextView) status.getChildAt(0)).getText().toString());
		// Steps 0 to 4 of the status strip are checked here; the count is checked again after the
		// waybill to show no step was added.
		assertEquals("退款完成", ((TextView) status.getChildAt(4)).getText().toString());
		// A return just made shows six days and twenty-three hours left.
		assertTrue(text(d, R.id.tv_time).startsWith("还剩6天23时"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.layout_delivery).getVisibility());
		type(d, R.id.edt_text, "SF1234567890");
		click(d, R.id.btn_return);
		// The waybill is sent asynchronously; after the toast the server holds the number and the
		// delivery section hides.
		waitFor(() -> "快递单号已提交".equals(toast()));
		assertEquals("SF1234567890", only(shop().returns).get("deliveryInnerNo"));
		waitFor(() -> d.findViewById(R.id.layout_delivery).getVisibility() == View.GONE);
		assertEquals(5, status.getChildCount());
	}

	@Test
	public void emptyWaybillIsRefused() throws Exception {
		String rn = returnOf(order("301", "30101", 2, 5));
		login();
		RejectDetailActivity d = start(RejectDetailActivity.class,
				intent(RejectDetailActivity.class).putExtra("RejectDetailActivity_returnNo", rn).putExtra("fromPage", "AskForReturnPage"));
		waitFor(() -> d.findViewById(R.id.layout_delivery).getVisibility() == View.VISIBLE);
		// Spaces only must be refused like an empty field and leave no waybill on the server.
		type(d, R.id.edt_text, "  ");
		click(d, R.id.btn_return);
		assertEquals("物流单号不能为空 ", toast());
		idle(300);
		assertNull(only(shop().returns).get("deliveryInnerNo"));
	}
}
