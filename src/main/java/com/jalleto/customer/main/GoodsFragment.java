/*
 * Builds the home goods screen. It fetches a home JSON object from the server, parses category
 * types and templates from it, fills a header with the templates and a horizontal category tab
 * bar, and passes the grid list setup to the superclass through init(). The inflated root view and
 * the fetched JSON are kept in fields so that a recreated view reuses them, and a login flag on
 * the app instance makes it discard both. Scrolling drives three pieces of UI: the tab bar slides
 * in once the header is scrolled past, an index counter appears past the ninth item, and a delayed
 * message shows a back-to-top button after scrolling stops. After the first load it may fetch a
 * notice and show it as a text or picture dialog, storing a notice code in shared settings so that
 * one-time notices are not repeated.
 */
package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.bean.HomeResponce;
import com.jalleto.customer.bean.NoticeResponce;
import com.jalleto.customer.data.DataHomeType;
import com.jalleto.customer.data.DataSpeciallist;
import com.jalleto.customer.data.ParseJsonData;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.tool.Util;
import com.jalleto.customer.ui.NoticeDialog;
import com.jalleto.customer.util.MadCoin;
import com.jalleto.customer.util.SharedSetting;
import com.jalleto.customer.view.HomeTemplatesView;
import com.jalleto.customer.view.PullToRefreshView;
import com.loopj.android.http.tools.RequestListener;
import com.loopj.android.http.tools.RequestManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The lint suppression is needed because a non-default constructor that takes an Activity is
 * declared alongside the default one.
 */
@SuppressLint("ValidFragment")
public class GoodsFragment extends SpecialListFragment {

	private static final String TAG = "GoodsFragment";
	static final float hh_ww = 0.25F;
	/**
	 * At construction the fragment is not attached yet, so getActivity() returns null here;
	 * mActivity is filled in later from the inflater context in onCreateView or in addHeadView.
	 */
	public GoodsFragment() {
		mActivity = getActivity();
		initImgData();
	}

	/**
	 * Stores the given activity at once, so mActivity is usable before the fragment is attached.
	 */
	public GoodsFragment(Activity act) {
		mActivity = act;
		initImgData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// 如果有了登录信息 ,则从新加载数据
		if (MainApp.getAppInstance().isLogin) {
			// Nulling the cached view, JSON and adapter makes the code below inflate a fresh
			// layout and refetch the home data; the flag is reset so this happens once per login,
			// and the pager timer is stopped before its adapter is dropped.
			view = null;
			homeJson = null;
			MainApp.getAppInstance().isLogin = false;
			mAdapter = null;
			if(mViewPager!=null)
			mViewPager.stopTimer();
		}

		if (view != null) {
			// A View can have only one parent, so the cached view must be detached from its old
			// container before it is returned, or adding it again throws IllegalStateException.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
			return view;
		}

		view = inflater.inflate(R.layout.goods_list, container, false);

		// initListner dereferences ivFav, ivFocus and ivSearch, which initView sets, so this order
		// must be kept.
		initView();

		initGvIndex();

		initListner();
		if (mActivity == null)
			mActivity = (Activity) inflater.getContext();
		// With no cached JSON a network fetch starts and its callback calls initUpdateData; with
		// cached JSON the page is rebuilt at once without a request.
		if (homeJson == null)
			initHomeData();
		else
			initUpdateData();
		return view;
	}

	/**
	 * Static, so it is shared by every instance; onResume refreshes it from Util.getLoginStatus,
	 * and it decides whether favorites opens login and which branch changeShowMove takes.
	 */
	public static boolean islogin=false;
	/**
	 * 初始化控件
	 */
	private void initView() {
		showTip = (TextView) view.findViewById(R.id.tip_goods);
		tvTopNotice = (TextView) view.findViewById(R.id.tv_top_notice);
		tvCoin = (TextView) view.findViewById(R.id.tv_coin);
		txtCoinDay = (TextView) view.findViewById(R.id.txt_coin_day);
		tabLayuout=(LinearLayout) view.findViewById(R.id.tabLayout);
		tabScrollView=(HorizontalScrollView) view.findViewById(R.id.tabScrollView);
		ivFav=(ImageView) view.findViewById(R.id.iv_fav);
		ivFocus=(ImageView) view.findViewById(R.id.iv_allfocus);
		ivSearch=(ImageView) view.findViewById(R.id.iv_search);
	}
	
