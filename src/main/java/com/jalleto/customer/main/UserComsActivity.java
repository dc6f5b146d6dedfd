/*
 * Lists the current user's comments. onCreate requests them from the comments URL; when totals is
 * 0 the empty-state text is shown, and when result is 1 the rows are parsed into maps, stored on a
 * FavInfo with the page and total counts and handed with the device id to a new CommsAdapter. The
 * manage icon toggles the FavInfo flag between 0 and 1 and refreshes the adapter, which switches
 * every row between edit and delete icons.
 */
package com.jalleto.customer.main;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalleto.customer.adapter.CommsAdapter;
import com.jalleto.customer.data.FavInfo;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.net.JSONObjectHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class UserComsActivity extends BaseActivity {
	private ListView listview;
	private CommsAdapter comAapter;
	private ArrayList<HashMap<String, Object>> list;
	/**
	 * Mirrors the FavInfo flag so the manage icon knows which way to toggle.
	 */
	private int change = 0;
	Context context;
	LayoutInflater layoutInflater;
	RelativeLayout mview;
	ImageView manageText;
	private FavInfo info = new FavInfo();
	TextView text_no;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView to drop the title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercoms_view);
		context = this;
		layoutInflater = LayoutInflater.from(context);
		listview = (ListView) findViewById(R.id.listView1);
		mview = (RelativeLayout) findViewById(R.id.laytitle);
		manageText = (ImageView) findViewById(R.id.txt_manage);
		text_no = (TextView) findViewById(R.id.text_no);
		// Created before commsList so the reply handler has a list to add to.
		list = new ArrayList<HashMap<String, Object>>();
		commsList();
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			// 返回
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		manageText.setOnClickListener(new View.OnClickListener() {
			// 管理
			@Override
			public void onClick(View v) {
				if (change == 0) {
					info.setFlag(1);
					change = 1;
				} else {
					info.setFlag(0);
					change = 0;
				}
				// The adapter exists only after the first successful reply, so tapping manage
				// earlier only changes the flag.
				if (comAapter != null) {

					comAapter.notifyDataSetChanged();
				}
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

	}

	private void commsList() {
		APIManager.data(
				new MessageFormat(getString(R.string.commentsByUser_url))
						.format(new Object[] { MainApp.getAppInstance()
								.getUser_id() }), context,
				new JSONObjectHandler() {
					@Override
					public void doing() {
						try {
							// Totals is checked first, so a zero total shows the empty text
							// whatever the result value.
							if (getData().getInt("totals") == 0) {
								text_no.setVisibility(View.VISIBLE);
							} else if (getData().getInt("result") == 1) {
								text_no.setVisibility(View.GONE);
								info.setNowpage(getData().getInt("nowpage"));
								// Totals is read as an int on the check above but stored on
								// FavInfo as a string.
								info.setTotals(getData().getString("totals"));
								// Each load starts the rows in edit mode.
								info.setFlag(0);
								JSONArray infoarray = getData().getJSONArray(
										"data");
								for (int i = 0; i < infoarray.length(); i++) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("id_value", infoarray
											.getJSONObject(i).getInt(
													"id_value"));
									map.put("comment_id", infoarray
											.getJSONObject(i).getInt(
													"comment_id"));
									map.put("content", infoarray
											.getJSONObject(i).getString(
													"content"));
									map.put("img120_url", infoarray
											.getJSONObject(i).getString(
													"img120_url"));
									list.add(map);
								}
								info.setCommdata(list);
								// getDeviceId requires the phone-state permission on the platform.
								final String imei = ((TelephonyManager) context
										.getSystemService(Context.TELEPHONY_SERVICE))
										.getDeviceId();
								// text_no is passed in so the adapter can show it after the last
								// comment is deleted.
								comAapter = new CommsAdapter(context, info,
										imei, text_no);
								listview.setAdapter(comAapter);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

}
