/*
 * Runs a paged goods grid on ContentFragment2 with the same init, header-refresh, error and
 * item-click flow as the bag-based grid, but with no bag: onOrderListSizeChange() and
 * startBagAnim() do nothing. Footer loads start only near the end of the grid. onScroll() reacts
 * when the first visible position is within 10 of the item count and the grid holds at least 8
 * items, and onScrollStateChanged() reacts when scrolling stops on the last item. isCanRefresh()
 * decides from the nextPage token when it is set, and from totalNum against the adapter size
 * otherwise.
 */
package com.jalleto.customer.main.frame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalleto.customer.adapter.ImageLoaderAdapter;
import com.jalleto.customer.data.DataGoods;
import com.jalleto.customer.main.GoodsDetailActivity;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.PromotionDetailActivity;
import com.jalleto.customer.main.R;
import com.jalleto.customer.main.SpecialGoodsActivity;
import com.jalleto.customer.tool.Util;
import com.jalleto.customer.view.IsCanRefresh;
import com.jalleto.customer.view.PullToRefreshView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class ImageLoaderFragment2 extends ContentFragment2 implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, IsCanRefresh,
				MainApp.OnOrderListSizeChangeListener,AdapterView.OnItemClickListener, AbsListView.OnScrollListener{
	protected Activity mActivity;
	/**
	 * 1 marks a header pull and 2 a footer load; handlerNetError() resets it to 0.
	 */
	protected int headOrFoot;
	protected boolean loading;
	protected boolean hasShow;
	protected int nowpage = 1;
	protected int totalNum;
	protected int lastnowpage;
	protected ImageLoaderAdapter imagerLoaderAdapter;
	/**loading布局，放置动画*/
	protected View layoutLoading;
	/**loading动画*/
	protected ProgressBar gifview;
	/**主体内容view*/
	protected View view;
	/**主要用的Gridview*/
	protected GridViewWithHeaderAndFooter gridView;
	/**下拉和加载*/
	protected PullToRefreshView mPullToRefreshView;
	/**底部布局*/
	private View mFooterView;
	/**底部箭头*/
	private ImageView mFooterImageView;
	/**底部动画*/
	private AnimationDrawable mReverseFlipAnimation;
	/*购物车数量*/
	private TextView mSize;
	private View endText;
	private boolean isInit = false;
	
	//GridView页码和下一页的相关参数
	protected String nextPage;
	/**
	 * Page indicator views; they stay null until initGvIndex() runs.
	 */
	protected LinearLayout gvIndexRelay;
	protected RelativeLayout gvIndexTop, gvIndexAll;
	protected TextView gvIndexTv, gvtotalTv;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this.getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void addHeadView() {
	}

	public void addFootView() {
		mFooterView = View.inflate(mActivity, R.layout.refresh_footer, null);
		mFooterImageView = (ImageView) mFooterView
						.findViewById(R.id.footer_arrow);
		endText = mFooterView.findViewById(R.id.textView1);
		mReverseFlipAnimation = (AnimationDrawable) mFooterImageView.getBackground();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				Util.dip2px(null, getActivity() instanceof MainActivity ? 7 : 40));
		mFooterView.setLayoutParams(params);
		gridView.addFooterView(mFooterView);
	}
	
	/**
	 * The view field and imagerLoaderAdapter must be set before this runs. No bag or bag animation
	 * is set up here.
	 */
	public void init() {
		layoutLoading = view.findViewById(R.id.loading);
		gridView = (GridViewWithHeaderAndFooter)view.findViewById(R.id.gridView);
		addHeadView();
		addFootView();
		gridView.setAdapter(imagerLoaderAdapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(this);
		
		mPullToRefreshView  = (PullToRefreshView)view.findViewById(R.id.scrollView1);
		mPullToRefreshView.setIsCanRefresh(this);
		mPullToRefreshView.setNotOnFoot();
		mPullToRefreshView.setOnHeaderRefreshListener(this);
	}
	
	//初始化GridView页码显示相关的控件
	protected void initGvIndex()
	{
		gvIndexTv=(TextView)view.findViewById(R.id.gs_gridview_index_text);
		gvtotalTv=(TextView)view.findViewById(R.id.gs_gridview_total_text);
		gvIndexRelay=(LinearLayout)view.findViewById(R.id.gs_gridview_index_relay);
		gvIndexTop=(RelativeLayout)view.findViewById(R.id.gs_gridview_index_top);
		gvIndexAll=(RelativeLayout)view.findViewById(R.id.gs_gridview_index_all);
	}
	
	/* (non-Javadoc)
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
	 *这个方法是由一个状态改变到另一个状态的时候被调用,只负责拖动和飞行
	 *OnScroll方法是确定的，无论怎么调用（屏幕移动或是松手）都至少会调用一次
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//滑到底部自动加载
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& !loading && view.getLastVisiblePosition() == view.getCount() - 1) {
			// Example: with getCount() 25, stopping with position 24 visible reaches this check.
			if(isCanRefresh()) {
				scrollStartLoad();
			}else{
				// With no more data, the end text appears only once the adapter holds more than 3
				// items, so very short lists show no end marker.
				if(canEndLoad()) {
					scrollEndLoad();
					if(endText!=null)
						endText.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	boolean canEndLoad() {
		return imagerLoaderAdapter.dataProvider().size() > 3;
	}
	
	/**
	 * Unlike the bag-based version, this does not check loading itself; both scroll callbacks test
	 * !loading before calling it.
	 */
	void scrollStartLoad() {
		if(mFooterImageView!=null) {
			mFooterImageView.setVisibility(View.VISIBLE);
			mReverseFlipAnimation.stop();
			mReverseFlipAnimation.start();
			endText.setVisibility(View.INVISIBLE);
		}
		// Example: nowpage 2 becomes lastnowpage 2 and nowpage 3 before loadMorePage() runs.
		lastnowpage = nowpage;
		nowpage++;
		loadMorePage();
		loading = true;
		// Marks a footer load for handlerNetError().
		headOrFoot = 2;
	}
	
	public void scrollEndLoad() {
		loading = false;
		if(mFooterImageView!=null) {
			mFooterImageView.setVisibility(View.INVISIBLE);
			mReverseFlipAnimation.stop();
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: with 30 items, a first visible position of 20 gives 30 >= 30 and starts a load,
		// while 19 gives 29 and does not.
		if(!loading && (firstVisibleItem + 10 >= totalItemCount)
				&& totalItemCount>=8) { //totalItemCount由8个item以上触发加载
			if(isCanRefresh()) {
				scrollStartLoad();
			}else{
				// When no page remains, the spinner stops and loading is cleared; the end text is
				// left unchanged here.
				scrollEndLoad();
			}
		}
	}
	
	public void startBagAnim(int num){}

	/* (non-Javadoc)
	 * @see com.jalleto.customer.view.PullToRefreshView.OnFooterRefreshListener#onFooterRefresh(com.jalleto.customer.view.PullToRefreshView)
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
	}

	/* (non-Javadoc)
	 * @see com.jalleto.customer.view.PullToRefreshView.OnHeaderRefreshListener#onHeaderRefresh(com.jalleto.customer.view.PullToRefreshView)
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
			// Example: nowpage 4 becomes lastnowpage 4 and nowpage 1 before loading.
			lastnowpage = nowpage;
			nowpage = 1;
			loadMorePage();
			headOrFoot = 1;
			// endText is set only in addFootView(), so this cleanup runs only once the footer
			// exists.
			if(endText!=null) {
				scrollEndLoad();
				endText.setVisibility(View.INVISIBLE);
			}
	}
	
	public void handlerNetError() {
		// A header pull completes the refresh view; a footer load stops the spinner and clears
		// loading.
		if (headOrFoot == 1){
			mPullToRefreshView.onHeaderRefreshComplete();
		}
		else if (headOrFoot == 2){
			scrollEndLoad();
		}
		headOrFoot = 0;
	}
	
	/**
	 * 每形成新的nowPage刷新时就会调用这个方法，子类需要重写这个方法 
	 */
	public void loadMorePage() {
	}
	
	public void loadBigPage() {
	}
	
	public boolean hasShow() {
		return hasShow;
	}

	/**
	 * 判断当前adapter的数据和总数的关系
	 */
	public boolean isCanRefresh() {
		boolean ret=true;
		// Example: with nextPage null, totalNum 30 and 30 items, the result is false; with
		// nextPage "2", it is true whatever the count.
		if(!(nextPage!=null)){//判断下一页码如果有，则优先依赖页码
			ret= totalNum > imagerLoaderAdapter.dataProvider().size();
		}else{
			ret = !nextPage.equals("");//有页码且不等于空时
		}
		return ret;
	}
			
	/* 实现父接口中的方法
	 * 主要用于主页进入商品详情的跳转
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		MainApp app=(MainApp)mActivity.getApplication();
		 
		// A null tag makes the click do nothing; otherwise the item is stored on the application
		// before routing.
		DataGoods dsg = (DataGoods)view.getTag();

		if (dsg != null) {
			app.setTmpDataGoods(dsg);

			Intent it;
			// Type 2 opens the promotion screen, types 1 and 3 open the special-goods screen, and
			// any other type opens goods detail with no extras.
			if (dsg.gsDisplayType == 2) {//专题
				it = new Intent(mActivity, PromotionDetailActivity.class);
				it.putExtra("PromotionDetailActivity_topUrl", dsg.gsTopImgUrl);
				it.putExtra("PromotionDetailActivity_activeUrl", dsg.gsActiveUrl);
				it.putExtra("dataGs", dsg);
			} else if (dsg.gsDisplayType == 1 || dsg.gsDisplayType == 3) {//爆款
				it = new Intent(mActivity, SpecialGoodsActivity.class);
				it.putExtra("SpecialGoodsActivity_gsId", dsg.gsId);
				it.putExtra("SpecialGoodsActivity_title", dsg.gsName);
				it.putExtra("SpecialGoodsActivity_imgurl", dsg.gsTopImgUrl);	
				it.putExtra("dataGs", dsg);
			} else {//商品
				it = new Intent(mActivity, GoodsDetailActivity.class);
			}
			mActivity.startActivity(it);
		}
	}
	
	public GridView getGridView() {
		return gridView;
	}

	/** 外界更新页面调用*/
	public void updateByExternal(CallBackExternal call) {};
	public interface CallBackExternal {
		/**
		 * State value passed to callBack() for a successful network result.
		 */
		final public static int NET_OK = 0;
		
		public void callBack(int state);
	}

	/**
	 * No bag view exists here, so order-list size changes are ignored.
	 */
	@Override
	public void onOrderListSizeChange(int num) {
	}
	
}
