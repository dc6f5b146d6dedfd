/*
 * Robolectric tests of browsing: the home page with its notice, banners, template tiles and
 * category strip; special goods lists with sorting, filtering and stock; the sale reminder with
 * login; category pages; popular goods paging; and search. The tests reach lists through the
 * helpers. goods() and specials() read the item names from gridView's adapter, tap() taps an
 * adapter row, and tab() finds a tab of an expand-tab bar. SERVER.setCatalogue changes what the
 * server serves, so a later refresh shows new data.
 */
package com.jalleto.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.jalleto.customer.data.DataGoods;
import com.jalleto.customer.data.DataSpeciallist;
import com.jalleto.customer.data.JumpPageData;
import com.jalleto.customer.main.AttentionActivity;
import com.jalleto.customer.main.ClassifyActivity;
import com.jalleto.customer.main.HomeActivity;
import com.jalleto.customer.main.LoginActivity;
import com.jalleto.customer.main.R;
import com.jalleto.customer.main.SearchActivity;
import com.jalleto.customer.main.SpecialGoodsActivity;
import com.jalleto.customer.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The home page, a special's goods list, the sale reminder, category pages, popular goods, search. */
public class BrowseTest extends AppTest {

	@Test
	public void homeShowsBannersTemplatesStripAndNoticeOncePerRun() {
		HomeActivity home = home();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("春装特卖进行中，满200减20。", ((TextView) notice.findViewById(R.id.dialog_notice_text)).getText().toString());
		// Closing the notice must hide the dialog; the same dialog is counted again after the
		// refresh below.
		notice.findViewById(R.id.dialog_notice_close).performClick();
		assertTrue(!notice.isShowing());

		Gallery banner = (Gallery) home.findViewById(R.id.banner);
		// Banner item 0 opens special 11.
		banner.performItemClick(banner.getChildAt(0), 0, 0);
		assertEquals("11", next(home, SpecialGoodsActivity.class).getIntent().getStringExtra("SpecialGoodsActivity_gsId"));

		ViewGroup tiles = (ViewGroup) home.findViewById(R.id.top_types);
		assertEquals("精选", text(home, R.id.tv_title));
		List<View> taps = new ArrayList<View>();
		// Collects every clickable view under the tiles, parents before children. The ones tagged
		// JumpPageData named 明日开抢 are tapped, and must open special 12 with that title.
		collectClickable(tiles, taps);
		for (View v : taps)
			if (v.getTag() instanceof JumpPageData && "明日开抢".equals(((JumpPageData) v.getTag()).getName())) v.performClick();
		Intent it = shadowOf(home).getNextStartedActivity();
		assertEquals("12", it.getStringExtra("SpecialGoodsActivity_gsId"));
		assertEquals("明日开抢", it.getStringExtra("SpecialGoodsActivity_title"));

		// Reads foot_txt from each child of the strip, in order.
		assertEquals("[首页, 服装, 鞋包, 家居]", texts((ViewGroup) home.findViewById(R.id.tabLayout), R.id.foot_txt).toString());

		// The server changes its hint and templates. The new templates put a tType 5 template
		// first and 精选 second; a header refresh then reloads the page.
		SERVER.setCatalogue("hint", "{\"hintMsg\":\"新品上架\",\"hintCode\":\"h2\"}");
		SERVER.setCatalogue("templates", "[{\"title\":\"新版模板\",\"tType\":5,\"items\":[]},{\"title\":\"精选\",\"tType\":0,\"items\":[{\"img\":\"tpl1:f39c12\",\"wh\":\"2:1\",\"link\":\"11\",\"type\":1,\"name\":\"春装特卖\"}]}]");
		((PullToRefreshView) home.findViewById(R.id.scrollView1)).headerInitRefreshing();
		waitFor(() -> "新品上架".equals(text(home, R.id.tv_top_notice)));
		assertEquals("精选", text(home, R.id.tv_title)); // a template type this version cannot draw is left out
		// specials() leaves out items whose viewType is "3".
		assertEquals("[春装特卖, 明日开抢·鞋包专场, 家居好物]", specials(home).toString());
		// The refresh shows no second notice dialog.
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		HomeActivity turned = Robolectric.buildActivity(HomeActivity.class).setup().recreate().get(); // the screen turned
		// After recreate() the tab content holds one child, not one per creation.
		assertEquals(1, ((ViewGroup) turned.findViewById(R.id.main_tab_content)).getChildCount());
	}

