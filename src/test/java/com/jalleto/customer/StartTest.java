package com.jalleto.customer;

import static org.junit.Assert.assertEquals;

import android.widget.Adapter;
import android.widget.GridView;

import com.jalleto.customer.data.DataSpeciallist;
import com.jalleto.customer.main.HomeActivity;
import com.jalleto.customer.main.R;
import com.jalleto.customer.main.StartupActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** J1: the splash, then the home tab with the banner and the specials of the server's catalogue. */
public class StartTest extends AppTest {

	@Test
	public void splashLeadsToHomeWithSpecials() {
		StartupActivity splash = start(StartupActivity.class);
		waitFor(() -> splash.isFinishing());
		HomeActivity home = next(splash, HomeActivity.class);
		waitFor(() -> specials(home).size() > 0);
		assertEquals("[春装特卖, 明日开抢·鞋包专场, 家居好物]", specials(home).toString());
		waitFor(() -> ((android.widget.Gallery) home.findViewById(R.id.banner)).getAdapter() != null);
	}

	static List<String> specials(HomeActivity home) {
		List<String> titles = new ArrayList<String>();
		Adapter a = ((GridView) home.findViewById(R.id.gridView)).getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++)
			if (a.getItem(i) instanceof DataSpeciallist && !"3".equals(((DataSpeciallist) a.getItem(i)).viewType)) titles.add(((DataSpeciallist) a.getItem(i)).spTitle);
		return titles;
	}
}