	/**
	 * 监听事件
	 */
	private void initListner(){
		ivFav.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// When logged out, login is started for result with REL_LIKE, and onActivityResult
				// opens FavActivity after a RESULT_OK, so favorites open right after a successful
				// login.
				if(!islogin)
				{
					Intent it=new Intent(getActivity(), LoginActivity.class);
					it.putExtra("type",1);
					startActivityForResult(it, REL_LIKE);
				}else
				{
					Intent it_like = new Intent(getActivity(),
							FavActivity.class);
					getActivity().startActivity(it_like);
				}
			}
			
		});
		
		ivFocus.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),AttentionActivity.class));
			}
			
		});
		
		ivSearch.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),SearchActivity.class));
			}
			
		});
		
		
		gvIndexAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				gvIndexRelay.setBackgroundResource(R.drawable.list_numb_press);
				// Posted so the jump runs after the current click handling; the target position is
				// the adapter's view type count minus 6, e.g. 8 view types select position 2.
				gvIndexRelay.post(new Runnable() {

					@Override
					public void run() {
						DataSpeciallist splist = (DataSpeciallist) imagerLoaderAdapter
								.getItem(0);
						String viewType = splist.viewType;
						if ("1".equals(viewType)) {
							gridView.setSelection(gridView.getAdapter()
									.getViewTypeCount() - 6);
						} else {
							gridView.setSelection(gridView.getAdapter()
									.getViewTypeCount() - 6);
						}

					}
				});

				// Runs on the main handler 300ms later, so the UI is not blocked while the index views
				// wait.
				MainApp.getAppInstance().mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// After the delay the index line and the current and total counters are
						// shown and the back-to-top button is hidden.
						gvIndexRelay.setBackgroundResource(R.drawable.list_numb_press);
						view.findViewById(R.id.gs_gridview_index_line)
								.setVisibility(View.VISIBLE);
						gvIndexTv.setVisibility(View.VISIBLE);
						gvtotalTv.setVisibility(View.VISIBLE);
						gvIndexTop.setVisibility(View.GONE);
					}
				}, 300);
			}
		});
	}
	
	/**
	 * Request code that lets onActivityResult recognise the login started from the favorites
	 * button.
	 */
	public final static int REL_LIKE= 0x68;
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any result other than RESULT_OK, or any other request code, only reaches the superclass
		// call below.
		if (resultCode == this.getActivity().RESULT_OK) {
			switch (requestCode) {
			case REL_LIKE:
				Intent it_like = new Intent(getActivity(),
						FavActivity.class);
				startActivity(it_like);
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Called from both constructors so layoutId and the relative query are set before
	 * onCreateView; initHomeData appends url to JsonRequest.HOST.
	 */
	private void initImgData() {
		layoutId = R.layout.goods_list;
		url = "m=Goods&a=home";
	}

	HashMap<String, Integer> defaultImgId = new HashMap<String, Integer>();
	/**
	 * Cached home response; null means nothing has been fetched yet, which makes onCreateView
	 * start a request, and pull-down refresh replaces it.
	 */
	JSONObject homeJson;
	/**
	 * Parsed categories; the tab bar gets one tab per entry plus a leading home tab.
	 */
	DataHomeType[] mTypes;
	List<HomeResponce.Templates> templates;

	/**
	 * The completion callback hides the loading spinner, shows the pull frame, stores the data and
	 * builds the page; if data is null, updateHomePage skips parsing. A notice is requested only
	 * while the app-level showNotice flag is set, and loadNotice clears that flag once the server
	 * returns result 1.
	 */
	private void initHomeData() {
		RequestManager.getInstance(mActivity).get(JsonRequest.HOST + url, null,
				new RequestListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onProgress(int progress, int max, int actionId) {

					}

					@Override
					public void onCompleted(int statusCode, JSONObject data,
							String errStr, int actionId) {
						// 第一次加载数据时隐藏进度条
						view.findViewById(R.id.loading).setVisibility(View.GONE);
						homeJson = data;
						view.findViewById(R.id.pullFrame).setVisibility(
								View.VISIBLE);
						initUpdateData();
						if (MainApp.getAppInstance().showNotice) {
							loadNotice();
						}
					}

				}, false, 0);
	}

	private void initInnerState() {
		// The server-switch gesture exists only when MainApp.INNER_STATE is nonzero.
		if (MainApp.INNER_STATE == 0) {
			return;
		}
		FragmentActivity activity = getActivity();
		final SharedPreferences sp = activity.getSharedPreferences(
				"mainappmkf", Activity.MODE_PRIVATE);
		// The stored value defaults to 1 when the key is absent.
		final int state = sp.getInt("InnerOrOuter", 1);
		 view.findViewById(R.id.iv_title).setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// state is read once, when the listener is set, so every long press before the
				// restart computes the same value, e.g. a stored 1 makes each press write 2.
				final int nState;
				if (state == 1) {
					nState = 2;
				} else {
					nState = 1;
				}
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("InnerOrOuter", nState);
				editor.commit();
				
				Toast.makeText(getActivity(), "服务器切换成功，请等待App自动重启！", Toast.LENGTH_LONG).show();
				
				// The wait runs on a background thread so the toast can show; getActivity() is
				// called inside it, so the fragment must still be attached when the three seconds
				// end.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						SystemClock.sleep(3000);
						Intent intent = new Intent(getActivity().getApplicationContext(),
								StartupActivity.class);
						PendingIntent restartIntent = PendingIntent.getActivity(
								getActivity().getApplicationContext(), 0, intent,
								Intent.FLAG_ACTIVITY_NEW_TASK);				
						// 退出程序
						AlarmManager mgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
						// Schedules StartupActivity on the wall-clock alarm one second ahead, then
						// ends the process so the app starts again from StartupActivity.
						mgr.set(AlarmManager.RTC,
								System.currentTimeMillis() + 1000, restartIntent); // 1秒钟后重启应用
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
				}).start();
				// Returning false leaves the long press unconsumed, so the normal click handling
				// can still run.
				return false;
			}
		});
	}

	/**
	 * Runs after the first fetch and whenever a cached view is rebuilt: it rebinds the
	 * server-switch gesture, installs a new adapter, runs the superclass setup and then fills the
	 * page from homeJson.
	 */
	public void initUpdateData() {
		initInnerState();
		imagerLoaderAdapter = new SpecialTopicImageAdapter();
		super.init();
		mPullToRefreshView.setNotOnFoot();
		updateHomePage();
	}

	private void updateHomePage() {
		// Skipped when the fetch returned null, leaving the previous page content as it was.
		if (homeJson != null) {
			mTypes = ParseJsonData.parseDataHomeTypes(homeJson);
			templates = ParseJsonData.parseDataTemplates(homeJson);
			// Parsed types are published on the app instance as well as kept in mTypes for the tab
			// bar.
			MainApp.getAppInstance().setDataClassify(mTypes);
			handlerLoader(homeJson, null);
			// Templates are built into typesLayout, which addHeadView takes from the banner
			// header.
			new HomeTemplatesView(mActivity,typesLayout,templates);
			updateFootView();
			loadTopNotice(homeJson);
		}
	}

	/**
	 * Navigates first and then updates highlighting. The home tab has no tag, so it navigates
	 * nowhere. Every other tab is reset to grey with its line hidden, while the clicked tab takes
	 * the category fontColor unless it is the home tab or a type 1 entry, which keep their current
	 * look.
	 */
	View.OnClickListener footClik = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DataHomeType data = (DataHomeType) v.getTag();
			if (data != null) {
				goClassifyAct(data);
			}
			final int count = tabLayuout.getChildCount();
			for (int i = 0; i < count; i++) {
				View item = tabLayuout.getChildAt(i);
				View leftLine = item.findViewById(R.id.foot_leftLine);
				TextView tv = (TextView) item.findViewById(R.id.foot_txt);
				ImageView imgView = (ImageView) item.findViewById(R.id.foot_img);
				if(item==v){
					if (data == null || data.type == 1) {
						continue;
					}
					leftLine.setVisibility(View.VISIBLE);
					// fontColor must be a string Color.parseColor accepts, such as #ff5a5a;
					// anything else throws IllegalArgumentException.
					leftLine.setBackgroundColor(Color.parseColor(data.fontColor));
					tv.setTextColor(Color.parseColor(data.fontColor));					
				}else{
					leftLine.setVisibility(View.INVISIBLE);
					tv.setTextColor(Color.parseColor("#5a5a5a"));				
				}
				
			}
		}
	};
	
	

	private void goClassifyAct(DataHomeType dateHome) {
		Intent it;
		// Type 1 opens PromotionDetailActivity with catId passed as the active URL; any other type
		// opens ClassifyActivity with the category id and name.
		if (dateHome.type == 1) {
			it = new Intent(mActivity, PromotionDetailActivity.class);
			it.putExtra("PromotionDetailActivity_activeUrl", dateHome.catId);
		} else {
			it = new Intent(mActivity, ClassifyActivity.class);
			it.putExtra("ClassifyActivity_cartId", dateHome.catId);
			it.putExtra("ClassifyActivity_title", dateHome.catName);
		}
		mActivity.startActivity(it);
	}

	void showTabLayout(boolean isOpen) {
		// Clearing the running animation first keeps rapid toggles from stacking; visibility
		// changes at once and the animation plays over it.
		tabScrollView.clearAnimation();
		// INVISIBLE rather than GONE matters, because changeShowTab only reopens the bar when it
		// finds exactly INVISIBLE.
		tabScrollView.setVisibility(isOpen?View.VISIBLE:View.INVISIBLE);
		Animation anim = AnimationUtils.loadAnimation(mActivity,
				isOpen? R.anim.tip_good_start : R.anim.tip_good_close);
		tabScrollView.setAnimation(anim);
		anim.start();
	}

	@SuppressLint("NewApi")
	void updateFootView() {
		tabLayuout.removeAllViews();
		android.widget.LinearLayout.LayoutParams lp;
		// Tab count is mTypes.length + 1. With more than 4 types each tab is a fixed 65 dp wide
		// and the bar scrolls; otherwise tabs share the screen width with weight 1, e.g. 3 types
		// on a 1080 px screen give 4 tabs of 270 px. The -1 height is MATCH_PARENT.
		if (mTypes.length>4) {
			lp = new android.widget.LinearLayout.LayoutParams(
					Util.dip2px(mActivity, 65), -1);
		} else {
			lp = new android.widget.LinearLayout.LayoutParams(
					MainApp.getAppInstance().getScreenWidth()
							/ (mTypes.length + 1), -1, 1);
		}

		for (int i = 0; i <= mTypes.length; i++) {
			View item = View.inflate(mActivity, R.layout.foot_item, null);
			tabLayuout.addView(item, lp);
			TextView tv = (TextView) item.findViewById(R.id.foot_txt);
			ImageView img=(ImageView)item.findViewById(R.id.foot_img);
			// Index 0 is the home tab, so category i - 1 fills tab i; type 0 shows the name as
			// text and other types show the icon image instead.
			if (i > 0) {
				DataHomeType data = mTypes[i - 1];
				if(data.type == 0){
					tv.setText(data.catName);
					
				}else{
					tv.setVisibility(View.GONE);
					img.setVisibility(View.VISIBLE);
					APIManager.loadUrlImage2(data.icon, img);
				}
				
				// The tag carries the category to footClik; the home tab stays untagged and is
				// drawn highlighted in the title color.
				item.setTag(data);
			} else {
				tv.setText("首页");
				View leftLine = item.findViewById(R.id.foot_leftLine);
				leftLine.setVisibility(View.VISIBLE);
				leftLine.setBackgroundColor(mActivity.getResources().getColor(
						R.color.title_bg));
				tv.setTextColor(mActivity.getResources().getColor(
						R.color.title_bg));
				
			}
			item.setOnClickListener(footClik);
		}
	}

	/**
	 * Banner header added to the grid; changeShowTab uses its height as the scroll threshold.
	 */
	View mHeader;

	@SuppressLint("NewApi")
	@Override
	public void addHeadView() {
		if (mActivity == null)
			mActivity = getActivity();
		mHeader = View.inflate(mActivity, R.layout.top_banner, null);
		this.typesLayout=(LinearLayout) mHeader.findViewById(R.id.top_types);
		// setLayerType was added in API 11, so the check keeps it from being called on older
		// systems.
		if (Build.VERSION.SDK_INT >= 11) {
			mHeader.findViewById(R.id.line1).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			mHeader.findViewById(R.id.line2).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		initHeadView(mHeader);
		gridView.addHeaderView(mHeader);
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, so
	 * handleMessage runs on the UI thread and the sleeping background thread can change views
	 * through it.
	 */
	Handler delayHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case WAIT_SHOW:
				gvIndexRelay.setVisibility(View.INVISIBLE);
				// The back-to-top button appears only if the list is still past item 8 and no new
				// touch scroll has begun since the idle state was reported.
				if (visibleItem > 8 && isScrollStop) {
					gvIndexTop.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
			}
		}

	};
	private static final int WAIT_SHOW = 100;

	/**
	 * Set false on a touch scroll past item 8 and true on idle past item 8; the delayed WAIT_SHOW
	 * message reads it.
	 */
	private boolean isScrollStop=true;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Every scroll state change hides the back-to-top button; a fling only does this and
		// updates the tab bar.
		gvIndexTop.setVisibility(View.INVISIBLE);
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			if (visibleItem > 8) {
				gvIndexRelay.setVisibility(View.VISIBLE);
				isScrollStop = false;
			}
			gvIndexTop.setVisibility(View.INVISIBLE);
		} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (visibleItem > 8) {
				isScrollStop = true;
			}

			// Each idle state starts its own thread, which sleeps 800 ms and then posts WAIT_SHOW
			// to delayHandler.
			new Thread() {

				@Override
				public void run() {
					try {
						Thread.sleep(800);
						delayHandler.sendEmptyMessage(WAIT_SHOW);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}.start();
		}
		changeShowTab(view);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Requests the same home endpoint as initHomeData and only rebuilds the page from the
		// result; super.init() and the notice request are not repeated.
		headOrFoot = 1;
		RequestManager.getInstance(mActivity).get(
				JsonRequest.HOST + "m=Goods&a=home", null,
				new RequestListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onProgress(int progress, int max, int actionId) {

					}

					@Override
					public void onCompleted(int statusCode, JSONObject data,
							String errStr, int actionId) {
						homeJson = data;
						updateHomePage();
					}

				}, false, 0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		changeShowTab(view);
		// The last visible position minus 1 is passed as the index, so the counter follows the
		// bottom of the screen, e.g. last visible 20 gives visibleItem 19.
		changeShowMove(gridView.getLastVisiblePosition() - 1, totalItemCount);
	}

	void changeShowTab(AbsListView view) {
		View top = view.getChildAt(0);
		if(top==null || mHeader==null) return;
		// topDy is how far the first child has scrolled above the list top; when that child is a
		// LinearLayout the header height is added, counting the header as already scrolled off.
		int topDy = -top.getTop();
		if(top instanceof LinearLayout){
			topDy += mHeader.getHeight();
		}
		// The bar shows once topDy exceeds the header height minus 22 dp in pixels, e.g. a 400 px
		// header and 66 px give a threshold of 334 px, and hides again below it.
		if (topDy > mHeader.getHeight()-Util.dip2px(null, 22)) {
			if (tabScrollView.getVisibility()==View.INVISIBLE) {
				showTabLayout(true);
			}
		} else if (tabScrollView.getVisibility()==View.VISIBLE) {
			showTabLayout(false);
		}
	}

	/**
	 * True while the list is past item 8.
	 */
	private boolean isShowTop; // 全部底部按钮状态

	/**
	 * Both branches show the index relay past item 8, and every branch hides tvCoin; only the
	 * logged-out branch also hides the back-to-top button near the top.
	 */
	void changeShowMove(int firstVisibleItem, int totalItemCount) {
		visibleItem = firstVisibleItem;
		if (!islogin) {
			if (firstVisibleItem > 8) {
				gvIndexRelay.setVisibility(View.VISIBLE);
				tvCoin.setVisibility(View.GONE);
				isShowTop = true;
			} else {
				gvIndexRelay.setVisibility(View.GONE);
				gvIndexTop.setVisibility(View.GONE);
				tvCoin.setVisibility(View.GONE);
				isShowTop = false;
			}
		} else {
			tvCoin.setVisibility(View.GONE);
			if (firstVisibleItem > 8) {
				gvIndexRelay.setVisibility(View.VISIBLE);
				isShowTop = true;
			} else {
				gvIndexRelay.setVisibility(View.GONE);
				isShowTop = false;
			}
		}

		int firstNum;
		// Counts exclude 4 items of the total and the current number is clamped to that, e.g.
		// total 50 with index 48 shows 46 of 46, and index 10 shows 10 of 46.
		if (firstVisibleItem >= totalItemCount-4) {
			firstNum = totalItemCount-4;
		} else {
			firstNum = firstVisibleItem;
		}

		gvIndexTv.setText(firstNum + "");
		gvtotalTv.setText(totalItemCount-4 + "");

	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		
		// The static login flag is refreshed here on every resume, before the tab highlight is
		// reset to the home tab.
		islogin=Util.getLoginStatus(mActivity);
		if (tabLayuout!=null) {
			int count = tabLayuout.getChildCount();
			for (int i = 0; i < count; i++) {
				 View item = tabLayuout.getChildAt(i);
				 View leftLine = item.findViewById(R.id.foot_leftLine);
				TextView tv = (TextView) item.findViewById(R.id.foot_txt);
				ImageView view=(ImageView) item.findViewById(R.id.foot_img);
				if(i==0){
					leftLine.setVisibility(View.VISIBLE);
					leftLine.setBackgroundColor(mActivity.getResources().getColor(
							R.color.title_bg));
					tv.setTextColor(mActivity.getResources().getColor(
							R.color.title_bg));
				}else{
					leftLine.setVisibility(View.INVISIBLE);
					tv.setTextColor(Color.parseColor("#5a5a5a"));
					
				}
				
			}
		}
		// The tab bar is scrolled back to its start and any top notice is hidden on each resume.
		tabScrollView.scrollTo(0, 0);
		tvTopNotice.setVisibility(View.GONE);
		super.onResume();
	}

	/**
	 * 金币
	 */
	private void coinMethod() {
		if (Util.getLoginStatus(getActivity())) {
			if (view!=null)
				tvCoin.setVisibility(View.GONE);
		}
		if (tvCoin == null)
			return;
		MadCoin.setIsShowCoinAnim(getActivity(), tvCoin,
				txtCoinDay);

		if (!Util.getLoginStatus(getActivity()) && !isShowTop) {
			Animation scaleShowAnimation = AnimationUtils.loadAnimation(
					mActivity, R.anim.alpha_anim);
			tvCoin.setVisibility(View.VISIBLE);
			tvCoin.startAnimation(scaleShowAnimation);
		} else {
			tvCoin.setVisibility(View.GONE);
			if (!SharedSetting.getNowDayAndUserid(getActivity()).equals(
					SharedSetting.getNowDay(mActivity))
					&& SharedSetting.getCoinStatus(mActivity) < 1) {
				MadCoin.getMainCoin(mActivity, txtCoinDay);
			} else {
				MadCoin.showCoinNum(mActivity, txtCoinDay);
			}
		}

	}

	/**
	 * hintMsg may be null when the response lacks it. The start animation ends, then after 800 ms
	 * on the main handler the close animation runs and the view is hidden once it finishes.
	 */
	void showTopNoticeAnim(String text) {
		tvTopNotice.setText(text);
		tvTopNotice.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(mActivity,
				R.anim.home_notice_start);
		tvTopNotice.setAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				MainApp.getAppInstance().mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						final Animation closeAnim = AnimationUtils
								.loadAnimation(mActivity,
										R.anim.home_notice_close);
						tvTopNotice.clearAnimation();
						tvTopNotice.setAnimation(closeAnim);
						closeAnim.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation arg0) {
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {

							}

							@Override
							public void onAnimationEnd(Animation arg0) {
								tvTopNotice.setVisibility(View.GONE);
							}
						});
						closeAnim.start();

					}
				}, 800);
			}
		});
		anim.start();
	}

	private TextView showTip, tvCoin, txtCoinDay;
	@SuppressWarnings("unused")
	private String saleText, saleNum;
	private long showTime;
	private long time = 600000;
	/**
	 * Last index set by changeShowMove; the scroll state handler and delayHandler compare it with
	 * 8.
	 */
	private int visibleItem = 0;
	private TextView tvTopNotice;
	private LinearLayout tabLayuout;
	private HorizontalScrollView tabScrollView;
	private boolean isShow;
	private ImageView ivFav,ivFocus,ivSearch;
	private LinearLayout typesLayout;
	

	/**
	 * The hint shows only when hintCode is non-empty and differs from the stored code, and any
	 * present hintCode is stored, so each code shows once. JSON errors are caught and leave the
	 * page as it is.
	 */
	private void loadTopNotice(JSONObject json) {
		try {
			String hintMsg = null;
			if (!json.isNull("hintMsg")) {
				hintMsg = json.getString("hintMsg");
			}
			if (!json.isNull("hintCode")) {
				String hintCode = json.getString("hintCode");
				if (!TextUtils.isEmpty(hintCode)) {
					if(!hintCode.equals(SharedSetting.getTopNoticeCode(getActivity()))){
						showTopNoticeAnim(hintMsg);
					}
				}	
				SharedSetting.setTopNoticeCode(getActivity(), hintCode);		
			}
		} catch (Exception exp) {

		}
	}

	/**
	 * The URL carries the user id from the application object; a notice is handled only when
	 * result is 1.
	 */
	private void loadNotice() {
		StringBuilder sb = new StringBuilder();
		sb.append(JsonRequest.HOST).append("m=Other").append("&a=notice")
				.append("&user_id=")
				.append(((MainApp) getActivity().getApplication()).getUser_id());
		String url = sb.toString();
		JsonRequest
				.get(getActivity(), url,
						new FastJsonHttpResponseHandler<NoticeResponce>(
								getActivity(), NoticeResponce.class) {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, NoticeResponce notice) {
								if (notice != null
										&& notice.getResult().equals("1")) {
									MainApp.getAppInstance().showNotice = false;
									// A words notice takes precedence over a picture notice, and
									// both share the same stored notice code.
									if (notice.getWords() != null) {
										// An again value of 0 shows the notice only when its code
										// differs from the stored one and then stores it; any
										// other value shows it on every call.
										if (notice.getWords().getAgain()
												.equals("0")) {// 不是每次弹出
											// 检查比较noticeCode
											if (!notice
													.getWords()
													.getNoticeCode()
													.equals(SharedSetting
															.getNoticeCode(getActivity()))) {
												NoticeDialog d = new NoticeDialog(
														getActivity(),
														R.style.Dialog_Notice,
														notice, null);
												d.show();
											}
											SharedSetting
													.setNoticeCode(
															getActivity(),
															notice.getWords()
																	.getNoticeCode());
										} else {// 每次弹出
											NoticeDialog d = new NoticeDialog(
													getActivity(),
													R.style.Dialog_Notice,
													notice, null);
											d.show();
										}
									} else if (notice.getPicture() != null) {
										if (notice.getPicture().getAgain()
												.equals("0")) {// 不是每次弹出
											// 检查比较noticeCode
											if (!notice
													.getPicture()
													.getNoticeCode()
													.equals(SharedSetting
															.getNoticeCode(getActivity()))) {
												// 展示图片公告
												showPicNotice(notice);
											}

											SharedSetting
													.setNoticeCode(
															getActivity(),
															notice.getPicture()
																	.getNoticeCode());
										} else {// 每次弹出
											showPicNotice(notice);
										}
									}
								}
							}
						});
	}

	/**
	 * The image loads asynchronously, and the dialog is built only on a successful load with the
	 * bitmap; a failed or cancelled load shows nothing.
	 */
	private void showPicNotice(final NoticeResponce noticeResponce) {
		ImageLoader.getInstance().loadImage(
				noticeResponce.getPicture().getImgUrl(),
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						NoticeDialog d = new NoticeDialog(getActivity(),
								R.style.Dialog_Notice, noticeResponce,
								arg2);
						d.show();
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
	}
}
