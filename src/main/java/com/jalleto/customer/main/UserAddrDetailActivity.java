/*
 * Screen for adding a delivery address, or editing one when an address_id extra is given. When
 * editing, onCreate calls loadAddress, which fills the form and region from the matching entry of
 * the address list. Tapping the region field opens a dialog with three wheels, and loadLevel and
 * showLevel cascade province to city to district, caching each parent's children in regions. OK
 * copies the wheel selections into region. save then checks the form, sends everything as one GET
 * query and, on success, returns the entered values to the caller.
 */
package com.jalleto.customer.main;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.bean.BaseResponce;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonObjectHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.tool.Util;
import com.jalleto.customer.ui.CustomDialog;
import com.jalleto.customer.wheel.ArrayWheelAdapter;
import com.jalleto.customer.wheel.OnWheelChangedListener;
import com.jalleto.customer.wheel.WheelView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新增 / 编辑收货地址 (有 address_id 时为编辑). 省市区用滚轮选择, 数据取自 m=Address&a=region.
 * 保存成功后返回 addressInfo = {收货人, 省市区+街道, 手机, 送货时间}.
 */
public class UserAddrDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Null when adding; when editing, it holds the address_id extra as text, and only then is
	 * address_id added to the save request.
	 */
	private String addressId;
	/**
	 * Sent as the default flag on save: "1" for a new address, or the loaded entry's "default"
	 * value, which is "0" when that field is missing.
	 */
	private String isDefault = "1";
	private EditText edtConsignee, edtMobile, edtStreet;
	private TextView tvRegion;
	private Spinner spTime;
	/** 省, 市, 区 的 {id, 名称} */
	private String[][] region = new String[3][];

	/** parent_id -> 下级地区 {region_id, region_name} */
	private HashMap<String, ArrayList<String[]>> regions = new HashMap<String, ArrayList<String[]>>();
	/**
	 * Both arrays are rebuilt each time the region dialog opens; wheelLists[level] holds the
	 * entries behind the names on wheels[level], and selected reads both.
	 */
	private WheelView[] wheels;
	private ArrayList<String[]>[] wheelLists;
	/**
	 * True while showLevel swaps a wheel's adapter and resets it to item 0, so the change listener
	 * does not start a second load that showLevel already starts itself.
	 */
	private boolean filling;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_addr_detail);
		// 一处传 int, 一处传 String
		Object id = getIntent().getExtras() == null ? null : getIntent().getExtras().get("address_id");
		addressId = id == null ? null : id.toString();
		((TextView) findViewById(R.id.text_title)).setText(addressId == null ? R.string.addr_add_title
				: R.string.addr_edit_title);
		edtConsignee = (EditText) findViewById(R.id.addr_consignee);
		edtMobile = (EditText) findViewById(R.id.addr_mobile);
		edtStreet = (EditText) findViewById(R.id.addr_street);
		tvRegion = (TextView) findViewById(R.id.addr_region);
		spTime = (Spinner) findViewById(R.id.addr_best_time);
		ArrayAdapter<CharSequence> times = ArrayAdapter.createFromResource(this, R.array.addr_best_times,
				android.R.layout.simple_spinner_item);
		times.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTime.setAdapter(times);
		setOnClick(R.id.btn_back);
		setOnClick(tvRegion);
		setOnClick(R.id.addr_save);
		// Only an edit has data to fetch; a new address starts with an empty form.
		if (addressId != null)
			loadAddress();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.addr_region:
			Util.hidekeyboard(this, edtStreet);
			showRegionDialog();
			break;
		case R.id.addr_save:
			save();
			break;
		}
	}

	/** 编辑时从地址列表取出这条地址 */
	void loadAddress() {
		// Scans the data array of the first page (nowpage=1) and fills the form from the entry
		// whose addressId equals addressId; with no match nothing changes.
		JsonRequest.get(this, APIManager.HTTPS + "m=Safe&a=addrlist&nowpage=1", new JsonObjectHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
				JSONArray arr = json == null ? null : json.optJSONArray("data");
				for (int i = 0; arr != null && i < arr.length(); i++) {
					JSONObject a = arr.optJSONObject(i);
					if (addressId.equals(a.optString("addressId"))) {
						edtConsignee.setText(a.optString("consignee"));
						edtMobile.setText(a.optString("mobile"));
						edtStreet.setText(a.optString("address"));
						// region is set from the entry, so a save without reopening the dialog
						// keeps the stored ids.
						region[0] = new String[] { a.optString("province"), a.optString("provinceText") };
						region[1] = new String[] { a.optString("city"), a.optString("cityText") };
						region[2] = new String[] { a.optString("district"), a.optString("districtText") };
						tvRegion.setText(regionText());
						isDefault = a.optString("default", "0");
						String time = a.optString("bestTime");
						// Selects the spinner row whose text equals bestTime; with no match the
						// spinner keeps its current row.
						for (int t = 0; t < spTime.getCount(); t++)
							if (spTime.getItemAtPosition(t).toString().equals(time))
								spTime.setSelection(t);
					}
				}
			}
		});
	}

	/**
	 * Joins the names of the levels that are set, with no separator, e.g. {"5","ProvA"},
	 * {"8","CityB"}, null gives "ProvACityB".
	 */
	String regionText() {
		StringBuilder sb = new StringBuilder();
		for (String[] r : region)
			if (r != null)
				sb.append(r[1]);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	void showRegionDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.user_addr_region);
		wheels = new WheelView[] { (WheelView) dialog.findViewById(R.id.region_province),
				(WheelView) dialog.findViewById(R.id.region_city),
				(WheelView) dialog.findViewById(R.id.region_district) };
		// Fresh empty slots make selected return null until each level has loaded.
		wheelLists = new ArrayList[3];
		OnWheelChangedListener changed = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Only wheels 0 and 1 get this listener, so a province change reloads cities and a
				// city change reloads districts for the newly selected id.
				int level = wheel == wheels[0] ? 0 : 1;
				String[] r = selected(level);
				if (!filling && r != null)
					loadLevel(level + 1, r[0]);
			}
		};
		for (WheelView w : wheels)
			w.setVisibleItems(5);
		wheels[0].addChangingListener(changed);
		wheels[1].addChangingListener(changed);
		dialog.findViewById(R.id.region_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.region_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Province and city are required; district may be null when the city has no
				// districts, and save then sends an empty district.
				if (selected(0) == null || selected(1) == null)
					return;
				for (int i = 0; i < 3; i++)
					region[i] = selected(i);
				tvRegion.setText(regionText());
				dialog.dismiss();
			}
		});
		dialog.show();
		// Starts the cascade with parent id "1"; showLevel then loads the city and district wheels
		// for the first entries.
		loadLevel(0, "1");
	}

	/** 取 parentId 的下级地区, 显示在第 level 个滚轮上 (已取过的不再请求) */
	void loadLevel(final int level, final String parentId) {
		// A cached list is shown synchronously, so the cascade can run through several levels
		// within one call.
		ArrayList<String[]> cached = regions.get(parentId);
		if (cached != null) {
			showLevel(level, cached);
			return;
		}
		JsonRequest.get(this, JsonRequest.HOST + "m=Address&a=region&parent_id=" + parentId,
				new JsonObjectHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
						// A failed request or a result other than 1 leaves the wheel showing its
						// previous list.
						if (json == null || json.optInt("result") != 1)
							return;
						ArrayList<String[]> list = new ArrayList<String[]>();
						JSONArray arr = json.optJSONArray("data");
						for (int i = 0; arr != null && i < arr.length(); i++) {
							JSONObject r = arr.optJSONObject(i);
							list.add(new String[] { r.optString("region_id"), r.optString("region_name") });
						}
						// The list is cached even when it is dropped below, so returning to that
						// parent later needs no request.
						regions.put(parentId, list);
						// 上一级已换到别处时丢掉这次结果
						String[] up = level == 0 ? null : selected(level - 1);
						// E.g. the user picks province A, then B before A's cities arrive: the
						// upper wheel now holds B's id, not A's, so A's list is not shown.
						if (level == 0 || (up != null && up[0].equals(parentId)))
							showLevel(level, list);
					}
				});
	}

	void showLevel(int level, ArrayList<String[]> list) {
		// Set before the adapter, so selected already sees the new entries when the wheel moves.
		wheelLists[level] = list;
		ArrayList<String> names = new ArrayList<String>();
		for (String[] r : list)
			names.add(r[1]);
		filling = true;
		wheels[level].setViewAdapter(new ArrayWheelAdapter<ArrayList<String>>(this, names));
		wheels[level].setCurrentItem(0);
		filling = false;
		// Cascades downward by loading the first entry's children for the next wheel, or passing
		// an empty list on so lower wheels clear; e.g. a province with no cities empties both city
		// and district.
		if (level < 2) {
			if (list.isEmpty())
				showLevel(level + 1, list);
			else
				loadLevel(level + 1, list.get(0)[0]);
		}
	}

	String[] selected(int level) {
		ArrayList<String[]> list = wheelLists[level];
		int i = wheels[level].getCurrentItem();
		// Null when the level is not loaded yet or the wheel index falls outside its list, as with
		// an empty list.
		return list != null && i >= 0 && i < list.size() ? list.get(i) : null;
	}

	void save() {
		final String consignee = edtConsignee.getText().toString().trim();
		final String mobile = edtMobile.getText().toString().trim();
		final String street = edtStreet.getText().toString().trim();
		final String time = spTime.getSelectedItem().toString();
		// Checks run in this order and stop at the first failure with its toast; any mobile of 11
		// or more characters passes the length check.
		if (consignee.length() == 0) {
			Toast.makeText(this, getString(R.string.addr_no_consignee), Toast.LENGTH_SHORT).show();
			return;
		} else if (mobile.length() == 0) {
			Toast.makeText(this, getString(R.string.not_empty_phone), Toast.LENGTH_SHORT).show();
			return;
		} else if (mobile.length() < 11) {
			Toast.makeText(this, getString(R.string.error_phone), Toast.LENGTH_SHORT).show();
			return;
		} else if (region[0] == null || region[1] == null) {
			Toast.makeText(this, getString(R.string.addr_no_region), Toast.LENGTH_SHORT).show();
			return;
		} else if (street.length() == 0) {
			Toast.makeText(this, getString(R.string.addr_no_street), Toast.LENGTH_SHORT).show();
			return;
		}
		StringBuilder sb = new StringBuilder();
		// Everything goes in one GET query; free text is passed through Uri.encode, while region
		// ids and flags are appended as they are.
		sb.append(JsonRequest.HOST).append("m=Address&a=edit");
		if (addressId != null)
			sb.append("&address_id=").append(addressId);
		sb.append("&user_id=").append(MainApp.getAppInstance().getUser_id())
				.append("&consignee=").append(Uri.encode(consignee))
				.append("&country=").append(1)
				.append("&province=").append(region[0][0])
				.append("&city=").append(region[1][0])
				.append("&district=").append(region[2] == null ? "" : region[2][0])
				.append("&address=").append(Uri.encode(street))
				.append("&zipcode=null")
				.append("&mobile=").append(Uri.encode(mobile))
				.append("&best_time=").append(Uri.encode(time))
				.append("&default=").append(isDefault);
		CustomDialog dialog = CustomDialog.createDialog(this);
		dialog.setMessage(getString(R.string.loading));
		JsonRequest.get(this, sb.toString(), new FastJsonHttpResponseHandler<BaseResponce>(this,
				BaseResponce.class, dialog) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, BaseResponce response) {
				if (response == null)
					return;
				// The server message is shown in either case; only a successful response returns
				// the result and closes the screen.
				Toast.makeText(UserAddrDetailActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
				if (response.success()) {
					Intent data = new Intent();
					// regionText is read when the response arrives, from whatever region holds at
					// that moment.
					data.putExtra("addressInfo", new String[] { consignee, regionText() + street, mobile, time });
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
	}
}
