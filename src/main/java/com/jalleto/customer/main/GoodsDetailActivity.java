/*
 * Shows one product's detail page: price, stock, images, attributes, recommendations, web detail
 * panels and a sale countdown. It starts from goods data handed over through MainApp or from an id
 * in the intent, then fetches full detail from the server. The response handler in netData fills
 * gsd, replaces mDataGs and drives the view builders, spec parsing, stock state and timers in that
 * order. Buy, add-to-bag, activity and favourite actions first ask for login, then resume in
 * onActivityResult. Purchases go through showGoodDialog, which either adds the chosen spec
 * straight away or opens a spec-picker dialog. The dialog's OrderItemView is linked to the inline
 * one.
 */
package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.jalleto.customer.adapter.GsDetailImgAdapter;
import com.jalleto.customer.adapter.MyViewPagerAdapter;
import com.jalleto.customer.bean.BaseResponce;
import com.jalleto.customer.data.DataGoods;
import com.jalleto.customer.data.DataGoodsDetail;
import com.jalleto.customer.data.DataGoodsDetailAttr;
import com.jalleto.customer.data.DataGoodsDetailRec;
import com.jalleto.customer.data.DataGoodsNorms;
import com.jalleto.customer.data.OrderItem;
import com.jalleto.customer.data.ParseJsonData;
import com.jalleto.customer.data.ShareDialog;
import com.jalleto.customer.easemob.main.activity.ChatActivity;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.tool.Util;
import com.jalleto.customer.ui.FlowIndicator;
import com.jalleto.customer.ui.ImgGridView;
import com.jalleto.customer.ui.MyScrollView;
import com.jalleto.customer.ui.MyViewPager;
import com.jalleto.customer.ui.ZoomableLayout;
import com.jalleto.customer.util.SharedSetting;
import com.jalleto.customer.util.UMLouDou;
import com.jalleto.customer.view.IsCanRefresh;
import com.jalleto.customer.view.MTextView;
import com.jalleto.customer.view.PullToRefreshView;
import com.loopj.android.http.tools.RequestListener;
import com.loopj.android.http.tools.RequestManager;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.animation.AnimatorProxy;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Buttons, countdown timers and the bag badge are driven by fields shared between the network
 * callback, the MainApp timer callbacks and click listeners, all on the main thread.
 */
