package com.jalleto.customer;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

import com.jalleto.customer.main.R;
import com.jalleto.customer.main.SearchActivity;
import com.jalleto.customer.sortview.SortModel;

import org.junit.Test;

/** Rules the screens rest on: the brand wall's A–Z grouping. */
public class BrandWallTest extends AppTest {

	@Test
	public void brandWallGroupsBrandsByInitial() {
		SearchActivity a = start(SearchActivity.class);
		// The list is the first child inside the country_lvcountry group, not the group itself.
		final ListView list = (ListView) ((ViewGroup) a.findViewById(R.id.country_lvcountry)).getChildAt(0);
		// The adapter fills after the activity starts, so rows are read only once all five brands
		// are in.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		StringBuilder sb = new StringBuilder();
		Adapter ad = list.getAdapter();
		for (int i = 0; i < ad.getCount(); i++)
			sb.append(((SortModel) ad.getItem(i)).getSortLetters()).append(' ').append(((SortModel) ad.getItem(i)).getName()).append(';');
		// Chinese names go under the initial of their pinyin (百丽雅 bailiya, 卡洛 kaluo)
		assertEquals("A Adina;B 百丽雅;K 卡洛;M Mori Home;Z Zenna;", sb.toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.sidrbar).getVisibility());
	}
}
