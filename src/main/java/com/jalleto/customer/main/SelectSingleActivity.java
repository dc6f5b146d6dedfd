/*
 * Lists purchased goods that can be posted in a review and returns the one tapped. onCreate first
 * shows the list cached in MainApp, then requests a fresh list from m=bask_order&a=goods and
 * redraws when the result is 1. showList rebuilds goods and works out which row to highlight from
 * the gsId extra and the position MainApp last saved. select saves the tapped position in MainApp
 * and returns that row's fields as extras with RESULT_OK.
 */
package com.jalleto.customer.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.net.JsonObjectHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.tool.Util;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择要晒单的已购商品 (m=bask_order&a=goods), 选中后把商品信息返回给发布晒单页.
 */
public class SelectSingleActivity extends BaseActivity {

	private ArrayList<JSONObject> goods = new ArrayList<JSONObject>();
	private GoodsAdapter adapter = new GoodsAdapter();
	/**
	 * Row to highlight, -1 for none; it affects only drawing.
	 */
	private int selected = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_single);
		((TextView) findViewById(R.id.text_title)).setText(R.string.select_single_title);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.single_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select(position);
			}
		});
		// 先显示已缓存的可晒单列表, 再向服务器取最新的
		showList(MainApp.getAppInstance().getShowJSONObjectTmp());
		JsonRequest.get(this, JsonRequest.HOST + "m=bask_order&a=goods&user_id="
				+ MainApp.getAppInstance().getUser_id() + "&goods_id=0&index=0",
				new JsonObjectHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
						// On failure or any other result the cached list stays on screen.
						if (json != null && json.optInt("result") == 1)
							showList(json);
					}
				});
	}

	void showList(JSONObject json) {
		JSONObject data = json == null ? null : json.optJSONObject("data");
		JSONArray arr = data == null ? null : data.optJSONArray("goods");
		// A missing data or goods entry keeps the previous list and highlight; an empty array
		// clears the list and shows the empty label.
		if (arr == null)
			return;
		goods.clear();
		for (int i = 0; i < arr.length(); i++)
			goods.add(arr.optJSONObject(i));
		// 当前商品: 上次选中的那一行, 不是当前商品时取第一行同商品
		int gsId = getIntent().getIntExtra("gsId", 0);
		int sel = MainApp.getAppInstance().getIsSelect();
		selected = -1;
		// The saved row is preferred so that, when several rows have the same goods, the one
		// tapped last stays highlighted. Example: gsId 7 and saved position 2 where row 2 has
		// goodsId 7 gives row 2; if row 2 has goodsId 9, the first row with 7 is used; if no row
		// has 7, nothing is highlighted.
		if (sel >= 0 && sel < goods.size() && goods.get(sel).optInt("goodsId") == gsId) {
			selected = sel;
		} else {
			for (int i = 0; i < goods.size() && selected < 0; i++)
				if (goods.get(i).optInt("goodsId") == gsId)
					selected = i;
		}
		findViewById(R.id.single_empty).setVisibility(goods.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	void select(int position) {
		JSONObject g = goods.get(position);
		// Saved so the next showList can highlight this row again.
		MainApp.getAppInstance().setIsSelect(position);
		Intent data = new Intent();
		data.putExtra("goods_id", g.optInt("goodsId"));
		data.putExtra("spec_id", g.optString("specId"));
		data.putExtra("pic", g.optString("pic"));
		data.putExtra("goods_name", g.optString("goodsName"));
		// Price gets the gs_yuan unit like the list row, and the order time is formatted with
		// Util.getDataTime.
		data.putExtra("price", g.optString("price") + getString(R.string.gs_yuan));
		data.putExtra("color", g.optString("color"));
		data.putExtra("skusize", g.optString("skusize"));
		data.putExtra("order_time", Util.getDataTime(g.optString("orderTime")));
		setResult(RESULT_OK, data);
		finish();
	}

	class GoodsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return goods.size();
		}

		@Override
		public Object getItem(int position) {
			return goods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(SelectSingleActivity.this).inflate(R.layout.select_single_item,
						parent, false);
			JSONObject g = goods.get(position);
			APIManager.loadUrlImage(g.optString("pic"), (ImageView) convertView.findViewById(R.id.single_img));
			((TextView) convertView.findViewById(R.id.single_name)).setText(g.optString("goodsName"));
			((TextView) convertView.findViewById(R.id.single_price)).setText(g.optString("price")
					+ getString(R.string.gs_yuan));
			String size = g.optString("color");
			// Example: color "Red" and skusize "38" give "Red  38" followed by the gs_yard unit;
			// an empty skusize leaves just the color.
			if (!Util.isEmpty(g.optString("skusize")))
				size = size + "  " + g.optString("skusize") + getString(R.string.gs_yard);
			((TextView) convertView.findViewById(R.id.single_size)).setText(size);
			((TextView) convertView.findViewById(R.id.single_date)).setText(Util.getDataTime(g.optString("orderTime")));
			boolean sele = position == selected;
			// Background and check mark are set in both branches because rows are recycled.
			convertView.setBackgroundColor(sele ? Color.parseColor("#fdecee") : Color.WHITE);
			convertView.findViewById(R.id.single_check).setVisibility(sele ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
