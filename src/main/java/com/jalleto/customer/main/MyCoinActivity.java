/*
 * Shows the coin balance and a paged list of coin entries. loadPage requests page nowpage+1; on
 * success it advances nowpage, records totals and the balance, and appends the data entries to
 * coins. The scroll listener calls loadPage when the last row is visible and fewer entries than
 * totals have loaded. The loading flag allows one request at a time and is cleared on success or
 * failure.
 */
package com.jalleto.customer.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalleto.customer.net.JsonObjectHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.tool.Util;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的金币: 余额和收支明细 (m=coin&a=coinList, 按页加载, 滑到底取下一页).
 */
public class MyCoinActivity extends BaseActivity {

	private TextView tvAccount, tvEmpty;
	private ListView listView;
	private ArrayList<JSONObject> coins = new ArrayList<JSONObject>();
	private CoinAdapter adapter = new CoinAdapter();
	/**
	 * nowpage counts pages loaded successfully (0 before the first); totals is the server's total
	 * entry count and is compared with coins.size().
	 */
	private int nowpage, totals;
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_coin);
		((TextView) findViewById(R.id.text_title)).setText(R.string.my_coin_title);
		tvAccount = (TextView) findViewById(R.id.coin_account);
		tvEmpty = (TextView) findViewById(R.id.coin_empty);
		listView = (ListView) findViewById(R.id.coin_list);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// Example: totals 25 with 20 loaded and the last row visible requests the next
				// page. Before the first response totals is 0, so scrolling loads nothing and only
				// the call in onCreate fetches.
				if (total > 0 && first + visible >= total && coins.size() < totals)
					loadPage();
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadPage();
	}

	void loadPage() {
		// onScroll fires many times while the list moves, so this guard stops duplicate requests
		// for the same page.
		if (loading)
			return;
		loading = true;
		JsonRequest.get(this, JsonRequest.HOST + "m=coin&a=coinList&nowpage=" + (nowpage + 1),
				new JsonObjectHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
						loading = false;
						// A response without result 1 leaves nowpage unchanged, so the next call
						// asks for the same page again.
						if (json == null || json.optInt("result") != 1)
							return;
						nowpage++;
						totals = json.optInt("totals");
						tvAccount.setText(json.optString("account", "0"));
						JSONArray arr = json.optJSONArray("data");
						for (int i = 0; arr != null && i < arr.length(); i++)
							coins.add(arr.optJSONObject(i));
						// The empty label appears only after a successful response when no entries
						// have been loaded at all.
						tvEmpty.setVisibility(coins.isEmpty() ? View.VISIBLE : View.GONE);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						loading = false;
					}
				});
	}

	class CoinAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return coins.size();
		}

		@Override
		public Object getItem(int position) {
			return coins.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(MyCoinActivity.this).inflate(R.layout.my_coin_item, parent, false);
			JSONObject item = coins.get(position);
			((TextView) convertView.findViewById(R.id.coin_note)).setText(item.optString("note"));
			// 秒级时间戳或已格式化的时间
			String time = item.optString("add_time");
			((TextView) convertView.findViewById(R.id.coin_time)).setText(time.matches("\\d+") ? Util.getFullDataTime(time) : time);
			// Amounts without a leading minus get a plus sign: "5" shows "+5", and "-3" stays
			// "-3".
			String coin = item.optString("coin");
			((TextView) convertView.findViewById(R.id.coin_num)).setText(coin.startsWith("-") ? coin : "+" + coin);
			return convertView;
		}
	}
}
