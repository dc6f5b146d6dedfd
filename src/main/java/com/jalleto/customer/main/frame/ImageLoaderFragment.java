/*
 * Shows goods in a paged grid with a footer spinner, pull-to-refresh and a floating shopping-bag
 * view tied to the application's order list. init() must run after the view field holds the
 * inflated layout and the adapter is set: it looks up the grid and refresh container, adds the
 * footer and registers this fragment as click, scroll and header-refresh listener. Scroll
 * callbacks advance nowpage and call loadMorePage(), a header pull resets nowpage to 1, and
 * isCanRefresh() compares totalNum with the adapter's item count to decide whether more pages
 * exist. The bag hides while the user drags the grid and opens the order screen when tapped.
 */
package com.jalleto.customer.main.frame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.jalleto.customer.adapter.ImageLoaderAdapter;
import com.jalleto.customer.data.DataGoods;
import com.jalleto.customer.main.GoodsDetailActivity;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.OrderNewActivity;
import com.jalleto.customer.main.PromotionDetailActivity;
import com.jalleto.customer.main.R;
import com.jalleto.customer.main.SpecialGoodsActivity;
import com.jalleto.customer.tool.Util;
import com.jalleto.customer.view.IsCanRefresh;
import com.jalleto.customer.view.PullToRefreshView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class ImageLoaderFragment extends ContentFragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, IsCanRefresh,
				MainApp.OnOrderListSizeChangeListener,AdapterView.OnItemClickListener, AbsListView.OnScrollListener{
	protected Activity mActivity;
	/**
	 * Which load is in flight: 1 after a header pull, 2 after a footer load; handlerNetError()
	 * resets it to 0.
	 */
	protected int headOrFoot;
	protected boolean loading;
	protected boolean hasShow;
	/**
	 * When true, init() binds the bag found by R.id.buybag; clearing it before init() leaves the
	 * bag unbound.
	 */
	protected boolean hasBag = true;
	protected int nowpage = 1;
	/**
	 * Item total compared with the adapter size in isCanRefresh(); while it stays 0,
	 * isCanRefresh() is false.
	 */
	protected int totalNum;
	/**
	 * Page number in use before the latest increment or reset of nowpage.
	 */
	protected int lastnowpage;
	protected ImageLoaderAdapter imagerLoaderAdapter;
	/**buy bag图标*/
	protected View mBuyBag;
	/**loading布局，放置动画*/
	protected View layoutLoading;
	/**loading动画*/
	protected GifView gifview;
	/**购物车图标的动画*/
	protected Animation anim;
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
		// The arrow's background must be an AnimationDrawable for this cast to succeed.
		mReverseFlipAnimation = (AnimationDrawable) mFooterImageView.getBackground();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dip2px(null, 0));
		mFooterView.setLayoutParams(params);
		gridView.addFooterView(mFooterView);
	}
	
	/**
	 * gridView is assigned before addHeadView() and addFootView() because the footer is added to
	 * it.
	 */
	public void init() {
		layoutLoading = view.findViewById(R.id.layoutLoading);
		gifview = (GifView)view.findViewById(R.id.gif1);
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
		if (hasBag) {
			setBuyBagClicker(view.findViewById(R.id.buybag));
		}
		
		anim = AnimationUtils.loadAnimation(mActivity, R.anim.bag_start);
	}
	
	/**
	 * 只设置BuyBag，不绑定点击事件
	 * @param v
	 */
	public void setBuyBag(View v) {
		mBuyBag = v;
	}
	
	/**
	 * A null view changes nothing. mSize is looked up before onOrderListSizeChange(), which uses
	 * it to set the initial visibility.
	 */
	public void setBuyBagClicker(View v) {
		if (v != null) {
			mBuyBag = v;
			mSize = (TextView) mBuyBag.findViewById(R.id.buySize);
			onOrderListSizeChange(MainApp.getAppInstance().getOrderList().size());
			
			mBuyBag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The order screen opens only when the order list has entries or hasNoPay is
					// set; otherwise the tap is ignored.
					if((!MainApp.getAppInstance().getOrderList().isEmpty()) || MainApp.getAppInstance().hasNoPay){
						Intent it = new Intent(mActivity, OrderNewActivity.class);
						it.putExtra("fromPage", "购物车图标");
						startActivity(it);
					}
				}
			});
			// Registers this fragment so later order-list size changes reach
			// onOrderListSizeChange().
			MainApp.getAppInstance().onChangeLis.add(this);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
	 *这个方法是由一个状态改变到另一个状态的时候被调用,只负责拖动和飞行
	 *OnScroll方法是确定的，无论怎么调用（屏幕移动或是松手）都至少会调用一次
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Dragging hides the bag; when scrolling stops, it reappears with the bag animation if
		// orders exist or hasNoPay is set.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
			mBuyBag.setVisibility(View.INVISIBLE);
		}
		else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if ((MainApp.getAppInstance().getOrderList().size() > 0) || MainApp.getAppInstance().hasNoPay){
				mBuyBag.setVisibility(View.VISIBLE);
				mBuyBag.startAnimation(anim);
			}
			
				// An idle state starts a footer load here only while isCanRefresh() returns true.
				if (isCanRefresh()) {
					scrollStartLoad();
				} else {
					scrollEndLoad();
					endText.setVisibility(View.VISIBLE);
				}
		}
	}
	
	boolean canEndLoad() {
		// True only above 3 items: 4 items give true, 3 give false.
		return imagerLoaderAdapter.dataProvider().size() > 3;
	}
	
	/**
	 * nowpage is advanced before loadMorePage() so the subclass fetches the new page. loading is
	 * set before that call.
	 */
	void scrollStartLoad() {
			if (loading) {
				return;
			}
			mFooterImageView.setVisibility(View.VISIBLE);
			// Stopping before starting restarts the footer animation from its first frame.
			mReverseFlipAnimation.stop();
			mReverseFlipAnimation.start();
			endText.setVisibility(View.INVISIBLE);
			
			lastnowpage = nowpage;
			// Example: nowpage 3 becomes lastnowpage 3 and nowpage 4, so loadMorePage() fetches
			// page 4.
			nowpage++;
			// While the loading flag is set, a load already running stops another one.
			loading = true;
			loadMorePage();
			// Marks a footer load so that handlerNetError() ends it through scrollEndLoad().
			headOrFoot = 2;
	}
	
	/**
	 * Clears loading so the next scroll callback can start another page, and hides the footer
	 * arrow.
	 */
	public void scrollEndLoad() {
			loading = false;
			mFooterImageView.setVisibility(View.INVISIBLE);
			mReverseFlipAnimation.stop();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// onScroll runs on every scroll frame; scrollStartLoad() starts no new page while one is
		// loading.
		if (isCanRefresh()) {
			scrollStartLoad();
		} else {
			scrollEndLoad();
			endText.setVisibility(View.VISIBLE);
		}
	}

	/* (non-Javadoc)
	 * @see com.jalleto.customer.main.MainApp.OnOrderListSizeChangeListener#onOrderListSizeChange(int)
	 */
	public void onOrderListSizeChange(int num) {
		// 0 and 4 are View.VISIBLE and View.INVISIBLE. With num 0 and hasNoPay false, the bag is
		// hidden; the count text shows only while hasNoPay is set.
		mBuyBag.setVisibility((num > 0)||MainApp.getAppInstance().hasNoPay ? 0 : 4);
		mSize.setVisibility(MainApp.getAppInstance().hasNoPay ? 0 : 4);
	}
	
	public void startBagAnim(int num) {
		// anim is loaded at the end of init(), so this does nothing before init() has run.
		if (anim != null) {
			mBuyBag.setVisibility(View.VISIBLE);
			mSize.setVisibility(MainApp.getAppInstance().hasNoPay ? 0 : 4);
			mBuyBag.startAnimation(anim);
		}
	}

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
			// Example: nowpage 5 becomes lastnowpage 5 and nowpage 1 before loading.
			// scrollEndLoad() then clears any pending footer load.
			lastnowpage = nowpage;
			nowpage = 1;
			loadMorePage();
			headOrFoot = 1;
			scrollEndLoad();
			endText.setVisibility(View.INVISIBLE);
	}
	
	public void handlerNetError() {
		// Ends whichever load headOrFoot records: a header pull completes the refresh view, and a
		// footer load stops the spinner and clears loading.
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
		// Example: totalNum 40 with 20 items gives true; with 40 items it gives false.
		return totalNum > imagerLoaderAdapter.dataProvider().size();
	}
			
	/* 实现父接口中的方法
	 * 主要用于主页进入商品详情的跳转
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		MainApp app=(MainApp)mActivity.getApplication();
		 
		// The cell's tag is cast to DataGoods; a null tag makes the click do nothing.
		DataGoods dsg = (DataGoods)view.getTag();

		if (dsg != null) {
			// Stores the item on the application before any screen opens, for every display type.
			app.setTmpDataGoods(dsg);

			Intent it;
			// Type 2 opens the promotion screen, types 1 and 3 open the special-goods screen, and
			// every other type opens the goods detail screen.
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
				// Goods detail receives no extras; the item is reachable only through
				// setTmpDataGoods above.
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
	
}
