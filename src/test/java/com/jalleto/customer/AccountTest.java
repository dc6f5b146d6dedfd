/*
 * Robolectric tests of the account screens, driven through the UI against the shared shop server.
 * They cover logging in, refused logins and other sign-ins, registration with an SMS code,
 * password recovery and logging out. Each test types and clicks as a user would, then checks the
 * latest toast, the user id kept by SharedSetting, or the server's record of the user.
 */
package com.jalleto.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.jalleto.customer.dao.CbdCart;
import com.jalleto.customer.main.ForgetPwdActivity;
import com.jalleto.customer.main.GetbackPwdActivity;
import com.jalleto.customer.main.HomeActivity;
import com.jalleto.customer.main.LoginActivity;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.R;
import com.jalleto.customer.util.SharedSetting;
import com.alipay.sdk.auth.AlipaySDK;

import cn.sharesdk.framework.Platform;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Log in, other sign-ins, register, recover the password, log out: from the Me tab. */
public class AccountTest extends AppTest {

	/**
	 * The type extra picks the form: these tests pass 1 where they log in and 0 where they
	 * register.
	 */
	static LoginActivity loginScreen(int type) {
		return start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("type", type));
	}

	/** The form's own button (the tab above it has the same id). */
	static void submit(LoginActivity a) {
		a.findViewById(R.id.content).findViewById(R.id.button1).performClick();
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void logInFromMeTab() {
		// The controller is kept so the test can pause and resume the home screen after logging
		// in.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class);
		HomeActivity h = meTab(home);
		click(h, R.id.btn_login);
		LoginActivity a = next(h, LoginActivity.class);
		type(a, R.id.editText1, "13800000000");
		type(a, R.id.editText2, "123456");
		submit(a);
		waitFor(a::isFinishing);
		assertEquals(str(R.string.login_success), toast());
		home.pause().resume();
		// The expected name shows the first and last four digits of the phone number with the
		// middle masked.
		assertEquals("1380***0000", text(h, R.id.username_tv));
		assertEquals(View.VISIBLE, h.findViewById(R.id.layout_logout).getVisibility());
	}

	@Test
	public void loginRefusesEmptyOrWrongPassword() {
		LoginActivity a = loginScreen(1);
		type(a, R.id.editText1, "13800000000");
		// Only the phone is filled in, so this first submit is checked at once for the
		// empty-password toast, with no wait.
		submit(a);
		assertEquals(str(R.string.not_empty_password), toast());
		type(a, R.id.editText2, "654321");
		submit(a);
		// The wrong-password answer comes from the server later, so the toast is polled rather
		// than read once.
		waitFor(() -> "用户名或密码错误".equals(toast()));
		assertFalse(a.isFinishing());
	}

	@Test
	public void otherSignInsAreRefused() {
		LoginActivity a = loginScreen(1);
		click(a, R.id.imageView3);
		// lastAsked and lastAuth record which sign-in each icon started, so the test can check
		// each icon without completing a sign-in.
		assertEquals("QZone", Platform.lastAsked);
		click(a, R.id.imageView2);
		assertEquals("SinaWeibo", Platform.lastAsked);
		click(a, R.id.imageView4);
		assertNotNull(AlipaySDK.lastAuth);
		idle(3500); // the refusals reach the app; it waits for an Alipay auth code that never comes
		assertFalse(a.isFinishing());
		// An empty stored user id shows that none of the three attempts logged anyone in.
		assertEquals("", SharedSetting.getUser_id(a, ""));
	}

	@Test
	public void registerWithSmsCodeThenLogIn() {
		HomeActivity h = meTab();
		click(h, R.id.btn_reg);
		LoginActivity a = next(h, LoginActivity.class);
		type(a, R.id.edit_hone, "13911112222");
		click(a, R.id.text_reset);
		// The button text ending in the seconds suffix shows that the request went out and the
		// countdown started.
		waitFor(() -> text(a, R.id.text_reset).endsWith("秒")); // counting down
		assertEquals("验证码已发送", toast());
		// The code is read back from the server's own record; the second argument is 1 here and 2
		// in the recovery flow.
		type(a, R.id.check_code, SERVER.smsCode("13911112222", 1));
		type(a, R.id.edit_password, "abc123");
		click(a, R.id.button_reg);
		waitFor(a::isFinishing);
		assertEquals(str(R.string.register_success), toast());
		assertEquals("abc123", user("13911112222").get("password"));
		login("13911112222", "abc123");
		assertEquals(user("13911112222").get("userId"), SharedSetting.getUser_id(h, ""));
	}

	@Test
	public void registerWithoutCodeIsRefused() {
		LoginActivity a = loginScreen(0);
		type(a, R.id.edit_hone, "13911112222");
		type(a, R.id.edit_password, "abc123");
		click(a, R.id.button_reg);
		assertEquals(str(R.string.not_empty_code), toast());
		// With no user record, the refused form never registered anyone on the server.
		assertNull(user("13911112222"));
	}

	@Test
	public void recoverForgottenPassword() {
		LoginActivity a = loginScreen(1);
		click(a, R.id.textView2);
		GetbackPwdActivity g = next(a, GetbackPwdActivity.class);
		type(g, R.id.editText1, "13800000000");
		click(g, R.id.button1);
		waitFor(g::isFinishing);
		ForgetPwdActivity f = next(g, ForgetPwdActivity.class);
		// The code exists only after the app's request has reached the server, so it is polled for
		// before being typed.
		waitFor(() -> SERVER.smsCode("13800000000", 2) != null);
		type(f, R.id.editText2, SERVER.smsCode("13800000000", 2));
		type(f, R.id.editText3, "newpw1");
		type(f, R.id.editText4, "newpw1");
		click(f, R.id.button1);
		waitFor(f::isFinishing);
		assertEquals("密码已重置，请重新登录", toast());
		// The old password must now be refused, and only the new one logs in.
		LoginActivity old = loginScreen(1);
		type(old, R.id.editText1, "13800000000");
		type(old, R.id.editText2, "123456");
		submit(old);
		waitFor(() -> "用户名或密码错误".equals(toast()));
		login("13800000000", "newpw1");
	}

	@Test
	public void recoverRefusesDifferentPasswords() {
		ForgetPwdActivity f = start(ForgetPwdActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ForgetPwdActivity.class).putExtra("phone", "13800000000"));
		type(f, R.id.editText2, "123456");
		type(f, R.id.editText3, "newpw1");
		type(f, R.id.editText4, "newpw2");
		click(f, R.id.button1);
		assertEquals(str(R.string.not_same_password), toast());
		assertEquals("123456", user("13800000000").get("password"));
	}

	@Test
	public void logOutFromMeTab() {
		// A cart row is inserted before login, so the test can check that logging out empties
		// orderGsList.
		MainApp.getDaoSession(RuntimeEnvironment.getApplication()).getCbdCartDao()
				.insert(new CbdCart(null, "1001", "101", "T恤", "", "0", "0", 1, 1, 1));
		login();
		HomeActivity h = meTab();
		assertEquals(1, MainApp.getAppInstance().orderGsList.size());
		click(h, R.id.layout_logout);
		idle(100);
		assertEquals("", SharedSetting.getUser_id(h, ""));
		assertEquals(0, MainApp.getAppInstance().orderGsList.size());
		// After logout the home grid is present and the logout row is gone, so the screen is back
		// on the home tab.
		assertTrue(h.findViewById(R.id.gridView) != null); // the Home tab
		assertNull(h.findViewById(R.id.layout_logout));
	}
}
