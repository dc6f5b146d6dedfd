/*
 * Tests of the address book and feedback screens reached from the Me tab. Addresses are seeded
 * through the API with address, and the list screen is then driven to add, edit, make default and
 * delete entries. addrlist and find read the server's list back as JSON text for the checks. The
 * feedback tests check what the server stored after a submit or after a refused empty one.
 */
package com.jalleto.customer;

import static com.jalleto.customer.BaskOrderTest.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.jalleto.customer.main.FeedbackActivity;
import com.jalleto.customer.main.HomeActivity;
import com.jalleto.customer.main.R;
import com.jalleto.customer.main.UserAddrDetailActivity;
import com.jalleto.customer.main.UserAddrsActivity;
import com.jalleto.customer.wheel.WheelView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Addresses and feedback, from the Me tab. */
public class AddressFeedbackTest extends AppTest {

	@Test
	public void addEditMakeDefaultAndDeleteAddresses() throws Exception {
		login();
		// One address is seeded through the API, so the list screen opens with exactly one row.
		address("LiSi", 2, 3, 4, "Road1");
		UserAddrsActivity addrs = next(meTab(R.id.cell_useraddrs), UserAddrsActivity.class);
		ListView list = (ListView) addrs.findViewById(R.id.listView1);
		waitFor(() -> list.getChildCount() == 1);

		click(addrs, R.id.btn_submit);
		UserAddrDetailActivity form = next(addrs, UserAddrDetailActivity.class);
		type(form, R.id.addr_consignee, "张三");
		type(form, R.id.addr_mobile, "13912345678");
		type(form, R.id.addr_street, "人民路1号");
		click(form, R.id.addr_region);
		// The district wheel fills asynchronously, so OK is pressed only once it has items.
		Dialog region = ShadowDialog.getLatestDialog();
		WheelView district = (WheelView) region.findViewById(R.id.region_district);
		waitFor(() -> district.getViewAdapter() != null && district.getViewAdapter().getItemsCount() > 0);
		region.findViewById(R.id.region_ok).performClick();
		assertEquals("北京北京朝阳区", text(form, R.id.addr_region));
		click(form, R.id.addr_save);
		waitFor(() -> form.isFinishing());
		returnResult(form, addrs);
		waitFor(() -> texts(list).contains("张三不限送货时间北京北京朝阳区人民路1号"));

		row(list, "张三").findViewById(R.id.eidt_view).performClick();
		UserAddrDetailActivity edit = next(addrs, UserAddrDetailActivity.class);
		waitFor(() -> text(edit, R.id.addr_street).equals("人民路1号"));
		type(edit, R.id.addr_street, "人民路2号");
		click(edit, R.id.addr_save);
		waitFor(() -> edit.isFinishing());
		returnResult(edit, addrs);
		waitFor(() -> texts(list).contains("北京北京朝阳区人民路2号"));
		assertTrue(addrlist().contains("人民路2号"));

		View zhang = row(list, "张三");
		// find returns the first consignee in the server's list, so this waits until the clicked
		// row's entry comes first.
		list.performItemClick(zhang, list.getPositionForView(zhang), 0);
		waitFor(() -> find(addrlist(), "consignee").equals("张三"));

		// After the title tap, the row icon that opened the edit form now deletes the row, as the
		// toast and counts below check.
		click(addrs, R.id.title_view);
		row(list, "LiSi").findViewById(R.id.eidt_view).performClick();
		waitFor(() -> "删除成功".equals(toast()));
		assertEquals(1, list.getCount());
		assertEquals("1", find(addrlist(), "totals"));
	}

	@Test
	public void eleventhAddressIsRefused() throws Exception {
		login();
		// Ten addresses are seeded; the add button must then refuse with a toast and start no
		// activity.
		for (int i = 0; i < 10; i++)
			address("Name" + i, 2, 3, 4, "Road1");
		UserAddrsActivity addrs = next(meTab(R.id.cell_useraddrs), UserAddrsActivity.class);
		waitFor(() -> ((ListView) addrs.findViewById(R.id.listView1)).getCount() == 10);
		click(addrs, R.id.btn_submit);
		assertEquals("最多只能添加10个收货地址", toast());
		assertNull(shadowOf(addrs).getNextStartedActivity());
	}

	@Test
	public void feedbackIsStored() {
		FeedbackActivity feedback = next(meTab(R.id.cell_appsuggest), FeedbackActivity.class);
		type(feedback, R.id.edt_text, "希望多上新款");
		click(feedback, R.id.button_submit);
		waitFor(() -> feedback.isFinishing());
		assertEquals("感谢您的反馈", toast());
		// feedback is read as text, so this only checks that the submitted words appear somewhere
		// in it.
		assertTrue(shop().feedback.toString().contains("希望多上新款"));
	}

	@Test
	public void emptyFeedbackIsRefused() {
		HomeActivity home = meTab(R.id.cell_appsuggest);
		FeedbackActivity feedback = next(home, FeedbackActivity.class);
		click(feedback, R.id.button_submit);
		assertEquals("请填写反馈信息", toast());
		// The idle time lets any stray request reach the server before the empty check.
		idle(500);
		assertTrue(shop().feedback.isEmpty());
	}

	/** The user's address list as the server answers it. */
	static String addrlist() {
		try {
			return api("m=Safe&a=addrlist&nowpage=1").toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String find(String json, String key) {
		// Takes the key's value, quoted or not, up to the next quote, comma or brace. Example:
		// {"totals":1} with key totals gives "1". If the key is missing, the assertion fails and
		// shows the whole JSON.
		Matcher m = Pattern.compile("\"" + key + "\":\"?([^\",}]+)").matcher(json);
		assertTrue(json, m.find());
		return m.group(1);
	}

	static View row(ListView list, String text) {
		// Only rows currently laid out as children are searched, so a row scrolled off screen is
		// not found.
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		throw new AssertionError("no row " + text);
	}
}
