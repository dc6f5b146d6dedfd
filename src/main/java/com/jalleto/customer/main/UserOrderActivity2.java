/*
 * Shows the user's orders, either as a paged list or, when the intent's state is OS_WAITGOOD, as
 * an unpaged list of orders awaiting goods. A title button toggles an app-wide manage mode for the
 * rows. Full loads go to JsonRequest.HOST under m=Order, from onCreate and from onResume when the
 * app's refresh flag is set, while pull gestures page through the m=Safe orderList endpoint via
 * loadMorePage. Both paths end in successLoadData, which appends to orderList, records the server
 * total that isCanRefresh compares against, and creates OrderAdapter once. nowpage is set before
 * each request, so page 1 replies replace the list and later pages append.
 */
package com.jalleto.customer.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalleto.customer.adapter.MyOrderAdapter;
import com.jalleto.customer.adapter.OrderAdapter;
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

public class UserOrderActivity2 extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, IsCanRefresh,
		View.OnClickListener {
	private ListView listview;
	private PullToRefreshView mPullToRefreshView;
	private OrderAdapter ordAapter;
	private Button btnBuy;

	public static final int OS_NOPAY = 1;
	public static final int OS_WAITGOOD = 2;
	/**
	 * Intent value under UserOrderActivity_state, default 0; only OS_WAITGOOD changes behaviour.
	 */
	int orderState;
	/***存放订单 */
	private List<OrderListData> orderList = new ArrayList<OrderListData>();
	/***页码 */
	private int nowpage = 1;
	TextView time;
	/**
	 * Local copy of the manage-mode flag, 0 or 1, kept in step with the app's change value.
	 */
	private int change = 0;
	/**
	 * Total order count from the latest reply; isCanRefresh allows footer paging while the list
	 * holds fewer orders than this.
	 */
	int totalNum = 0;
	int orderType = 0;

	private LinearLayout layout_no;
	private ImageView text_manage;
	/**
	 * 1 while a footer pull is pending, 2 for a header pull, 0 otherwise.
	 */
	private int isFoot;
	Context context;
	private String fromPage;
	/**
	 * True in wait-goods mode, which makes loadBigPage request the list without a page number.
	 */
	private boolean isWaitGood = false;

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
		context = this;
		Intent dt = getIntent();
		// Views are found before the intent is read, because wait-goods mode disables pulls on
		// mPullToRefreshView.
		initRefresh();
		initView();
		initListener();
		if (dt != null) {
			fromPage = dt.getStringExtra("fromPage");
			orderState = dt.getIntExtra("UserOrderActivity_state", 0);
			TextView tv = (TextView) findViewById(R.id.top_tit);
			TextView textView_type = (TextView) findViewById(R.id.textView_type);
			if (orderState == OS_WAITGOOD) {// 待收货
				isWaitGood = true;
				tv.setText(getString(R.string.wait_take_goods));
				textView_type.setText(getString(R.string.receipt_no));
				orderType = OS_WAITGOOD;
				mPullToRefreshView.setNotOnHead();
				mPullToRefreshView.setNotOnFoot();
			}
		}
		// This first load shows the loading view, while the pull paths in loadMorePage pass none.
		loadBigPage();
		((MainApp) getApplication()).setChange(0);
	}

	private void initListener() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		btnBuy.setOnClickListener(this);
		findViewById(R.id.title_view).setOnClickListener(this);
	}

	private void initView() {
		// 订单listview
		listview = (ListView) findViewById(R.id.listView2);
		text_manage = (ImageView) findViewById(R.id.title_view);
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

		if (!TextUtils.isEmpty(fromPage) && fromPage.equals("commitOrderPager")) {

			((MainApp) getApplication()).returnToHome(this, true);

		}

		finish();
		super.onBackPressed();
	}

	/***
	 * 加载最新页面
	 */
	private void loadBigPage() {
		View loadingView = findViewById(R.id.loading);
		StringBuffer buffer = new StringBuffer();
		if (isWaitGood) {
			buffer.append(JsonRequest.HOST).append("m=Order").append("&a=waitGoodsList");
		} else {
			buffer.append(JsonRequest.HOST).append("m=Order").append("&a=orderList")
					.append("&nowpage=").append(nowpage);
		}
		String url = buffer.toString();
		JsonRequest.get(this, url,
				new FastJsonHttpResponseHandler<OrderListResponce>(this,
						OrderListResponce.class, loadingView) {

					@Override
					public void onFailureClick() {
						loadBigPage();
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							OrderListResponce t) {
						// Unsuccessful replies are ignored on this path, unlike in loadMorePage.
						if (t != null && t.success()) {
							successLoadData(t);
						}
					}
				});
	}

	/***
	 * 加载下一页
	 */
	private void loadMorePage() {
		StringBuffer buffer = new StringBuffer();

		// Pull-triggered requests use the m=Safe endpoint with the current nowpage and no loading
		// view.
		buffer.append(APIManager.HTTPS).append("m=Safe").append("&a=orderList")
				.append("&nowpage=").append(nowpage);

		String url = buffer.toString();
		JsonRequest.get(this, url,
				new FastJsonHttpResponseHandler<OrderListResponce>(this,
						OrderListResponce.class) {

					@Override
					public void onFailureClick() {
						loadMorePage();
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							OrderListResponce t) {
						if (t != null && t.success()) {
							successLoadData(t);
						} else {
							// A failed pull still closes the indicator it started.
							if (isFoot == 1) {
								mPullToRefreshView.onFooterRefreshComplete();
							} else if (isFoot == 2) {
								mPullToRefreshView.onHeaderRefreshComplete();
							}
							isFoot = 0;
						}
					}
				});
	}

	private void successLoadData(OrderListResponce t) {
		if (isFoot == 1) {
			mPullToRefreshView.onFooterRefreshComplete();
		} else if (isFoot == 2) {
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.setDefOnFoot();
		}

		isFoot = 0;
		totalNum = t.getTotals();

		// Page 1 replaces the list, whether it comes from the first load, onResume or a header
		// pull. For example, if each reply held 10 of 25 totals, page 1 leaves 10 rows, and a
		// footer pull asks for page 2 and reaches 20.
		if (nowpage == 1) {
			orderList.clear();
		}

		int size = t.getOrders().size();
		for (int i = 0; i < size; i++) {
			orderList.add(t.getOrders().get(i));
		}

		// 含有这些状态的订单时隐藏管理按钮
		for (int i = 0; i < orderList.size(); i++) {
			// Every stored order's state must parse as an int, or Integer.parseInt throws
			// NumberFormatException; any order with state 2, 10, 20 or 21 hides the manage button
			// unless the screen is in wait-goods mode.
			int state = Integer.parseInt(orderList.get(i).getOrderState());
			if ((state == OS_WAITGOOD || state == 10
					|| state == 20 || state == 21)
					&& orderState != OS_WAITGOOD) {
				text_manage.setVisibility(View.GONE);
			}
		}

		nowpage = nowpage < 1 ? 1 : nowpage;
		// The list shows ordAapter, which is the adapter that later notifications go through.
		if (ordAapter == null) {
			// The adapter receives the empty-state layout, the manage button and the order type
			// along with the shared list, which later replies change in place before notifying.
			ordAapter = new OrderAdapter(
					context, orderList, layout_no, text_manage,orderType);
			
			listview.setAdapter(ordAapter);
			
			
		} else {
			ordAapter.notifyDataSetChanged();
		}
	}

	/**
	 * 订单页面回到前台更新订单
	 */
	@Override
	public void onResume() {
		// When the app-wide refresh flag is set, the adapter is dropped and page 1 is reloaded; in
		// both branches ischange syncs the manage icon.
		if (MainApp.getAppInstance().isIsfresh()) {
			ordAapter = null;
			listview.setAdapter(null);
			nowpage = 1;
			loadBigPage();
			ischange();
		} else {
			ischange();
		}
		super.onResume();
	}

	/**
	 * footer状体刷新
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		isFoot = 1;
		// nowpage advances before the request, so the reply for page 2 appends to the list instead
		// of replacing it.
		nowpage++;
		loadMorePage();
	}

	/**是否加载下一页*/
	@Override
	public boolean isCanRefresh() {
		// For example, totals of 25 with 20 rows listed allow another footer pull; at 25 rows
		// paging stops.
		return totalNum > orderList.size();
	}

	/**
	 * head状态刷新
	 */
	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		isFoot = 2;
		// Resetting to 1 makes successLoadData clear the list when the reply arrives.
		nowpage = 1;
		loadMorePage();
	}

	/**
	 * Pausing resets the app flag to 0, so ischange on the next resume turns manage mode off and
	 * restores the delete icon.
	 */
	@Override
	protected void onPause() {
		((MainApp) getApplication()).setChange(0);
		super.onPause();
	}

	void ischange() {
		// Reads the app-wide flag, not the local one, so the icon follows changes made elsewhere;
		// the adapter is notified so the rows redraw for the current mode.
		if (((MainApp) getApplication()).getChange() == 1) {
			text_manage.setImageResource(R.drawable.img_back);
			change = 1;
		} else {
			text_manage.setImageResource(R.drawable.img_delete);
			change = 0;
		}
		if (ordAapter != null) {
			ordAapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.title_view:
			// Toggles between 0 and 1, updating the icon, the app flag and the local copy
			// together, then redraws the rows.
			if (change == 0) {
				text_manage.setImageResource(R.drawable.img_back);
				((MainApp) getApplication()).setChange(1);
				change = 1;
			} else {
				text_manage.setImageResource(R.drawable.img_delete);
				((MainApp) getApplication()).setChange(0);
				change = 0;
			}
			if (ordAapter != null) {
				ordAapter.notifyDataSetChanged();
			}
			break;
		case R.id.btn_no:
			MainApp.getAppInstance().goHome();
			break;
		}
	}
}
