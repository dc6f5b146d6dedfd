package com.jalleto.customer;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

import com.jalleto.customer.main.HistoryActivity;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.R;
import com.jalleto.customer.main.SearchActivity;
import com.jalleto.customer.sortview.SortModel;

import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;

/** Rules the screens rest on: the brand wall's A–Z grouping, a pull on PullToRefreshView handed to its screen. */
public class BrandWallTest extends AppTest {

	@Test
	public void brandWallGroupsBrandsByInitial() {
		SearchActivity a = start(SearchActivity.class);
		final ListView list = (ListView) ((ViewGroup) a.findViewById(R.id.country_lvcountry)).getChildAt(0);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		StringBuilder sb = new StringBuilder();
		Adapter ad = list.getAdapter();
		for (int i = 0; i < ad.getCount(); i++)
			sb.append(((SortModel) ad.getItem(i)).getSortLetters()).append(' ').append(((SortModel) ad.getItem(i)).getName()).append(';');
		// Chinese names go under the initial of their pinyin (百丽雅 bailiya, 卡洛 kaluo)
		assertEquals("A Adina;B 百丽雅;K 卡洛;M Mori Home;Z Zenna;", sb.toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.sidrbar).getVisibility());
	}

	@Test
	public void pullDownReloadsTheHistory() {
		login();
		HistoryActivity a = start(HistoryActivity.class);
		waitFor(() -> a.findViewById(R.id.no_history).getVisibility() == View.VISIBLE);
		shop().history.put(MainApp.getAppInstance().getUser_id(), new LinkedList<String>(Arrays.asList("102", "101")));
		View pull = a.findViewById(R.id.history_sv);
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		int[] ys = { 100, 200, 500, 500 };
		for (int i = 0; i < 4; i++)
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
		final ListView list = (ListView) a.findViewById(R.id.history_lv);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
	}
}
