/*
 * Shows the current user's browsing history, fetched with a historyTrail GET. The list supports
 * pull-to-refresh, a delete-all icon that calls clearHistory and reloads, and item taps that open
 * GoodsDetailActivity for the tapped goods id. historylist is the list the adapter is built from,
 * and each successful load refills it in place. totalNum records the latest size for isCanRefresh.
 * isFoot tells the next load whether to end the header refresh.
 */
package com.jalleto.customer.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalleto.customer.adapter.HistoryAdapter;
import com.jalleto.customer.data.HistoryData;
import com.jalleto.customer.data.HistoryInfo;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.view.IsCanRefresh;
import com.jalleto.customer.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 删除、支持下拉刷新 
 * 浏览历史
 */
public class HistoryActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, IsCanRefresh{
	private ListView listView;
	private ImageView imgBack;
	private ImageView imgDelAll;
	private ImageView emptyLayout;
	/**
	 * Item count after the last successful load; isCanRefresh compares it with zero.
	 */
	private int totalNum;
	private HistoryAdapter historyadapter;
	private HistoryInfo info = new HistoryInfo();
	private List<HistoryInfo> historylist = new ArrayList<HistoryInfo>();
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Set to 1 by onHeaderRefresh so the next successful load calls onHeaderRefreshComplete; reset
	 * to 0 after every successful load.
	 */
	private int isFoot;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_view);
		initView();
		initListener();
		getHistory();
	}
	
	private void initView(){
		context = this;
		imgBack = (ImageView)findViewById(R.id.btn_back);
		imgDelAll = (ImageView)findViewById(R.id.delete_all);
		listView = (ListView)findViewById(R.id.history_lv);
		emptyLayout = (ImageView)findViewById(R.id.no_history);
		mPullToRefreshView = (PullToRefreshView)findViewById(R.id.history_sv);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setIsCanRefresh(this);
	}
	
	private void initListener(){
		listView.setOnItemClickListener(new HistoryOnItemListener());
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imgDelAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delAll();
			}
		});
	}
	
	private class HistoryOnItemListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent it = new Intent(context, GoodsDetailActivity.class);
			it.putExtra("fromPage", "历史记录");
			// position indexes historylist, the same list object the adapter was built with, so
			// the row and the goods id match.
			it.putExtra("GoodsDetailActivity_gsId", historylist.get(position).getGoodsId());
			startActivity(it);
		}
	}
	
	/**
	 * 得到用户浏览历史的商品列表
	 */
	public void getHistory() {
		
		View loadingView = findViewById(R.id.loading);
		StringBuffer sb = new StringBuffer();
		sb.append(JsonRequest.HOST).append("m=Goods").append("&a=historyTrail").append("&user_id=").append(((MainApp)getApplication()).getUser_id());
		// The loading view goes to the handler, and onFailureClick retries by calling this method
		// again.
		JsonRequest.get(context, sb.toString(), new FastJsonHttpResponseHandler<HistoryData>(context, HistoryData.class, loadingView){

			@Override
			public void onFailureClick() {
				getHistory();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					HistoryData response) {
				if (null!=response && response.success()) {
					// The pull-down header is completed only here, on a successful response.
					if(isFoot == 1){
						mPullToRefreshView.onHeaderRefreshComplete();
					}
					isFoot = 0;
					// Clearing and refilling the same list object lets notifyDataSetChanged on the
					// existing adapter see the new items.
					historylist.clear();
					historylist.addAll(response.getGoods());
					totalNum = historylist.size();
	    			if(totalNum == 0){
	    				emptyLayout.setVisibility(View.VISIBLE);
	    				imgDelAll.setVisibility(View.GONE);
	    				// The adapter is detached and dropped here, so a later non-empty result
	    				// attaches a new one and shows the delete-all icon again.
	    				listView.setAdapter(null);
	    				historyadapter = null;
	    			}else{
	    				emptyLayout.setVisibility(View.GONE);
	    				// A new adapter is made only on the first non-empty load or after an empty
	    				// load set it to null; only that path shows the delete-all icon.
	    				if(historyadapter == null){
	    					historyadapter = new HistoryAdapter(HistoryActivity.this,historylist);
	    					listView.setAdapter(historyadapter);
	    					imgDelAll.setVisibility(View.VISIBLE);
	    				}else{
	    					historyadapter.notifyDataSetChanged();
	    				}
	    			}
				}
			}
		});
	}
	
	public void delAll(){
		StringBuffer sb = new StringBuffer();
		sb.append(JsonRequest.HOST).append("m=Goods").append("&a=clearHistory").append("&user_id=").append(((MainApp)getApplication()).getUser_id());
		JsonRequest.get(context, sb.toString(), new FastJsonHttpResponseHandler<HistoryData>(context, HistoryData.class){
			@Override
			public void onSuccess(int statusCode, Header[] headers,HistoryData response) {
				if (null!=response && response.success()) {
					// The reload is asynchronous, so the empty state below is shown at once, and
					// the reload's response then sets the views from the server data.
					getHistory();
					Toast.makeText(HistoryActivity.this, "最近浏览清除成功", Toast.LENGTH_SHORT).show();
					emptyLayout.setVisibility(View.VISIBLE);
					imgDelAll.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(HistoryActivity.this, "最近浏览清除失败", Toast.LENGTH_SHORT).show();
			}
			
		});
	}

	@Override
	public boolean isCanRefresh() {
		// Returns true only when the last successful load had no items; PullToRefreshView receives
		// this object through setIsCanRefresh.
		return totalNum == 0;
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The flag must be set before the reload so that its response ends the header refresh.
		isFoot = 1;
		getHistory();
	}
	
}
