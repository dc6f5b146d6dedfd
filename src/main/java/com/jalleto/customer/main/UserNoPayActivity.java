/*
 * Shows the user's unpaid orders, or an empty view when there are none. loadNopayData runs on
 * every onResume and passes the loading view to the response handler. Its retry hook
 * onFailureClick calls loadNopayData again. A successful reply goes to updateView, which records
 * share types in MainApp when none are set yet. updateView then shows either the empty layout or
 * the scroll view, creates the adapter or hands it the new list, and finally sets the list's
 * height to fit all rows.
 */
package com.jalleto.customer.main;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.jalleto.customer.adapter.NoPayOrderAdapter;
import com.jalleto.customer.bean.NopayListResponce;
import com.jalleto.customer.bean.OrderListData;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.view.ListViewForScrollView;

import java.util.List;

import org.apache.http.Header;

public class UserNoPayActivity extends BaseActivity implements View.OnClickListener {
	private ListViewForScrollView listview;
	private LinearLayout layout_no;
	private ScrollView nopayScrollView;
	private NoPayOrderAdapter ordAapter;

	@Override
	protected void clearData() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userorder_nopay_view);
		initview();
		initListener();
	}

	private void initview() {
		listview = (ListViewForScrollView) findViewById(R.id.listView1);
		layout_no = (LinearLayout) findViewById(R.id.layout_no);
		nopayScrollView = (ScrollView) findViewById(R.id.scrollView);
	}

	private void initListener() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_no).setOnClickListener(this);
	}

	/**
	 * Reloading on each resume picks up orders that changed while another screen was in front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadNopayData();
	}

	private void loadNopayData() {
		
		final View layoutLoading = findViewById(R.id.loading);

		StringBuffer sb = new StringBuffer();
		sb.append(JsonRequest.HOST).append("m=Order&a=nopayList");
		String url = sb.toString();
		
		JsonRequest.get(this, url, new FastJsonHttpResponseHandler<NopayListResponce>(this, NopayListResponce.class, layoutLoading){

			@Override
			public void onFailureClick() {
				loadNopayData();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, NopayListResponce t) {					
				// A null or unsuccessful reply is shown the same way as an empty list.
				if(t == null || !t.success()){
					layout_no.setVisibility(View.VISIBLE);
					nopayScrollView.setVisibility(View.GONE);
					return;
				}
				updateView(t);
			}
		});
	}

	private void initShareData(NopayListResponce t){
		// Share types are copied only while MainApp's shareState is null, so a later reply does
		// not replace them.
		if(MainApp.getAppInstance().shareState == null){
			List<String> shareTypeList = t.getShareData();
			MainApp.getAppInstance().setOtherPayShareState2(shareTypeList);
		}
	}

	private void updateView(NopayListResponce t){
		initShareData(t);
		if (t.getData().size() == 0) {
			layout_no.setVisibility(View.VISIBLE);
			nopayScrollView.setVisibility(View.GONE);
		} else {
			List<OrderListData> nopayList = t.getData();
			layout_no.setVisibility(View.GONE);
			nopayScrollView.setVisibility(View.VISIBLE);
			// The first load creates the adapter and attaches it. Later loads pass the new list
			// through the adapter's notifyDataSetChanged(List) overload, so the list keeps the
			// same adapter.
			if (ordAapter == null) {
				ordAapter = new NoPayOrderAdapter(UserNoPayActivity.this, nopayList);
				listview.setAdapter(ordAapter);
			} else {
				ordAapter.notifyDataSetChanged(nopayList);
			}
			// The height is recomputed after each update so that it matches the new row count.
			setListViewHeightBasedOnChildren(listview);
		}
	}

	/**
	 * Builds each row through the adapter and measures it with unspecified width and height
	 * (MeasureSpec 0). It adds the row heights, plus one divider between each pair of rows. For
	 * example, three rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364 px. A list without
	 * an adapter is left unchanged.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_no:
			MainApp.getAppInstance().returnToHome(this, true);
			break;
		default:
			break;
		}
	}
}
