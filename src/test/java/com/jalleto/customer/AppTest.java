package com.jalleto.customer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalleto.customer.dao.DaoMaster;
import com.jalleto.customer.main.HomeActivity;
import com.jalleto.customer.main.LoginActivity;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shopserver.Shop;
import shopserver.ShopServer;

/**
 * Base of the app's tests: one stand-in shop server for the whole run, started by the runner before the first
 * app class loads (api.host points APIManager at it), reset before each test; helpers to drive screens as a
 * user does, and to set up and read what the server holds.
 */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {
	protected static final ShopServer SERVER = Runner.SERVER;

	/** Starts the server outside the sandbox and shares it (and this class) with every test. */
	public static class Runner extends RobolectricTestRunner {
		public static final ShopServer SERVER;
		static {
			try {
				SERVER = ShopServer.start(0);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			System.setProperty("api.host", SERVER.url());
		}

		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("shopserver").doNotAcquireClass(Runner.class.getName()).build();
		}
	}

	@Before
	public void resetServer() throws Exception {
		SERVER.reset();
		// a new process: MainApp opens its cart database anew (its statics outlive one test here)
		DaoMaster old = ReflectionHelpers.getStaticField(MainApp.class, "daoMaster");
		if (old != null) old.getDatabase().close();
		ReflectionHelpers.setStaticField(MainApp.class, "daoMaster", null);
		ReflectionHelpers.setStaticField(MainApp.class, "daoSession", null);
	}

	protected static Shop shop() {
		return SERVER.shop();
	}

	/** Runs the main looper (its clock too) until the condition holds; fails after ten seconds. A view not there yet (NullPointerException) is a no. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				if (condition.getAsBoolean()) return;
			} catch (NullPointerException e) {
				// not shown yet
			}
			assertTrue("waited in vain", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets the app run for that many milliseconds of its clock (and the same of real time, for the server). */
	protected static void idle(long ms) {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** A finger drags the pull-to-refresh view up, as the user pulls for the next page of a list scrolled to its end. */
	protected static void pullUp(View pull) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		int[] ys = { 400, 300, 50, 50 };
		for (int i = 0; i < 4; i++)
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The activity the given one has started last, started for real (created, shown). */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("nothing started", intent != null);
		assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
		return start(expected, intent);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("no view " + id, v != null);
		v.performClick();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the text view of that id under v (a dialog's window, a list's row). */
	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** All the text shown under the view, in the order of its views. */
	protected static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** The first text view under v showing this text (spaces around it aside), or null. */
	protected static TextView byText(View v, String s) {
		if (v instanceof TextView && s.equals(((TextView) v).getText().toString().trim()))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = byText(((ViewGroup) v).getChildAt(i), s);
				if (found != null) return found;
			}
		return null;
	}

	/** Taps the text view showing each text as a finger does: its row of a list, or the nearest view that listens. */
	protected static void tapText(View root, String... texts) {
		for (String s : texts) {
			View v = byText(root, s);
			assertTrue("no " + s, v != null);
			for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
				if (c.getParent() instanceof AdapterView && !c.hasOnClickListeners()) {
					AdapterView<?> list = (AdapterView<?>) c.getParent();
					int pos = list.getPositionForView(c);
					list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
					break;
				}
				if (c.hasOnClickListeners()) {
					c.performClick();
					break;
				}
			}
		}
	}

	/** The window of the dialog shown last. */
	protected static View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in through the app's login screen, as the user does; returns when the app holds the user. */
	protected static void login(String phone, String password) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("type", 1);
		final LoginActivity a = start(LoginActivity.class, i);
		type(a, R.id.editText1, phone);
		type(a, R.id.editText2, password);
		a.findViewById(R.id.content).findViewById(R.id.button1).performClick(); // the form's button, not the tab of that id
		waitFor(() -> a.isFinishing());
	}

	/** The seed user of the catalogue. */
	protected static void login() {
		login("13800000000", "123456");
	}

	/** The home screen, once the start data are in, with its Me tab open once the home page and its notice are. */
	protected static HomeActivity meTab() {
		return meTab(Robolectric.buildActivity(HomeActivity.class));
	}

	/** The same, for a home screen whose controller the test keeps (to pause and resume it). */
	protected static HomeActivity meTab(ActivityController<HomeActivity> controller) {
		waitFor(() -> MainApp.getAppInstance().getStartData() != null);
		HomeActivity home = controller.setup().get();
		waitFor(() -> !MainApp.getAppInstance().showNotice); // the home page and its notice are in
		click(home, R.id.main_tab_me);
		idle(300);
		return home;
	}

	/** The Me tab and a tap on one of its cells; returns the home screen that starts the next. */
	protected static HomeActivity meTab(int cell) {
		HomeActivity home = meTab();
		click(home, cell);
		return home;
	}

	/** The server's record i of that list (its maps are of the server's class loader: read them as plain maps). */
	@SuppressWarnings("unchecked")
	protected static Map<String, Object> record(List<?> list, int i) {
		return (Map<String, Object>) list.get(i);
	}

	/** The first record of that server list whose key holds the value, or null. */
	protected static Map<String, Object> record(List<?> list, String key, Object value) {
		for (int i = 0; i < list.size(); i++)
			if (value.equals(record(list, i).get(key))) return record(list, i);
		return null;
	}

	/** The server's record of that user. */
	protected static Map<String, Object> user(String name) {
		return record(shop().users, "userName", name);
	}

	/** The body of the server's answer at that address (a POST of the form, if one is given). */
	protected static String fetch(String url, String... form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form.length > 0) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form[0].getBytes("UTF-8"));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** A call to the server's API for the seed user, as the app makes it (a form makes it a POST); returns its answer. */
	protected static JSONObject api(String query, String... form) throws Exception {
		return new JSONObject(fetch(SERVER.url() + "/api.php?user_id=" + user("13800000000").get("userId") + "&" + query, form));
	}

	/** Setup: an address of the seed user, saved as the address screens save it. */
	protected static void address(String consignee, int province, int city, int district, String street) throws Exception {
		api("m=Address&a=edit&consignee=" + URLEncoder.encode(consignee, "UTF-8") + "&mobile=13900000000&province=" + province + "&city=" + city
				+ "&district=" + district + "&address=" + URLEncoder.encode(street, "UTF-8"));
	}

	/** Setup: an order of one piece placed as checkout does (to the first address, made if none), moved on with the server's hooks. */
	protected static String order(String goods, String spec, int payment, int state) throws Exception {
		if (shop().addresses.isEmpty())
			address("张三", 2, 3, 4, "建国路1号");
		String no = api("m=Order&a=add&address_id=" + record(shop().addresses, 0).get("addressId") + "&goods_id=" + goods + "&spec_id=" + spec
				+ "&num=1&payment_id=" + payment).getJSONObject("data").getString("orderNo");
		if (state > 0) assertTrue(SERVER.markPaid(no));
		if (state > 1) assertTrue(SERVER.setOrderState(no, state));
		return no;
	}
}
