/*
 * Embeds a search panel with history kept in SharedPreferences as one comma-separated string under
 * "history", newest first. initAutoComplete loads at most five entries into hisArrays, which
 * hisAdapter renders and the row listener indexes. The search button, the Enter key and a history
 * tap all end in searchMethod. searchMethod validates the key, saves it to history, and then
 * either creates a SpecialGoodsFragment child for the results or updates its key. keyBack lets the
 * host hand back presses to that child first.
 */
package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.tool.Util;
import com.jalleto.customer.ui.SearchTextView;

@SuppressLint("ValidFragment")
public class SearchResultListFragment extends BaseFragment {
	private static final String TAG = "HotGoodsListFragment";

	private LinearLayout layout_no;
	private TextView txt_no;
	SpecialGoodsFragment sgFragment;

	/**
	 * Stays null when no history is stored, since initAutoComplete only builds it for a non-empty
	 * string.
	 */
	hisAdapter adapter;
	ListView listView;
	/**
	 * Newest entry first, at most five entries.
	 */
	String[] hisArrays;
	/**
	 * 自定义AutoCompleteTextView
	 * */
	private SearchTextView autoTv;
	ImageView imgDel;
	PopupWindow pop;

	/**
	 * Has no cases, so every message just reaches the base handleMessage.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
			super.handleMessage(msg);
		}

	};
	View view;
	private String keyword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.search, container, false);
		initSearch();
		layout_no = (LinearLayout) view.findViewById(R.id.layout_no);
		txt_no = (TextView) view.findViewById(R.id.text_no);
		// Hides the keyboard, asks the result fragment to close its expanded tab view, then starts
		// LoadTask.
		ImageView imgback = (ImageView) view.findViewById(R.id.btn_mu);
		imgback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.hidekeyboard(getActivity(), autoTv);
				if (sgFragment != null) {
					sgFragment.delExpandTabView();
				}
				new LoadTask().execute();
			}
		});

		return view;
	}

	/**
	 * 搜索
	 */
	private void initSearch() {
		autoTv = (SearchTextView) view.findViewById(R.id.auto_complete_tv);
		// Must run before setAdapter below, because it is what creates adapter and hisArrays.
		initAutoComplete("history", autoTv);
		listView = (ListView) view.findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				listView.setVisibility(View.GONE);
				imgDel.setVisibility(View.GONE);
				// The row position indexes hisArrays directly, matching the index
				// hisAdapter.getView uses.
				autoTv.setText(hisArrays[arg2]);
				Util.hidekeyboard(getActivity(), autoTv);
				searchMethod(hisArrays[arg2]);
			}
		});
		imgDel = (ImageView) view.findViewById(R.id.img_del);
		imgDel.setImageResource(R.drawable.search_list_del);
		// The delete icon shows only when history exists, which also means adapter is non-null
		// whenever cleanHistory is reached from it.
		if (hisArrays != null && hisArrays.length > 0) {
			imgDel.setVisibility(View.VISIBLE);
		}
		imgDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cleanHistory();
			}
		});
		final TextView search = (TextView) view.findViewById(R.id.text_search);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.hidekeyboard(getActivity(), autoTv);

				if (!Util.isEmpty(autoTv.getText().toString().trim())) {
					listView.setVisibility(View.GONE);
					searchMethod(autoTv.getText().toString().trim());
				}
			}
		});
		autoTv.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String edit_content = autoTv.getText().toString().trim();
				if (edit_content.length() > 0) {
					search.setText(getString(R.string.search));
				}
				if (edit_content.equals("")) {

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 给输入框加实体按键
		autoTv.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_DOWN makes one Enter press search once, not once each for
				// down and up. Enter is consumed even when the field is empty; other keys return
				// false.
				if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
					String key = autoTv.getText().toString().trim();
					if (TextUtils.isEmpty(key)) {

					} else {
						listView.setVisibility(View.GONE);
						Util.hidekeyboard(getActivity(), autoTv);
						searchMethod(key);
					}
					return true;
				}
				return false;
			}
		});
	}

	private void initAutoComplete(String field, EditText auto) {
		SharedPreferences sp = getActivity().getSharedPreferences("com.jalleto.customer.main", Context.MODE_PRIVATE);
		// Reads the fixed key "history" from the same preferences file that saveHistory and
		// cleanHistory use.
		String longhistory = sp.getString("history", "");

		if (!Util.isEmpty(longhistory)) {
			// Saved strings end with a comma, and split drops trailing empty strings, so "b,a,"
			// yields ["b","a"].
			hisArrays = longhistory.split(",");

			adapter = new hisAdapter(getActivity());

			// Keeps indices 0–4, the five newest; for example, seven stored entries leave the
			// first five.
			if (hisArrays.length > 5) {
				String[] newArrays = new String[5];
				System.arraycopy(hisArrays, 0, newArrays, 0, 5);
				hisArrays = newArrays;
				adapter = new hisAdapter(getActivity());
			}
		}
	}

	/**
	 * 把搜索内容保存到sharedPreference中的搜索历史
	 * 
	 * @param field
	 *            读取历史时使用的sharedPreference字符段
	 * @param text
	 *            要保存的搜索内容
	 */

	private void saveHistory(String field, String text) {
		SharedPreferences sp = getActivity().getSharedPreferences("com.jalleto.customer.main", Context.MODE_PRIVATE);
		String longhistory = sp.getString(field, "");

		// The leading comma lets every entry, including the first, match as ",text,", so "a" does
		// not match inside "ba,". For example, "b,a," with text "a" becomes ",b,", then "b,", then
		// "a,b,".
		if (("," + longhistory).contains("," + text + ",")) {
			longhistory = ("," + longhistory).replace("," + text + ",", ",").substring(1);

		}
		StringBuilder sb = new StringBuilder(longhistory);
		sb.insert(0, text + ",");

		// commit writes synchronously before returning.
		sp.edit().putString("history", sb.toString()).commit();
	}

	/**
	 * 清空搜索历史
	 */
	private void cleanHistory() {
		// An empty array keeps getCount at 0 while the adapter stays attached.
		hisArrays = new String[] {};
		adapter.notifyDataSetChanged();
		imgDel.setVisibility(View.GONE);
		SharedPreferences sp = getActivity().getSharedPreferences("com.jalleto.customer.main", Context.MODE_PRIVATE);
		sp.edit().putString("history", "").commit();

	}

	/**
	 * 历史记录列表
	 */
	public class hisAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;
		TextView textName;

		public hisAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			// Needs hisArrays to be non-null; it is set before the adapter is created.
			return hisArrays.length;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = layoutInflater.inflate(R.layout.his_view, null);
			textName = (TextView) view.findViewById(R.id.text_name);
			textName.setText(hisArrays[position]);
			return view;
		}
	}

	private void searchMethod(String key) {
		if (!isLetterDigitOrChinese(key)) {
			Toast.makeText(getActivity(), getString(R.string.input_wrong_agagin_input), Toast.LENGTH_SHORT).show();
		} else {
			// 请求数据的地方
			imgDel.setVisibility(View.GONE);
			saveHistory("history", key);

			// The first search puts the result fragment into R.id.fragment through the child
			// manager and registers it with SearchTextView as the clear callback. Later searches
			// only update its key.
			if (sgFragment == null) {
				sgFragment = new SpecialGoodsFragment(key, autoTv.getText().toString().trim(), null);
				getChildFragmentManager().beginTransaction().replace(R.id.fragment, sgFragment).commit();
				SearchTextView.setClearCallBack(sgFragment);
			} else {
				sgFragment.updateKey(key, autoTv.getText().toString().trim());
			}
		}
	}

	/**
	 * Returns true when back was consumed, either by closing an expanded tab view or because the
	 * result fragment reports it cannot go back. It returns false when there is no result fragment
	 * or it can go back, leaving the press to the host.
	 */
	public boolean keyBack() {
		if (sgFragment != null) {
			if (!sgFragment.delExpandTabView()) {
				if (sgFragment.isCanBack()) {
					return false;
				} else {
					return true;
				}
			} else {
				return true;
			}
		}
		return false;
	}

	// 判断是否含有字母、数字或汉字
	public static boolean isLetterDigitOrChinese(String str) {
		// Each character is tested alone, and the first match ends the loop. "!!a" is true at 'a',
		// "!!" is false, and "" is false because the loop never runs.
		String regex = "^[a-z0-9A-Z\u4e00-\u9fa5]+$";
		boolean isValid = false;
		for (int i = 0; i < str.length(); i++) {
			String s = String.valueOf(str.charAt(i));
			if (s.matches(regex)) {
				isValid = true;
				break;
			}
		}
		return isValid;
	}

	class LoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Waits 200 ms off the UI thread, then posts a message with what = 1 to handler.
				Thread.sleep(200);
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

	}

}
