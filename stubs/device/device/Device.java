package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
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

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;

/**
 * Stand-in for the device: starts the app's launcher activity in Robolectric as a tap on the icon would,
 * keeps the main looper running in real time, follows the activities the app starts and finishes, and
 * reads commands from standard input, one a line: screen, tap <id-name or text>, type <id-name> <text>,
 * back, wait <seconds>, quit.
 */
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
		boolean ok = new JUnitCore().run(Request.method(Device.class, "run")).wasSuccessful();
		System.exit(ok ? 0 : 1);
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

		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
		launch.setClassName(app, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		open(launch);
		System.out.println("ready");
		while (true) {
			pump();
			String line = commands.poll(50, TimeUnit.MILLISECONDS);
			if (line == null || line.trim().isEmpty()) continue;
			String[] parts = line.trim().split("\\s+", 3);
			try {
				switch (parts[0]) {
				case "quit": return;
				case "screen": print(topRoot(), 0); break;
				case "tap": tap(line.trim().substring(4).trim()); break;
				case "type": type(parts[1], parts.length > 2 ? parts[2] : ""); break;
				case "back": back(); break;
				case "wait":
					long end = System.currentTimeMillis() + (long) (Double.parseDouble(parts[1]) * 1000);
					while (System.currentTimeMillis() < end) { pump(); Thread.sleep(20); }
					break;
				default: System.out.println("? screen | tap <id or text> | type <id> <text> | back | wait <s> | quit");
				}
			} catch (Exception e) {
				System.out.println("error: " + e);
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
		Object item = pos < 0 || list.getAdapter() == null ? null : list.getAdapter().getItem(pos);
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
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View f = find(g.getChildAt(i), key);
				if (f != null) return f;
			}
		}
		return null;
	}

	private void tap(String key) {
		View v = find(topRoot(), key);
		if (v == null) { System.out.println("not found: " + key); return; }
		for (View c = v; ; ) {
			ViewParent p = c.getParent();
			if (p instanceof AdapterView && !(c.isClickable() && c.hasOnClickListeners())) {
				AdapterView<?> list = (AdapterView<?>) p;
				int pos = list.getPositionForView(c);
				list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				return;
			}
			if (c.isClickable() || c.hasOnClickListeners()) { c.performClick(); return; }
			if (!(p instanceof View)) break;
			c = (View) p;
		}
		v.performClick();
	}

	private void type(String key, String text) {
		View v = find(topRoot(), key);
		if (v instanceof EditText) ((EditText) v).setText(text);
		else System.out.println("no field: " + key);
	}

	private void back() {
		View top = topRoot();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.getWindow() != null && d.getWindow().getDecorView() == top) { d.onBackPressed(); return; }
		}
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (pw != null && pw.isShowing() && pw.getContentView() != null && pw.getContentView().getRootView() == top) { pw.dismiss(); return; }
		stack.get(stack.size() - 1).get().onBackPressed();
	}
}