@SuppressLint("HandlerLeak")
public class GoodsDetailActivity extends SwipeBackActivity implements PullToRefreshView.OnFooterRefreshListener, IsCanRefresh,
		MainApp.OnOrderListSizeChangeListener, MyScrollView.ScrollViewListener, View.OnTouchListener {
	/**
	 * Set in onCreate and used as the Context for intents, toasts and requests inside anonymous
	 * listeners.
	 */
	Context context;

	/**
	 * Request codes passed to startActivityForResult when login is needed; onActivityResult uses
	 * them to resume the action the user asked for.
	 */
	private static final int ACTIONRETURN = 102;
	private static final int BAGRETURN = 103;
	/** 登录成功后, 再打开对话框 */
	private static final int LOGIN_SUCCESS = 104;
	/**
	 * Used only by the customer-service button, so a successful login opens the chat screen
	 * directly.
	 */
	private static final int LOGIN_SUCCESS_FOR_CHAT = 105;
	private static final int BUYRETURN = 101;
	private static final int FAVRETURN = 100;

	/**
	 * Shared layout params for the OrderItemView placed in the spec dialog.
	 */
	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	/**
	 * Cart line being built for this product; getGoodsAttr replaces it on each detail load, and a
	 * specId below zero means no spec is chosen yet.
	 */
	OrderItem item;
	/**
	 * OrderItemView shown inside the spec dialog; it and attrIv point at each other through
	 * otherView.
	 */
	OrderItemView oiv;
	Dialog goodDlg;
	LinearLayout mLayout;

	/**
	 * Inline OrderItemView on the page; it exists only when the product has sizes or colours.
	 */
	OrderItemView attrIv;
	private LinearLayout attrLayout;

	private ZoomableLayout mImgLayout;

	/**
	 * norm is the entry of dgns that matches this goods id; its buyup_num is the purchase limit
	 * checked when adding to the bag.
	 */
	DataGoodsNorms norm;
	DataGoodsNorms[] dgns;
	private PullToRefreshView mPullView;

	private MyViewPager mViewPager;
	private FlowIndicator mIndicator;
	private LinearLayout layoutDesc;
	private LinearLayout layoutRecommend;

	private TextView tvAddBag;
	private TextView tvCheapBuy;
	/**
	 * Gates the buy and add-to-bag buttons; cleared when stock runs out or the timed sale has not
	 * started or has ended.
	 */
	private boolean isCanClick = true;
	boolean isCanBillClick = true;
	/**
	 * mDataGs is the list-level goods record and gsd the full detail from the server; most view
	 * code reads both, and netData replaces mDataGs with the freshly parsed item.
	 */
	private DataGoods mDataGs;
	private DataGoodsDetail gsd;
	private ImageView btnCollect;
	private ImageView img_cover;
	private ImageView iv_bag;
	private LinearLayout bagLayout;
	private TextView tvBagNum;
	private ImageView iv_top;

	/**
	 * False while an add-to-bag animation runs, which blocks a second add and stops badge updates
	 * until the animation ends.
	 */
	private boolean isAdd = true;
	private ViewGroup anim_mask_layout;
	private ViewGroup anim_fav_layout;
	private List<View> viewList = new ArrayList<View>();
	private RelativeLayout subtractLayout;// 限时减
	/**
	 * Network state of the detail request: 1 while it is in flight, 2 after a response with no
	 * JSON. onFooterRefresh retries only in state 2.
	 */
	private int netState;
	String content;
	String title;
	JSONObject jsb;
	/**
	 * Local copy of the favourite count, changed by the add and cancel callbacks and shown by
	 * updateLikeNum.
	 */
	private int favCount;
	String recId;
	/**
	 * Whether the current user has favourited this product; it picks between add and cancel when
	 * the favourite button is pressed.
	 */
	private boolean collect;

	private MyScrollView mscroll;
	private SwipeBackLayout mSwipeBackLayout;

	/**
	 * Reused RenderScript context and blur script, created on the first blurBitmap call; blurBmp
	 * keeps the last result so it can be recycled.
	 */
	private Bitmap blurBmp;
	private View blurView;
	private RenderScript rs;
	private ScriptIntrinsicBlur script;

	private int curScrollY;
	/**
	 * Despite the name, it holds the gsd_bottom_h dimension and sets the height of the strip
	 * captured by setBlurImg.
	 */
	private int statusBarHeight;
	GifImageView top_gif;
	private LinearLayout serviceLin;

	/**
	 * GIF decoded from mDataGs.gifurl when the cover page is tapped; it stays null until the first
	 * successful decode, so the download runs only once.
	 */
	GifDrawable gdrawable = null;
	GifView loadAttrGif;
	AnimatorProxy mButtonProxy;
	private ImageView iv_activity;
	private String activityUrl;
	
	/**
	 * Copied from gsd.isSelectSpec when the product has a web activity; a value of 1 lets the
	 * activity action skip the spec dialog.
	 */
	private int isSelectSpec;
	private String goodsId;
	/**
	 * isRefresh feeds isCanRefresh for the pull view and turns false once detail has loaded;
	 * isReturn makes the activity button ask for login only on its first tap.
	 */
	private boolean  isRefresh = true, isReturn = true;
	private WebView detailWvTop;
	private WebView detailWvBottom;
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		// Sets the inherited hasView flag before the base class finishes its post-create work.
		hasView = true;	
		super.onPostCreate(savedInstanceState);
	}
	
	/**
	 * Takes the one-shot goods hand-off from MainApp, clears it so another detail page cannot pick
	 * it up, and then loads detail.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
	     // Records a page-view analytics event with the fromPage extra.
	     UMLouDou.goodsPageShow(getApplicationContext(),getIntent().getStringExtra("fromPage"));
		setContentView(R.layout.gs_detail_new);
		loadAttrGif = (GifView) findViewById(R.id.attr_gif);
		loadAttrGif.setVisibility(View.VISIBLE);
		// Uses the app's shared Movie only on API 11 and above, while the attributes are loading;
		// the gif is hidden again in getGoodsAttr.
		if( loadAttrGif != null && Build.VERSION.SDK_INT > 10)
		{
			Movie movie = MainApp.getAppInstance().getMovie();
			loadAttrGif.setMovie(movie);
		}

		initWebview();

		iv_bag = (ImageView) findViewById(R.id.iv_bag);
		bagLayout = (LinearLayout) findViewById(R.id.layout_bag);
		tvBagNum = ((TextView) findViewById(R.id.tv_bg_num));
		// Makes the pager background square, as tall as the screen is wide, to match the top
		// images.
		findViewById(R.id.viewpager_bg).getLayoutParams().height = MainApp.getAppInstance().getScreenWidth();
		mSwipeBackLayout = getSwipeBackLayout();
		// A scrim colour of 0 removes the dimming behind the page while the user swipes back from
		// the left edge.
		mSwipeBackLayout.setScrimColor(0);
		mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		layoutDesc = (LinearLayout) findViewById(R.id.layoutdesc);
		layoutRecommend = (LinearLayout) findViewById(R.id.layout_recommend);
		subtractLayout = (RelativeLayout) findViewById(R.id.layout_subtract);
		iv_activity = (ImageView) findViewById(R.id.iv_activity);
		tvAddBag = (TextView) findViewById(R.id.tv_add_bag);
		tvCheapBuy = (TextView) findViewById(R.id.textViewcheapbuy);
		mDataGs = MainApp.getAppInstance().getTmpDataGoods();

		MainApp.getAppInstance().setTmpDataGoods(null);
		// specialId is added to the detail request. An empty special id becomes "0"; when MainApp
		// has none, the field is left unset.
		if(MainApp.getAppInstance().getSpecial_id()!=null){
			specialId = TextUtils.isEmpty(MainApp.getAppInstance().getSpecial_id().toString()) ?"0":MainApp.getAppInstance().getSpecial_id().toString();
		}
		initBg();
		// With no handed-over goods, the page needs an id extra; without one it closes at once.
		// With an id, initView waits until the response arrives.
		if( mDataGs == null )
		{
			goodsId = getIntent().getStringExtra("GoodsDetailActivity_gsId");
			if( TextUtils.isEmpty(goodsId))
			{
				finish();
			}
			else
			{
				netData(true,goodsId);
			}
		}
		else
		{
			// Handed-over data lets initView fill in price, stock and name before the request
			// returns; netData then takes the id from mDataGs.
			initView();
			netData(true,null);
		}
	}

	private void initWebview()
	{
		detailWvTop = (WebView) findViewById(R.id.goods_detail_wv_top);
		detailWvBottom = (WebView) findViewById(R.id.goods_detail_wv_bottom);
		MainApp.getAppInstance().setWebViewSetting(detailWvTop,true);
		MainApp.getAppInstance().setWebViewSetting(detailWvBottom,true);
	}
	/**
	 * Both web views load the same cwap page; when cwap is empty, both containers are hidden, so
	 * the page has only native content.
	 */
	@SuppressLint("JavascriptInterface")
	private void initWeviewData()
	{
		if(gsd != null)
		{
			String cwap = gsd.cwap;
			if(TextUtils.isEmpty(cwap))
			{
				this.findViewById(R.id.goods_detail_ll_top).setVisibility(View.GONE);
				this.findViewById(R.id.goods_detail_ll_bootom).setVisibility(View.GONE);
			}
			else
			{
				this.findViewById(R.id.goods_detail_ll_top).setVisibility(View.VISIBLE);
				this.findViewById(R.id.goods_detail_ll_bootom).setVisibility(View.VISIBLE);
				detailWvTop.loadUrl(cwap);
				detailWvBottom.loadUrl(cwap);
		}
		}
	}
	
	/**
	 * Re-registers the bag listener and refreshes the badge each time the page comes back, because
	 * the bag may have changed on another screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initBuyBag();
	}


	/**
	 * Timer callback for timed sales (gsSaleType 4), registered by updateSaleType. On each tick it
	 * chooses one of four states: out of stock, not yet open, open, or closed.
	 */
	class RefreshTime implements MainApp.UpdateTimeInterface{

		@Override
		public void updateLimitTime() {
			// A zero open or close time means the sale has no window, so nothing is updated.
			if(gsd.gsOpenTime == 0 || gsd.gsCloseTime == 0){
				return;
			}
			if(gsd.gsStockNum < 1){
				isCanClick = false;
				findViewById(R.id.start_end2).setVisibility(View.GONE);
				tvCheapBuy.setText(R.string.gs_arrivalnotice);
				setBackgroundResource();
				return;
			}
			// Uses the plain device clock here, which replaces the server-adjusted value that
			// netData stored in currentTime.
			currentTime = System.currentTimeMillis();
			if(currentTime <= gsd.gsOpenTime ){
				findViewById(R.id.layout_time).setVisibility(View.VISIBLE);
				// Milliseconds until opening, cast to int for setHourMinStr; for example, opening
				// in 2 hours gives 7,200,000 and the "HH:mm:ss" branch.
				int tt = (int)(gsd.gsOpenTime - currentTime);
				tvCheapBuy.setText(R.string.gsd_startwill);
				setBackgroundResource();
				setHourMinStr(tt, true);
				isCanClick = false;
				isCanBillClick = false;
			}else if(currentTime <= gsd.gsCloseTime){
	     		isCanClick = true;	
				findViewById(R.id.start_end2).setVisibility(View.GONE);
				((TextView) findViewById(R.id.start_end4)).setText(R.string.gsd_end);
				tvCheapBuy.setText(R.string.gs_buycheap);
				tvCheapBuy.setBackgroundColor(Color.parseColor("#ef485a"));
				tvAddBag.setBackgroundColor(Color.parseColor("#f9713b"));
				updateSubtract();
				isCanBillClick = true;
			}else{
				findViewById(R.id.start_end2).setVisibility(View.GONE);
				isCanClick = false;
				tvCheapBuy.setText(R.string.gsd_startend);
				setBackgroundResource();
				isCanBillClick = false;
				hideSubtract();
			}
			
		}
	}
	
	/**
	 * Shows the discount hint if it is currently valid, starts the shared MainApp timer and
	 * registers a LimitTime callback once; the null check keeps repeated calls from registering
	 * more.
	 */
	void updateSubtract(){
		initSubtractString();
		MainApp.getAppInstance().startTimer();
		if (limitTime == null) {
			limitTime = new LimitTime();
			MainApp.getAppInstance().setUpdateTimeInterface(limitTime);
		}
	}

	/**
	 * One-off check at setup: the hint appears only when limitStartTime < now <= limitEndTime. For
	 * example, a start of 1000 and an end of 5000 show it at 3000 but not at 5000 or later.
	 */
	void initSubtractString(){
		if( gsd.limitStartTime == 0 || gsd.limitEndTime == 0)
			return;
		// For timed sales, a discount that starts after the sale closes can never apply, so it is
		// hidden at once.
		if(mDataGs.gsSaleType == 4 && gsd.gsCloseTime < gsd.limitStartTime) {
			hideSubtract();
			return;
		}
		long currentTime = System.currentTimeMillis();	
		if( currentTime > gsd.limitStartTime)
		{
			if( currentTime <= gsd.limitEndTime)
			{
					updateSubtractView();	
			}
		}
	}
	
	/**
	 * Needs gsd and a non-empty subtractHint; otherwise the discount views keep their visibility.
	 */
	private void updateSubtractView(){
		if(gsd == null || TextUtils.isEmpty(gsd.subtractHint))
		return;
		subtractLayout.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_subtract)).setText(gsd.subtractHint);
		findViewById(R.id.tv_reduce).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_reduce)).setText( gsd.subtractPrice);
	}

	/**
	 * Hides the discount banner, the reduced price and the countdown that LimitTime fills in.
	 */
	void hideSubtract(){
		subtractLayout.setVisibility(View.GONE);
		findViewById(R.id.tv_reduce).setVisibility(View.GONE);
		findViewById(R.id.tv_top_countdown).setVisibility(View.GONE);
	}
	

	/**
	 * Timer callback for the discount window. While the discount is active it shows a countdown to
	 * limitEndTime, and once the window has passed it hides the discount views.
	 */
	class LimitTime implements MainApp.UpdateTimeInterface{

		@Override
		public void updateLimitTime() {
			long currentTime = System.currentTimeMillis();
			if( gsd.limitStartTime == 0 || gsd.limitEndTime == 0)
				return;
			// For timed sales, the discount is also hidden once the sale itself has closed, even
			// if the discount window is still open.
			if(mDataGs.gsSaleType == 4 && (gsd.gsCloseTime < gsd.limitStartTime || currentTime > gsd.gsCloseTime)) {
				hideSubtract();
				return;
			}
			if( currentTime > gsd.limitStartTime)
			{
				if( currentTime <= gsd.limitEndTime)
				{
						// Remaining discount time in ms; for example, 90 minutes left gives
						// 5,400,000, which is above TIME_HOUR, so it is shown as "01:30:00".
						int tt = (int)(gsd.limitEndTime - currentTime);
						setLimitHourMinStr(tt,true);
						
				}
				else if( currentTime > gsd.limitEndTime)
				{
					hideSubtract();
				}
			}
		}
	}
	
	/**
	 * Binds views and click handlers and fills in the list-level fields of mDataGs. It runs either
	 * in onCreate or, for id-only launches, in the first successful detail response.
	 */
	void initView() {
		
		statusBarHeight = (int) getResources().getDimension(R.dimen.gsd_bottom_h);
		mPullView = (PullToRefreshView) findViewById(R.id.PullToRefreshView2);
		mPullView.setOnFooterRefreshListener(this);
		mPullView.setIsCanRefresh(this);
		mPullView.setIsExtend(true);
		mViewPager = (MyViewPager) findViewById(R.id.viewpager);
		mIndicator = (FlowIndicator) findViewById(R.id.mIndicator);
		mImgLayout = (ZoomableLayout) findViewById(R.id.layoutimgs);
		blurView = findViewById(R.id.relativeLayout1);
		btnCollect = (ImageView) findViewById(R.id.buttonSave);
		iv_top = (ImageView) findViewById(R.id.iv_top);
		serviceLin = (LinearLayout) findViewById(R.id.gs_detail_service_lin);
		mscroll = (MyScrollView) findViewById(R.id.scrollView1);
		mscroll.setOnScrollViewListener(this);  
		mscroll.setOnTouchListener(this);
		// The visible frame's top is the height of the status bar, which ZoomableLayout receives
		// along with the scroll view it sits in.
		Rect frame = new Rect();   
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		mImgLayout.setParentView(mscroll, frame.top);
		findViewById(R.id.gs_detail_service).
		setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Needs item, dgns and norm, which are set only after getGoodsAttr has run on a
				// detail response; before that the user sees a toast instead.
				if (item !=null && dgns != null && norm != null)
				{					
				
				if (!Util.getLoginStatus(context)) {
					Intent it = new Intent(context,
							LoginActivity.class);
					it.putExtra("type", 1);
					startActivityForResult(it, LOGIN_SUCCESS_FOR_CHAT);

				} else {
					String name = SharedSetting
							.getUserChatName(GoodsDetailActivity.this);
					// Chat opens only when the user has a stored chat name; with an empty name the
					// tap does nothing.
					if (!name.isEmpty()) {
						Intent it = new Intent(
								GoodsDetailActivity.this,
								ChatActivity.class);
						it.putExtra("toChatUsername",
								gsd.kfUid);
						it.putExtra("supplierName",
								gsd.supplierName);
						it.putExtra("kfIcon",
								gsd.kfIcon);
						it.putExtra("goodsUrl",
								gsd.goodsUrl);
						it.putExtra("gsName", mDataGs.gsName);
						it.putExtra("fromPage", "goodsDetail");
						// Passes the first top image and the low price with a small currency sign
						// to the chat screen.
						it.putExtra("image", mDataGs.topImgUrl[0]);
						it.putExtra("price", Html.fromHtml("<small>￥</small>"+ Util.floatTrans(mDataGs.gsLowPrice)).toString());
						startActivity(it);
					}
				}
			}
			else{
				Toast.makeText(GoodsDetailActivity.this, "无商品详细信息", Toast.LENGTH_SHORT).show();
			}
		  }
		});
				
		// Add-to-bag uses action type 2 and buy-now uses type 0; both stop when isCanClick is
		// false and ask for login first, resuming through onActivityResult.
		tvAddBag.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!isCanClick)
								return;
							if( !Util.getLoginStatus(GoodsDetailActivity.this))
							{
								Intent it = new Intent(GoodsDetailActivity.this,LoginActivity.class);
								it.putExtra("type", 1);
								startActivityForResult(it,BAGRETURN);
								return;
								}
							showGoodDialog(2);

					}
				});
		tvCheapBuy.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!isCanClick)
								return;
							if( !Util.getLoginStatus(GoodsDetailActivity.this))
							{
								Intent it = new Intent(GoodsDetailActivity.this,LoginActivity.class);
								it.putExtra("type", 1);
								startActivityForResult(it,BUYRETURN);
								return;
							}
							showGoodDialog(0);

					}
				});
		// The activity button uses action type 1. It asks for login only while isReturn is true,
		// so after the first login attempt later taps go straight to showGoodDialog.
		iv_activity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isReturn && !Util.getLoginStatus(GoodsDetailActivity.this))
				{
					Intent it = new Intent(GoodsDetailActivity.this,LoginActivity.class);
					it.putExtra("type", 1);
					startActivityForResult(it,ACTIONRETURN);
					isReturn = false;
				}
				else
				{
					showGoodDialog(1);
				}
			}
		});
		findViewById(R.id.layout_showorder).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startShowList();

			}
		});

		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// upView is not declared in this class; it is hidden when it exists, before the
				// page closes.
				if( upView != null)
				{
					upView.setVisibility(View.INVISIBLE);
				}
				finish();
			}
		});
		findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				goHome();
			}
		});
		findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				goHome();
			}
		});
		findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new ShareDialog(context,false,0,
						null,mDataGs,null,0,null);

			}
		});
		findViewById(R.id.btn_tel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Util.callPhone(context, getString(R.string.tel));
			}
		});
		
		// Tapping page 0 when a cover exists plays the cover GIF in place; any other page opens
		// the full-screen image viewer at the tapped index.
		mViewPager.setOnItemClickListener(new MyViewPager.OnItemClickListener() {

			@Override
			public void onItemClick(int currentItem) {
				if( currentItem == 0 && !Util.isEmpty(mDataGs.coverurl))
				{
					if( gdrawable == null )
					{
						img_cover.setVisibility(View.GONE);
						findViewById(R.id.layout_round).setVisibility(View.GONE);
						findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
						// The GIF bytes come from gifurl, while the cover image was loaded from
						// coverurl. If decoding fails, gdrawable stays null, the GIF view is shown
						// empty and the next tap downloads again.
						JsonRequest.loadImageByte(context, mDataGs.gifurl, new APIManager.OnLoadBytes() {
							
							@Override
							public void onLoadBytesOk(byte[] bmp) {
								try {
									gdrawable = new GifDrawable(bmp);
								} catch (IOException e) {
									e.printStackTrace();
								}
								findViewById(R.id.progressBar1).setVisibility(View.GONE);
								top_gif.setVisibility(View.VISIBLE);
								top_gif.setImageDrawable(gdrawable);
								if( gdrawable != null)
								{
									gdrawable.start();
									findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
								}
								
							}
						});
					}
				}
				else
				{
				Intent intent = new Intent(GoodsDetailActivity.this, ImagesActivity.class);
				intent.putExtra("ImagesActivity_index", currentItem);
				intent.putExtra("ImagesActivity_show", true);
				intent.putExtra("ImagesActivity_imgs", mDataGs.topImgUrl);
				intent.putExtra("ImagesActivity_thumbs", mDataGs.topImgUrl);
				intent.putExtra("ImagesActivity_gsId", mDataGs.gsId);
				startActivity(intent);
				}
			}
		});
		updateStockNum();
		// Scrolls back to the top after a 400 ms delay through MainApp's shared handler.
		iv_top.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainApp.getAppInstance().mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mscroll.scrollTo(0, 0);
					}
				}, 400);
			}
		});
		// Replaces the tv_more listener set earlier, so only this one runs.
		findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View arg0)
			{
				MainApp.getAppInstance().goHome();
				
			}
		});

		if( mDataGs != null)
		{
		
			if( !TextUtils.isEmpty(mDataGs.gsBreakText))
			{
				findViewById(R.id.RelativeLayout4).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.textView1)).setText(mDataGs.gsBreakText);
			}
			TextView stockNum = (TextView) findViewById(R.id.left_tv);
			// Stock and sold counts come from the list-level data here; updateDetailView writes
			// them again after the detail loads.
			stockNum.setText(getString(R.string.stock)+String.valueOf(mDataGs.gsStockNum));
			TextView buyNum = (TextView) findViewById(R.id.right_tv);
			buyNum.setText(getString(R.string.sold)+String.valueOf(mDataGs.baseMarketNum));
			((TextView) findViewById(R.id.textView3)).setText(Html.fromHtml("<small>￥</small>"+Util.floatTrans(mDataGs.gsLowPrice)));
			if (mDataGs.gsName != null) {
				((MTextView) findViewById(R.id.textView2)).setMText(mDataGs.gsName);
				((MTextView) findViewById(R.id.textView2)).invalidate();
			}
			
			if(!TextUtils.isEmpty(mDataGs.gsDiscount)){
				TextView tv = (TextView) findViewById(R.id.tv_discount);
				tv.setVisibility(View.VISIBLE);
				// The discount text fills the gs_numzhe format with gsDiscount and also reveals
				// the tv_free label.
				tv.setText(String.format(getString(R.string.gs_numzhe), mDataGs.gsDiscount));
				findViewById(R.id.tv_free).setVisibility(View.VISIBLE);
			}
		}
	}
	 
	/**
	 * From API 11, where per-view layer types exist, the three dotted-line views are drawn with a
	 * software layer.
	 */
	@SuppressLint("NewApi")
	void initBg() {
		if (Build.VERSION.SDK_INT >= 11) {
			findViewById(R.id.dotted_line1).setLayerType(View.LAYER_TYPE_SOFTWARE,
					null);
			findViewById(R.id.dotted_line2).setLayerType(View.LAYER_TYPE_SOFTWARE,
					null);
			findViewById(R.id.dotted_line3).setLayerType(View.LAYER_TYPE_SOFTWARE,
					null);
		}
	}

	Animation anim;

	/**
	 * Reloads the bag animation, registers for bag-size changes and attaches the bag button, which
	 * needs login before opening the order screen.
	 */
	void initBuyBag() {
		anim = AnimationUtils.loadAnimation(this, R.anim.bag_start);
		// This runs on every resume, so the listener is added to onChangeLis only when it is not
		// already there.
		if (!MainApp.getAppInstance().onChangeLis.contains(this))
			MainApp.getAppInstance().onChangeLis.add(this);
		bagLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if( !Util.getLoginStatus(context))
				{
					Intent it = new Intent(context,LoginActivity.class);
					it.putExtra("type", 1);
					startActivityForResult(it,LOGIN_SUCCESS);
					return;
				}
				Intent it = new Intent(GoodsDetailActivity.this,OrderNewActivity.class);
				it.putExtra("fromPage", "购物车图标");
				startActivity(it);
			}
		});
		// The 300 ms delay lets the page settle before the badge is set. The badge is shown only
		// for a non-empty bag and is skipped while an add animation is running.
		if (!MainApp.getAppInstance().getOrderList().isEmpty()  || MainApp.getAppInstance().hasNoPay) {
			MainApp.getAppInstance().mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (isAdd) {
						findViewById(R.id.layout_bg_num)
								.setVisibility(
										!MainApp.getAppInstance().getOrderList().isEmpty()? View.VISIBLE
												: View.GONE);
						tvBagNum.setText(MainApp.getAppInstance().getOrderList() != null ? String
								.valueOf(MainApp.getAppInstance()
										.getOrderList().size()) : "");
					}
				}
			}, 300);

		}
	}

	/**
	 * Bag-size callback from MainApp. A count of 0 clears the text but keeps the badge visible
	 * when hasNoPay is set.
	 */
	@Override
	public void onOrderListSizeChange(int num) {
		if (isAdd) {
			findViewById(R.id.layout_bg_num).setVisibility(
					num > 0 || MainApp.getAppInstance().hasNoPay ? View.VISIBLE : View.INVISIBLE);
			tvBagNum.setText(num > 0 ? String.valueOf(num) : "");
		}
	}

	/**
	 * Opens the buyer-reviews list; this needs both the goods data and the loaded detail.
	 */
	void startShowList() {
		if (mDataGs == null || gsd == null)
			return;
		Intent it = new Intent(this, ShowOrderActivity.class);
		it.putExtra("ShowOrderActivity_gsId", mDataGs.gsId);
		it.putExtra("ShowOrderActivity_isBask", gsd.is_bask);
		startActivity(it);
	}

	/**
	 * Formats a duration rather than a date. With GMT, a duration of 3,725,000 ms formats as
	 * "01:02:05" under "HH:mm:ss"; a local time zone would shift the hour.
	 */
	@SuppressLint("SimpleDateFormat")
	String getTimeStr(long ms,String format){
		SimpleDateFormat formatter = new SimpleDateFormat(format);		
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		return formatter.format(ms);
	}

	/**
	 * Grey colours used whenever buying is unavailable.
	 */
	void setBackgroundResource(){
		tvAddBag.setBackgroundColor(Color.parseColor("#b5b5b5"));
		tvAddBag.setTextColor(Color.parseColor("#f1f1f1"));
		tvCheapBuy.setBackgroundColor(Color.parseColor("#7d7d7d"));
		tvCheapBuy.setTextColor(Color.parseColor("#e9e9e9"));
	}
	RefreshTime refreshTime;
	/**
	 * Sets the first timed-sale button state from currentTime, which netData has adjusted by the
	 * server time gap. This runs before RefreshTime takes over on timer ticks.
	 */
	void initSaleTypeString(){
		if(currentTime <= mDataGs.gsOpenTime ){
			tvCheapBuy.setText(R.string.gsd_startwill);
			setBackgroundResource();
			isCanClick = false;
			isCanBillClick = false;
		}else if(currentTime <= mDataGs.gsCloseTime){
     		isCanClick = true;		
			tvCheapBuy.setBackgroundColor(Color.parseColor("#ef485a"));
			tvAddBag.setBackgroundColor(Color.parseColor("#fe5d2d"));
			isCanBillClick = true;			
		}else{
			isCanClick = false;
			tvCheapBuy.setText(R.string.gsd_startend);
			setBackgroundResource();
			isCanBillClick = false;
		}
	}
	LimitTime limitTime;
	/**
	 * TIME_HOUR is 3,600,000 ms and TIME_DAY is 86,400,000 ms; both fit in an int.
	 */
	static final int TIME_HOUR = 60*60*1000;
	static final int TIME_DAY = 24*60*60*1000;// 24小时
	
	/**
	 * Writes the discount countdown into tv_top_countdown. At a day or more it shows whole days,
	 * for example 2.5 days gives 2. Above an hour it uses HH:mm:ss, and below that mm:ss.
	 */
	void setLimitHourMinStr(int tt, boolean isStart)
	{
		if( tt >= TIME_DAY)
		{
			if( isStart )
			{
				int days = tt /TIME_DAY;
				
				TextView tv = (TextView) findViewById(R.id.tv_top_countdown);
				// An alpha of 153 out of 255 makes the countdown background about 60 percent
				// opaque.
				tv.getBackground().setAlpha(153);
				tv.setVisibility(View.VISIBLE);
				SpannableString spb = new SpannableString(String.format(getString(isStart?R.string.limit_close:R.string.limit_start), days));
				tv.setText(spb);
			}
		}
		else if( tt > TIME_HOUR )
		{
			if(isStart)
			{
				String str = getTimeStr(tt,"HH:mm:ss");
				
				findViewById(R.id.tv_top_countdown).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.tv_top_countdown)).setText(str+"后结束");
			}
		}else{

			String str = getTimeStr(tt,"mm:ss");
			findViewById(R.id.tv_top_countdown).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tv_top_countdown)).setText(str+"后结束");

		}
	}
	
	/**
	 * Same thresholds as setLimitHourMinStr, but for the timed-sale opening countdown. The day
	 * count goes to start_end1, and shorter spans go to time_1 with start_end2 shown.
	 */
	void setHourMinStr(int tt, boolean isStart)
	{
		
		if( tt >= TIME_DAY)
		{
			if( isStart )
			{
				int days = tt /TIME_DAY;
				TextView tv = (TextView) findViewById(R.id.start_end1);
				tv.setVisibility(View.VISIBLE);
				SpannableString spb = new SpannableString(String.format(getString(isStart?R.string.gsd_start:R.string.gsd_close), days));
				// Styles the text from the fourth character up to four characters before the end;
				// for a 10-character string, that is characters 3 to 5.
				spb.setSpan(new TextAppearanceSpan(this, R.style.gsd_startclose), 3, spb.length() - 4, 0);
				tv.setText(spb);
			}
		}
		else if( tt > TIME_HOUR )
		{
			if(isStart)
			{
				findViewById(R.id.start_end1).setVisibility(View.GONE);
				findViewById(R.id.start_end2).setVisibility(View.VISIBLE);
				String str = getTimeStr(tt,"HH:mm:ss");
				((TextView)findViewById(R.id.time_1)).setText(str);
			}
		}else{
			findViewById(R.id.start_end1).setVisibility(View.GONE);
			findViewById(R.id.start_end2).setVisibility(View.VISIBLE);
			String str = getTimeStr(tt,"mm:ss");
			((TextView)findViewById(R.id.time_1)).setText(str);
		}
	}

	/**
	 * Sets the buy button from the list-level stock. At zero stock it greys the buttons, clears
	 * any spec selection and removes the activity button's click handler.
	 */
	void updateStockNum(){
		if( mDataGs != null)
		{
			if( mDataGs.gsStockNum > 0)
			{
				isCanClick = true;
				tvCheapBuy.setText(R.string.gs_buycheap);
				tvCheapBuy.setBackgroundColor(Color.parseColor("#ef485a"));
			}else{
				isCanClick = false;
				tvCheapBuy.setText(R.string.gs_arrivalnotice);
				setBackgroundResource();
				if( attrIv != null)
				{
					attrIv.setAllGridNotSele();
				}
				iv_activity.setOnClickListener(null);
			}
			 if (gsd == null)
				return;
		}
	}

	/**
	 * Sale type 4 is a timed sale, handled by RefreshTime, and only while stock remains; any other
	 * type only runs the discount timer.
	 */
	void updateSaleType()
	{
		if(mDataGs.gsSaleType != 4){
			updateSubtract();//限时减购
		}else if(gsd.gsStockNum >= 1){//限时购
			initSaleTypeString();
			MainApp.getAppInstance().startTimer();
			refreshTime = new RefreshTime();
			MainApp.getAppInstance().setUpdateTimeInterface(refreshTime);
		}
	}
	
	/**
	 * Captures a strip of the scroll view statusBarHeight pixels high, blurs it with radius 5 and
	 * sets it as blurView's background. The previous blurred bitmap and the unblurred capture are
	 * recycled.
	 */
	void setBlurImg()
	{
		Bitmap bmp = getBitmapByView(mscroll, -mscroll.getScrollY() - mscroll.getHeight(), statusBarHeight);
		if(  blurBmp != null && !blurBmp.isRecycled())
		{
			blurBmp.recycle();
		}
		blurBmp = blurBitmap(this, bmp, 5);
		bmp.recycle();
		blurView.setBackgroundDrawable(new BitmapDrawable(blurBmp)); 
	}
	/**
	 * Fills the header, service button, price, discount and break banner from mDataGs and gsd,
	 * then rebuilds the top image pager. It expects gsd to be non-null, which the netData caller
	 * provides.
	 */
	@SuppressLint("NewApi")
	public void updateDetailView() {
		
		if( mDataGs != null)
		{
			if( !TextUtils.isEmpty(mDataGs.gsBreakText))
			{
				
				findViewById(R.id.RelativeLayout4).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.textView1)).setText(mDataGs.gsBreakText);
			}
		
		String name  =	SharedSetting.getUserChatName(this);
		// A logged-in user without a chat name sees the disabled service icon.
		if( name.isEmpty() && Util.getLoginStatus(this))
		{
			((ImageView) findViewById(R.id.gs_detail_service_icon)).
			setImageResource(R.drawable.order_service_unable);	
		}
    	// Without a customer-service uid the service button is made unclickable; a kfShow value of
    	// "0" hides the whole service row.
    	if(gsd.kfUid == null || gsd.kfUid.length()< 1){
			findViewById(R.id.gs_detail_service).setClickable(false);
			((ImageView) findViewById(R.id.gs_detail_service_icon)).
			setImageResource(R.drawable.order_service_unable);
        }
    	if (gsd.kfShow != null && gsd.kfShow.equals("0")) 
    	{
    		serviceLin.setVisibility(View.GONE);
		}
		
		TextView stockNum = (TextView) findViewById(R.id.left_tv);
		stockNum.setText(getString(R.string.stock)+String.valueOf(mDataGs.gsStockNum));
		TextView buyNum = (TextView) findViewById(R.id.right_tv);
		buyNum.setText(getString(R.string.sold)+String.valueOf(mDataGs.baseMarketNum));
		((TextView) findViewById(R.id.textView3)).setText(Html.fromHtml("<small>￥</small>"+Util.floatTrans(mDataGs.gsLowPrice)));
		((MTextView) findViewById(R.id.textView2)).setMText(mDataGs.gsName);
		((MTextView) findViewById(R.id.textView2)).invalidate();
		findViewById(R.id.view63).setVisibility(View.VISIBLE);
		if(!TextUtils.isEmpty(mDataGs.gsDiscount)){
			TextView tv = (TextView) findViewById(R.id.tv_discount);
			tv.setVisibility(View.VISIBLE);
			tv.setText(String.format(getString(R.string.gs_numzhe), mDataGs.gsDiscount));
			findViewById(R.id.tv_free).setVisibility(View.VISIBLE);
		}
		if( !TextUtils.isEmpty(mDataGs.gsBreakImg) && !TextUtils.isEmpty(mDataGs.gsBreakTit)){
			findViewById(R.id.layoutbreak).setVisibility(View.VISIBLE);
			findViewById(R.id.view_break).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.textView10)).setText(mDataGs.gsBreakTit);
			APIManager.loadUrlImage(mDataGs.gsBreakImg, ((ImageView) findViewById(R.id.imageView1)));
		}
		
		String strHigh = Util.floatTrans(mDataGs.gsHighPrice);
		((TextView) findViewById(R.id.textView6)).setText(strHigh);
		// The GIF/cover page is built every time, but it is added to the pager only when coverurl
		// is non-empty, which makes it page 0.
		View vg = View.inflate(this, R.layout.gsd_gif_view, null);
		top_gif = (GifImageView) vg.findViewById(R.id.imageviewGif);
		img_cover = (ImageView) vg.findViewById(R.id.imgCover);
		vg.findViewById(R.id.layout_round).getBackground().setAlpha(90);
		viewList.clear();
		if( gsd != null )
		{
			if( !Util.isEmpty(mDataGs.coverurl))
			{
				APIManager.loadUrlImage(mDataGs.coverurl, img_cover);
				viewList.add(vg);
			}
		}
		if( mDataGs.topImgUrl != null)
		{
			int length = mDataGs.topImgUrl.length;
			for( int i = 0; i < length; i++)
			{
				View v = View.inflate(this, R.layout.gs_top_item, null);
				final ImageView top_imv = (ImageView) v.findViewById(R.id.topImg);
				if( i == 0 )
				{
					// The first top image is filled synchronously from gsImgUrl2 through
					// ImageLoader, so a picture shows before the full-size download finishes;
					// other pages start with the default image.
					Bitmap bmp = ImageLoader.getInstance().loadImageSync(mDataGs.gsImgUrl2);
					if( bmp != null )
					{
						top_imv.setImageBitmap(bmp);
					}
					else
					{
						top_imv.setImageResource(R.drawable.ic_default);
					}
				}
				else
				{
					top_imv.setImageResource(R.drawable.ic_default);
				}
				// Resizes each top image to fit a square of screen width. For a 1080 px screen, an
				// 800x600 image becomes 1080x810, a 600x800 image becomes 810x1080 and a square
				// image becomes 1080x1080.
				APIManager.urlImage(mDataGs.topImgUrl[i],top_imv, new APIManager.LoadEndCallBackBitmap()
				{
					
					@Override
					public void callback(Bitmap bitmap)
					{
						if( bitmap == null )
						{
							return;
						}
						int ww = bitmap.getWidth();
						int hh = bitmap.getHeight();
						if( ww == 0 || hh == 0)
						{
							return;
						}
						float hw = (float)hh/ww;
						if( ww > hh)
						{
							top_imv.getLayoutParams().width = MainApp.getAppInstance().getScreenWidth();
							top_imv.getLayoutParams().height = (int) (MainApp.getAppInstance().getScreenWidth()*hw);	
						}
						else if( ww < hh)
						{
							top_imv.getLayoutParams().height = MainApp.getAppInstance().getScreenWidth();
							top_imv.getLayoutParams().width = (int) (MainApp.getAppInstance().getScreenWidth()/hw);
						}
						else
						{
							top_imv.getLayoutParams().width = MainApp.getAppInstance().getScreenWidth();
							top_imv.getLayoutParams().height = MainApp.getAppInstance().getScreenWidth();
						}
						top_imv.setImageBitmap(bitmap);
					}
				});
				viewList.add(v);
				
			}
		
		}
		// The indicator count follows viewList, so it includes the cover page when one was added.
		mIndicator.setCount(viewList.size());
		mViewPager.setAdapter(new MyViewPagerAdapter(viewList));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mIndicator.setSeletion(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		}
	}

	/**
	 * Blurs a mutable copy of the bitmap with RenderScript's intrinsic blur; the radius must lie
	 * in the range ScriptIntrinsicBlur accepts, above 0 and up to 25. The RenderScript context and
	 * script are created once and reused.
	 */
	public Bitmap blurBitmap(Context context, Bitmap sentBitmap, int radius)
	{
		Bitmap bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);
		if( rs == null )
		{
			rs = RenderScript.create(context);
			script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		}
		
		Allocation input = Allocation.createFromBitmap(rs, sentBitmap, Allocation.MipmapControl.MIPMAP_NONE,
		        Allocation.USAGE_SCRIPT);
		Allocation output = Allocation.createTyped(rs, input.getType());
		script.setRadius(radius);

		script.setInput(input);

		script.forEach(output);

		output.copyTo(bitmap);
		return bitmap;
	}

	/**
	 * Opens the order screen with OrderNewActivity_isShowNo set and this page as the source.
	 */
	void startOrderView()
	{
		Intent it = new Intent(this, OrderNewActivity.class);
		it.putExtra("OrderNewActivity_isShowNo", true);
		it.putExtra("fromPage", "商品详情页");
		startActivity(it);
	}

	/**
	 * Draws the whole scroll view into a bitmap as wide as the view and hh pixels high, after
	 * moving the canvas by yy, so only the part that lands in that band is kept.
	 */
	static public Bitmap getBitmapByView(ScrollView scrollView, int yy,
			int hh) {
		Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), hh,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(0, yy);
		scrollView.draw(canvas);
		return bitmap;
	}

	/**
	 * Horizontal paging applies only with more than one page and when the touch is above the
	 * pager's bottom as scrolled. For example, with a pager height of 1080 and a scrollY of 300, y
	 * must be below 780.
	 */
	public boolean canHorizontalScroll(int y)
	{
		return mViewPager.getChildCount() > 1 && y < mViewPager.getHeight() - mscroll.getScrollY();
	}

	/**
	 * Runs a purchase action once a spec is chosen. Type 0 adds to the bag and opens the order
	 * screen, type 1 opens the activity page with the choice, and type 2 adds to the bag with the
	 * flying-icon animation.
	 */
	void entraceOrderView(int type)
	{
		switch( type)
		{
		case 0:
			AddOrderItem(type);
			startOrderView();
			
			break;
		case 1:
			sendGiftUrl(getParamsUrl());
			break;
		case 2:
			AddOrderItem(type);
			UMLouDou.cartPageShow(getApplicationContext());
			
			DisplayMetrics dm = new DisplayMetrics();   
			getWindowManager().getDefaultDisplay().getMetrics(dm);   
			int widthPixels = dm.widthPixels;   
			int heightPixels = dm.heightPixels;   
			// The icon starts at the screen centre, moved 35 dp left, and flies toward the bag
			// button.
			int screenX = widthPixels/2;   
			int screenY = heightPixels/2;
			
			int[] start_location = new int[2];
			start_location[0] = screenX - Util.dip2px(context, 35);
			start_location[1] = screenY;
			
			ImageView iv_bag_anim = new ImageView(context);
			iv_bag_anim.setImageResource(R.drawable.shopping_icon);
			setAnim(iv_bag_anim, start_location);
			
			// Asks MainApp to save the changed order list after the add-to-bag.
			MainApp.getAppInstance().saveUpdateOrderItemList();
			break;
		}
	}

	
	/**
	 * Adds item to the bag, or raises the quantity of the same goods and spec, within the limit.
	 * The limit check is item.num + the total already in the bag <= norm.buyup_num; for example, a
	 * limit of 5 with 3 already in the bag allows 2 more but not 3.
	 */
	private void AddOrderItem(int type)
	{
		if(isAdd)
		{
			    OrderItem existItem = MainApp.getAppInstance().getOrderItemByIdAndSpId(item.gsId, item.specId);
		     	int  all = MainApp.getAppInstance().countnumById(item.gsId);
				boolean isReturn = false;
				// For add-to-bag, isAdd stays false until the animation ends; a rejected add sets
				// it back at once.
				if( type == 2)
				{
					isAdd = false;
				}
				if( existItem == null || (existItem != null && existItem.specId != item.specId))
				{
					if(item.num+all <= norm.buyup_num )
					{
						MainApp.getAppInstance().addOrderList(item.clone(), true);

					}else{
						isReturn = true;
					}
				
				}
				else{
					if(item.num+all <= norm.buyup_num){
						existItem.num += item.num;
					}else{
						isReturn = true;
					}
				}
				
				if(isReturn){
					Toast.makeText(this, "限购"+norm.buyup_num+"件", Toast.LENGTH_SHORT).show();
					isAdd = true;
				}else{
					// Stores the detail JSON in MainApp after a successful add.
					MainApp.getAppInstance().setJSONObjectTmp(jsb);
				}
			
		}

		
	}
	

	/**
	 * Flies a bag icon from the screen centre to the bag button. It fades in over 100 ms, then
	 * shrinks to 18 percent while moving at a steady speed horizontally and with acceleration
	 * vertically, which gives a curved path.
	 */
	private void setAnim(final ImageView v, final int[] start_location) {// 用于设置小球移动的动画
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
		final int[] end_location = new int[2];// 这是用来存储动画结束位置的X、Y坐标
		
		iv_bag.getLocationInWindow(end_location);// 这是购物车按钮在屏幕的X、Y坐标。也就是动画结束后小球的X、Y坐标

		AlphaAnimation alphaAnimator = new AlphaAnimation(0f,1f);
		alphaAnimator.setDuration(100);
		v.startAnimation(alphaAnimator);
		alphaAnimator.startNow();
		alphaAnimator.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				
				ScaleAnimation scaleAnimator = new ScaleAnimation(1f,0.18f,1f,0.18f,-1,0f,-1,0f);
				scaleAnimator.setDuration(1200);
				
				// The horizontal target is an offset from the left edge of 45 dp, or 75 dp when
				// the service row is visible, because that row pushes the bag button right.
				int endX = 0 - start_location[0]
						+ Util.dip2px(context, serviceLin.getVisibility() == View.GONE ? 45
								: 75);// 动画位移的X坐标
				int endY = end_location[1] - start_location[1];// 动画位移的Y坐标
				TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX,
						0, 0);
				translateAnimationX.setInterpolator(new LinearInterpolator());
				translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
				translateAnimationX.setFillAfter(true);
		
		
				TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
						0, endY);
				translateAnimationY.setInterpolator(new AccelerateInterpolator());
				translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
				translateAnimationX.setFillAfter(true);
				AnimationSet set = new AnimationSet(false);
				set.setFillAfter(false);
				set.addAnimation(scaleAnimator);
				set.addAnimation(translateAnimationY);
				set.addAnimation(translateAnimationX);
				// The set's duration of 800 ms applies to every child animation, so the scale also
				// runs for 800 ms, not 1200.
				set.setDuration(800);// 动画的执行时间
				view.startAnimation(set);
				set.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						v.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					// When the animation ends, the icon is hidden, the badge fades in with the new
					// bag count, and isAdd is set back so another add can run.
					@Override
					public void onAnimationEnd(Animation animation) {
						v.setVisibility(View.GONE);
						
						ValueAnimator scaleAnim = ObjectAnimator.ofFloat(
								findViewById(R.id.layout_bg_num), "alpha",
								new float[] { 0.0f, 1.0f });
						scaleAnim.setDuration(800);
						scaleAnim.start();
						findViewById(R.id.layout_bg_num).setVisibility(
								!MainApp.getAppInstance().getOrderList()
										.isEmpty() ? View.VISIBLE : View.GONE);
						tvBagNum.setText(MainApp.getAppInstance()
								.getOrderList() != null ? String
								.valueOf(MainApp.getAppInstance().getOrderList()
										.size()) : "");
						isAdd = true;
						anim_mask_layout.removeView(v);

					}
				});
			}
		});
	}
	

	/**
	 * Adds a full-screen transparent LinearLayout to the window's decor view so animated icons can
	 * be drawn over the whole page.
	 */
	private ViewGroup createAnimLayout() {
		 ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
		
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * Places the view by its margins at the given window coordinates inside the animation layer.
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.leftMargin = x;
		llp.topMargin = y;
		view.setLayoutParams(llp);
		return view;
	}

	/**
	 * Sends a request that records how a spec was chosen: 0 for a direct action and 1 for a
	 * confirm in the dialog. The response is ignored.
	 */
	void commitAttrInfo(int value) {
		RequestManager.getInstance(context)
				.get(JsonRequest.HOST + "m=Other&a=actionSpec&action_from="
						+ value, new RequestListener() {

					@Override
					public void onStart() {
						
					}

					@Override
					public void onProgress(int bytesWritten, int totalSize, int actionId) {
						
					}

					@Override
					public void onCompleted(int statusCode, JSONObject data,
							String description, int actionId) {
						
					}
					
				},0);
	}
	/**
	 * Goes straight to the action when a spec is already chosen, or for activity actions when
	 * isSelectSpec is 1. Otherwise it opens the spec dialog.
	 */
	void showGoodDialog(int type)
	{
		if (item !=null && dgns != null && norm != null) {

		if( item.specId > -1 || (type == 1 && isSelectSpec == 1)){
			entraceOrderView( type);
			commitAttrInfo(0);
		}else{
			showGoodDlg( type);
		}
	  }else{
		Toast.makeText(this, "无商品详细信息", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The dialog is built once and reused. Each call gives the confirm button a new handler for
	 * this actionId and builds a new OrderItemView, unless noNormAttr has already handled a
	 * product without specs.
	 */
	private void showGoodDlg(final int actionId) {
		if (goodDlg == null) {
			
			goodDlg = new Dialog(this, R.style.dialog_choose_attr);
			goodDlg.setContentView(R.layout.good_det_bg);
			WindowManager.LayoutParams lay = goodDlg.getWindow()
					.getAttributes();
			setParams(lay);
			Window dialogWindow = goodDlg.getWindow();
			dialogWindow.setWindowAnimations(R.style.anim_pop_bottombar); // 添加动画
			dialogWindow.setGravity(Gravity.BOTTOM);
			mLayout = (LinearLayout) goodDlg.findViewById(R.id.linearLayout1);
			goodDlg.findViewById(R.id.button1).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							goodDlg.dismiss();
						}
					});
		}

		if (!noNormAttr(actionId)) {
			goodDlg.findViewById(R.id.textView1).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (dgns != null) {
								// Confirm needs a chosen spec. After the action runs, the inline
								// attribute view at index 1 is replaced so it shows the updated
								// selection.
								if( item.specId <0)
								{
									Toast.makeText(GoodsDetailActivity.this, "请选择规格", Toast.LENGTH_SHORT).show();
								}
								else
								{
									entraceOrderView(actionId);
									commitAttrInfo(1);
									attrLayout.removeViewAt(1);
									addAttrIv();
											
									goodDlg.dismiss();
								}
								
								
							}

						}
					});

			mLayout.removeAllViews();
			oiv = new OrderItemView(this, dgns,true, item,null,actionId==1?true:false);
			mLayout.addView(oiv.view, lp);
			goodDlg.show();
			// Links the dialog view and the inline view so each can reach the other through
			// otherView.
			oiv.otherView = attrIv;
				
			attrIv.otherView = oiv;
		}

	}
	
	/**
	 * Builds the activity URL with user, goods, quantity and spec. A spec of 0 or below is sent
	 * empty; for example, user 7, goods 12, quantity 2 and spec 0 give
	 * "user_id=7&goods_id=12&num=2&spec_id=".
	 */
	private String getParamsUrl()
	{
		return activityUrl+"user_id="+MainApp.getAppInstance().getUser_id()+
		"&goods_id="+item.gsId+"&num="+item.num+"&spec_id="+(item.specId>0?item.specId:"");
	}

	/**
	 * Sets MainApp's special id to this goods id before opening the promotion page; a detail page
	 * created later reads it back in onCreate.
	 */
	void sendGiftUrl(String url)
	{
		Intent it = new Intent(this, PromotionDetailActivity.class);
		it.putExtra("PromotionDetailActivity_activeUrl", url);
		it.putExtra("WebviewActivity_isShare", gsd.isShare);
		MainApp.getAppInstance().setSpecial_id(mDataGs.gsId);
		startActivity(it);
	}

	/**
	 * Rebuilds item from mDataGs, parses all specs and picks the one for this goods. With sizes or
	 * colours it shows the inline picker; otherwise it hides the divider line.
	 */
	void getGoodsAttr(JSONObject jsb){
		item = new OrderItem();
		item.gsId =mDataGs.gsId;
		item.gsImgSmallUrl = mDataGs.gsImgSmallUrl;
		item.gsDesc = mDataGs.gsDesc;
		dgns = ParseJsonData.parseDataGoodsNorms(jsb);
		norm = MainApp.getDataGoodsNormsById(item.gsId, dgns);
		 findViewById(R.id.attr_gif_layout).setVisibility(View.GONE);
		 loadAttrGif.setVisibility(View.GONE);
		if (norm != null && (norm.sizes != null || norm.colors != null)) {

			attrLayout = (LinearLayout) findViewById(R.id.layout_attr);
			attrLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.layout_attr_total).setVisibility(View.VISIBLE);
			addAttrIv();
			// After one second, an out-of-stock product has its spec options made unselectable.
			attrLayout.postDelayed(new Runnable() {
				
				@Override
				public void run() {
				if( mDataGs.gsStockNum < 1 )
				{
					attrIv.setAllGridNotSele();
				}
					
				}
			}, 1000);
		}else{
			findViewById(R.id.attr_gif_top_line).setVisibility(View.GONE);
		}
	}
	/**
	 * Inserts a new inline OrderItemView at child index 1 of attrLayout; the dialog confirm
	 * handler removes that index before calling this again.
	 */
	void addAttrIv(){
		
		attrIv = new OrderItemView(this, dgns,false, item,gsd.sizeTableUrl,false);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = Util.dip2px(null,0);
		lp.bottomMargin = Util.dip2px(null,10);
		attrLayout.addView(attrIv.view, 1, lp);
	}
	/**
	 * For a product with no colours or sizes, it uses the first attrs entry as the spec with a
	 * quantity of 1 and runs the action without a dialog. It returns false when the product has
	 * specs to pick.
	 */
	boolean noNormAttr(int type) {

		if (norm.colors == null && norm.sizes == null) {
			item.specId = norm.attrs[0].specId;
			item.num = 1;
			switch (type) {
			case 0: {
				OrderItem existItem = MainApp.getAppInstance().getOrderItemByIdAndSpId(item.gsId, item.specId);
				
				int  all = MainApp.getAppInstance().countnumById(item.gsId);
				if( existItem == null || (existItem != null && existItem.specId != item.specId))
				{
					MainApp.getAppInstance().addOrderList(item.clone(), false);
				}else{
					// Here the limit is checked only when the same spec is already in the bag;
					// case 0 then opens the order screen even after the limit toast.
					if(item.num+all > norm.buyup_num){
						Toast.makeText(this, "限购"+norm.buyup_num+"件", Toast.LENGTH_SHORT).show();
						break;
					}
					existItem.num += item.num;
				}
				MainApp.getAppInstance().setJSONObjectTmp(jsb);
				startOrderView();
			}
				break;
			case 1:
				sendGiftUrl(getParamsUrl());
				break;
			case 2:
				entraceOrderView(type);
				commitAttrInfo(0);
				break;
			default:
				break;
			}
			return true;
		}
		return false;
	}

	/**
	 * Makes the dialog full width and as tall as the screen minus the status-bar offset of the
	 * visible frame.
	 */
	private void setParams(WindowManager.LayoutParams lay) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		Rect rect = new Rect();
		View view = getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);

		lay.height = dm.heightPixels - rect.top;
		lay.width = dm.widthPixels;
	}

	/**
	 * Pulling the footer retries the detail request only after a failed load that left gsd empty.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
			if( gsd == null && netState == 2 )
			{
				netData(false,null);
		}
		
	}
	/**
	 * Fetches detail by mDataGs.gsId, or by gsId when no goods were handed over, with user_id and
	 * special_id added. Callers may pass null for gsId when mDataGs is set.
	 */
	void netData(final boolean isFirst ,String gsId)
	{
		netState = 1;
		RequestManager
				.getInstance(context)
				.get(JsonRequest.HOST + "m=Goods&a=info&goods_id="
						+ (mDataGs!=null?mDataGs.gsId:gsId)+"&user_id="+MainApp.getAppInstance().getUser_id()+"&special_id="+specialId,
						null, new RequestListener() {

							@Override
							public void onStart() {
								
							}

							@Override
							public void onProgress(int bytesWritten, int totalSize, int actionId) {
								
							}

							@Override
							public void onCompleted(int statusCode,
									JSONObject json, String description, int actionId) {
								
								// Ends a footer refresh in progress when the pull view reports
								// footer state 4.
								if(mDataGs != null) {
									if (mPullView.getFootState() == 4) {
										mPullView.onFooterRefreshComplete();
									}
								}
								if( json == null )
								{
									netState = 2;
			
								}else{
									try{
										// The order matters here. gsd must be parsed before
										// initView and updateDetailView, and mDataGs must be
										// replaced before getGoodsAttr builds item from it.
										gsd = ParseJsonData.parseDataGoodsDetail(json);
										if( mDataGs == null )
										{
											GoodsDetailActivity.this.initView();
										}
										mDataGs = ParseJsonData.parseDataGoodsItem(json.getJSONObject("data"));
										initWeviewData();
										getGoodsAttr(json);
										updateDetailView();
									} catch (JSONException e){
										e.printStackTrace();
									}
									if( json == null ){
										btnCollect.setVisibility(View.VISIBLE);
										AlphaAnimation fadeImage = new AlphaAnimation(0f, 0.5f);
										fadeImage.setDuration(1000);
										fadeImage.setRepeatCount(0);
										fadeImage.setRepeatMode(Animation.RESTART);
										fadeImage.setFillEnabled(true);
										fadeImage.setFillAfter(true);
										btnCollect.setAnimation(fadeImage);
										fadeImage.startNow();
									}else{
										btnCollect.setVisibility(View.VISIBLE);
									}
									// These three read gsd directly and run after the try block; a
									// parse failure that leaves gsd null would reach them.
									updateFavCount();
									updateImgsView();
									updateRecView();
									if(gsd != null && mDataGs != null){

										// Stock and sold counts from the detail replace the
										// list-level values, so updateStockNum acts on fresh
										// stock.
										if(gsd.gsStockNum != mDataGs.gsStockNum){
											mDataGs.gsStockNum = gsd.gsStockNum;
											mDataGs.baseMarketNum = gsd.baseMarketNum;
										}
										// isWap 1 enables the activity feature; the activity
										// button shows only when btnShow is also 1.
										if(gsd.isWap == 1){
											isSelectSpec = gsd.isSelectSpec;
											if(gsd.btnShow== 1){
												APIManager.loadUrlImage(gsd.btnIcon, iv_activity);
												activityUrl = gsd.activityUrl;
												iv_activity.setVisibility(View.VISIBLE);
											}
											
										}else{
											iv_activity.setVisibility(View.GONE);
										}
										
										updateStockNum();
										isRefresh = false;
										// differ is local time minus server time, and currentTime
										// becomes local time plus that gap. For example, a server
										// time of 1000 and a local time of 1500 give 2000.
										long differ = System.currentTimeMillis() - gsd.currentTime; //与服务器时间差
										currentTime = System.currentTimeMillis() + differ;
										updateSaleType();
									}
								}
								
							}
						}, false, 0);

	}
	private long currentTime;

	
	/**
	 * Flies a heart from the favourite button 80 dp up and 80 dp left while it grows from 0.3 to
	 * 1.5 times its size over 600 ms, then hides it.
	 */
	void setFavAnim(View v){
		v.setVisibility(View.VISIBLE);
		anim_fav_layout = null;
		anim_fav_layout = createAnimLayout();
		anim_fav_layout.addView(v);// 把动画小球添加到动画层
		int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
		btnCollect.getLocationInWindow(start_location);// 这是获取收藏按钮的在屏幕的X、Y坐标
		// Moves the start point 15 dp to the right of the button's left edge.
		start_location[0] = start_location[0] + Util.dip2px(context, 15);
		start_location[1] = start_location[1];

		final View view = addViewToAnimLayout(anim_fav_layout, v, start_location);

		ScaleAnimation scaleAnimator = new ScaleAnimation(0.3f,1.5f,0.3f,1.5f,-1,0f,-1,0f);
		scaleAnimator.setDuration(600);


		int endX = -Util.dip2px(context, 80);
		int endY = -Util.dip2px(context, 80);
		TranslateAnimation translateAnimationX = new TranslateAnimation(-10, endX, 0,0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,0,endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(scaleAnimator);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(600);// 动画的执行时间
		view.startAnimation(set);
		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Builds the attribute rows and the recommendation grid. An exception from the recommendation
	 * build is only printed, so the rest of the page stays.
	 */
	private void updateRecView(){
		getGsDesc(gsd.dgdAtt);
		((TextView)findViewById(R.id.tv_dec)).setVisibility(TextUtils.isEmpty(gsd.introduceDec)?View.GONE:View.VISIBLE);
		((TextView)findViewById(R.id.tv_dec)).setText(gsd.introduceDec);
		try {
			getGsRecommend(gsd.dgdRec);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Adds a placeholder for each detail image, with the size-table image first when sizeTableUrl
	 * is set. Each download then replaces its placeholder at the same index, so the order stays
	 * the same whatever order the downloads finish in.
	 */
	private void updateImgsView(){
		if(gsd != null)
		{
			isRefresh = false;
			findViewById(R.id.layoutpull).setVisibility(View.VISIBLE);
			boolean hasHtm = !TextUtils.isEmpty(gsd.html);
			if(hasHtm){
				TextView desc = (TextView) findViewById(R.id.txt_gsd_det);
				desc.setVisibility(View.VISIBLE);
				desc.setText(Html.fromHtml(gsd.html));
			}else
				findViewById(R.id.txt_gsd_det2).setVisibility(View.VISIBLE);
			boolean hasSizeUrl = !TextUtils.isEmpty(gsd.sizeTableUrl);
			if( gsd.imgUrl != null)
			{
				// For example, 4 detail images plus a size table give 5 slots: slot 0 is the table
				// and slot i uses imgUrl[i-1].
				int len = gsd.imgUrl.length + (hasSizeUrl?1:0);
				mImgLayout.removeAllViews();
				for( int i = 0; i < len ; i++)
				{
					final View view = View.inflate(this, R.layout.gs_detail_img, null);
					mImgLayout.addView(view);
					final  int index = i;
					String str = "";
					if( hasSizeUrl )
					{
						
						if( i == 0)
						{
							str = gsd.sizeTableUrl;
						}
						else
						{
							str = gsd.imgUrl[i-1];
						}
					}
					else
					{
						str = gsd.imgUrl[i];
					}

					APIManager.urlImage(str,((ImageView) view.findViewById(R.id.imageView1)), new APIManager.LoadEndCallBackBitmap()
					{
						
						@Override
						public void callback(Bitmap bitmap)
						{
							if( bitmap == null )
							{
								return;
							}
							int ww = bitmap.getWidth();
							float hh = bitmap.getHeight();
							if( ww == 0 || hh == 0)
							{
								return;
							}
							final View view = View.inflate(GoodsDetailActivity.this, R.layout.gs_detail_img, null);
							ImageView imv = (ImageView) view.findViewById(R.id.imageView1);
							// Titles use the slot index, which counts the size table when there is
							// one.
							if( gsd.gsTit != null && index < gsd.gsTit.length)
							{
								((TextView)view.findViewById(R.id.textView1)).setText(gsd.gsTit[index]);
							}
						
							// Width is the screen width minus 20 dp, and height follows the aspect
							// ratio. For example, 1020 px wide and a 750x1000 image give a height
							// of 1360.
							int imgWW = MainApp.getAppInstance().getScreenWidth()-Util.dip2px(null, 20);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							float hw = (float)hh/ww;
							
							lp.width = imgWW;
							lp.height = (int) (imgWW*hw);
							view.setLayoutParams(lp);
							RelativeLayout.LayoutParams lp2 = (android.widget.RelativeLayout.LayoutParams) imv.getLayoutParams();
							lp2.width = lp.width;
							lp2.height = lp.height;
							imv.setLayoutParams(lp2);
							imv.setScaleType(ImageView.ScaleType.CENTER_CROP);
							imv.setImageBitmap(bitmap);
							mImgLayout.removeViewAt(index);
							mImgLayout.addView(view,index);
						}
					});
				}
			}
		}
	}
	/**
	 * Shows the server's favourite count and state, keeps the favourite id, and attaches a toggle
	 * that asks for login first.
	 */
	private void updateFavCount(){
		updateLikeNum(gsd.favCount, false);
		favCount = gsd.favCount;
		recId = String.valueOf(gsd.fav_id);
		if( gsd.isfav == 1){
			collect = true;
			btnCollect.setImageResource(R.drawable.det_like_press);
			((TextView) findViewById(R.id.textViewLike)).setTextColor(Color.parseColor("#ef485a"));
		}
		btnCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Util.getLoginStatus(GoodsDetailActivity.this)) {
					Intent intent = new Intent(GoodsDetailActivity.this,
							LoginActivity.class);
					intent.putExtra("type", 1);
					startActivityForResult(intent, FAVRETURN);
				} else {
					btnCollect.setEnabled(false);
					if (!collect) {
						AddFavorites();
					} else {
						CancelFavorites();
					}
				}
			}
		});

	}
	/**
	 * A count below 1 shows the collect label in grey; otherwise it shows the number, in red only
	 * right after the user adds a favourite.
	 */
	private void updateLikeNum(int favCount, boolean isAddFav) {
		TextView tvc = (TextView) findViewById(R.id.textViewLike);
		tvc.setVisibility(View.VISIBLE);
		if (favCount < 1) {
			tvc.setText(getString(R.string.collect));
			tvc.setTextColor(Color.parseColor("#b1a7a7"));
		} else {
			tvc.setText(String.valueOf(favCount));
			if (isAddFav) {
				tvc.setTextColor(Color.parseColor("#ef485a"));
			} else {
				tvc.setTextColor(Color.parseColor("#b1a7a7"));
			}
		}
	}

	/**
	 * Applies favourite results on the main thread. 0 means unfavourited, 1 means favourited, 604
	 * means already favourited, 504 means the response could not be handled, and 404 re-enables
	 * the button that was disabled on click.
	 */
	Handler rsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				btnCollect.setImageResource(R.drawable.det_like);
				if (favCount == 0) {
					((TextView) findViewById(R.id.textViewLike))
							.setVisibility(View.INVISIBLE);
				}
				updateLikeNum(favCount, false);
				Toast.makeText(GoodsDetailActivity.this,
						getString(R.string.fav_fail), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				btnCollect.setImageResource(R.drawable.det_like_press);
				ImageView iv_fav_anim = new ImageView(context);
				iv_fav_anim.setImageResource(R.drawable.det_like_press);
				setFavAnim(iv_fav_anim);
				updateLikeNum(favCount,true);
				Toast.makeText(GoodsDetailActivity.this,
						getString(R.string.fav_success), Toast.LENGTH_SHORT)
						.show();
				break;
			case 604:
				btnCollect.setImageResource(R.drawable.det_like_press);
				Toast.makeText(GoodsDetailActivity.this,
						getString(R.string.faved), Toast.LENGTH_SHORT)
						.show();
				break;
			case 504:
				Toast.makeText(GoodsDetailActivity.this,
						getString(R.string.fav_fail), Toast.LENGTH_SHORT)
						.show();
				break;
			case 404:
				btnCollect.setEnabled(true);
				break;
			default:
				break;
			}
		}

	};
	
	 /**
	  * Splits attributes into long ones (name + value longer than 10 characters), each shown in
	  * its own row, and short ones shown two to a row. An exception while filling rows ends the
	  * method without an error.
	  */
	 void getGsDesc (DataGoodsDetailAttr[] array)
	 {
		if(array != null)
		{
			layoutDesc.removeAllViews();
			if(array.length>0)
			{
				findViewById(R.id.layout_arr).setVisibility(View.VISIBLE);
			}
			List<String> slist = new ArrayList<String>();
			List<String> dlist = new ArrayList<String>();
			for (int i = 0;i<array.length;i++)
			{
				DataGoodsDetailAttr dg = new DataGoodsDetailAttr();
				dg = array[i];
				String text = dg.attributeName+dg.attributeValue;
				int len = text.length();
				if (isMax(len))
					slist.add("<font color=#313131>"+dg.attributeName+"</font> <font color=#838383>"+dg.attributeValue+"</font>");
				else
					dlist.add("<font color=#313131>"+dg.attributeName+"</font> <font color=#838383>"+dg.attributeValue+"</font>");
			}
			try{
			int index = 0;
		if (slist.size() == 0) {
			// i moves two steps each round. For 3 short entries, round 0 fills row 0 with entries
			// 0 and 1, and round 2 fills row 1 with entry 2. The read of entry 3 then throws into
			// the outer catch, which ends the loop.
			for (int i = 0; i <= dlist.size(); i++) {
				LinearLayout ll = (LinearLayout) View.inflate(this, R.layout.good_desc_double, null);
				
				// Only ceil(n/2) rows are added; a layout inflated past that count is filled but
				// never attached.
				if (index < (int)Math.ceil(Double.valueOf(dlist.size())/2)) {
					ll.setId(index);
					layoutDesc.addView(ll);
					index++;
				}
				TextView txt_name = (TextView) ll.findViewById(R.id.textView1);
				TextView txt_value = (TextView) ll.findViewById(R.id.textView2);
				txt_name.setText(Html.fromHtml(dlist.get(i)));
				i = i + 1;
				txt_value.setText(Html.fromHtml(dlist.get(i)));
			}
			
		} else {
			for (int i = 0; i < slist.size() || (i == 1 && isGoOn == false); i++) {
				// Paired rows are emitted once, just before the second long row or after the only
				// one; the exception
				// that ends the inner loop sets isGoOn and steps i back so the long row at that
				// index is still drawn.
				if(i!=0&&isGoOn == false){
						try {
							// Same two-per-row fill as above. Reading past the end of dlist always
							// throws, which moves control to the catch below.
							for (int j = 0; j <= dlist.size(); j++) {
							LinearLayout ll = (LinearLayout) View.inflate(this, R.layout.good_desc_double, null);
							if (index < (int)Math.ceil(Double.valueOf(dlist.size())/2)) {
								ll.setId(index);
								layoutDesc.addView(ll);
								index++;
							}
							TextView txt_name = (TextView) ll.findViewById(R.id.textView1);
							TextView txt_value = (TextView) ll.findViewById(R.id.textView2);
							txt_name.setText(Html.fromHtml(dlist.get(j)));
							j = j + 1;
							txt_value.setText(Html.fromHtml(dlist.get(j)));
							}
						} catch (Exception e) {
							i = i - 1;
							isGoOn = true;
						}
				} else {
					 LinearLayout ll = (LinearLayout) View.inflate(this, R.layout.good_desc_single, null);
					 ll.setId(i);
					 layoutDesc.addView(ll); 
					 TextView txt_name = (TextView) ll.findViewById(R.id.textView1);
					 txt_name.setText(Html.fromHtml(slist.get(i)));
				}
			 }
			}
			} catch(Exception e) {

			}
		  }
		}
	private boolean isGoOn;
	
	/**
	 * Returns true for lengths above 10; for example, "Material" plus "Cotton" gives 14, which is
	 * long.
	 */
	boolean  isMax(int width)
	{
		if (width > 10)
			return true;
		return false;
	}
	/**
	 * Puts recommended goods images in a grid. Tapping one opens SpecialGoodsActivity with that
	 * item's specialId.
	 */
	void getGsRecommend(final DataGoodsDetailRec[] array) throws Exception {
		if(array != null)
		{
			layoutRecommend.removeAllViews();
			if(array.length>0)
			{
				findViewById(R.id.layout_rec).setVisibility(View.VISIBLE);
			}
			String[] imgs = new String[array.length];
			for (int i = 0; i < array.length; i++) {
					imgs[i] = array[i].imgurl;
			}
			LinearLayout ll = (LinearLayout) View.inflate(this, R.layout.gs_gridview_layout, null);
			ImgGridView gv = (ImgGridView) ll.findViewById(R.id.gridView4);
			GsDetailImgAdapter adapter = new GsDetailImgAdapter(imgs, this);
			gv.setAdapter(adapter);
			layoutRecommend.addView(ll);
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Intent it = new Intent(context,SpecialGoodsActivity.class);
							it.putExtra("fromType", "商品详情，推荐商品");
					   		it.putExtra("SpecialGoodsActivity_gsId", String.valueOf(array[position].specialId));
					   		context.startActivity(it);
						}
						
					});
		}
	}
	void goHome()
	{
		MainApp.getAppInstance().goHome();
	}

	/**
	 * Sends the spec only when one is chosen: a specId of 0 or -1 sends an empty value.
	 */
	private void AddFavorites() {
		// api/index.php?m=Favorites&a=add&user_id=1&goods_id=1&spec_id=2
		String specId;
		if (item.specId != 0 && item.specId != -1) {
			specId = String.valueOf(item.specId);
		} else {
			specId = "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(JsonRequest.HOST).append("m=Favorites").append("&a=add")
				.append("&goods_id=").append(mDataGs.gsId).append("&user_id=")
				.append(MainApp.getAppInstance().getUser_id())
				.append("&spec_id=").append(specId);
		String url = sb.toString();
		JsonRequest.get(this, url, new FastJsonHttpResponseHandler<BaseResponce>(this, BaseResponce.class){
			@Override
			public void onSuccess(int statusCode, Header[] headers, BaseResponce t) {
				try{
					if( t!=null ){
						if( t.success()){
							// On success the result is the new favourite id; a "-604" result marks
							// the item as already favourited.
							int data_result = Integer.parseInt(t.getResult());
							collect = true;
							favCount++;
							recId = String.valueOf(data_result);
							rsHandler.sendEmptyMessage(1);
						}else if("-604".equals(t.getResult().toString()))
						{
							collect = true;
							rsHandler.sendEmptyMessage(604);
						}
					}
				}catch(Exception e){
					rsHandler.sendEmptyMessage(504);
					e.printStackTrace();
				}finally{
					// 404 is sent after every onSuccess, whatever the outcome, so the button is
					// re-enabled.
					rsHandler.sendEmptyMessage(404);
				}
			}
		});

	}
	private void CancelFavorites() {
		StringBuilder sb = new StringBuilder();
		sb.append(JsonRequest.HOST).append("m=Favorites").append("&a=del")
				.append("&goods_id=").append(mDataGs.gsId)
				.append("&user_id=").append(MainApp.getAppInstance().getUser_id());
		String url = sb.toString();
		JsonRequest.get(this, url, new FastJsonHttpResponseHandler<BaseResponce>(this, BaseResponce.class){
			@Override
			public void onSuccess(int statusCode, Header[] headers, BaseResponce t) {
				try{
					// A result of 1 confirms the removal; any other result leaves collect and
					// favCount unchanged.
					if( t!=null && Integer.parseInt(t.getResult()) == 1){
						collect = false;
						favCount--;
						rsHandler.sendEmptyMessage(0);
					}
				}catch(Exception e){
					rsHandler.sendEmptyMessage(504);
					e.printStackTrace();
				}finally{
					rsHandler.sendEmptyMessage(404);
				}
			}
		
		});

	}
	/**
	 * After login, this resumes the action that asked for it. The favourite request depends only
	 * on being logged in now, while the other actions need RESULT_OK.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
			if (requestCode == FAVRETURN && Util.getLoginStatus(this)) {
				if (!collect) {
					AddFavorites();
				} else {
					CancelFavorites();
				}
			} else {
				if( resultCode == RESULT_OK && requestCode == BUYRETURN)
				{
					showGoodDialog(0);
				}
				if( resultCode == RESULT_OK && requestCode == ACTIONRETURN)
				{
					// After logging in for the activity, the detail is fetched again and the
					// activity dialog is opened.
					netData(false, goodsId);
					showGoodDialog(1);
				}
				if( resultCode == RESULT_OK && requestCode == BAGRETURN)
				{
					showGoodDialog(2);
				}
				if( resultCode == RESULT_OK && requestCode == LOGIN_SUCCESS){
					Intent it = new Intent(GoodsDetailActivity.this,OrderNewActivity.class);
					it.putExtra("fromPage", "购物车图标");
					startActivity(it);
				}
				if( resultCode == RESULT_OK && requestCode == LOGIN_SUCCESS_FOR_CHAT ){
					
					// This repeats the chat start from the service button; if the user has no chat
					// name, the disabled icon is shown instead.
					if (item !=null && dgns != null && norm != null) {

						String name = SharedSetting
								.getUserChatName(GoodsDetailActivity.this);
						
						if (name.isEmpty()) {
							((ImageView) findViewById(R.id.gs_detail_service_icon)).
							setImageResource(R.drawable.order_service_unable);
							return;
						}
						Intent it = new Intent(GoodsDetailActivity.this, ChatActivity.class);
						it.putExtra("toChatUsername", gsd.kfUid);
						it.putExtra("supplierName", gsd.supplierName);
						it.putExtra("kfIcon", gsd.kfIcon);
						it.putExtra("goodsUrl", gsd.goodsUrl);
						it.putExtra("gsName", mDataGs.gsName);
						it.putExtra("fromPage", "goodsDetail");
						it.putExtra("image", mDataGs.topImgUrl[0]);
						it.putExtra("price", Html.fromHtml("<small>￥</small>"+ Util.floatTrans(mDataGs.gsLowPrice)).toString());
						startActivity(it);
					} else {
						Toast.makeText(this, "无商品详细信息", Toast.LENGTH_SHORT).show();
						return;
					}
					
				}
			
			super.onActivityResult(requestCode, resultCode, data);
		}
			
	}
	
	
	@Override
	protected void onDestroy() {
		// The sale timer, the discount timer and the bag listener are unregistered here.
		MainApp.getAppInstance().onChangeLis.remove(this);
		MainApp.getAppInstance().removeUpdateTimeInterface(limitTime);
		if( refreshTime != null )
		{
			MainApp.getAppInstance().removeUpdateTimeInterface(refreshTime);
		}
		super.onDestroy();
	}
	/**
	 * Special id added to the detail request, taken from MainApp in onCreate.
	 */
	private String  specialId;
	/**
	 * Shows the back-to-top button once scrolled past 1000 px, unless the scroll view has focus.
	 */
	@Override
	public void onScrollChanged(int scrollY) {
		curScrollY = scrollY;
		if( scrollY > 1000 && !(mscroll.isFocused())){
			iv_top.setVisibility(View.VISIBLE);
		}else{
			iv_top.setVisibility(View.GONE);
		}
	}

	@Override
	public void scrollStop() {
		
	}

	@Override
	public void scrollStart() {
		
	}

	/**
	 * Lets the pull view refresh only until detail has loaded.
	 */
	@Override
	public boolean isCanRefresh() {
		return isRefresh;
	}

	/**
	 * Move, up and cancel events cancel any pending hideViewRunnable. It returns false so the
	 * scroll view still handles the touch.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) { 
        case MotionEvent.ACTION_DOWN: 
        case MotionEvent.ACTION_POINTER_DOWN:
                break;
        case MotionEvent.ACTION_MOVE:
        	MainApp.getAppInstance().mHandler.removeCallbacks(hideViewRunnable);
                break;
        case MotionEvent.ACTION_UP:
                 case MotionEvent.ACTION_CANCEL:
        	MainApp.getAppInstance().mHandler.removeCallbacks(hideViewRunnable);
        }
        
		return false;
	}
	/**
	 * Hides the back-to-top button when it runs on MainApp's handler.
	 */
	private Runnable hideViewRunnable = new Runnable() {
		@Override
		public void run() {
			iv_top.setVisibility(View.GONE);

		}
	};
}
