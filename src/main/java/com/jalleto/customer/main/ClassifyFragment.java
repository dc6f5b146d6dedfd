/*
 * Shows one goods category as a grid: a header with a brand web page and hot-sale and crazy-buy
 * banners, a two-column list of special items, and a horizontal footer strip of category tabs.
 * loadBigPage and loadMorePage fetch the category feed for page nowpage. setAllData fills the
 * header and hands the item array to handlerLoader, which appends to goods, the list the inner
 * adapter reads. The brand WebView reports its page height through a JavaScript bridge, which
 * posts to handler to resize the view and cache the height per category in an app-wide list.
 * Tapping a footer tab calls getClassify, which rebuilds the URL, resets paging and the header,
 * and reloads.
 */
package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalleto.customer.adapter.ImageLoaderAdapter;
import com.jalleto.customer.bean.ClassifyByCateResponce;
import com.jalleto.customer.data.DataHomeType;
import com.jalleto.customer.data.DataSpeciallist;
import com.jalleto.customer.data.JumpPageData;
import com.jalleto.customer.data.ParseJsonData;
import com.jalleto.customer.main.frame.ImageLoaderFragment2;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.tool.CommJumpPage;
import com.jalleto.customer.tool.Util;
import com.jalleto.customer.ui.CustomClipLoading;
import com.jalleto.customer.ui.CustomWebView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * The suppression covers the four-argument constructor. When url or catId is null, requests and
 * the footer fall back to the url and catId fields of the hosting ClassifyActivity, so this
 * fragment expects to sit in that activity.
 */
@SuppressLint("ValidFragment")
public class ClassifyFragment extends ImageLoaderFragment2 implements CustomWebView.PageFinishListener {

	/**
	 * Backing list of the grid adapter, filled by handlerLoader. Each entry whose viewType is
	 * neither null nor "0" is followed by a hidden copy with viewType "3", so such an item takes
	 * two positions.
	 */
	private List<DataSpeciallist> goods = new ArrayList<DataSpeciallist>();

	/**
	 * Footer holding the tab row; updateFootView replaces it with a fresh inflate each time it
	 * runs.
	 */
	HorizontalScrollView scrollView1;// 最下面的模块
	/**
	 * Row of category tabs; updateFootView makes a new one only when this is null or has no
	 * children.
	 */
	private LinearLayout bottomLayuout;
	private Context context; // 上下文

	// 头部view
	private View mHeader;

