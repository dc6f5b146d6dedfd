package com.jalleto.customer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalleto.customer.dao.DaoMaster;
import com.jalleto.customer.main.LoginActivity;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shopserver.Shop;
import shopserver.ShopServer;

/**
 * Base of the app's tests: one stand-in shop server for the whole run, started by the runner before the first
 * app class loads (api.host points APIManager at it), reset before each test; helpers to drive screens as a
 * user does.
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

	/** Runs the main looper (its clock too) until the condition holds; fails after ten seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) return;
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
}