	@Test
	public void pictureNoticeOpensItsSpecial() {
		// A picture-only notice; its text area must be hidden, and tapping the picture opens
		// special 12 and closes the dialog.
		SERVER.setCatalogue("notice", "{\"picture\":{\"again\":\"1\",\"noticeCode\":\"p1\",\"img\":\"np:9b59b6\",\"type\":1,\"linkId\":\"12\"}}");
		HomeActivity home = home();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, notice.findViewById(R.id.dialog_notice_text_lin).getVisibility());
		notice.findViewById(R.id.dialog_notice_pic).performClick();
		assertEquals("12", next(home, SpecialGoodsActivity.class).getIntent().getStringExtra("SpecialGoodsActivity_gsId"));
		assertTrue(!notice.isShowing());
	}

	@Test
	public void specialListSortsFiltersAndShowsStockOnly() {
		HomeActivity home = home();
		tap(grid(home), o -> o instanceof DataSpeciallist && "春装特卖".equals(((DataSpeciallist) o).spTitle));
		SpecialGoodsActivity sp = next(home, SpecialGoodsActivity.class);
		// Five goods at first, in the server's order.
		waitFor(() -> goods(sp).size() == 5);
		assertEquals("[纯棉圆领T恤, 连帽卫衣, 轻薄羽绒服, 牛仔夹克, 休闲九分裤]", goods(sp).toString());
		waitFor(() -> text(sp, R.id.sp_top_count_down).startsWith("距结束 02:23:")); // the sale ends three days after the server starts

		((CheckBox) sp.findViewById(R.id.sp_top_sele_havegoods)).setChecked(true);
		waitFor(() -> goods(sp).size() == 4);
		assertTrue(!goods(sp).contains("休闲九分裤"));

		// Tab 2 of the bar opens a popup list; choosing 价格从低到高 sorts the four by price, and the
		// tab then reads 价格升序.
		tab(sp, R.id.sp_top_expandtab_view, 2).performClick(); // the sort tab drops its list down
		tap((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView), o -> "价格从低到高".equals(o));
		waitFor(() -> "[纯棉圆领T恤, 连帽卫衣, 牛仔夹克, 轻薄羽绒服]".equals(goods(sp).toString()));
		assertEquals("价格升序", ((TextView) tab(sp, R.id.sp_top_expandtab_view, 2).findViewById(R.id.txt)).getText().toString());

		tab(sp, R.id.sp_top_expandtab_view, 1).performClick(); // the filter dialog: brand 卡洛, out of stock
		Dialog filter = ShadowDialog.getLatestDialog();
		ListView groups = (ListView) filter.findViewById(R.id.dialog_filter_lv);
		// getView with no convertView builds the brand row apart from the dialog's list, and the
		// brand grid is taken from that row.
		View brandRow = groups.getAdapter().getView(0, null, groups);
		AdapterView<?> brands = (AdapterView<?>) brandRow.findViewById(R.id.item_lv_filter_choose_gv);
		tap(brands, o -> "卡洛".equals(o));
		filter.findViewById(R.id.dialog_filter_finish).performClick();
		// With stock-only still on, brand 卡洛 matches nothing, so the empty view shows 暂无商品.
		waitFor(() -> goods(sp).isEmpty() && sp.findViewById(R.id.layout_no).isShown());
		assertEquals("暂无商品", text(sp, R.id.text_no));
		((CheckBox) sp.findViewById(R.id.sp_top_sele_havegoods)).setChecked(false);
		// Unchecking stock-only brings back 卡洛's one goods here, 休闲九分裤, and hides the empty view.
		waitFor(() -> "[休闲九分裤]".equals(goods(sp).toString()));
		assertEquals(View.GONE, sp.findViewById(R.id.layout_no).getVisibility());
	}

	@Test
	public void saleReminderAsksLoginThenToggles() {
		HomeActivity home = home();
		tap(grid(home), o -> o instanceof DataSpeciallist && "明日开抢·鞋包专场".equals(((DataSpeciallist) o).spTitle));
		SpecialGoodsActivity sp = next(home, SpecialGoodsActivity.class);
		waitFor(() -> sp.findViewById(R.id.tv_sale_remind) != null && sp.findViewById(R.id.tv_sale_remind).isShown());
		assertEquals("开售提醒", text(sp, R.id.tv_sale_remind));
		click(sp, R.id.tv_sale_remind);
		// Tapping the reminder while logged out shows a dialog; its button starts LoginActivity
		// for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.textView_btn).performClick();
		// The request intent is peeked first because next() below takes it off the started list.
		Intent loginIntent = shadowOf(sp).peekNextStartedActivityForResult().intent;
		LoginActivity login = next(sp, LoginActivity.class);
		type(login, R.id.editText1, "13800000000");
		type(login, R.id.editText2, "123456");
		login.findViewById(R.id.content).findViewById(R.id.button1).performClick();
		waitFor(() -> login.isFinishing());
		// The login result is handed to the special screen by hand; it then sets the reminder.
		shadowOf(sp).receiveResult(loginIntent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		waitFor(() -> "已设提醒".equals(text(sp, R.id.tv_sale_remind)));
		assertEquals("设置成功，开售前会提醒您", toast());
		// The stored reminder ends with special id 12.
		assertTrue(shop().reminders.toString().endsWith("|12]"));

		// A second tap cancels it, and the server's reminders are empty again.
		click(sp, R.id.tv_sale_remind);
		waitFor(() -> "开售提醒".equals(text(sp, R.id.tv_sale_remind)));
		assertTrue(shop().reminders.isEmpty());
	}

	@Test
	public void categoryPageFromHomeStripSwitchesCategory() {
		HomeActivity home = home();
		// 鞋包 is tapped on the home strip, opening its category page with that title.
		tapText((ViewGroup) home.findViewById(R.id.tabLayout), "鞋包");
		ClassifyActivity cf = next(home, ClassifyActivity.class);
		assertEquals("鞋包", text(cf, R.id.btn_title));
		waitFor(() -> specials(cf).size() > 0);
		assertEquals("[明日开抢·鞋包专场]", specials(cf).toString());
		// The category page's own grid lists categories; tapping 家居 switches title and specials
		// without a new screen.
		tapText((ViewGroup) cf.findViewById(R.id.gridView), "家居");
		waitFor(() -> "[家居好物]".equals(specials(cf).toString()));
		assertEquals("家居", text(cf, R.id.btn_title));
	}

	@Test
	public void popularGoodsLoadMorePagesOnPullUpAndSortByPrice() {
		HomeActivity home = home();
		// The popular list loads 10 first, then 12 once scrolled far enough.
		click(home, R.id.iv_allfocus);
		AttentionActivity at = next(home, AttentionActivity.class);
		assertEquals("猜你喜欢", text(at, R.id.btn_title));
		waitFor(() -> goods(at).size() == 10);
		android.widget.AbsListView g = (android.widget.AbsListView) grid(at);
		// Scrolls at most 20 times by 200 pixels, stopping as soon as more than 10 goods are
		// shown.
		for (int i = 0; i < 20 && goods(at).size() == 10; i++) {
			g.scrollListBy(200); // the finger pulls the list up
			idle(100);
		}
		waitFor(() -> goods(at).size() == 12);

		tapText(at.findViewById(R.id.main_expandtab_view), "默认排序");
		// After sorting by price from low to high, the list shows 10 goods, in the order given
		// below.
		tap((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView), o -> "价格从低到高".equals(o));
		waitFor(() -> "[桌面收纳盒, 折叠收纳箱, 纯棉圆领T恤, 记忆棉枕, 休闲九分裤, 连帽卫衣, 帆布休闲鞋, 双肩电脑包, 牛仔夹克, 全棉四件套]".equals(goods(at).toString()));
	}

	@Test
	public void searchByKeywordBrandAndCategory() {
		HomeActivity home = home();
		click(home, R.id.iv_search);
		SearchActivity s = next(home, SearchActivity.class);
		// The keyword Adina opens a result list of three goods.
		type(s, R.id.auto_complete_tv, "Adina");
		click(s, R.id.text_search);
		SpecialGoodsActivity result = next(s, SpecialGoodsActivity.class);
		waitFor(() -> goods(result).size() > 0);
		assertEquals("[纯棉圆领T恤, 牛仔夹克, 缓震跑步鞋]", goods(result).toString());
		// Tab 0 is the category filter. Its popup loads a first level and then a second, each
		// awaited by text before the tap; 鞋包 and then 运动鞋 leaves one goods.
		tab(result, R.id.main_expandtab_view, 0).performClick(); // the category filter
		View cats = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		waitFor(() -> byText(cats, "鞋包") != null);
		tapText(cats, "鞋包");
		waitFor(() -> byText(cats, "运动鞋") != null);
		tapText(cats, "运动鞋");
		waitFor(() -> "[缓震跑步鞋]".equals(goods(result).toString()));

		// The search screen is still live under the results; tapping brand 卡洛 in its brand list
		// opens another result list titled 卡洛 with 2 goods.
		waitFor(() -> byText(s.findViewById(R.id.country_lvcountry), "卡洛") != null);
		tapText(s.findViewById(R.id.country_lvcountry), "卡洛");
		SpecialGoodsActivity brand = next(s, SpecialGoodsActivity.class);
		assertEquals("卡洛", text(brand, R.id.btn_title));
		waitFor(() -> goods(brand).size() == 2);
		assertEquals("[休闲九分裤, 双肩电脑包]", goods(brand).toString());

		// The classify panel on the search screen works the same way in two levels, and 运动鞋 opens
		// a list titled 运动鞋 with 2 goods.
		click(s, R.id.search_classify);
		waitFor(() -> byText(s.findViewById(R.id.classify_filter_classify_lv), "鞋包") != null);
		tapText(s.findViewById(R.id.classify_filter_classify_lv), "鞋包");
		waitFor(() -> byText(s.findViewById(R.id.classify_filter_classify_result_lv), "运动鞋") != null);
		tapText(s.findViewById(R.id.classify_filter_classify_result_lv), "运动鞋");
		SpecialGoodsActivity cat = next(s, SpecialGoodsActivity.class);
		waitFor(() -> goods(cat).size() == 2);
		assertEquals("[缓震跑步鞋, 帆布休闲鞋]", goods(cat).toString());
		assertEquals("运动鞋", text(cat, R.id.btn_title));
	}

	@Test
	public void searchRefusesKeywordWithoutLettersDigitsOrChinese() {
		SearchActivity s = start(SearchActivity.class);
		// A keyword of symbols only is refused with a toast and starts no screen.
		type(s, R.id.auto_complete_tv, "#@!");
		click(s, R.id.text_search);
		assertEquals(s.getString(R.string.input_wrong_agagin_input), toast());
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	// ---- helpers

	static HomeActivity home() {
		HomeActivity home = start(HomeActivity.class);
		// Returns only once specials are loaded and a dialog, the notice, has been shown.
		waitFor(() -> specials(home).size() > 0 && ShadowDialog.getLatestDialog() != null);
		return home;
	}

	static AdapterView<?> grid(Activity a) {
		return (AdapterView<?>) a.findViewById(R.id.gridView);
	}

	/** Taps the first row whose item matches, as a finger on that row does. */
	static void tap(AdapterView<?> list, Predicate<Object> which) {
		// Tests items, not views. The matching row is built fresh with getView; its own click
		// listener is used if it has one, otherwise the list's item click is used. If no item
		// matches, an AssertionError is thrown.
		Adapter ad = list.getAdapter();
		for (int i = 0; i < ad.getCount(); i++)
			if (which.test(ad.getItem(i))) {
				View v = ad.getView(i, null, list);
				if (v.hasOnClickListeners()) v.performClick();
				else list.performItemClick(v, i, ad.getItemId(i));
				return;
			}
		throw new AssertionError("no such row");
	}

	static List<String> goods(Activity a) {
		List<String> names = new ArrayList<String>();
		Adapter ad = grid(a).getAdapter();
		// The adapter can still be null while the screen loads, which yields an empty list.
		for (int i = 0; ad != null && i < ad.getCount(); i++)
			try {
				if (ad.getItem(i) instanceof DataGoods) names.add(((DataGoods) ad.getItem(i)).gsName);
			} catch (IndexOutOfBoundsException e) {
				// the blank cell beside a single item
			}
		return names;
	}

	static List<String> specials(Activity a) {
		List<String> titles = new ArrayList<String>();
		Adapter ad = grid(a).getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++)
			if (ad.getItem(i) instanceof DataSpeciallist && !"3".equals(((DataSpeciallist) ad.getItem(i)).viewType)) titles.add(((DataSpeciallist) ad.getItem(i)).spTitle);
		return titles;
	}

	static List<String> texts(ViewGroup g, int id) {
		List<String> l = new ArrayList<String>();
		// Every child must hold a TextView of that id, or this throws.
		for (int i = 0; i < g.getChildCount(); i++) l.add(((TextView) g.getChildAt(i).findViewById(id)).getText().toString());
		return l;
	}

	static void collectClickable(View v, List<View> out) {
		if (v.hasOnClickListeners()) out.add(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectClickable(((ViewGroup) v).getChildAt(i), out);
	}

	static View tab(Activity a, int bar, int i) {
		// The bar's first child holds the tabs in order, so i picks the i-th tab.
		return ((ViewGroup) ((ViewGroup) a.findViewById(bar)).getChildAt(0)).getChildAt(i);
	}
}