	/**
	 * Bitmap from whichever banner image finished loading last.
	 */
	private Bitmap topBmp; // 主图
	private LinearLayout topImgLayout; // 主图父容器
	private CustomWebView topBrandWebView; // 品牌WebView
	private LinearLayout topHotLayout; // 热销父容器
	private LinearLayout topBerserkLayout; // 疯抢父容器
	/**
	 * Page height as reported by the page, before scaling by density.
	 */
	private int topWebviewHeight; // Webview内容高度
	private float scale;
	/**
	 * Set when the selected tab has index above 3; the layout listener in handlerLoader then
	 * scrolls the footer one screen width right.
	 */
	boolean isScroll; // 用来判断最下面的模块是否滚动
	/**
	 * Starts true; getClassify sets it false, and from then on every successful loadBigPage
	 * rebuilds the footer.
	 */
	boolean isload = true;
	/**
	 * The first addFootView adds the footer hidden and clears this; later calls add it visible.
	 */
	boolean isStart = true;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Resizes the brand WebView to topSetHeight, then stores that height in the app-wide
			// list under catId so the next visit to this category can size the view at once in
			// initTopBrandView.
			case 0:
				LinearLayout.LayoutParams paramsTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) topSetHeight);
				topBrandWebView.setLayoutParams(paramsTop);

				// A category seen for the first time has no cached entry (0), so one is added now;
				// the check below then finds the heights equal and does nothing more.
				int lpHeight = getHeightByCateId();
				if (lpHeight == 0) {
					addItem();
				}

				// A cached height that differs is replaced. For example, cached 900 and new 1200
				// removes the old entry and adds 1200.
				int curHeight = getHeightByCateId();
				if ((int) topSetHeight != curHeight) {
					removeItemByCateId();
					addItem();
				}
				break;
			}
		}
	};

	/**
	 * 顶部模块点击事件
	 */
	View.OnClickListener topOnClickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each tap builds a JumpPageData from the last feed response. The brand case opens
			// brandUrl with type 2; the hot and crazy-buy cases copy linkId, type and imgUrl from
			// their banner data.
			switch (v.getId()) {
			case R.id.top_hot:
				JumpPageData hData = new JumpPageData();
				hData.setLinkId(classByCateResponce.getHot().linkId);
				hData.setType(classByCateResponce.getHot().type);
				hData.setImgUrl(classByCateResponce.getHot().imgUrl);
				CommJumpPage.JumpTo(getActivity(), hData, null);
				break;
			case R.id.wv_top_brand:
				JumpPageData bData = new JumpPageData();
				bData.setLinkId(classByCateResponce.getBrand().brandUrl);
				bData.setType(2);
				CommJumpPage.JumpTo(getActivity(), bData, null);
				break;
			case R.id.top_berserk:
				JumpPageData sData = new JumpPageData();
				sData.setLinkId(classByCateResponce.getCrazyBuy().linkId);
				sData.setType(classByCateResponce.getCrazyBuy().type);
				sData.setImgUrl(classByCateResponce.getCrazyBuy().imgUrl);
				CommJumpPage.JumpTo(getActivity(), sData, null);
				break;
			}
		}
	};

	/**
	 * Brand page height in device pixels, set by the bridge; it is also the value cached per
	 * category.
	 */
	private float topSetHeight;
	/**
	 * Category shown now; getClassify replaces it on a tab switch.
	 */
	private String catId;
	String fromType;
	/**
	 * App-wide category list; updateFootView makes one footer tab per element.
	 */
	private DataHomeType[] dataClassifys;
	/**
	 * Feed URL ending in "nowpage="; each request appends the current page number.
	 */
	private String url;
	private ClassifyByCateResponce classByCateResponce;
	public static final int TOPIMG = 0;
	public static final int TOPHOT = 1;
	public static final int TOPCRAZYBUY = 2;
	/**
	 * URL last loaded into the brand WebView; updateTopBrandData skips a reload when the URL is
	 * the same.
	 */
	private String webview_url;

	// 必须有参见的构造函数
	public ClassifyFragment() {

	}

	/**
	 * Also reads the category list from the application at construction time.
	 */
	public ClassifyFragment(String ul, boolean isShow, String fromType, String cId) {
		url = ul;
		hasShow = isShow;
		catId = cId;
		this.fromType = fromType;
		dataClassifys = MainApp.getAppInstance().getDataClassify();
	}

	/**
	 * Loading indicator, passed to the first-page response handler and stopped in onDestroy.
	 */
	private View layoutLoading;
	/**
	 * Static, so shared by every instance; handlerLoader sets it to 1, which makes updateView use
	 * a transparent background.
	 */
	static int hasStyle = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept after the first call. Later calls detach it from its old
		// parent and return it as is, so init and the first load run once per instance.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
			return view;
		}

		// Null when the no-argument constructor was used.
		if (dataClassifys == null) {
			MainApp application = MainApp.getAppInstance();
			dataClassifys = application.getDataClassify();
		}
		view = inflater.inflate(R.layout.hot_gs_list_view, container, false);
		layoutLoading = view.findViewById(R.id.loading);
		// The adapter must exist before loadBigPage, whose response fills goods and clears or
		// notifies this adapter.
		imagerLoaderAdapter = new SpecialTopicImageAdapter();
		context = getActivity();
		init();
		loadBigPage();
		return view;
	}

	@Override
	public void loadBigPage() {
		// This handler gets layoutLoading so it can show the loading state; a tap on the failure
		// view retries through onFailureClick.
		FastJsonHttpResponseHandler<ClassifyByCateResponce> httpResponse = new FastJsonHttpResponseHandler<ClassifyByCateResponce>(
				getActivity(), ClassifyByCateResponce.class, layoutLoading) {
			@Override
			public void onFailureClick() {
				loadBigPage();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, ClassifyByCateResponce classifyByCateResponce) {
				if (classifyByCateResponce != null && classifyByCateResponce.success()) {
					classByCateResponce = classifyByCateResponce;
					setAllData(classByCateResponce);
					// 若点击底部的导航栏目，加载底部
					if (!isload) {
						// Emptying the old tab row makes updateFootView create a new row instead
						// of adding a second set of tabs.
						bottomLayuout.removeAllViews();

						scrollView1.removeAllViews();
						addFootView();
					}
				}
			}
		};
		httpResponse.setLoadingTime(100);
		// Example: a stored url ending in "&nowpage=" with nowpage 1 requests that URL plus "1".
		JsonRequest.get(getActivity(), (url == null ? ((ClassifyActivity) getActivity()).url : url) + nowpage,
				httpResponse);

		hasShow = true;
	}

	@Override
	public void loadMorePage() {
		JsonRequest.get(getActivity(), (url == null ? ((ClassifyActivity) getActivity()).url : url) + nowpage,
				new FastJsonHttpResponseHandler<ClassifyByCateResponce>(getActivity(), ClassifyByCateResponce.class) {
					@Override
					public void onFailureClick() {
						// A retry from the failure view reloads through loadBigPage.
						loadBigPage();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						handlerNetError();
						// The page number goes back to its last good value, and loading is cleared
						// so a later scroll can try again.
						nowpage = lastnowpage;
						loading = false;
						super.onFailure(statusCode, headers, responseString, throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, ClassifyByCateResponce data) {
						if (data != null && data.success()) {
							classByCateResponce = data;
							setAllData(classByCateResponce);
						}
						// Cleared on every response, including unsuccessful ones, so paging is
						// never left blocked.
						loading = false;
					}
				});
	}

	// 数据全
	private void setAllData(ClassifyByCateResponce classByCateResponce) {
		// 品牌WebView
		if (classByCateResponce.getBrand() != null) {
			// Sizes the WebView from this category's cached height, if any, before the page loads,
			// then loads the brand URL.
			initTopBrandView();
			updateTopBrandData(classByCateResponce.getBrand().brandUrl);
		} else {
			topBrandWebView.setVisibility(View.GONE);
		}
		// 热销
		ClassifyByCateResponce.HotData hotData = classByCateResponce.getHot();
		// Each banner is sized from iconW and iconH before its image arrives; a section missing
		// from the response hides its container.
		if (hotData != null) {
			ImageView ivHot = initTopHotView(hotData.iconW, hotData.iconH);
			loadTopImg(ivHot, hotData.imgUrl, TOPHOT);
		} else {
			topHotLayout.setVisibility(View.GONE);
		}

		// 疯抢
		ClassifyByCateResponce.CrazyBuyData crazyData = classByCateResponce.getCrazyBuy();
		if (crazyData != null) {
			ImageView ivCrazy = initTopBerserkView(crazyData.iconW, crazyData.iconH);
			loadTopImg(ivCrazy, crazyData.imgUrl, TOPCRAZYBUY);
		} else {
			topBerserkLayout.setVisibility(View.GONE);
		}
		// With no callback, handlerLoader finishes whichever pull or scroll load is pending and
		// appends the items.
		handlerLoader(classByCateResponce, null);
	}

	/**
	 * Appends an entry of id catId and height topSetHeight as an int without checking for an
	 * existing one; the handler removes the old entry first when the height changed.
	 */
	private void addItem() {
		HashMap<String, Object> newMap = new HashMap<String, Object>();
		newMap.put("id", catId);
		newMap.put("height", (int) topSetHeight);
		MainApp.getAppInstance().getWebViewIdList().add(newMap);
	}

	@SuppressWarnings("unchecked")
	private int getHeightByCateId() {
		int height = 0;
		List<HashMap<String, Object>> list = MainApp.getAppInstance().getWebViewIdList();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (catId.equals(list.get(i).get("id"))) {
					height = Integer.valueOf(list.get(i).get("height").toString());
				}
			}
		} else {
			return 0;
		}
		return height;
	}

	@SuppressWarnings("unchecked")
	private void removeItemByCateId() {
		List<HashMap<String, Object>> list = MainApp.getAppInstance().getWebViewIdList();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (catId.equals(list.get(i).get("id"))) {
					list.remove(i);
				}
			}
		}
	}

	/**
	 * Only delegates to the base class.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	// 渲染适配器
	@SuppressLint("NewApi")
	private void handlerLoader(ClassifyByCateResponce data, ImageLoaderFragment2.CallBackExternal call) {
		// Ends the load that set headOrFoot: 1 completes the header refresh, 2 finishes the
		// scroll-end load. It then resets to 0; a given callback is called instead.
		if (call == null) {
			if (headOrFoot == 1)

				mPullToRefreshView.onHeaderRefreshComplete();
			else if (headOrFoot == 2) {
				scrollEndLoad();
			}
			headOrFoot = 0;
		} else {
			call.callBack(0);
		}
		// A null response leaves nowpage at its last good value.
		if (data == null) {
			nowpage = lastnowpage;
			return;
		}
		// Totals and the next-page value are kept in fields for later paging.
		DataSpeciallist[] array = ParseJsonData.parseDataSpeciallist(data.getData());
		totalNum = data.getTotals();
		nextPage = data.getNextPage();
		hasStyle = 1;
		if (array != null && array.length > 0) {
			// Page 1 replaces the content by clearing the adapter first; later pages append.
			if (nowpage == 1) {
				imagerLoaderAdapter.clear();
			}

			for (DataSpeciallist ds : array) {
				// Full-width items (viewType not "0") get a hidden copy with viewType "3" that
				// keeps the item's type, URLs and linkId, so position parity, used for column
				// margins, stays even after them.
				if (ds.viewType != null && !ds.viewType.equals("0")) {

					goods.add(ds);
					// 填充假数据
					DataSpeciallist dsTem = new DataSpeciallist();
					dsTem.viewType = "3";
					dsTem.hideView = true;
					dsTem.type = ds.type;
					dsTem.activeUrl = ds.activeUrl;
					dsTem.imgUrl = ds.imgUrl;
					dsTem.linkId = ds.linkId;
					goods.add(dsTem);
				} else {
					goods.add(ds);
				}
			}
			imagerLoaderAdapter.notifyDataSetChanged();
			scrollView1.setVisibility(View.VISIBLE);
			// After each layout pass the footer scrolls one screen width right when the selected
			// tab lies past index 3, else back to the start.
			ViewTreeObserver vto = scrollView1.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					scrollView1.scrollTo(isScroll ? MainApp.getAppInstance().getScreenWidth() : 0, 0);
				}
			});

		} else {
			// An empty page also restores the last good page number.
			nowpage = lastnowpage;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tag is the item set by the adapter's setView; views without one are ignored.
		DataSpeciallist ds = (DataSpeciallist) view.getTag();
		if (ds != null) {
			JumpPageData jumpPageData = new JumpPageData();
			jumpPageData.setImgUrl(ds.topImg);
			jumpPageData.setLinkId(ds.linkId);
			jumpPageData.setType(ds.type);
			CommJumpPage.JumpTo(context, jumpPageData, ds);
		}
	}

	@Override
	public void addHeadView() {
		// Falls back to getActivity when the base class has not set mActivity yet.
		if (mActivity == null) {
			mActivity = getActivity();
		}
		mHeader = View.inflate(mActivity, R.layout.top_classify, null);

		topImgLayout = (LinearLayout) mHeader.findViewById(R.id.top_img);
		topBrandWebView = (CustomWebView) mHeader.findViewById(R.id.wv_top_brand);
		topHotLayout = (LinearLayout) mHeader.findViewById(R.id.top_hot);
		topBerserkLayout = (LinearLayout) mHeader.findViewById(R.id.top_berserk);
		// getClassify removes this header and calls addHeadView again, so header views and
		// listeners are rebuilt per category.
		gridView.addHeaderView(mHeader);

		topHotLayout.setOnClickListener(topOnClickListner);
		topBrandWebView.setOnClickListener(topOnClickListner);
		topBerserkLayout.setOnClickListener(topOnClickListner);
	}

	/**
	 * Scales to full screen width keeping the given ratio. For example, 750x300 on a 1080-pixel
	 * screen gives 432 pixels high. The view is attached only when a dimension is nonzero, but it
	 * is returned either way.
	 */
	private ImageView initTopImgView(int width, int height) {
		ImageView imv = new ImageView(mActivity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		float hw = (float) height / (float) width;
		lp.width = MainApp.getAppInstance().getScreenWidth();
		lp.height = (int) (MainApp.getAppInstance().getScreenWidth() * hw);
		imv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imv.setLayoutParams(lp);
		if (width != 0 || height != 0) {
			topImgLayout.addView(imv);
		}
		return imv;
	}

	/**
	 * 热销 iv
	 */
	private ImageView initTopHotView(int width, int height) {
		// Removes the previous banner so repeated loads do not stack images.
		topHotLayout.removeAllViews();
		ImageView imv = new ImageView(mActivity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		float hw = (float) height / (float) width;
		lp.width = MainApp.getAppInstance().getScreenWidth();
		lp.height = (int) (MainApp.getAppInstance().getScreenWidth() * hw);
		imv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imv.setLayoutParams(lp);
		if (width != 0 || height != 0) {
			topHotLayout.addView(imv);
		}
		return imv;
	}

	/**
	 * Applies the cached height only when one exists; otherwise the current layout stays until the
	 * bridge reports.
	 */
	private void initTopBrandView() {
		int lpHeight = getHeightByCateId();
		if (lpHeight != 0) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.height = lpHeight;
			topBrandWebView.setLayoutParams(lp);
		}
	}

	// 改变iv
	private void updateImageViewData(Bitmap topBmp, ImageView TopImageView) {
		// Replaces the icon-size estimate with the bitmap's own ratio. For example, a 1000x500
		// bitmap on a 1080 screen gives 540 pixels high.
		if (topBmp != null) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			float hw = (float) topBmp.getHeight() / (float) topBmp.getWidth();
			lp.width = MainApp.getAppInstance().getScreenWidth();
			lp.height = (int) (MainApp.getAppInstance().getScreenWidth() * hw);
			TopImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			TopImageView.setLayoutParams(lp);
			TopImageView.setImageBitmap(topBmp);
		}
	}

	// 品牌WebView
	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "InlinedApi", "SetJavaScriptEnabled" })
	private void updateTopBrandData(String url) {
		// The same URL as last time skips settings, the bridge and the reload, so loading more
		// pages does not restart the brand page. The bridge name "HTMLOUT" must match the script
		// run in setPageFinish.
		if (!url.equals(webview_url)) {
			MainApp.getAppInstance().setWebViewSetting(topBrandWebView, false);
			topBrandWebView.addJavascriptInterface(new JavaScriptInterface(), "HTMLOUT");
			topBrandWebView.loadUrl(url);
			topBrandWebView.setPageFinish(this);
			webview_url = url;
		}
	}

	// 疯抢iv
	private ImageView initTopBerserkView(int width, int height) {
		// Same sizing as the hot banner; clearing first keeps only one image.
		topBerserkLayout.removeAllViews();
		ImageView imv = new ImageView(mActivity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		float hw = (float) height / (float) width;
		lp.width = MainApp.getAppInstance().getScreenWidth();
		lp.height = (int) (MainApp.getAppInstance().getScreenWidth() * hw);
		imv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imv.setLayoutParams(lp);
		if (width != 0 || height != 0) {
			topBerserkLayout.addView(imv);
		}
		return imv;
	}

	public void loadTopImg(final ImageView img, String topImgUrl, final int type) {
		// Loads through the global ImageLoader with no target view. The listener shows the view
		// when loading starts, hides it on failure, and sizes and fills it on completion.
		ImageLoader.getInstance().loadImage(topImgUrl, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				img.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				img.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, final Bitmap bmp) {
				topBmp = bmp;
				updateImageViewData(topBmp, img);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	@Override
	public void addFootView() {
		// The first call adds the footer hidden until handlerLoader shows it once items arrive;
		// later calls, after a tab switch, add it visible.
		if (isStart) {
			isStart = false;
			updateFootView();
			gridView.addFooterView(scrollView1);
			scrollView1.setVisibility(View.GONE);
		} else {
			updateFootView();
			gridView.addFooterView(scrollView1);
			scrollView1.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("NewApi")
	void updateFootView() {
		// Each call inflates a new scroll view, so the footer must be removed from the grid before
		// a rebuild.
		scrollView1 = (HorizontalScrollView) View.inflate(mActivity, R.layout.foot_layout, null);
		if (bottomLayuout == null || bottomLayuout.getChildCount() == 0) {
			bottomLayuout = new LinearLayout(context);
		}
		bottomLayuout.setOrientation(LinearLayout.HORIZONTAL);
		if (dataClassifys != null) {
			final int length = dataClassifys.length;
			LinearLayout.LayoutParams lp;
			// More than four tabs get a fixed 80dp width so the strip scrolls. Otherwise the
			// screen width is shared equally, e.g. 1080 / 3 = 360 pixels each with weight 1.
			if (length > 4) {

				lp = new LinearLayout.LayoutParams(Util.dip2px(context, 80), Util.dip2px(context, 45));
			} else {
				lp = new LinearLayout.LayoutParams(MainApp.getAppInstance().getScreenWidth() / length, Util.dip2px(context, 45), 1);
			}

			for (int i = 0; i < length; i++) {
				View v = View.inflate(mActivity, R.layout.classify_foot_item, null);
				bottomLayuout.addView(v, lp);
				TextView tv = (TextView) v.findViewById(R.id.textName);
				DataHomeType type = dataClassifys[i];
				tv.setText(type.catName);

				View bottomLine = v.findViewById(R.id.foot_bottom_Line);

				// The current category (catId, or the activity's when null) is underlined and
				// coloured with its fontColor.
				if (
				(null == catId ? ((ClassifyActivity) context).catId : catId).equals(dataClassifys[i].catId)) {
					if (type == null) {
						continue;
					}
					bottomLine.setVisibility(View.VISIBLE);
					bottomLine.setBackgroundColor(Color.parseColor(type.fontColor));
					tv.setTextColor(Color.parseColor(type.fontColor));
					if (i > 3) {
						isScroll = true;
					} else {
						isScroll = false;
					}
				} else {
					bottomLine.setVisibility(View.INVISIBLE);
					tv.setTextColor(Color.parseColor("#000000"));
				}
				// The tag lets footClik know which category a tab stands for.
				v.setTag(type);
				v.setOnClickListener(footClik);
			}
			scrollView1.addView(bottomLayuout);
		}

	}

	/**
	 * Grid adapter over goods. initView builds a sized item view, rebuildView reuses one when it
	 * can, and updateView adjusts background and column margin.
	 */
	class SpecialTopicImageAdapter extends ImageLoaderAdapter {

		/**
		 * getItemViewType parses viewType directly, so feed values must stay within 0 to 3.
		 */
		final int VIEW_TYPE_COUNT = 4;
		/**
		 * Gap between the two columns, 6dp in pixels.
		 */
		int distance = Util.dip2px(null, 6f);

		SpecialTopicImageAdapter() {
		}

		@Override
		public int getCount() {
			return goods.size();
		}

		@Override
		public Object getItem(int position) {
			return goods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			String viewType = goods.get(position).viewType;

			// Null or "0" maps to 0; any other string is parsed as an integer, and a non-numeric
			// value throws.
			return viewType == null || viewType.equals("0") ? 0 : Integer.parseInt(viewType);
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		@Override
		public View initView(int position, View view, ViewGroup viewGroup) {
			final DataSpeciallist ds = goods.get(position);
			view = View.inflate(getActivity(), R.layout.gs_item_img, null);
			view.setPadding(0, Util.dip2px(getActivity(), 5), 0, 0);
			int ww = 0, height = 0;
			// Two positions make a row, so this compares row indexes. With 7 items, position 6 is
			// on the last row (3 == 3) but 4 and 5 are not (2). The last row gets 12dp of extra
			// height instead of 6.
			boolean isLastLine = position / 2 == (goods.size() - 1) / 2 ? true : false;
			// Half-width cell. For example, width 1080 and gap 18 give (1080 - 18) / 2 = 531 wide
			// and 531 * 1.4370861 = 763 high.
			if (getItemViewType(position) == 0) {
				view.setVisibility(View.VISIBLE);
				ww = (MainApp.getAppInstance().getScreenWidth() - distance) / 2;
				height = (int) (ww * 1.4370861f);

				view.setLayoutParams(new AbsListView.LayoutParams(MainApp.getAppInstance().getScreenWidth() / 2, Util.dip2px(null, isLastLine ? 12 : 6) + height));

			} else if (getItemViewType(position) == 3) {
				ww = MainApp.getAppInstance().getScreenWidth();
				height = (int) (ww / 1.5222223f);

				view.setLayoutParams(new AbsListView.LayoutParams(MainApp.getAppInstance().getScreenWidth(), Util.dip2px(null, isLastLine ? 12 : 6)
						+ height));
				view.setVisibility(View.GONE);
			} else if (getItemViewType(position) == 1) {
				view.setVisibility(View.VISIBLE);
				ww = MainApp.getAppInstance().getScreenWidth();
				height = (int) (ww / 1.5222223f);

				view.setLayoutParams(new AbsListView.LayoutParams(MainApp.getAppInstance().getScreenWidth(), Util.dip2px(null, isLastLine ? 12 : 6)
						+ height));
			}
			ImageView imv = (ImageView) view.findViewById(R.id.imageView1);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imv.getLayoutParams();
			lp.width = ww;
			lp.height = height;
			// Odd positions sit in the right column and get half the gap as a left margin.
			if (position % 2 == 0) {
				lp.leftMargin = 0;
			} else {
				lp.leftMargin = distance / 2;
			}
			setView(ds, view);

			return view;
		}

		@Override
		public View rebuildView(int position, View view, ViewGroup viewGroup) {
			DataSpeciallist ds = goods.get(position);
			Object obj = view.getTag();
			if (obj instanceof DataSpeciallist) {
				DataSpeciallist old = (DataSpeciallist) obj;
				if (ds == old) {
					view.setTag(ds);
				} else {
					setView(ds, view);
				}
			} else {
				view = initView(position, view, viewGroup);
			}

			return view;
		}

		void setView(DataSpeciallist ds, View view) {
			view.setTag(ds);
			ImageView imv = (ImageView) view.findViewById(R.id.imageView1);

			APIManager.loadUrlImage(ds.imgUrl, imv, true);
		}

		@Override
		public List<DataSpeciallist> dataProvider() {
			return goods;
		}

		@Override
		public void updateView(int position, View view) {
			if (hasStyle == 0) {
				view.setBackgroundResource(R.drawable.gv_list_selector);
			} else {
				view.setBackgroundColor(Color.parseColor("#00000000"));
			}
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.findViewById(R.id.imageView1).getLayoutParams();

			if (position % 2 == 0) {
				lp.leftMargin = 0;
			} else {
				lp.leftMargin = distance / 2;
			}

		}

	}

	/**
	 * 下层模块点击事件
	 */
	View.OnClickListener footClik = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// A tap on the category already shown does nothing; any other tab loads its category
			// through getClassify.
			DataHomeType data = (DataHomeType) view.getTag();
			if (data != null && !(null == catId ? ((ClassifyActivity) context).catId : catId).equals(data.catId)) {
				if (data != null) {
					getClassify(data);
				}
				int length = dataClassifys.length;
				for (int i = 0; i < length; i++) {
					View bottomLine = view.findViewById(R.id.foot_bottom_Line);
					TextView tv = (TextView) view.findViewById(R.id.textName);
					if (data.catId.equals(dataClassifys[i].catId)) {
						if (data != null) {
							bottomLine.setVisibility(View.VISIBLE);
							bottomLine.setBackgroundColor(Color.parseColor(data.fontColor));
							tv.setTextColor(Color.parseColor(data.fontColor));
							if (i > 3) {
								isScroll = true;
							} else {
								isScroll = false;
							}
						}
					} else {
						bottomLine.setVisibility(View.GONE);
						tv.setTextColor(Color.parseColor("#000000"));
					}
				}
			}
		}
	};

	/**
	 * Switches category: resets paging to page 1, builds the new feed URL, sets the title, clears
	 * the grid and removes the footer. It then rebuilds the header and reloads. Because isload is
	 * now false, the successful load also rebuilds the footer with the new tab selected.
	 */
	void getClassify(DataHomeType dt) {
		nowpage = 1;
		nextPage = "";
		url = JsonRequest.HOST
				+ "m=Goods&a=specialListByCate&cat_id=" + dt.catId + "&nowpage=";
		((TextView) getActivity().findViewById(R.id.btn_title)).setText(dt.catName);

		// 记录当前分类id
		catId = dt.catId;
		isload = false;
		if (imagerLoaderAdapter != null) {
			imagerLoaderAdapter.clear();
			imagerLoaderAdapter.notifyDataSetChanged();
		}
		gridView.removeFooterView(scrollView1);
		if (!isload) {
			gridView.removeHeaderView(mHeader);
			addHeadView();
		}
		loadBigPage();
	}

	/**
	 * layoutLoading must be a CustomClipLoading, since its animation is stopped here before the
	 * fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		((CustomClipLoading) layoutLoading).stop();
		super.onDestroy();
	}

	/**
	 * Exposed to the brand page as "HTMLOUT". getContentWidthTop receives the body's scrollHeight
	 * as a string, sent by setPageFinish.
	 */
	class JavaScriptInterface {
		@JavascriptInterface
		public void getContentWidthTop(String value) {
			// Converts the page height to device pixels, e.g. 400 at density 3 gives 1200.
			if (value != null) {
				scale = getResources().getDisplayMetrics().density;
				topWebviewHeight = Integer.parseInt(value);
				topSetHeight = (topWebviewHeight) * scale;
				// 三星 19 以下机型高度补偿
				if ("samsung".equalsIgnoreCase(Build.BRAND) && Build.VERSION.SDK_INT < 19) {
					// For example, 1200 becomes 1590.
					topSetHeight = (topSetHeight) * 1.325f;
				}
				handler.sendEmptyMessage(0);
			}
		}
	}

	// 判断是否加载完毕
	@Override
	public void setPageFinish(boolean isFinish) {
		// Called by CustomWebView when loading finishes. On API 19 and above it turns automatic
		// image loading on if it was off.
		if (isFinish) {// webview

			if (!topBrandWebView.getSettings().getLoadsImagesAutomatically() && Build.VERSION.SDK_INT >= 19) {
				topBrandWebView.getSettings().setLoadsImagesAutomatically(true);
			}
			// Runs on the app handler's thread one second later, so the header refresh and
			// adapter update wait without blocking the UI.
			MainApp.getAppInstance().mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullToRefreshView.headerInitRefreshing();
					imagerLoaderAdapter.notifyDataSetChanged();
				}
			}, 1000);

			// Asks the page for its height; the answer returns through the bridge, then handler
			// message 0 resizes the view.
			topBrandWebView.loadUrl("javascript:window.HTMLOUT.getContentWidthTop(window.document.body.scrollHeight);");
		}
	}

	public interface IUpdateSaleNum {
		public void updateSaleNum(boolean success, String cateId, String goodids, long spu);
	}

}
