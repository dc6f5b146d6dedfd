/*
 * Shows a paged list of the user's orders for one order type taken from the launching intent,
 * fetching each page from the Safe orderList endpoint and appending it to the adapter's backing
 * list. onCreate wires the views and the pull-to-refresh container, and the first onResume starts
 * the initial load. Header pulls restart from page 1, and footer pulls request the page named in
 * the server's last reply. The isFoot field records which pull started the pending request so the
 * matching indicator is closed when the reply arrives. nextPage both builds the next URL and
 * decides whether more paging is allowed.
 */
package com.jalleto.customer.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalleto.customer.adapter.MyOrderAdapter;
import com.jalleto.customer.bean.OrderListData;
import com.jalleto.customer.bean.OrderListResponce;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.view.IsCanRefresh;
import com.jalleto.customer.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class UserOrderActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, IsCanRefresh,
		View.OnClickListener {
	private ListView listview;
	private PullToRefreshView mPullToRefreshView;
	private MyOrderAdapter ordAapter;
	private Button btnBuy;
	/***存放订单 */
	private List<OrderListData> orderList = new ArrayList<OrderListData>();
	/**
	 * Order type from the intent, default 1; it picks the titles, decides whether pulls are
	 * allowed and goes into the request URL.
	 */
	public int orderType = 0;
	public LinearLayout layout_no;
	/**
	 * Which pull started the pending request: 1 for a footer pull, 2 for a header pull, 0 for
	 * none; reset to 0 once a reply is handled.
	 */
	private int isFoot;
	/**
	 * Page to request next, as the server returns it; an empty value stops footer paging through
	 * isCanRefresh, and every full reload resets it to "1".
	 */
	private String nextPage = "1";
	/**
	 * True until the first onResume, which performs the initial load in place of onCreate.
	 */
	private boolean isFirst = true;
	private View loadingView;

	private String fromPage;

	@Override
	protected void clearData() {
		listview = null;
		mPullToRefreshView = null;
		ordAapter = null;
		orderList = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userorder_view);
		// initRefresh must run before initTopView, which disables pulls on mPullToRefreshView, and
		// initView before initListener, which uses btnBuy.
		initRefresh();
		initTopView();
		initView();
		initListener();
		((MainApp) getApplication()).setChange(0);
	}

	private void initTopView() {

		Intent intent = getIntent();
		if (intent != null) {

			fromPage = intent.getStringExtra("fromPage");

			orderType = intent.getIntExtra("orderType", 1);

			TextView topTitleTv = (TextView) findViewById(R.id.top_tit);

			TextView textView_type = (TextView) findViewById(R.id.textView_type);

			if (orderType == 4) {

				topTitleTv.setText(getString(R.string.wait_take_goods));
				textView_type.setText(getString(R.string.receipt_no));

			} else if (orderType == 1) {

				topTitleTv.setText(getString(R.string.string_order));
				textView_type.setText(getString(R.string.buy_no));

			} else if (orderType == 2) {
				topTitleTv.setText("待支付");
				textView_type.setText(getString(R.string.pay_no));
			} else if (orderType == 3) {
				topTitleTv.setText("待发货");
				textView_type.setText(getString(R.string.send_no));
			}
			// Types 2, 3 and 4 turn off both pull gestures, so those lists are reloaded only from
			// onResume.
			if (orderType != 1) {
				mPullToRefreshView.setNotOnHead();
				mPullToRefreshView.setNotOnFoot();
			}
		}

	}

	private void initListener() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		btnBuy.setOnClickListener(this);
	}

	private void initView() {
		// 订单listview
		listview = (ListView) findViewById(R.id.listView2);
		layout_no = (LinearLayout) findViewById(R.id.layout_no);
		btnBuy = (Button) findViewById(R.id.btn_no);
		listview.setVisibility(View.VISIBLE);
	}

	/**
	 * Refresh头部
	 */
	private void initRefresh() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.scrollView1);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setIsCanRefresh(this);
		mPullToRefreshView.setBottomText(getString(R.string.go_last));
		mPullToRefreshView.setDefOnFoot();

	}

	@Override
	public void onBackPressed() {
		// When the screen was opened from the order commit page, the app is returned to home
		// before this screen finishes.
		if (!TextUtils.isEmpty(fromPage) && fromPage.equals("commitOrderPager")) {

			((MainApp) getApplication()).returnToHome(this, true);

		}

		finish();
		super.onBackPressed();
	}

	/***
	 * 加载最新页面
	 */
	private void loadBigPage(boolean first) {
		// Pull-triggered loads pass true, so the handler gets no loading view; other loads pass
		// false and use the layout's loading view.
		if (first) {
			loadingView = null;
		} else {
			loadingView = findViewById(R.id.loading);
		}
		StringBuffer buffer = new StringBuffer();

		buffer.append(APIManager.HTTPS).append("m=Safe").append("&a=orderList")
				.append("&type=").append(orderType).append("&nowpage=")
				.append(nextPage);

		String url = buffer.toString();
		JsonRequest.get(this, url,
				new FastJsonHttpResponseHandler<OrderListResponce>(this,
						OrderListResponce.class, loadingView) {

					@Override
					public void onFailureClick() {
						// A retry always uses the loading view, even if the failed request came
						// from a pull.
						loadBigPage(false);
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							OrderListResponce t) {
						if (t != null && t.success()) {
							successLoadData(t);
							initShareData(t);
						} else {
							// An unsuccessful reply still has to close whichever pull indicator is
							// showing, and it reveals the empty-state layout.
							if (isFoot == 1) {
								mPullToRefreshView.onFooterRefreshComplete();
							} else if (isFoot == 2) {
								mPullToRefreshView.onHeaderRefreshComplete();
							}
							isFoot = 0;
							layout_no.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	private void successLoadData(OrderListResponce t) {

		// The next page is stored first; for example, a reply for page 1 that names "2" makes the
		// next footer pull request nowpage=2.
		nextPage = t.getNextPage();

		// The list is cleared only for a header pull and only after its reply arrives, so the old
		// rows stay visible until new data replaces them; footer pulls append.
		if (isFoot == 1) {
			//调用带pull布局的footisresh刷新并隐藏footview
			mPullToRefreshView.onFooterRefreshComplete();
		} else if (isFoot == 2) {
			//下拉刷新
			orderList.clear();
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.setDefOnFoot();
		}

		isFoot = 0;

		int size = t.getOrders().size();

		// clearData() 之后订单列表为空
		if (orderList != null) {

			for (int i = 0; i < size; i++) {

				orderList.add(t.getOrders().get(i));
			}

			// An empty list after appending means there are no orders at all, so the empty-state
			// layout shows and no adapter is created.
			if (orderList.size() == 0) {
				layout_no.setVisibility(View.VISIBLE);
				return;
			}
			layout_no.setVisibility(View.GONE);

			if (ordAapter == null) {
				// The adapter is built once and keeps the pay time from the reply that created it;
				// later replies only notify it that the shared list changed.
				ordAapter = new MyOrderAdapter(this, orderList,
						t.getPayTime());
				
				listview.setAdapter(ordAapter);
			} else {
				ordAapter.notifyDataSetChanged();
			}
			// A single row is shown without a divider.
			if (orderList.size() <= 1) {
				listview.setDivider(null);
			}

		}
	}

	private void initShareData(OrderListResponce t) {

		// Share types are copied from a reply only while the app still has no share state.
		if (MainApp.getAppInstance().shareState == null) {

			List<String> shareTypeList = t.getShareData();

			MainApp.getAppInstance().setOtherPayShareState2(shareTypeList);

		}
	}

	/**
	 * 订单页面回到前台更新订单
	 */
	@Override
	public void onResume() {
		if (isFirst) {
			loadBigPage(false);
			isFirst = false;
		} else if (MainApp.getAppInstance().isIsfresh() || orderType == 2
				|| orderType == 3 || orderType == 4) {
			// Later resumes reload from page 1 whenever the app-wide refresh flag is set, and
			// always for types 2, 3 and 4; the flag is cleared and the adapter dropped so the next
			// reply builds a new one.
			MainApp.getAppInstance().setIsfresh(false);
			nextPage = "1";
			ordAapter = null;
			listview.setAdapter(null);
			orderList.clear();

			loadBigPage(false);
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		// Only request code 250 with result code 251 triggers a reload, and only for type 1,
		// restarting at page 1.
		if (arg0 == 250 && arg1 == 251 && orderType == 1) {
			nextPage = "1";
			ordAapter = null;
			listview.setAdapter(null);
			orderList.clear();

			loadBigPage(false);
		}

	}

	/**
	 * footer状体刷新
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		isFoot = 1;

		loadBigPage(true);

	}

	/**是否加载下一页*/
	@Override
	public boolean isCanRefresh() {
		// Footer pulls are allowed while the server still names a next page.
		return !TextUtils.isEmpty(nextPage);
	}

	/**
	 * head状态刷新
	 */
	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		isFoot = 2;

		// A header pull restarts at page 1; the list itself is cleared in successLoadData.
		nextPage = "1";

		loadBigPage(true);

	}

	@Override
	protected void onPause() {
		((MainApp) getApplication()).setChange(0);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_no:
			MainApp.getAppInstance().goHome();
			break;
		}
	}
}
