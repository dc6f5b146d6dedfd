/*
 * Tests the Me tab's dashboard and entries, the version check and the contact panel against the
 * test server. The version tests set the server's version, then find the update dialog by its
 * txtversion view among every dialog shown, since other dialogs can be on screen too. Server
 * records fetched through user(...) are read after the app has acted, to check what the server
 * stored.
 */
package com.jalleto.customer;

import static com.jalleto.customer.AccountTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalleto.customer.main.AboutusActivity;
import com.jalleto.customer.main.HomeActivity;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.ModiPwdActivity;
import com.jalleto.customer.main.MyCoinActivity;
import com.jalleto.customer.main.R;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The Me tab: dashboard, coins and change password; update check; coupon and about pages; cache and contact. */
public class MeTabTest extends AppTest {

	/** The update dialog on screen, or null. */
	static Dialog updateDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.txtversion) != null) return d;
		return null;
	}

	@Test
	public void dashboardCoinsAndPasswordChange() throws Exception {
		Map<String, Object> u = user("13800000000");
		// Coins set on the server's user before login show on the dashboard as 80.
		u.put("coin", 80);
		order("101", "10101", 2, 1);
		// One order in state 1 and one in state 5 give one to send and one to receive; none is
		// unpaid, so the to-pay badge is hidden.
		order("101", "10101", 2, 5);
		login();
		HomeActivity h = meTab();
		waitFor(() -> "80".equals(text(h, R.id.txt_time)));
		assertEquals("1", text(h, R.id.tv_waitsend_nums));
		assertEquals("1", text(h, R.id.tv_waitgoods_nums));
		assertEquals(View.GONE, h.findViewById(R.id.tv_waitpay_nums).getVisibility());
		click(h, R.id.cell_mycoin);
		MyCoinActivity c = next(h, MyCoinActivity.class);
		waitFor(() -> "80".equals(text(c, R.id.coin_account)));
		// The password screen is opened from the tab h, not from the coin screen.
		click(h, R.id.modiinfo);
		ModiPwdActivity m = next(h, ModiPwdActivity.class);
		type(m, R.id.edit_old_password, "123456");
		type(m, R.id.edit_new_password, "abc456");
		type(m, R.id.edit_again_password, "abc456");
		click(m, R.id.btn_modi_pwd);
		waitFor(m::isFinishing);
		assertEquals("密码修改成功", toast());
		// The new password reached the server's user record.
		assertEquals("abc456", u.get("password"));
	}

	@Test
	public void changePasswordChecksItsInput() {
		login();
		ModiPwdActivity m = start(ModiPwdActivity.class);
		type(m, R.id.edit_old_password, "123456");
		type(m, R.id.edit_new_password, "abc");
		// A three-letter password fails the error_password check before the two entries are
		// compared.
		type(m, R.id.edit_again_password, "abc");
		click(m, R.id.btn_modi_pwd);
		assertEquals(str(R.string.error_password), toast());
		type(m, R.id.edit_new_password, "abc456");
		// The new entry is now abc456 while the repeat is still abc, so the mismatch message
		// shows.
		click(m, R.id.btn_modi_pwd);
		assertEquals(str(R.string.not_same_password), toast());
		// Neither failed attempt reached the server.
		assertEquals("123456", user("13800000000").get("password"));
	}

	@Test
	public void updateDialogOnStartRemindLaterAndFromMeTab() {
		SERVER.setVersion("9.0", 2);
		start(HomeActivity.class);
		waitFor(() -> updateDialog() != null);
		Dialog d = updateDialog();
		assertEquals("发现新版本", ((TextView) d.findViewById(R.id.txtversion)).getText().toString());
		d.findViewById(R.id.textview_check).performClick(); // remind me later
		d.findViewById(R.id.btn_cancel).performClick();
		assertFalse(d.isShowing());
		start(HomeActivity.class);
		// After remind-later, starting again and waiting 1.5 s shows no dialog for the same 9.0.
		idle(1500);
		assertNull(updateDialog());
		SERVER.setVersion("10.0", 2); // newer than 9.0 part by part
		HomeActivity h = meTab();
		// The newer 10.0 brings the dialog back when the tab opens.
		waitFor(() -> updateDialog() != null);
		updateDialog().findViewById(R.id.btn_cancel).performClick();
		click(h, R.id.cell_version);
		// The version entry stores the server's latest version on the app.
		assertEquals("10.0", MainApp.getAppInstance().getVersionInfo().getNow());
		updateDialog().findViewById(R.id.btn_update).performClick();
		assertEquals("下载开始...", toast());
		// The update button queues exactly one download with the system DownloadManager.
		assertEquals(1, shadowOf((DownloadManager) h.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
	}

	@Test
	public void equalVersionIsUpToDate() {
		SERVER.setVersion("1.0", 2);
		HomeActivity h = meTab();
		idle(1000);
		// With the server at 1.0 no dialog shows on start; only the version entry answers, with
		// the up-to-date message and a cancel button.
		assertNull(updateDialog());
		click(h, R.id.cell_version);
		assertEquals(str(R.string.now_version), ((TextView) updateDialog().findViewById(R.id.txt_content)).getText().toString());
		assertTrue(updateDialog().findViewById(R.id.btn_cancel).isShown());
	}

	@Test
	public void couponAndAboutPagesOpenTheStartDataUrls() {
		HomeActivity h = meTab();
		click(h, R.id.coupons_rl);
		AboutusActivity a = next(h, AboutusActivity.class);
		assertEquals("我的优惠券", text(a, R.id.text_title));
		// Each page loads the url the server gave at start.
		assertEquals(SERVER.url() + "/page/coupon", shadowOf((WebView) a.findViewById(R.id.webview1)).getLastLoadedUrl());
		click(h, R.id.cell_aboutus);
		AboutusActivity b = next(h, AboutusActivity.class);
		assertEquals(SERVER.url() + "/page/about", shadowOf((WebView) b.findViewById(R.id.webview1)).getLastLoadedUrl());
	}

	@Test
	public void cacheCleanAndContactPanel() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage
		File cached = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "img.png");
		// A file in the external cache that the clean must remove.
		assertTrue(cached.createNewFile());
		HomeActivity h = meTab();
		click(h, R.id.cell_cache);
		assertEquals(str(R.string.cache_clean), toast());
		assertFalse(cached.exists());
		click(h, R.id.cell_conn);
		assertEquals(View.VISIBLE, h.findViewById(R.id.layout_contact).getVisibility());
		// The panel shows the service number, and tapping it opens the dialler with that number
		// rather than placing a call.
		assertEquals("400-800-1234", text(h, R.id.tv_phone));
		click(h, R.id.tv_phone);
		Intent dial = shadowOf(h).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:400-800-1234", dial.getAction() + " " + dial.getData());
		click(h, R.id.tv_mail);
		// The mail entry starts a mailto intent.
		assertEquals("mailto:service@shop.example", shadowOf(h).getNextStartedActivity().getData().toString());
	}
}
