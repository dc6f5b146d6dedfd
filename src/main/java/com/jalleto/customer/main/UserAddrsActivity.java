/*
 * Lists the delivery addresses fetched from the server. A tap on a row marks that address as
 * default on the server and hands it back to the caller as a result. A title toggle switches the
 * rows between edit and delete mode. addressList() parses each JSON element into a HashMap and
 * appends it to addressList. The inner AddressAdapter holds that same list object, so a delete in
 * the adapter also shrinks the activity's list. Adding or editing opens UserAddrDetailActivity
 * with request code 200, and a RESULT_OK reply clears the list and loads it again.
 */
package com.jalleto.customer.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.bean.BrandResponce;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.tool.Util;
import com.loopj.android.http.tools.RequestListener;
import com.loopj.android.http.tools.RequestManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAddrsActivity extends BaseActivity {
	private ListView listview;

	/**
	 * One map per address with String values under keys such as address_id, consignee,
	 * province_text, city_text and default. The response callback appends to it, and the adapter
	 * reads and removes from the same object.
	 */
	private List<HashMap<String, Object>> addressList;
	private AddressAdapter addsAdapter;
	private ImageView text_manage;
	private ImageView text_no;
	private int change = 0;// 0编辑状态 1返回修改状态
	private int cur_pos = 0;// 当前的posion
	/**
	 * When true, getView leaves the default-address icon alone instead of marking cur_pos; set on
	 * first load and on reload, cleared on a tap.
	 */
	private boolean isrefchecked = true;

	Context context;

	@Override
	protected void clearData() {
		addressList = null;
		addsAdapter = null;
		listview = null;
	}

	/**
	 * Turns the value into text with String.valueOf, so a null becomes the text "null", then
	 * URL-encodes it as UTF-8. If that encoding is not available, the plain text is returned
	 * unencoded.
	 */
	private static String enc(Object value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.useraddrs_view);
		listview = (ListView) findViewById(R.id.listView1);
		listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		text_manage = (ImageView) findViewById(R.id.title_view);
		text_no = (ImageView) findViewById(R.id.text_no);

		((MainApp) getApplication()).setChange(0);
		// The list must exist before the request starts, because the reply callback appends into
		// it.
		addressList = new ArrayList<HashMap<String, Object>>();
		addressList();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {

				// With isrefchecked false, getView draws the radio icons from cur_pos instead of
				// the server's default field. The tapped row shows as selected at once, before the
				// server replies.
				isrefchecked = false;
				cur_pos = position;
				addsAdapter.notifyDataSetChanged();

				HashMap<String, Object> map = addressList.get(position);
				StringBuilder sb = new StringBuilder();
				// Builds the edit request by resending every stored field of the tapped address,
				// with country fixed at 1 and default set to 1. Text fields pass through enc, so a
				// consignee "Li Ming" is sent as "Li+Ming". address_id and user_id are appended as
				// they are.
				sb.append(JsonRequest.HOST).append("m=Address&a=edit")
						.append("&address_id=").append(map.get("address_id"))
						.append("&user_id=")
						.append(MainApp.getAppInstance().getUser_id())
						.append("&consignee=").append(enc(map.get("consignee")))
						.append("&country=").append(1).append("&province=")
						.append(enc(map.get("province"))).append("&city=")
						.append(enc(map.get("city"))).append("&district=")
						.append(enc(map.get("district"))).append("&address=")
						.append(enc(map.get("address"))).append("&zipcode=")
						.append(enc(map.get("zipcode"))).append("&mobile=")
						.append(enc(map.get("mobile"))).append("&best_time=")
						.append(enc(map.get("best_time"))).append("&default=")
						.append(1);
				String xurl = sb.toString();
				// Asynchronous: the result is set only when the reply arrives, and the screen
				// closes after that.
				RequestManager.getInstance(context).get(xurl, null,
						new RequestListener() {

							@Override
							public void onStart() {
							}

							@Override
							public void onProgress(int bytesWritten,
									int totalSize, int actionId) {
							}

							@Override
							public void onCompleted(int statusCode,
									JSONObject data, String description,
									int actionId) {
								// Any non-null reply builds the result, and the reply's content is
								// not inspected.
								if (data != null) {
									try {
										Intent intent = new Intent();
										HashMap<String, Object> map = addressList
												.get(position);
										String city_text = map.get("city_text")
												.toString();
										if (Util.isEmpty(city_text)) {
											city_text = "";
										}
										// The result holds four strings: the consignee, the full
										// address, the mobile and the best time. The full address
										// is province_text, city_text, district_text and address
										// joined with no separator, so "Zhejiang", "Hangzhou",
										// "Xihu" and "No. 1" give "ZhejiangHangzhouXihuNo. 1".
										String[] str = new String[4];
										str[0] = (String) map.get("consignee");
										str[1] = (String) map
												.get("province_text")
												+ city_text
												+ map.get("district_text")
												+ map.get("address");
										str[2] = (String) map.get("mobile");
										str[3] = (String) map.get("best_time");
										intent.putExtra("addressInfo", str);

										setResult(Activity.RESULT_OK, intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// From the order flow the screen closes once the reply arrives;
								// elsewhere it stays open to show the new selection.
								if (getIntent().getBooleanExtra("isOrder", false)) {
									finish();
								}
							}
						}, false, 0);
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.btn_submit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A new address is allowed only while fewer than 10 are loaded; at 10 a
						// toast shows instead. The count covers only what the first page returned.
						if (addressList.size() < 10) {
							Intent it = new Intent(UserAddrsActivity.this,
									UserAddrDetailActivity.class);
							startActivityForResult(it, 200);
						} else {
							Toast.makeText(context,
									getString(R.string.max_address),
									Toast.LENGTH_LONG).show();
						}
					}
				});

		findViewById(R.id.title_view).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Mode 0 is edit and mode 1 is delete. The field and the MainApp flag
						// change together because getView reads the MainApp flag, not this field.
						if (change == 0) {
							text_manage.setImageResource(R.drawable.img_back);
							((MainApp) getApplication()).setChange(1);
							change = 1;
						} else {
							text_manage
									.setImageResource(R.drawable.img_delete);
							((MainApp) getApplication()).setChange(0);
							change = 0;
						}

						// The adapter is null until a load has returned at least one address.
						if (addsAdapter != null)
							addsAdapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 200 is used for both adding and editing. The list is cleared first because
		// addressList() appends to it.
		if (requestCode == 200
				&& resultCode == Activity.RESULT_OK) {
			addressList.clear();
			updateAdapter();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Requests page 1 of the address list. On reply it hides the loading view and shows the bottom
	 * bar. It then shows the empty view when totals is 0, or fills the list and attaches a new
	 * adapter when result is "1".
	 */
	private void addressList() {

		final View layoutLoading = findViewById(R.id.loading);

		StringBuilder sb = new StringBuilder();
		sb.append(APIManager.HTTPS).append("m=Safe&a=addrlist")
				.append("&nowpage=").append(1);
		String url = sb.toString();

		RequestManager.getInstance(this).get(url, null, new RequestListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize, int actionId) {
			}

			@Override
			public void onCompleted(int statusCode, JSONObject data,
					String description, int actionId) {

				layoutLoading.setVisibility(View.GONE);
				if (data != null) {
					try {
						findViewById(R.id.layout_bottom).setVisibility(
								View.VISIBLE);
						// totals is read before result. A reply without totals throws
						// JSONException, so nothing is added and no adapter is set.
						if (data.getInt("totals") == 0) {// 无地址
							text_no.setVisibility(View.VISIBLE);
							text_manage.setVisibility(View.GONE);
							listview.setAdapter(null);
						} else {
							text_no.setVisibility(View.GONE);
							String res = data.getString("result");
							// result is compared as text, so only the string "1" counts as
							// success.
							if ("1".equals(res)) {
								JSONArray array = data.getJSONArray("data");
								for (int i = 0; i < array.length(); i++) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									JSONObject json = array.getJSONObject(i);
									map.put("address_id",
											json.getString("addressId"));
									map.put("user_id",
											json.getString("userId"));
									map.put("consignee",
											json.getString("consignee"));
									map.put("province",
											json.getString("province"));
									map.put("city", json.getString("city"));
									map.put("district",
											json.getString("district"));
									map.put("province_text",
											json.getString("provinceText"));
									map.put("city_text",
											json.getString("cityText"));
									map.put("district_text",
											json.getString("districtText"));
									map.put("address",
											json.getString("address"));
									map.put("mobile", json.getString("mobile"));
									map.put("best_time",
											json.getString("bestTime"));
									// getView parses this value with Integer.valueOf and treats 1
									// as the default address.
									map.put("default",
											json.getString("default"));
									addressList.add(map);
								}
								addsAdapter = new AddressAdapter(context,
										addressList);
								listview.setAdapter(addsAdapter);

								// The manage button stays hidden when the screen was opened with
								// the isOrder extra set.
								if (!getIntent().getBooleanExtra("isOrder",
										false)) {
									text_manage.setVisibility(View.VISIBLE);
								}
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, false, 0);
	}

	/**
	 * Sets isrefchecked back to true so the radio icons follow the server's default field again
	 * after the reload. Callers clear addressList first because the load appends to it.
	 */
	public void updateAdapter() {
		isrefchecked = true;
		addressList();
	}

	/**
	 * An inner class, so it reads and changes the activity's isrefchecked, cur_pos, text_no and
	 * text_manage. addsList is the activity's addressList, not a copy.
	 */
	public class AddressAdapter extends BaseAdapter {

		LayoutInflater layoutInflater;
		List<HashMap<String, Object>> addsList;
		Context context;
		ImageView item_check;
		int flag;

		public AddressAdapter(Context context,
				List<HashMap<String, Object>> list) {
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
			this.addsList = list;
		}

		public int getCount() {
			return addsList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			// A new row is inflated on every call and convertView is ignored. Each row therefore
			// starts from the layout's own icon and keeps no state from an earlier draw.
			View view = layoutInflater.inflate(R.layout.address_item, null);
			ImageView item_icon = (ImageView) view.findViewById(R.id.imageView1);
			TextView item_name = (TextView) view.findViewById(R.id.text_name);
			TextView item_address = (TextView) view
					.findViewById(R.id.text_address);
			TextView item_date = (TextView) view.findViewById(R.id.text_date);

			final LinearLayout eidt_view = (LinearLayout) view
					.findViewById(R.id.eidt_view);

			final ImageView item_edit = (ImageView) view
					.findViewById(R.id.eidt_image);
			final ImageView img_delete = (ImageView) view
					.findViewById(R.id.img_delete);

			// First pass: rows whose default is 1 get the pressed icon. When isrefchecked is
			// false, the block below overrides this by cur_pos. For example, if row 0 is the
			// server default and row 2 was tapped, row 0 turns plain and row 2 turns pressed.
			int flag = Integer.valueOf(addsList.get(position).get("default")
					.toString()); // 1为默认地址
			if (flag == 1) {
				item_icon.setImageResource(R.drawable.order_rec_radiobox_press);
			}

			if (!isrefchecked) {
				if (position == cur_pos) {
					item_icon
							.setImageResource(R.drawable.order_rec_radiobox_press);
				} else {
					item_icon.setImageResource(R.drawable.order_rec_radiobox);
				}
			}

			// In delete mode the delete image shows and the edit image hides; in edit mode it is
			// the reverse.
			if (((MainApp) context.getApplicationContext()).getChange() == 1) {
				img_delete.setVisibility(View.VISIBLE);
				item_edit.setVisibility(View.GONE);
			} else {
				img_delete.setVisibility(View.GONE);
				item_edit.setVisibility(View.VISIBLE);
			}

			String consignee = addsList.get(position).get("consignee")
					.toString();
			if (!Util.isEmpty(consignee)) {
			}
			item_name.setText(consignee);

			String area = addsList.get(position).get("address").toString();
			if (!Util.isEmpty(area)) {
			}

			// 收货地址
			String city_text = "";
			// An empty city_text adds nothing, so the address reads province, district and street.
			// The tap result builds the same string.
			if (Util.isEmpty(addsList.get(position).get("city_text").toString())) {
				city_text = "";
			} else {
				city_text = addsList.get(position).get("city_text").toString();
			}
			item_address.setText(addsList.get(position).get("province_text")
					.toString()
					+ city_text
					+ addsList.get(position).get("district_text").toString()
					+ addsList.get(position).get("address").toString());

			String best_time = addsList.get(position).get("best_time")
					.toString();
			if (!Util.isEmpty(best_time)) {

			}

			item_date.setText(addsList.get(position).get("best_time")
					.toString());

			// In delete mode the row is removed from the shared list and redrawn first, then the
			// server request is sent. In edit mode the detail screen opens for this address_id
			// with request code 200.
			eidt_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((MainApp) context.getApplicationContext()).getChange() == 1) {
						// 删除条目
						String address_id = null;

						// position was captured when the row was drawn, so it is checked against
						// the current size before the list is read.
						if (addsList.size() > position) {
							address_id = addsList.get(position)
									.get("address_id").toString();
							addsList.remove(position);
							notifyDataSetChanged();
						}
						// After the last row is deleted, the empty view shows and the manage
						// button hides.
						if (addsList.size() == 0) {
							text_no.setVisibility(View.VISIBLE);
							text_manage.setVisibility(View.GONE);
						}

						del_address(address_id);
					} else {
						Intent it = new Intent(context,
								UserAddrDetailActivity.class);
						String address_id = addsList.get(position)
								.get("address_id").toString();
						it.putExtra("address_id", address_id);
						startActivityForResult(it, 200);
					}
				}
			});
			return view;
		}

		/**
		 * 删除地址
		 */
		private void del_address(String address_id) {

			StringBuilder sb = new StringBuilder();
			sb.append(JsonRequest.HOST).append("m=Address")
					.append("&a=del").append("&address_id=")
					.append(address_id);
			String url = sb.toString();

			JsonRequest.get(UserAddrsActivity.this, url,
					new FastJsonHttpResponseHandler<BrandResponce>(
							UserAddrsActivity.this, BrandResponce.class) {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								BrandResponce t) {
							if (t == null || !t.success())
								return;
							Toast.makeText(AddressAdapter.this.context, t.getMessage(),
									Toast.LENGTH_SHORT).show();
							notifyDataSetChanged();

							UserAddrsActivity.this.setResult(Activity.RESULT_OK, new Intent());
						}
					});

		}

	}
}
