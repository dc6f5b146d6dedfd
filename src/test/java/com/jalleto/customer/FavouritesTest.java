/*
 * Checks favourites and browsing history against the test server's favs and history stores,
 * opening goods pages by intent as a list row would and reading the Me tab's lists. goods(...) and
 * rows(...) are shared with other test classes. goods(...) returns only once the like label is
 * shown, which callers treat as the page having loaded.
 */
package com.jalleto.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.jalleto.customer.main.FavActivity;
import com.jalleto.customer.main.GoodsDetailActivity;
import com.jalleto.customer.main.HistoryActivity;
import com.jalleto.customer.main.HomeActivity;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Favourites from the goods page and the Me tab; browsing history. */
public class FavouritesTest extends AppTest {

	/** The goods page as a list row opens it, loaded. */
	static GoodsDetailActivity goods(String id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("GoodsDetailActivity_gsId", id);
		GoodsDetailActivity g = start(GoodsDetailActivity.class, i);
		waitFor(() -> g.findViewById(R.id.textViewLike).isShown());
		return g;
	}

	static int rows(Activity a, int list) {
		ListView l = (ListView) a.findViewById(list);
		// An adapter not yet set counts as an empty list, so waitFor can poll before the first
		// load.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
	}

	@Test
	public void likeListAndRemoveAFavourite() {
		login();
		// Two pages of the same goods are opened before liking; the first keeps its unliked look
		// after the second likes it.
		GoodsDetailActivity stale = goods("101");
		GoodsDetailActivity g = goods("101");
		assertEquals("收藏", text(g, R.id.textViewLike));
		click(g, R.id.buttonSave);
		waitFor(() -> "收藏成功".equals(toast()));
		// After liking, the label shows the like count, here 1.
		assertEquals("1", text(g, R.id.textViewLike));
		assertEquals(1, shop().favs.size());
		click(stale, R.id.buttonSave); // a page that still shows it unliked
		// The server answers a second favourite of the same goods with a notice, so the store
		// still holds one entry.
		waitFor(() -> "已收藏".equals(toast()));
		assertEquals(1, shop().favs.size());

		HomeActivity h = meTab();
		click(h, R.id.rel_like);
		FavActivity f = next(h, FavActivity.class);
		waitFor(() -> rows(f, R.id.listView1) == 1);
		assertEquals("纯棉圆领T恤", text(f, R.id.name));
		click(f, R.id.title_view);
		// The title tap and a short idle come before the row's delete button is clicked.
		idle(100);
		click(f, R.id.img_delete);
		waitFor(() -> "已取消收藏".equals(toast()));
		assertEquals(0, rows(f, R.id.listView1));
		assertTrue(shop().favs.isEmpty());
	}

	@Test
	public void seenGoodsAreInTheHistoryUntilCleared() {
		login();
		goods("101");
		goods("302");
		HomeActivity h = meTab();
		click(h, R.id.rel_history);
		HistoryActivity a = next(h, HistoryActivity.class);
		waitFor(() -> rows(a, R.id.history_lv) == 2);
		// The first name shown belongs to 302, the goods seen last.
		assertEquals("记忆棉枕", text(a, R.id.name));
		click(a, R.id.delete_all);
		waitFor(() -> "最近浏览清除成功".equals(toast()));
		waitFor(() -> rows(a, R.id.history_lv) == 0);
		// Clearing empties the server's history for this user's id, not just the list on screen.
		assertTrue(shop().history.get(MainApp.getAppInstance().getUser_id()).isEmpty());
	}
}
