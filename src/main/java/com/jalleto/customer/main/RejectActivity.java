/*
 * Lists the user's returned or exchanged orders page by page inside a pull-to-refresh container.
 * The first load and each pull-down go through loadBigPage, which hands the handler a loading
 * view, while a pull-up goes through loadMorePage; both pass successful responses to
 * successLoadData. isFoot records which gesture started a request, so that successLoadData can
 * close the matching indicator. nextPage holds the page the server says to fetch next, and through
 * isCanRefresh it also decides whether another pull-up is allowed. Orders accumulate in orderList,
 * which is handed to the adapter.
 */
package com.jalleto.customer.main;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalleto.customer.adapter.ReturnOrderAdapter;
import com.jalleto.customer.bean.ReturnGoodsResponce;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.view.IsCanRefresh;
import com.jalleto.customer.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 我退换货的商品
 */
public class RejectActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, IsCanRefresh {
	private PullToRefreshView mPullToRefreshView;
	private ListView listview;
	private LinearLayout layout_no;
	private Button btnBuy;
	/**
	 * Given to the adapter once; each later append is followed by notifyDataSetChanged.
	 */
	private List<ReturnGoodsResponce.ordersData> orderList = new ArrayList<ReturnGoodsResponce.ordersData>();
	// 1：上拉加载更多，2：下拉刷新
	private int isFoot;
	private ReturnOrderAdapter returnAapter;
	/**
	 * The server-supplied page to request next; it starts at 1 and is reset to 1 on every
	 * pull-down.
	 */
	private String nextPage = "1";
	String fromPage;
	int totalNum;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reject_view);
		context = this;
		initView();
		initListener();
		loadBigPage();
	}

	private void initView() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.scrollView1);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setIsCanRefresh(this);
		mPullToRefreshView.setBottomText(getString(R.string.go_last));
		mPullToRefreshView.setDefOnFoot();
		listview = (ListView) findViewById(R.id.listView2);
		layout_no = (LinearLayout) findViewById(R.id.layout_no);
		btnBuy = (Button) findViewById(R.id.btn_no);
		listview.setVisibility(View.VISIBLE);

	}

	private void initListener() {
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		btnBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The empty-state button sends the user to the home screen.
				MainApp.getAppInstance().goHome();
			}
		});

	}

	private void loadBigPage() {
		View v = findViewById(R.id.loading);
		final StringBuffer sb = new StringBuffer();
		sb.append(APIManager.HTTPS).append("m=Safe").append("&a=returnGoodsList")
		.append("&nowpage=").append(nextPage);
		final String url = sb.toString();
		JsonRequest.get(this, url,
				new FastJsonHttpResponseHandler<ReturnGoodsResponce>(this,
						ReturnGoodsResponce.class, v) {

					@Override
					public void onFailureClick() {
						// Tapping the failure prompt retries the same load, reading nextPage
						// again.
						loadBigPage();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							ReturnGoodsResponce response) {
						if (response != null && response.success()) {
							successLoadData(response);
						}
					}
				});
	}

	private void loadMorePage() {
		final StringBuffer sb = new StringBuffer();
		sb.append(APIManager.HTTPS).append("m=Safe").append("&a=returnGoodsList")
		.append("&nowpage=").append(nextPage);
		final String url = sb.toString();
		JsonRequest.get(this, url,
				new FastJsonHttpResponseHandler<ReturnGoodsResponce>(this,
						ReturnGoodsResponce.class) {

					@Override
					public void onFailureClick() {
						loadMorePage();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							ReturnGoodsResponce response) {
						if (response != null && response.success()) {
							successLoadData(response);
						}
					}
				});
	}

	private void successLoadData(ReturnGoodsResponce response) {
		// Closes only the indicator that started this request, using the flag set in
		// onFooterRefresh or onHeaderRefresh.
		if (isFoot == 1) {
			mPullToRefreshView.onFooterRefreshComplete();
		} else if (isFoot == 2) {
			mPullToRefreshView.onHeaderRefreshComplete();

			mPullToRefreshView.setDefOnFoot();
		}

		// Cleared once the indicator is closed, so a response to a load not started by a gesture
		// closes nothing.
		isFoot = 0;
		// An empty page leaves nextPage as it was and shows the empty layout only when no orders
		// are held.
		if (response.getOrders().size() != 0) {
			// Example: a page 1 response carrying nextPage "2" makes the next pull-up fetch page
			// 2, and an empty nextPage stops further pull-ups through isCanRefresh.
			nextPage = response.getNextPage();
			layout_no.setVisibility(View.GONE);
			int size = response.getOrders().size();
			for (int i = 0; i < size; i++) {
				orderList.add(response.getOrders().get(i));
			}
			// The adapter is created on the first non-empty page and is only notified after that.
			if (null == returnAapter) {
				returnAapter = new ReturnOrderAdapter(context, orderList);
				listview.setAdapter(returnAapter);
			} else {
				returnAapter.notifyDataSetChanged();
			}

		} else {
			layout_no.setVisibility(orderList.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public boolean isCanRefresh() {
		// TextUtils.isEmpty is true for both null and "", so either value stops pull-up loading.
		if (TextUtils.isEmpty(nextPage)) {
			return false;
		} else {
			return true;
		}

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Set before the request so that successLoadData knows to close the footer.
		isFoot = 1;
		loadMorePage();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		isFoot = 2;
		// Restarts from page 1 and empties the list first, notifying the adapter so the old rows
		// disappear before the reload.
		nextPage = "1";
		orderList.clear();
		if (returnAapter != null) {
			returnAapter.notifyDataSetChanged();
		}
		loadBigPage();
	}

}
