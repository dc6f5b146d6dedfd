// Stand-in for the device: starts the app's launcher activity in Robolectric as a tap on the icon would,
// keeps the main looper running in real time, follows the activities the app starts and finishes, runs
// view animations to their end as drawn frames do, has a made-up IMEI, and reads commands from standard
// input, one a line: screen, tap <id-name or text>, tap <id-name> <n>, type <id-name> <text>,
// scroll <id-name>, back, wait <seconds>, quit.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowView;

import shopserver.ShopServer;

@Config(shadows = Device.Phone.class)
@RunWith(RobolectricTestRunner.class)
public class Device {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Intent> startIntents = new ArrayList<>();
	private int toasts;
	private long last = System.currentTimeMillis();

	public static void main(String[] args) throws Exception {
		if (System.getProperty("api.host") == null) {
			ShopServer server = ShopServer.start(0);
			System.setProperty("api.host", "http://127.0.0.1:" + server.port());
		}
		System.out.println("server " + System.getProperty("api.host"));
		Result result = new JUnitCore().run(Request.method(Device.class, "run"));
		for (Failure f : result.getFailures()) f.getException().printStackTrace(); // a crash: its stack trace
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The phone's TelephonyManager, with a made-up IMEI as phones of the code's time have. */
	@Implements(TelephonyManager.class)
	public static class Phone extends ShadowTelephonyManager {
		{
			setDeviceId("867530021234560");
		}
	}

	@Test
	public void run() throws Exception {
		final BlockingQueue<String> commands = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"))) {
				for (String line; (line = in.readLine()) != null; ) commands.add(line);
			} catch (Exception e) {
				// 输入结束
			}
			commands.add("quit");
		});
		reader.setDaemon(true);
		reader.start();

		ShadowView.setUseRealViewAnimations(true); // pump() steps them as drawn frames would
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
		launch.setClassName(app, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		open(launch);
		System.out.println("ready");
		while (true) {
			pump();
			if (stack.isEmpty()) { System.out.println("no screen left: the session ends"); return; }
			String line = commands.poll(50, TimeUnit.MILLISECONDS);
			if (line == null || line.trim().isEmpty()) continue;
			String[] parts = line.trim().split("\\s+", 3);
			switch (parts[0]) { // what the app throws ends the session, as a crash does
			case "quit": return;
			case "screen": print(topRoot(), 0); break;
			case "tap": tap(line.trim().substring(4).trim()); break;
			case "type": type(parts[1], parts.length > 2 ? parts[2] : ""); break;
			case "scroll": scroll(parts[1]); break;
			case "back": back(); break;
			case "wait":
				long end = System.currentTimeMillis() + (long) (Double.parseDouble(parts[1]) * 1000);
				while (System.currentTimeMillis() < end) { pump(); Thread.sleep(20); }
				break;
			default: System.out.println("? screen | tap <id or text> | tap <id> <n> | type <id> <text> | scroll <id> | back | wait <s> | quit");
			}
			pump();
			System.out.println("ok");
		}
	}

	/** Runs the main looper for the real time that has passed, then follows started and finished activities. */
	private void pump() {
		long now = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - last)));
		last = now;
		WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
		for (String name : wm.getViewRootNames()) animate(wm.getRootView(name), SystemClock.uptimeMillis());
		Application app = RuntimeEnvironment.getApplication();
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) open(next);
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (a.isFinishing() || a.isDestroyed()) close(i);
		}
		List<Toast> shown = shadowOf(app).getShownToasts();
		for (; toasts < shown.size(); toasts++) {
			View v = shown.get(toasts).getView();
			System.out.println("toast: " + (v != null ? texts(v) : org.robolectric.util.ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text")));
		}
		if (toasts > shown.size()) toasts = shown.size();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) // due alarms go off, as on a device
			if (a.triggerAtTime <= System.currentTimeMillis()) alarms.fireAlarm(a);
	}

	private void open(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		if (intent.getComponent() == null) {
			ResolveInfo r = app.getPackageManager().resolveActivity(intent, 0);
			if (r == null || !app.getPackageName().equals(r.activityInfo.packageName)) {
				System.out.println("outside the app: " + intent);
				return;
			}
			intent.setClassName(r.activityInfo.packageName, r.activityInfo.name);
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityInfo ai = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
			for (int i = 0; i < stack.size(); i++) {
				boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
						|| ai.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
				if (stack.get(i).get().getClass() == cls && clearTop) {
					while (stack.size() > i + 1) close(stack.size() - 1);
					stack.get(i).newIntent(intent);
					resume(i);
					return;
				}
			}
			if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
			stack.add(Robolectric.buildActivity(cls, intent).setup());
			startIntents.add(intent);
			System.out.println("screen: " + cls.getSimpleName());
		} catch (Exception e) {
			System.out.println("cannot start " + intent + ": " + e);
		}
	}

	private void close(int i) {
		ActivityController<? extends Activity> c = stack.remove(i);
		Intent started = startIntents.remove(i);
		Activity a = c.get();
		boolean wasTop = i == stack.size();
		if (!a.isDestroyed()) c.pause().stop().destroy();
		if (wasTop && !stack.isEmpty()) {
			try {
				shadowOf(stack.get(stack.size() - 1).get()).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			} catch (RuntimeException e) {
				// 不是 startActivityForResult 打开的
			}
			resume(stack.size() - 1);
		}
	}

	private void resume(int i) {
		ActivityController<? extends Activity> c = stack.get(i);
		if (i == stack.size() - 1) {
			c.restart().start().resume();
			System.out.println("screen: " + c.get().getClass().getSimpleName());
		}
	}

	/** Steps the view animations of a window as a drawn frame does, so that each ends and its listeners fire. */
	private void animate(View v, long now) {
		Animation a = v.getAnimation();
		if (a != null && !a.hasEnded()) {
			View p = v.getParent() instanceof View ? (View) v.getParent() : v;
			if (!a.isInitialized()) a.initialize(v.getWidth(), v.getHeight(), p.getWidth(), p.getHeight());
			if (!a.getTransformation(now, new Transformation()) && !a.getFillAfter() && v.getAnimation() == a) v.clearAnimation();
		}
		for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
			View c = ((ViewGroup) v).getChildAt(i); // a listener may have taken children out
			if (c != null && (c.getVisibility() == View.VISIBLE || c.getAnimation() != null)) animate(c, now);
		}
	}

	private View topRoot() {
		WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
		String[] names = wm.getViewRootNames();
		for (int i = names.length - 1; i >= 0; i--) {
			View v = wm.getRootView(names[i]);
			if (v != null && v.isShown()) return v;
		}
		return stack.get(stack.size() - 1).get().getWindow().getDecorView();
	}

	private void print(View v, int depth) {
		if (v.getVisibility() != View.VISIBLE) return;
		String id = name(v);
		String text = v instanceof TextView ? ((TextView) v).getText().toString().replace('\n', ' ') : "";
		if (v instanceof EditText && text.isEmpty() && ((EditText) v).getHint() != null) text = "(" + ((EditText) v).getHint() + ")";
		if (text.isEmpty() && v.getParent() instanceof AdapterView) text = title((AdapterView<?>) v.getParent(), v);
		if (id != null || !text.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < depth; i++) sb.append("  ");
			sb.append(id == null ? "-" : id).append(' ').append(v.getClass().getSimpleName());
			if (!text.isEmpty()) sb.append(" \"").append(text).append('"');
			System.out.println(sb);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), depth + 1);
		}
	}

	/** A list row without text of its own shows its item's title or name (a public field *title / *name). */
	private String title(AdapterView<?> list, View row) {
		int pos = list.getPositionForView(row);
		Object item;
		try {
			item = pos < 0 || list.getAdapter() == null ? null : list.getAdapter().getItem(pos);
		} catch (RuntimeException e) {
			return ""; // 没有数据的格子（如"添加"）
		}
		if (item == null) return "";
		for (java.lang.reflect.Field f : item.getClass().getFields()) {
			String n = f.getName().toLowerCase();
			try {
				if ((n.endsWith("title") || n.endsWith("name")) && f.get(item) instanceof String) return "[" + f.get(item) + "]";
			} catch (IllegalAccessException e) {
				// 跳过
			}
		}
		return "";
	}

	private String name(View v) {
		if (v.getId() == View.NO_ID || (v.getId() >>> 24) == 0) return null;
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return null;
		}
	}

	private String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	private View find(View v, String key) {
		if (!v.isShown()) return null;
		if (key.equals(name(v)) || (v instanceof TextView && key.equals(((TextView) v).getText().toString().trim()))) return v;
		if (v.getParent() instanceof AdapterView && ("[" + key + "]").equals(title((AdapterView<?>) v.getParent(), v))) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View f = find(g.getChildAt(i), key);
				if (f != null) return f;
			}
		}
		return null;
	}

	/**
	 * tap <id-name> <n> takes the n-th item shown (from 1) of that list, grid or gallery (headers and empty cells do
	 * not count), or of another view group the n-th shown view under it that has a click listener.
	 */
	private void tap(String key) {
		Matcher m = Pattern.compile("(\\S+)\\s+(\\d+)").matcher(key);
		View v = m.matches() ? find(topRoot(), m.group(1)) : null;
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			v = null;
			for (int i = 0, n = Integer.parseInt(m.group(2)); i < list.getChildCount() && v == null; i++)
				if (list.getAdapter().getItemViewType(list.getFirstVisiblePosition() + i) >= 0 && --n == 0) v = list.getChildAt(i);
		} else if (v instanceof ViewGroup) v = listened((ViewGroup) v, new int[] {Integer.parseInt(m.group(2))});
		else v = find(topRoot(), key);
		if (v == null) { System.out.println("not found: " + key); return; }
		for (View c = v; ; ) {
			ViewParent p = c.getParent();
			if (p instanceof AdapterView && !(c.isClickable() && c.hasOnClickListeners())) {
				AdapterView<?> list = (AdapterView<?>) p;
				int pos = list.getPositionForView(c);
				list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				return;
			}
			if (c.isClickable() || c.hasOnClickListeners()) {
				if (c.isClickable() && c.isEnabled()) c.performClick();
				else System.out.println("disabled: " + key);
				return;
			}
			if (!(p instanceof View)) break;
			c = (View) p;
		}
		long t = SystemClock.uptimeMillis(); // nothing clickable: a finger's touch down and up at its centre
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
	}

	/** The n[0]-th shown view under g, in tree order, that a finger reaches: it has a click listener and no such view inside. */
	private View listened(ViewGroup g, int[] n) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View c = g.getChildAt(i), f = null;
			int before = n[0];
			if (!c.isShown()) continue;
			if (c instanceof ViewGroup) f = listened((ViewGroup) c, n);
			if (f == null && n[0] == before && c.hasOnClickListeners() && --n[0] == 0) f = c;
			if (f != null) return f;
		}
		return null;
	}

	private void type(String key, String text) {
		View v = find(topRoot(), key);
		if (v instanceof EditText) ((EditText) v).setText(text);
		else System.out.println("no field: " + key);
	}

	/** The back key, down and up, to the top window (a dialog or pop-up, else the activity). */
	private void back() {
		View top = topRoot();
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Drags that list, grid or scroll view up by most of its height as a finger would, held still before it lifts. */
	private void scroll(String key) throws InterruptedException {
		View v = find(topRoot(), key);
		if (v == null) { System.out.println("not found: " + key); return; }
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, from = at[1] + v.getHeight() * 0.9f, to = at[1] + v.getHeight() * 0.1f;
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 12; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			Thread.sleep(i == 11 ? 200 : 20);
			pump();
			MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, from + (to - from) * Math.min(i, 10) / 10, 0);
			v.getRootView().dispatchTouchEvent(e);
			e.recycle();
		}
	}
}
