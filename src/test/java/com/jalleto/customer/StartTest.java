/*
 * Runs the app under Robolectric from the splash screen into HomeActivity, and checks what startup
 * loads from the server and from local storage. The first test seeds a stored user with one cart
 * row. The second plants a push registration id and fires the scheduled alarm to obtain a server
 * time.
 */
package com.jalleto.customer;

import static com.jalleto.customer.BrowseTest.specials;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.view.View;

import com.jalleto.customer.dao.CbdCart;
import com.jalleto.customer.main.HomeActivity;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.R;
import com.jalleto.customer.main.StartupActivity;
import com.jalleto.customer.util.SharedSetting;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The splash, then the home tab with the banner and the specials of the server's catalogue; push id and server time. */
public class StartTest extends AppTest {

	@Test
	public void splashLeadsToHomeWithSpecials() {
		Application app = RuntimeEnvironment.getApplication();
		// The id matches the "1001" in the cart row inserted below, which makes that row this
		// user's cart and puts one item on the bag badge.
		SharedSetting.setUser_id(app, "1001");
		SharedSetting.setUser_name(app, "13800000000");
		MainApp.getDaoSession(app).getCbdCartDao().insert(new CbdCart(null, "1001", "101", "T恤", "", "0", "0", 2, 1, 1));
		StartupActivity splash = start(StartupActivity.class);
		// the server's welcome image replaces the default one
		waitFor(() -> splash.findViewById(R.id.imv_part2).getVisibility() == View.GONE);
		waitFor(() -> splash.isFinishing());
		HomeActivity home = next(splash, HomeActivity.class);
		assertEquals("1", text(home, R.id.main_tab_bag_num)); // the stored user's cart, from the local database
		waitFor(() -> specials(home).size() > 0);
		assertEquals("[春装特卖, 明日开抢·鞋包专场, 家居好物]", specials(home).toString());
		waitFor(() -> ((android.widget.Gallery) home.findViewById(R.id.banner)).getAdapter() != null);
		assertEquals("支付宝", MainApp.getAppInstance().payList.get(0).getPayName());
		assertEquals("400-800-1234", MainApp.getAppInstance().getStartData().getCustomerPhone());
	}

	@Test
	public void pushIdAndServerTimeReachTheServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Mode 0 is MODE_PRIVATE, and commit writes synchronously, so the id is already stored
		// when the splash starts.
		app.getSharedPreferences("com.jalleto.customer.main", 0).edit().putString("registrationId", "rid-42").commit();
		StartupActivity splash = start(StartupActivity.class);
		waitFor(() -> "rid-42".equals(shop().pushIds.get("device")));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm()); // TimeServer's alarm, set at start
		waitFor(() -> !SharedSetting.getT(app, null).isEmpty());
		String t = SharedSetting.getT(app, null);
		// The stored time is in seconds. A stored 1000 against a clock of 1000300 ms (1000 s)
		// differs by 0 and passes. The 5 s of slack allows for the time spent waiting.
		assertTrue(t, Math.abs(Long.parseLong(t) - System.currentTimeMillis() / 1000) < 5);
		waitFor(() -> splash.isFinishing());
		next(splash, HomeActivity.class);
		// The same value must then be sent by a request made after HomeActivity opens.
		waitFor(() -> t.equals(shop().lastTimestamp));
	}
}
