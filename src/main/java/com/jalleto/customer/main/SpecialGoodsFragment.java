/*
 * Shows a paged grid of goods for a brand, a special sale, a category or a keyword search, with a
 * filter and sort tab bar on top and, in some modes, a banner image with a countdown and a
 * sale-reminder button. The constructors set the base URL and the first query fragments.
 * onCreateView then either builds the list at once (init, then initListData) or first calls
 * initGoodsData to get the title and banner, loads the image, and only then runs initListData.
 * initListData shows the first page through loadBigPage or handlerLoader, and initExpandView
 * requests classifyType and typeSelection before showExpandTabView builds two mirrored
 * ExpandTabView bars. Tab, dialog and sort selections rewrite catUrl, fliterUrl, sortUrl, mCatId
 * and showStock, and loadBigPage and loadMorePage join these fields into each request.
 * spGoodsResponce holds the latest response and is shared by the header, the countdown timer and
 * the scroll handling.
 */
package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.adapter.SpecialGoodAdapter;
import com.jalleto.customer.bean.BaseBean;
import com.jalleto.customer.bean.SpecialGoodsResponce;
import com.jalleto.customer.bean.TypeSelectionResponce;
import com.jalleto.customer.data.DataClassify;
import com.jalleto.customer.data.DataFilter;
import com.jalleto.customer.data.DataGoods;
import com.jalleto.customer.data.DataShare;
import com.jalleto.customer.data.DataSpeciallist;
import com.jalleto.customer.data.ParseJsonData;
import com.jalleto.customer.main.frame.ImageLoaderFragment2;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JSONObjectHandler;
import com.jalleto.customer.net.JsonObjectHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.tool.Util;
import com.jalleto.customer.ui.CustomClipLoading;
import com.jalleto.customer.ui.CustomFilterDialog;
import com.jalleto.customer.ui.SearchTextView;
import com.jalleto.customer.util.SharedSetting;
import com.jalleto.customer.util.StringUtils;
import com.jalleto.customer.view.expandtab.ExpandTabView;
import com.jalleto.customer.view.expandtab.ViewMiddle;
import com.jalleto.customer.view.expandtab.ViewRight;
import com.manuelpeinado.quickreturnheader.QuickReturnHeaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 专场品牌商品
 *
 */
@SuppressLint("ValidFragment")
public class SpecialGoodsFragment extends ImageLoaderFragment2 implements SearchTextView.ClearCallBack {
    /**
     * Two tab bars are kept in step: headExpandTabView is used as a grid header, and
     * mainExpandTabView sits in the layout. Each bar's listener copies its stock switch and close
     * action onto the other bar.
     */
    private ExpandTabView mainExpandTabView, headExpandTabView;
    private ViewRight viewRight;
    /**
     * viewLeft is created only when hasCatView is true. Otherwise it stays null but is still added
     * to mViewArray, so the middle and right columns keep the same positions.
     */
    private ViewMiddle viewMiddle, viewLeft;
    /**
     * The order is left, middle, right. Both bars get this list through setValue, so it lines up
     * with the tab indexes 0, 1 and 2 passed to setTopTitle and setNoClick.
     */
    private ArrayList<View> mViewArray = new ArrayList<View>();
    /**
     * This one list is handed to every SpecialGoodAdapter built here. handlerLoader appends each
     * page to it, and updateKey clears it before a new search.
     */
    private List<DataGoods> goods = new ArrayList<DataGoods>();
    private CustomFilterDialog customFilterDialog;
    /**
     * Message code the scroll-idle thread sends to delayHandler.
     */
    private static final int WAIT_SHOW = 100;

    /**
     * Brand or special id from the constructor. It is also sent as specialId to salesRemind and
     * published through MainApp.setSpecial_id.
     */
    private String gsId = "";
    /**
     * Key of the category currently used for catFilterMap, with "" for the starting category. In
     * attention mode its value is appended raw to url, which already ends with "&cat_id=".
     */
    private String mCatId = "";
    /**
     * attr_type and attr_type_id query built by updateUrl. It is cleared when the category changes
     * or a tab bar reports a reset.
     */
    private String fliterUrl = "";
    private String sortUrl = "";
    /**
     * The default keeps the cat_id parameter with an empty value. The search and special
     * constructors drop it by setting catUrl to "".
     */
    private String catUrl = "&cat_id=";
    private String keyUrl = "";
    /**
     * Either "&brand_id=" or "&special_id=" plus gsId. It is also appended to the classifyType and
     * typeSelection requests, so the filters match the same brand or special.
     */
    private String brandOrSpId = "";
    private TextView tvSaleRemind;
    SpecialGoodsActivity.ShareDataCall call;
    /**
     * Caches the parsed typeSelection filters per category id. When a category is revisited,
     * updateCatUrl can redraw from the cache instead of requesting again. updateKey clears it
     * because the filters depend on the keyword.
     */
    HashMap<String, DataFilter[]> catFilterMap = new HashMap<String, DataFilter[]>();

    /**
     * Last URL sent by loadBigPage, used to skip a request that is identical to the previous one.
     */
    String requestUrlTem;

    /**
     * catTypes and sortTypes supply the tab titles given to setValue. They are loaded in onStart
     * and again in showExpandTabView if that runs first.
     */
    String[] catTypes, sortTitles, sortTypes;
    private DataClassify[] classifys;
    /**
     * attentionDf is built once from classifys and reused by the attention-mode filter dialog and
     * its result layout.
     */
    private DataFilter[] attentionDf;
    private View headView;
    /**
     * Loaded banner bitmap. When it is set, addHeadView adds the banner header, and canEndLoad
     * uses a lower threshold. onDestroy recycles it.
     */
    Bitmap topBmp;
    /**
     * When isDelayInit is true, the first request only fetches the header data. The tab bar is
     * then added as a grid header, and a QuickReturnHeaderHelper switches the pinned bar on and
     * off. hasCatView decides whether a category column exists.
     */
    boolean isDelayInit, hasCatView = true, isBrand;
    /**
     * Set by the column selection listeners. The tab bars' updateData reloads only when this flag
     * or forceUpdate is true, so closing a popup without a change sends no request.
     */
    private boolean isChangeRightPosArr;
    /**
     * Attention mode is set by the isCartId constructor flag. In this mode the category is picked
     * in the filter dialog, and requests use mCatId in place of catUrl, fliterUrl and keyUrl.
     */
    private boolean isAttention;
    private String url, topImgUrl;
    UpdateParentTitle updateTitleImpl;
    /**
     * Latest successful response. setSaleRemind reads its remind flag, RefreshTime reads its
     * times, and onScrollStateChanged reads its data size.
     */
    private SpecialGoodsResponce spGoodsResponce;
    private Dialog upDlg;
    /**
     * Sent as show_stock=1 or 0. The stock switch on either tab bar sets it, and so does selecting
     * anything in a multi-choice filter.
     */
    private boolean showStock;
    private boolean showStockVisi = true;
    /**
     * Search word: it is copied onto each loaded item, and when not empty it changes the
     * empty-result screen.
     */
    private String keyWord;
    //滑动标致
    private boolean isScrollStop = true;

    Context context;
    /**
     * Created once by addHeadView and registered with MainApp's timer. onDestroy unregisters it.
     */
    private RefreshTime refreshTime;
    /**
     * Millisecond constants. A day is 86,400,000, which still fits in an int.
     */
    private static final int TIME_DAY = 24 * 60 * 60 * 1000;
    private static final int TIME_HOUR = 60 * 60 * 1000;
    QuickReturnHeaderHelper helper;
    JSONObjectHandler tempJson;
    /**
     * Set when four or fewer goods are loaded, and also when the first page is empty.
     */
    protected boolean noMoveBar;
	/**
	 * Value sent as enable on the next salesRemind call. Remind state 2 sets it to 1 (turn the
	 * reminder on), and state 1 sets it to 0 (turn it off). Each successful call flips it.
	 */
	private int enabl = 0;
	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs the
	 * fragment. It receives WAIT_SHOW from the background thread that onScrollStateChanged starts,
	 * so the view changes happen on that looper.
	 */
	Handler delayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WAIT_SHOW:
				gvIndexRelay.setVisibility(View.INVISIBLE);
				
				// Converts a list position to a goods count. With headers present it subtracts the
				// header count plus one, so with one header, last position 14 counts as 12. With
				// no headers it adds one, so position 11 counts as 12.
				int headH = gridView.getHeaderViewCount() > 0 ? (gridView.getHeaderViewCount() + 1) : (-1);
				// isScrollStop is checked again because a touch scroll during the 800 ms wait sets
				// it to false, and then the back-to-top button stays hidden.
				if (gridView.getLastVisiblePosition() - headH >= 12 && isScrollStop) {
					gvIndexTop.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		};
	};


    /**
     * No-argument form with url left null and catUrl at its default.
     */
    public SpecialGoodsFragment() {
        super();
        isStatistics = false;
    }

    /**
     * Only the category fragment is set. url stays null here.
     */
    public SpecialGoodsFragment(String catId) {
        super();
        isStatistics = false;
        this.catUrl = "&cat_id=" + catId;
    }

    /**
     * Keyword search against the goodsList endpoint with no cat_id parameter. word tags the items
     * and appears in the empty-result message.
     */
    public SpecialGoodsFragment(String key, String word, UpdateParentTitle impl) {
        super();
        isStatistics = false;
        this.url = JsonRequest.HOST + "m=Goods&a=goodsList";
        this.keyUrl = "&keyword=" + key;
        this.keyWord = word;
        this.catUrl = "";
        this.updateTitleImpl = impl;
    }

    /**
     * 品牌页处理
     *
     * @param strUrl
     * @param top
     * @param id
     * @param isBrand
     */
    public SpecialGoodsFragment(String strUrl, String top, String id, boolean isBrand, boolean isCartId,
            UpdateParentTitle impl) {
        // Later checks override earlier ones on isDelayInit: a top image sets it, isBrand clears
        // it, impl sets it again, and isCartId clears it last. For example, isBrand=true, impl
        // non-null and isCartId=false ends with delayed init on.
        this.url = strUrl;
        this.topImgUrl = top;
        if (top != null) {
            isDelayInit = true;
        }
        this.gsId = id;
        this.isStatistics = false;
        this.isBrand = isBrand;
        if (isBrand) {
            showStockVisi = false;
            this.isDelayInit = false;
        }
        if (!isCartId) {
            // With isCartId the brand or special id is left out of the URL. brandOrSpId then stays
            // "", so classifyType and typeSelection are sent without it as well.
            brandOrSpId = (isBrand ? "&brand_id=" : "&special_id=") + gsId;
            this.url += brandOrSpId;
        }
        this.hasCatView = false;
        if (!isBrand) {
            this.catUrl = "";
        }
        if (impl != null) {
            this.isDelayInit = true;
            updateTitleImpl = impl;
        }
        if (isCartId) {
            isDelayInit = false;
            this.isAttention = isCartId;
            // mCatId is still "" here, so url ends with "&cat_id=". loadBigPage later appends the
            // chosen id right after it, for example "&cat_id=" + "12".
            this.url += "&cat_id=" + mCatId;
            hasCatView = false;
            showStockVisi = false;
        }
        // Publishes this brand or special id through the app instance, whichever constructor flags
        // are used.
        MainApp.getAppInstance().setSpecial_id(gsId);
    }

    /**
     * Category list with the tab layout chosen by the caller. The stock switch is hidden.
     */
    public SpecialGoodsFragment(String strUrl, boolean hasCatView, String catId, UpdateParentTitle impl) {
        this.url = strUrl;
        this.isStatistics = false;
        this.hasCatView = hasCatView;
        this.catUrl = "&cat_id=" + catId;
        showStockVisi = false;
        if (impl != null) {
            updateTitleImpl = impl;
        }
    }

    public void setShareDataCall(SpecialGoodsActivity.ShareDataCall sdc) {
        this.call = sdc;
    }

    public void updateKey(String key, String word) {
        // Starts a new keyword search from page 1. Every filter, sort and category fragment is
        // dropped, and the cached filters are cleared because they were fetched for the old
        // keyword.
        sortUrl = "";
        fliterUrl = "";
        catUrl = "";
        keyUrl = "&keyword=" + key;
        this.keyWord = word;
        this.nowpage = 1;
        this.goods.clear();
        mCatId = "";
        catFilterMap.clear();
        view.findViewById(R.id.layout_no).setVisibility(View.GONE);
        view.findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
        imagerLoaderAdapter.notifyDataSetChanged();
        if (layoutLoading != null) {
            layoutLoading.setVisibility(View.VISIBLE);
        }
        // The head tab bar stays hidden until handlerLoader gets a non-empty page and shows it
        // again.
        if (headExpandTabView != null) {
            headExpandTabView.setVisibility(View.GONE);
        }
        view.findViewById(R.id.topview).setVisibility(View.GONE);

        // Dropping the old response makes initListData request the new keyword through loadBigPage
        // instead of replaying stale results.
        spGoodsResponce = null;
        initListData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field. On a second onCreateView it is detached from its
        // old parent and returned as is, so the list and filter state survive without re-running
        // any setup.
        context = getActivity();
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return view;
        }
        sortTitles = getResources().getStringArray(R.array.sort_titles);
        view = inflater.inflate(R.layout.gs_special_goods, container, false);
        layoutLoading = view.findViewById(R.id.loading);
        initView(view);
        initGvIndex();
        iniListener(view);
        // In immediate mode the list and tabs are built now. In delayed mode they wait for
        // initGoodsData and the banner image to load.
        if (!isDelayInit) {
            init();
            initListData();
        } else {
            initGoodsData();
        }
        return view;
    }

    private void initView(View view) {
        mainExpandTabView = (ExpandTabView) view.findViewById(R.id.main_expandtab_view);
    }

    private void iniListener(View view) {
        gvIndexAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Tapping the index bubble jumps the grid to the first item and marks the bubble
				// as pressed.
				gvIndexRelay.setBackgroundResource(R.drawable.list_numb_press);
				if (gridView != null) {
					gridView.setSelection(0);
				}
				// Runs on the main handler 300 ms later, so the UI is not paused while the index views
				// wait to be restored.
				MainApp.getAppInstance().mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Restores the page counter views and hides the back-to-top button once
						// the jump has settled.
						gvIndexRelay
								.setBackgroundResource(R.drawable.list_numb_press);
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

    @Override
    public void onStart() {
        super.onStart();
        // The title arrays are read again on every onStart, so they follow the current resources.
        catTypes = getResources().getStringArray(R.array.cat_types);
        sortTypes = getResources().getStringArray(R.array.sort_types);
    }

    private void initGoodsData() {
        // Same URL layout as the non-attention branch of loadBigPage. The response is stored in
        // spGoodsResponce, so the next initListData replays it through handlerLoader instead of
        // asking for page 1 again.
        String requestUrl = url + catUrl + fliterUrl + sortUrl + keyUrl + "&show_stock=" + (showStock ? 1 : 0) + "&nowpage=" + nowpage;
        JsonRequest.get(getActivity(), requestUrl,
                new FastJsonHttpResponseHandler<SpecialGoodsResponce>(getActivity(), SpecialGoodsResponce.class, layoutLoading) {

                    @Override
                    public void onFailureClick() {
                        // A retry tap from the handler simply repeats the header request.
                        initGoodsData();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, SpecialGoodsResponce response) {
                        if (response != null && response.success()) {
                            spGoodsResponce = response;
                            if (updateTitleImpl != null) {
                                updateTitleImpl.setParentTitleImg(spGoodsResponce.getTitle());
                            }
                            // The server's banner replaces the constructor's URL only when it is
                            // not empty.
                            if (!Util.isEmpty(spGoodsResponce.getTopImg())) {
                                topImgUrl = spGoodsResponce.getTopImg();
                            }
                            loadTopImg(topImgUrl);
                        }

                    }
                });
    }

    void initListData() {
        // The adapter is built only once here. handlerLoader replaces it whenever page 1 arrives.
        if (imagerLoaderAdapter == null) {
            imagerLoaderAdapter = new SpecialGoodAdapter(mActivity, goods, null);
        }
        mPullToRefreshView.setHeaderProgressBar(view.findViewById(R.id.pull_to_refresh_progress));
        // A null response means nothing is cached, so page 1 is requested with the loading view
        // shown. Otherwise the cached response is replayed.
        if (spGoodsResponce == null) {
            loadBigPage(true);
        } else {
            try {
                handlerLoader(spGoodsResponce);
                onOrderListSizeChange(MainApp.getAppInstance().getOrderList().size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initExpandView();
        // In immediate mode the pinned bar is shown at once, and the pull-to-refresh frame is laid
        // out below it. In delayed mode the bar is instead placed in the grid header, and the
        // helper shows or hides the pinned copy.
        if (!isDelayInit) {
            mainExpandTabView.setVisibility(View.VISIBLE);
            View pullFrame = view.findViewById(R.id.pullToRefreshViewFrame);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pullFrame.getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, mainExpandTabView.getId());
            pullFrame.setLayoutParams(lp);
        }
    }

    @Override
    public void addHeadView() {
        // Builds the banner header only when a bitmap is loaded. Its height keeps the bitmap's
        // aspect ratio at full screen width: a 750x300 image on a 1080-pixel screen gives ratio
        // 0.4 and height 432.
        headView = View.inflate(mActivity, R.layout.sp_top_img, null);
        if (topBmp != null) {
            ImageView topImage = (ImageView) headView.findViewById(R.id.sp_top_image);
            topImage.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            float hw = (float) topBmp.getHeight() / topBmp.getWidth();
            lp.width = MainApp.getAppInstance().getScreenWidth();
            lp.height = (int) (MainApp.getAppInstance().getScreenWidth() * hw);
            topImage.setLayoutParams(lp);
            topImage.setImageBitmap(topBmp);
            gridView.addHeaderView(headView);
            setSaleRemind();
            // The null check registers the countdown callback and starts the timer only once, even
            // if addHeadView runs again.
            if (refreshTime == null) {
                refreshTime = new RefreshTime();
                MainApp.getAppInstance().startTimer();
                MainApp.getAppInstance().setUpdateTimeInterface(refreshTime);
            }
        }
    }

    private void setSaleRemind() {
        // The label view is looked up again on each call, because loadMorePage also calls this
        // after every successful page.
        tvSaleRemind = (TextView) headView.findViewById(R.id.tv_sale_remind);
        try {
            // Remind state 1 shows the already-set label and arms a cancel (enabl 0). State 2
            // shows the start-reminder label and arms a set (enabl 1). Any other value hides the
            // label.
            if(spGoodsResponce.getRemind() == 1){
                tvSaleRemind.setVisibility(View.VISIBLE);
                tvSaleRemind.setText("已设提醒");
                enabl = 0;
            }else if(spGoodsResponce.getRemind() == 2){
                tvSaleRemind.setVisibility(View.VISIBLE);
                tvSaleRemind.setText("开售提醒");
                enabl = 1;
            }else{
                tvSaleRemind.setVisibility(View.GONE);
            }

            tvSaleRemind.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                	// The notice dialog appears only until the stored notice flag is true. After
                	// that, a tap goes straight to sendToRemind.
                	if(!SharedSetting.isNoticeShow(mActivity,false)){
                		showDialog();
                	}else{
                		sendToRemind();
                	}
                }
            });
        } catch (Exception e) {
        }
    }
    
    private void sendToRemind(){
    	// A user who is not logged in is sent to login with request code 100. onActivityResult
    	// then resends the reminder with the current enabl.
    	if(!Util.getLoginStatus(context)){
			Intent intent = new Intent(context,LoginActivity.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, 100);
		}else{
			loadSaleRemind(enabl);
		}
    }
    
    private void showDialog(){
    	// The dialog is built and shown only while upDlg is null, so it appears at most once per
    	// fragment. Confirming stores the flag that stops later clicks from reaching this method.
    	if(upDlg == null){
  		  upDlg = new Dialog(mActivity,R.style.NoticeDialog);
  		  upDlg.setContentView(R.layout.notice_dialog);
  		  upDlg.setCanceledOnTouchOutside(false);
  		  upDlg.setCancelable(false);
  		  upDlg.show();
  		  TextView textView_btn = (TextView) upDlg.findViewById(R.id.textView_btn);
  		  textView_btn.setOnClickListener(new View.OnClickListener() {
  			
  			@Override
  			public void onClick(View arg0) {
  				upDlg.dismiss();
  				SharedSetting.setNoticeShow(mActivity, true);
  				sendToRemind();
  			}
  		});
  	  }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the countdown callback from MainApp. refreshTime is null if no banner was
        // ever added.
        MainApp.getAppInstance().removeUpdateTimeInterface(refreshTime);
        // Frees the banner bitmap's pixel memory once the fragment is destroyed.
        if (topBmp != null && !topBmp.isRecycled()) {
            topBmp.recycle();
            topBmp = null;
        }
        System.gc();
    }

    boolean delExpandTabView() {
        // Closes the head bar's popup through onPressBack(false). Without a head bar it returns
        // false.
        return headExpandTabView != null ? headExpandTabView.onPressBack(false) : false;
    }

    void initExpandView() {
        // Category and attention modes need the classifyType tree first, which then calls
        // typeSelection with needUpdateCat=true. Other modes go straight to typeSelection.
        if (hasCatView || isAttention) {
            JsonRequest.get(getActivity(), JsonRequest.HOST + "m=Goods&a=classifyType" + brandOrSpId + keyUrl,
                    new JsonObjectHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                            classifys = ParseJsonData.parseDataClassify(json);
                            getTypeSeleType(true);
                        }
                    });
        } else {
            getTypeSeleType(false);
        }

    }

    void getTypeSeleType(final boolean needUpdateCat) {
        // The filter request carries the same brand or special, category and keyword fragments as
        // the list request.
        String requestUrl = JsonRequest.HOST + "m=Goods&a=typeSelection" + brandOrSpId + catUrl + keyUrl;
        JsonRequest.get(getActivity(), requestUrl,
                new FastJsonHttpResponseHandler<TypeSelectionResponce>(getActivity(), TypeSelectionResponce.class) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, TypeSelectionResponce response) {
                        if (response != null && response.getResult().equals("1")) {
                            DataFilter[] dfs = ParseJsonData.parseDataFilter(response);
                            // The filters are cached under mCatId as read when the response
                            // arrives, so the category chosen at that moment owns the result.
                            catFilterMap.put(mCatId, dfs);
                            showExpandTabView(needUpdateCat);
                        }
                    }
                });
    }

    void showExpandTabView(boolean needUpdateCat) {
        // The bars are built on the first call. Later calls only refresh titles, the category
        // column and the middle column for the current mCatId.
        if (headExpandTabView != null) {
            // Category and sort titles are reset only after a fresh classifyType tree. A plain
            // category change keeps the titles set in updateCatUrl.
            if (hasCatView && needUpdateCat) {
                headExpandTabView.setTopTitle(0, "全部");
                if (classifys != null && classifys.length > 0) {
                    viewLeft.initGroupChildren(classifys, true);
                } else {
                    headExpandTabView.setNoClick(0);
                }
                headExpandTabView.setTopTitle(2, sortTitles[0]);
                viewRight.reset();
            }
            DataFilter[] dfs = catFilterMap.get(mCatId);
            if (dfs != null && dfs.length > 0) {
                // With no category column, null is passed in place of a tab bar. The middle column
                // is filled once for each bar.
                viewMiddle.initGroupChildren(dfs, true, viewLeft == null ? null : headExpandTabView);
                viewMiddle.setSelected(0, 0, "middle", null);
                if (mainExpandTabView != null) {
                    viewMiddle.initGroupChildren(dfs, true, viewLeft == null ? null : mainExpandTabView);
                }
            } else {
                // With no filters, the filter tab is labelled at index 1 when a category column
                // exists and at index 0 otherwise.
                headExpandTabView.setTopTitle(hasCatView ? 1 : 0, "筛选");
                headExpandTabView.setNoClick(1);
                if (mainExpandTabView != null) {
                    mainExpandTabView.setTopTitle(hasCatView ? 1 : 0, "筛选");
                    mainExpandTabView.setNoClick(1);
                }
            }
        } else {
            // First call: inflates the header copy of the tab bar and wires both bars to each
            // other.
            View headViewWExpand = LayoutInflater.from(mActivity).inflate(R.layout.sp_top_expandtabview, null);
            headExpandTabView = (ExpandTabView) headViewWExpand.findViewById(R.id.sp_top_expandtab_view);
            headExpandTabView.setOnCloseClickListener(new ExpandTabView.OnCloseClickListener() {

				@Override
				public void onCloseClick() {
					// Closing the filter layout on one bar resets the dialog choices and hides the
					// result layout on the other bar.
					customFilterDialog.resetData();
					imagerLoaderAdapter.notifyDataSetChanged();
					mainExpandTabView.hideFilterLayout();

				}
			});
            headExpandTabView.setOnTopClickListener(new ExpandTabView.OnTopClickListener() {

                @Override
                public void updateData(boolean showStocks, boolean forceUpdate, boolean popupWindowIsHide, boolean isRestData) {
                    // A reload happens only after the popup closes and something changed. A reset
                    // clears the attribute filter, and in attention mode the chosen category too.
                    // The request restarts at page 1 with the bar's stock setting.
                    if (popupWindowIsHide && (forceUpdate || isChangeRightPosArr)) {
                        if (isRestData) {
                            fliterUrl = "";
                            if (isAttention) {
                                mCatId = "";
                            }
                        }
                        nowpage = 1;
                        showStock = showStocks;
                        loadBigPage(false);
                        isChangeRightPosArr = false;
                    }
                    // Copies this bar's stock switch to the other bar on every call, reload or
                    // not.
                    mainExpandTabView.setShowStockStatus(headExpandTabView.getShowStockStatus());
                }

            });
            mainExpandTabView.setIsAttention(isAttention);
            headExpandTabView.setIsAttention(isAttention);
            mainExpandTabView.setOnCloseClickListener(new ExpandTabView.OnCloseClickListener() {

				@Override
				public void onCloseClick() {
					customFilterDialog.resetData();
					imagerLoaderAdapter.notifyDataSetChanged();
					
					headExpandTabView.hideFilterLayout();
				}
			});
            mainExpandTabView.setOnTopClickListener(new ExpandTabView.OnTopClickListener() {

                @Override
                public void updateData(boolean showStocks, boolean forceUpdate, boolean popupWindowIsHide, boolean isRestData) {
                    if (popupWindowIsHide && (forceUpdate || isChangeRightPosArr)) {
                        if (isRestData) {
                            fliterUrl = "";
                            if (isAttention) {
                                mCatId = "";
                            }
                        }
                        nowpage = 1;
                        showStock = showStocks;
                        loadBigPage(false);
                        isChangeRightPosArr = false;
                    }
                    headExpandTabView.setShowStockStatus(mainExpandTabView.getShowStockStatus());
                }

            });

            // viewLeft is added even when null, so the middle and right columns keep indexes 1 and
            // 2.
            if (hasCatView) {
                viewLeft = new ViewMiddle(mActivity, 2);
                mViewArray.add(viewLeft);
            } else {
                mViewArray.add(viewLeft);
            }
            viewMiddle = new ViewMiddle(mActivity, 2);
            viewMiddle.setSelected(0, 0, "middle", null);
            viewRight = new ViewRight(mActivity);
            mViewArray.add(viewMiddle);
            mViewArray.add(viewRight);
            // showExpandTabView can run before onStart has loaded the arrays, for example when a
            // network callback arrives early.
            if (catTypes == null) {
                catTypes = context.getResources().getStringArray(R.array.cat_types);
            }
            if (sortTypes == null) {
                sortTypes = context.getResources().getStringArray(R.array.sort_types);
            }
            // Filters of the category current when the bars are built. The dialog and its finish
            // listener keep this array.
            final DataFilter[] dfs = catFilterMap.get(mCatId);
            if (getActivity() != null) {
                if (customFilterDialog == null) {
                    // In attention mode the dialog lists categories built from classifys instead
                    // of attribute filters. An empty tree disables tab 1 on the main bar.
                    if (isAttention) {
                        if (classifys.length == 0) {
                            mainExpandTabView.setNoClick(1);
                        }
                        if (attentionDf == null) {
                            attentionDf = classifysChangeDataFilter(classifys);
                        }
                        customFilterDialog = new CustomFilterDialog(getActivity(), R.style.Dialog_Fliter, attentionDf,
                                isAttention);
                    } else {
                        customFilterDialog = new CustomFilterDialog(getActivity(), R.style.Dialog_Fliter, dfs,
                                isAttention);
                    }
                }
                customFilterDialog.setonFinishClickListener(new CustomFilterDialog.OnFinishClickListener() {

                    @Override
                    public void onFinishClick(String selectData) {
                        imagerLoaderAdapter.notifyDataSetChanged();
                        if (isAttention) {
                            mCatId = selectData;
                        } else {
                            fliterUrl = selectData;
                        }
                        headExpandTabView.isShowGoods(0, true);
                        mainExpandTabView.isShowGoods(0, true);
                        if (isAttention) {
                            mainExpandTabView.addFilterResultLayout(attentionDf);
                        } else {
                            headExpandTabView.addFilterResultLayout(dfs);
                            mainExpandTabView.addFilterResultLayout(dfs);
                        }
                        // When the helper has hidden the pinned bar, the header bar is the visible
                        // one, so the back press goes to it.
                        if (mainExpandTabView.getVisibility() == View.GONE) {
                            headExpandTabView.onPressBack(true);
                        } else
                            mainExpandTabView.onPressBack(true);

                    }
                });
                // Both bars get the same columns, titles and dialog. Category titles are used only
                // when a category column exists.
                headExpandTabView.setValue(mViewArray, hasCatView ? catTypes : sortTypes, hasCatView, customFilterDialog,
                        showStockVisi);
                mainExpandTabView.setValue(mViewArray, hasCatView ? catTypes : sortTypes, hasCatView, customFilterDialog,
                        showStockVisi);
                // In delayed mode the header bar is added as a grid header under the banner, and
                // the adapter is told to redraw.
                if (isDelayInit) {
                    gridView.addHeaderView(headViewWExpand);
                    imagerLoaderAdapter.notifyDataSetChanged();
                }

                // Fill the filter columns, or outside attention mode disable the filter tab when
                // there are no filters.
                if (dfs != null && dfs.length > 0) {
                    viewMiddle.initGroupChildren(dfs, false, headExpandTabView);
                    viewMiddle.initGroupChildren(dfs, false, mainExpandTabView);
                } else if (!isAttention) {
                    headExpandTabView.setNoClick(1);
                    mainExpandTabView.setNoClick(1);
                }

                // Fill the category column, or outside attention mode disable tab 0 when the tree
                // is empty.
                if (hasCatView) {
                    if (classifys != null && classifys.length > 0) {
                        viewLeft.initGroupChildren(classifys, false);
                    } else if (!isAttention) {
                        headExpandTabView.setNoClick(0);
                        mainExpandTabView.setNoClick(0);
                    }
                }
                if (hasCatView) {
                    viewLeft.setOnLeftSelectListener(new ViewMiddle.OnLeftSelectListener() {

                        @Override
                        public void updateLeftIndexValue(int leftPos) {
                            viewLeft.setSelected(-1, -1, null, null);
                            viewMiddle.setSelected(-1, -1, null, null);
                            updateCatUrl(leftPos, -1);
                            if (mainExpandTabView.getVisibility() == View.GONE) {
                                headExpandTabView.onPressBack(true);
                            } else
                                mainExpandTabView.onPressBack(true);
                        }
                    });
                    viewLeft.setOnSelectListener(new ViewMiddle.OnSelectListener() {

                        @Override
                        public void updateIndexValue(int leftPos, int rightPos, List<Integer> selectdPosArr, boolean isChangeRightPosArrs, boolean isSpecialFilterRigh,
								boolean showFilterDialog) {
							// A child category was picked: the column remembers the selection, and
							// updateCatUrl switches to that child.
							isChangeRightPosArr = isChangeRightPosArrs;
							viewLeft.setSelected(leftPos, rightPos, null,
									selectdPosArr);
							updateCatUrl(leftPos, rightPos);
							if (mainExpandTabView.getVisibility() == View.GONE) {
								headExpandTabView.onPressBack(true);
							} else
								mainExpandTabView.onPressBack(true);
                        }
                    });
                }
                viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {

					@Override
					public void updateIndexValue(int leftPos, int rightPos,
							List<Integer> selectdPosArr, boolean isChangeRightPosArrs,
							boolean isFilterRightMoreChoose, boolean showFilterDialog) {
					
						// The selected position list is kept only for multi-choice filters.
						viewMiddle.setSelected(leftPos, rightPos, null,
								isFilterRightMoreChoose ? selectdPosArr : null);
						isChangeRightPosArr = isChangeRightPosArrs;
						if (isFilterRightMoreChoose) {
					        // In multi-choice mode any selected value turns showStock on, and an
					        // empty selection turns it off.
					        if (selectdPosArr.size() != 0) { 
					        	showStock = true;
					        }else
					        	showStock = false;
							final DataFilter[] dfs = catFilterMap.get(mCatId);
							int selectdPosArrSize = selectdPosArr.size();
							StringBuilder selectFilterName = new StringBuilder();
							// Tab title: nothing picked gives the default filter label, one pick
							// gives that name, and more gives the first name plus "...". Picks [2,
							// 5] show name 2 followed by "...".
							if (selectdPosArrSize == 0) {
								selectFilterName.append("筛选");
							}
							if (selectdPosArrSize == 1) {
								selectFilterName
										.append(dfs[leftPos].typePressName[selectdPosArr
												.get(0)].trim());
							}
							if (selectdPosArrSize > 1) {
								selectFilterName.append(dfs[leftPos].typePressName[selectdPosArr
										.get(0)].trim() + "...");
							}

							headExpandTabView.setTopTitle(
									1, selectFilterName
											.toString());
							mainExpandTabView.setTopTitle(1,
									selectFilterName.toString());
							// Without a category column, tab 0 is marked as showing goods only
							// while something is selected.
							if (!hasCatView) {
								headExpandTabView.isShowGoods(0,
										selectdPosArr.size() > 0);
								mainExpandTabView.isShowGoods(0,
										selectdPosArr.size() > 0);
							}
							// Joins the chosen ids with "|". Ids "3" and "7" give "3|7".
							StringBuilder valueSb = new StringBuilder();
							for (int i = 0; i < selectdPosArrSize; i++) {
								if (i < selectdPosArrSize - 1) {
									valueSb.append(dfs[leftPos].typeId[selectdPosArr
											.get(i)].trim() + "|");
								} else {
									valueSb.append(dfs[leftPos].typeId[selectdPosArr
											.get(i)].trim());
								}
							}
							// updateUrl builds fliterUrl from the type and the joined ids. The
							// rightPos id is passed but not used in the query.
							updateUrl(dfs[leftPos].type,
									dfs[leftPos].typeId[rightPos],
									valueSb.toString());										
						} else {
							// Single choice: the tab title and the filter use that one option.
							final DataFilter[] dfs = catFilterMap.get(mCatId);
							headExpandTabView.setTopTitle(1,
									dfs[leftPos].typePressName[rightPos]);
							mainExpandTabView.setTopTitle(1,
									dfs[leftPos].typePressName[rightPos]);
							updateUrl(dfs[leftPos].type,
									dfs[leftPos].typeId[rightPos],
									dfs[leftPos].typeId[rightPos]);
							headExpandTabView.isShowGoods(0, true);
							mainExpandTabView.isShowGoods(0, true);

							if (showFilterDialog) {// 需要显示更多筛选项时打开筛选弹窗
								// The dialog is reused if it exists. This replaces the finish
								// listener set when the bars were built, so from then on finishing
								// the dialog only refreshes the two result layouts.
								if (customFilterDialog == null) {
									customFilterDialog = new CustomFilterDialog(
											context, R.style.Dialog_Fliter, dfs,
											isAttention);
								}
								customFilterDialog.show();
								if (mainExpandTabView.getVisibility() == View.GONE) {
									headExpandTabView.onPressBack(true);
									} else
										mainExpandTabView.onPressBack(true);
								customFilterDialog
										.setonFinishClickListener(new CustomFilterDialog.OnFinishClickListener() {

											@Override
											public void onFinishClick(
													String selectData) {
												headExpandTabView
														.addFilterResultLayout(dfs);
												mainExpandTabView
														.addFilterResultLayout(dfs);
											}
										});

							} else {
								if (mainExpandTabView.getVisibility() == View.GONE) {
									headExpandTabView.onPressBack(true);
								} else
									mainExpandTabView.onPressBack(true);
							}
						}
					}

				});
                viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {

                    @Override
                    public void updateIndexValue(int pos) {
                        // updateSortUrl already reloads page 1. The title index must match the
                        // position in sortTitles.
                        updateSortUrl(pos);
                        headExpandTabView.setTopTitle(2, sortTitles[pos]);
                        mainExpandTabView.setTopTitle(2, sortTitles[pos]);
                        if (mainExpandTabView.getVisibility() == View.GONE) {
                            headExpandTabView.onPressBack(true);
                        } else
                            mainExpandTabView.onPressBack(true);

                    }
                });

                if (isDelayInit) {

                    // Ties the quick-return behaviour to the banner image inside the header built
                    // by addHeadView.
                    helper = new QuickReturnHeaderHelper(mActivity, gridView, headView.findViewById(R.id.sp_top_image));

                    helper.createView();
                    helper.setGridViewHeadViewChangeObserver(new QuickReturnHeaderHelper.GridViewHeadViewChangeObserver() {

                        @Override
                        public void headViewAlrHide(boolean alrHide) {
                            if (alrHide) {
                                mainExpandTabView.setVisibility(View.VISIBLE);
                            }else{
                                mainExpandTabView.setVisibility(View.GONE);
                            } 

                        }
                    });
                }

            }
        }
    }

    private DataFilter[] classifysChangeDataFilter(DataClassify[] dataClassify) {
        // Wraps the category tree in a single filter group. Index 0 is a no-limit entry with an
        // empty id, and each category moves up by one: two categories give arrays of length 3.
        DataFilter[] dfs = new DataFilter[1];
        DataFilter df = new DataFilter();
        df.name = "分类";
        String[] typeNameTem = new String[dataClassify.length + 1];
        String[] typeIdTem = new String[dataClassify.length + 1];
        typeNameTem[0] = "不限";
        typeIdTem[0] = "";
        for (int i = 0; i < dataClassify.length; i++) {
            typeNameTem[i + 1] = dataClassify[i].catName;
            typeIdTem[i + 1] = dataClassify[i].catId;
        }
        df.typeName = typeNameTem;
        df.typeId = typeIdTem;
        dfs[0] = df;
        return dfs;
    }

    void updateCatUrl(int leftPos, int rightPos) {
        try {
            // A new category drops the attribute filter. rightPos -1 means a top-level category,
            // and any other value is a child index.
            fliterUrl = "";
            if (rightPos == -1) {
                mCatId = classifys[leftPos].catId;
                catUrl = "&cat_id=" + classifys[leftPos].catId;
                headExpandTabView.setTopTitle(0, classifys[leftPos].catName);
            } else {
                mCatId = classifys[leftPos].childs[rightPos].catId;
                catUrl = "&cat_id=" + classifys[leftPos].childs[rightPos].catId;
                headExpandTabView.setTopTitle(0, classifys[leftPos].childs[rightPos].catPressName);
            }
            // Uses the cached filters for this category when present, otherwise requests them.
            // Either way page 1 is then reloaded.
            if (catFilterMap.get(mCatId) == null) {
                getTypeSeleType(false);
            } else {
                showExpandTabView(false);
            }
            nowpage = 1;
            loadBigPage(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateUrl(int type, String value, String selectdPosArr) {
        // Only stores the query fragment. No request is sent here.
        fliterUrl = "&attr_type=" + type + "&attr_type_id=" + selectdPosArr;
    }

    public void updateSortUrl(int value) {
        // A negative value removes sorting. Value 2 gives "&sort_type=2". Each change reloads from
        // page 1.
        if (value < 0) {
            sortUrl = "";
        } else {
            sortUrl = "&sort_type=" + value;
        }
        nowpage = 1;
        loadBigPage(false);
    }

    /**
     * Builds the list URL from the current filter state and requests it. Identical consecutive
     * URLs are skipped, so repeated taps on the same selection cause no duplicate request. A retry
     * after a failure clears requestUrlTem first, so the same URL is sent again.
     */
    public void loadBigPage(final boolean isView) {
        String requestUrl;
        // In attention mode only the raw category id, the stock flag, the sort and the page follow
        // the base URL. The filter and keyword fragments are not sent.
        if (isAttention) {
            requestUrl = url + mCatId + "&show_stock="
                    + (showStock ? 1 : 0) + sortUrl + "&nowpage="
                    + nowpage;
        } else {
            requestUrl = url + catUrl + fliterUrl + sortUrl + keyUrl + "&show_stock="
                    + (showStock ? 1 : 0) + "&nowpage=" + nowpage;
        }
        if (requestUrlTem == null || !requestUrlTem.equals(requestUrl)) {
            requestUrlTem = requestUrl;
            JsonRequest.get(getActivity(), requestUrl,
                    new FastJsonHttpResponseHandler<SpecialGoodsResponce>(getActivity(), SpecialGoodsResponce.class,
                            isView ? layoutLoading : null) {
                        @Override
                        public void onFailureClick() {
                            requestUrlTem = null;
                            loadBigPage(isView);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, SpecialGoodsResponce response) {
                            // Only result "1" replaces the stored response and redraws. Other
                            // results leave the grid as it was.
                            if (response != null && response.getResult().equals("1")) {
                                spGoodsResponce = response;
                                handlerLoader(spGoodsResponce);
                            }
                        }
                    });
        }
    }

    @Override
    public void loadMorePage() {
        String requestUrl;
        // Same URL layout as loadBigPage, but with no duplicate check, so each scroll-end call
        // sends a request for the current nowpage.
        if (isAttention) {
            requestUrl = url + mCatId + "&show_stock="
                    + (showStock ? 1 : 0) + sortUrl + "&nowpage="
                    + nowpage;
        } else {
            requestUrl = url + catUrl + fliterUrl + sortUrl + keyUrl + "&show_stock="
                    + (showStock ? 1 : 0) + "&nowpage=" + nowpage;
        }
        JsonRequest.get(getActivity(), requestUrl,

                new FastJsonHttpResponseHandler<SpecialGoodsResponce>(getActivity(), SpecialGoodsResponce.class) {
                    @Override
                    public void onFailureClick() {
                        loadMorePage();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // On failure the page counter goes back to lastnowpage and loading is
                        // cleared, so the same page can be requested again.
                        handlerNetError();
                        nowpage = lastnowpage;
                        loading = false;
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, SpecialGoodsResponce response) {
                        if (response != null) {
                            if (response.success()) {
                                spGoodsResponce = response;
                                handlerLoader(spGoodsResponce);
                                // Binds the reminder label again after a successful page.
                                setSaleRemind();
                            }
                            // loading is cleared only when a response object arrives, whether or
                            // not it succeeded.
                            loading = false;
                        }
                    }
                });

    }

    boolean canEndLoad() {
        // Returns true once the adapter holds more than 3 items, or more than 2 when there is a
        // banner. With a banner, 3 items gives true.
        return imagerLoaderAdapter.dataProvider().size() > (topBmp == null ? 3 : 2);
    }

    public void loadTopImg(String topImgUrl) {
        // On both success and failure the list setup continues. On failure topBmp stays null, so
        // no banner header is added.
        ImageLoader.getInstance().loadImage(topImgUrl, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                init();
                layoutLoading.setVisibility(View.GONE);
                ((CustomClipLoading)layoutLoading).stop();
                // initListData is posted to MainApp's handler, so it runs after this callback
                // returns rather than inside it.
                MainApp.getAppInstance().mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        initListData();
                    }
                });

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Keeping the bitmap lets addHeadView build the banner and onDestroy recycle it.
                topBmp = loadedImage;
                init();
                layoutLoading.setVisibility(View.GONE);
                	((CustomClipLoading)layoutLoading).stop();
                MainApp.getAppInstance().mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        initListData();
                    }
                });

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    private void handlerLoader(final SpecialGoodsResponce spGoodsData) {
        // Ends the pull-down refresh (1) or the scroll-end load (2) that started this load, then
        // resets the marker.
        if (headOrFoot == 1) {
            mPullToRefreshView.onHeaderRefreshComplete();
        } else if (headOrFoot == 2) {
            scrollEndLoad();
        }
        headOrFoot = 0;
        if (spGoodsData != null) {
            DataGoods[] list = ParseJsonData.parseSpecialDataGoods(spGoodsData);
            if (list != null && list.length > 0) {
                // Restores wrap-content height, because the empty-result branch pins the grid to
                // its header height.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gridView.getLayoutParams();
                lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                gridView.setLayoutParams(lp);
                view.findViewById(R.id.layout_no).setVisibility(View.GONE);
                view.findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
                totalNum = spGoodsData.getTotals();
                // Share data uses only the non-empty response fields. It is stored in MainApp on
                // every non-empty page.
                DataSpeciallist mDataSp = new DataSpeciallist();
                if (!Util.isEmpty(spGoodsData.getImgUrl())) {
                    mDataSp.imgUrl = spGoodsData.getImgUrl();
                }
                if (!Util.isEmpty(spGoodsData.getShareContent())) {
                    mDataSp.share_content = spGoodsData.getShareContent();
                }
                if (!Util.isEmpty(spGoodsData.getShareTitle())) {
                    mDataSp.share_title = spGoodsData.getShareTitle();
                }
                if (!Util.isEmpty(spGoodsData.getSpecialId())) {
                    mDataSp.spId = spGoodsData.getSpecialId();
                }
                MainApp.getAppInstance().setDsShare(mDataSp);
                // The share callback fires once with the first non-empty page, then is dropped.
                if (call != null) {
                    try {
                        DataShare ds = new DataShare();
                        ds.share_title = spGoodsData.getShareTitle();
                        ds.share_content = spGoodsData.getShareContent();
                        ds.shId = spGoodsData.getSpecialId();
                        ds.shImgUrl = spGoodsData.getImgUrl();
                        call.shareCallBack(ds);
                        call = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Page 1 clears the adapter and scrolls to the top before the new items are
                // appended.
                if (nowpage == 1) {
                    imagerLoaderAdapter.clear();
                    gridView.requestFocusFromTouch();
                    gridView.setSelection(0);
                }
                for (DataGoods dsg : list) {
                    // With a search word, every item carries it as its key.
                    if (!StringUtils.isEmpty(keyWord)) {
                        dsg.key = keyWord;
                    }
                    goods.add(dsg);
                }
                if (nowpage == 1) {
                    // Page 1 gets a new adapter over the same goods list. Later pages only notify
                    // the existing one.
                    imagerLoaderAdapter = new SpecialGoodAdapter(mActivity, goods, null);
                    gridView.setAdapter(imagerLoaderAdapter);
                    // Closes the pinned bar's popup when the first page arrives.
                    if (mainExpandTabView != null && mainExpandTabView.popupWindowIsShow()) {
                        mainExpandTabView.onPressBack(false);
                    }
                } else {
                    imagerLoaderAdapter.notifyDataSetChanged();
                }

                if (headExpandTabView != null) {
                    headExpandTabView.setVisibility(View.VISIBLE);
                }
                noMoveBar = goods.size() <= 4;
                // Returning here skips the page counter rollback at the end.
                return;
            } else {
                if (nowpage == 1) {
                    if (imagerLoaderAdapter != null) {
                        imagerLoaderAdapter.clear();
                        imagerLoaderAdapter.notifyDataSetChanged();
                    }
                    noMoveBar = true;
                    totalNum = 0;
                    // Without a keyword, the grid keeps only the summed header height, so the
                    // banner and tab bar stay visible above the empty message. With a keyword, the
                    // whole content area is hidden and the message quotes the keyword.
                    if (StringUtils.isEmpty(keyWord)) {
                        view.findViewById(R.id.layout_no).setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.text_no)).setText("暂无商品");

                        int heightGv = 0;
                        for (int i = 0, headCount = gridView.getHeaderViewCount(); i < headCount; i++) {
                            heightGv += gridView.getHeaderHeight(i);
                        }
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gridView.getLayoutParams();
                        lp.height = heightGv;
                        gridView.setLayoutParams(lp);
                    } else {
                        view.findViewById(R.id.layout_content).setVisibility(View.INVISIBLE);
                        view.findViewById(R.id.layout_no).setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.text_no)).setText("您所搜索的“" + keyWord + "”未找到相关内容，请重新搜索");

                    }
                }
            }

        }
        // A response without goods rolls nowpage back to lastnowpage, so the page is asked again.
        nowpage = lastnowpage;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The helper gets every scroll event first so it can show or hide the pinned bar.
        if (helper != null) {
            helper.getListViewScrollObserver().onScrollStateChanged(view, scrollState);
        }

        // A finger scroll closes the header bar's popup and shows the page counter. The counter is
        // hidden again when the current page holds fewer than 10 items.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            if (headExpandTabView != null && headExpandTabView.popupWindowIsShow()) {
                headExpandTabView.onPressBack(false);
            }
			gvIndexRelay.setVisibility(View.VISIBLE);
			gvIndexTop.setVisibility(View.INVISIBLE);
			isScrollStop = false;
			if (spGoodsResponce.getData().size() < 10) {
				gvIndexRelay.setVisibility(View.GONE);
			}
		} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			isScrollStop = true;
			// When scrolling stops, a background thread waits 800 ms and then sends WAIT_SHOW,
			// which hides the counter and may show the back-to-top button.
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

        super.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (helper != null) {
            helper.getListViewScrollObserver().onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // The counter shows the last visible goods index, capped at totalNum. With one header and
        // last visible position 30, it shows 28. It appears only from 12 onward.
        int headH = gridView.getHeaderViewCount() > 0 ? (gridView.getHeaderViewCount() + 1) : (-1);
        if (gridView.getLastVisiblePosition() - headH >= 12) {
            gvIndexRelay.setVisibility(View.VISIBLE);
            if (imagerLoaderAdapter != null) {
                int indexTv =  gridView.getLastVisiblePosition() - (gridView.getHeaderViewCount() > 0 ? (gridView.getHeaderViewCount() + 1) : (-1));
                int totalTv = totalNum;
                gvIndexTv.setText(indexTv >= totalTv ? "" + totalTv : "" + indexTv);
                gvtotalTv.setText("" + totalTv);
            }
        } else {
            gvIndexRelay.setVisibility(View.GONE);
            gvIndexTop.setVisibility(View.GONE);
        }
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * tt is in seconds and is widened to long before the multiply to avoid int overflow. The
     * format depends on length: at least a day uses days:HH:mm:ss, over an hour HH:mm:ss, otherwise
     * mm:ss. Text is set only while attached, because getString needs a context.
     */
    public void setHourMinStr(int tt, boolean isStart, TextView countDown) {
        // tt is in seconds
        long l = tt * 1000L;
        // For example, 90,061 seconds gives l=90,061,000, which is at least one day, so the text
        // is "01:" plus "01:01:01".
        if (l >= TIME_DAY) {
            countDown.setVisibility(View.VISIBLE);

            String timeStr = String.format("%02d:", l / TIME_DAY) + getTimeStr(l, "HH:mm:ss");

            if (isAdded()) {
                SpannableString spb = new SpannableString(String.format(
                        isStart ? getString(R.string.spec_start) : getString(R.string.spec_close), timeStr));
                countDown.setText(spb);
            }
        } else if (l > TIME_HOUR) {
            countDown.setVisibility(View.VISIBLE);
            String timeStr = getTimeStr(l, "HH:mm:ss");
            if (isAdded()) {
                SpannableString spb = new SpannableString(String.format(
                        isStart ? getString(R.string.spec_start) : getString(R.string.spec_close), timeStr));

                countDown.setText(spb);
            }
        } else {
            countDown.setVisibility(View.VISIBLE);

            String timeStr = getTimeStr(l, "mm:ss");
            if (isAdded()) {
                SpannableString spb = new SpannableString(String.format(
                        isStart ? getString(R.string.spec_start) : getString(R.string.spec_close), timeStr));
                countDown.setText(spb);
            }
        }
    }
	@SuppressLint("SimpleDateFormat")
	public String getTimeStr(long time, String format) {
		// Formatting the duration as epoch milliseconds in UTC makes the clock fields equal its
		// time-of-day part: 3,725,000 ms with "HH:mm:ss" gives "01:02:05".
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		String str = formatter.format(time);
		return str;
	}

    public interface UpdateParentTitle {

        /**
         * Receives the title from the header response in initGoodsData.
         */
        void setParentTitleImg(String title);
    }

    /**
     * Countdown tick registered with MainApp's timer. Times are in seconds, as setHourMinStr
     * expects, and each call moves the stored current time forward by one.
     */
    class RefreshTime implements MainApp.UpdateTimeInterface {

        @Override
        public void updateLimitTime() {
            long currentTime = spGoodsResponce.getCurrentTime();
            TextView countDownTv = ((TextView) headView.findViewById(R.id.sp_top_count_down));
            // Alpha 153 of 255 sets the background to 60 percent opacity.
            countDownTv.getBackground().setAlpha(153);
            // A zero start or end time hides the countdown. After the end time it is hidden
            // through the activity's view.
            if (spGoodsResponce.getStartTime() != 0 && spGoodsResponce.getEndTime() != 0) {
                if (currentTime <= spGoodsResponce.getEndTime()) {
                    // End 1000 and current 940 give 60 seconds, shown in the mm:ss form.
                    int countDown = (int) (spGoodsResponce.getEndTime() - currentTime);
                    setHourMinStr(countDown, false, countDownTv);
                    spGoodsResponce.setCurrentTime(spGoodsResponce.getCurrentTime() + 1);
                } else {
                    getActivity().findViewById(R.id.sp_top_count_down).setVisibility(View.GONE);
                }
            } else {
                countDownTv.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void clearAllUi() {
        // Collapsing the header bar's popup is the only UI reset done here.
        delExpandTabView();
    }

    public boolean isCanBack() {
        // An open top view takes the back press: it is hidden, and false tells the caller not to
        // go back.
        if (view.findViewById(R.id.topview).getVisibility() == View.GONE) {
            return true;
        }
        view.findViewById(R.id.topview).setVisibility(View.GONE);
        return false;
    }

    private void loadSaleRemind(final int value) {
        // value 1 asks to set the reminder and 0 to cancel it.
        StringBuffer sb = new StringBuffer();
		sb.append(JsonRequest.HOST).append("m=Goods")
				.append("&a=salesRemind").append("&specialId=")
				.append(gsId).append("&enable=").append(value);
		String url = sb.toString();
        JsonRequest.get(context, url, new FastJsonHttpResponseHandler<BaseBean>(context,
                BaseBean.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    BaseBean response) {
                if (response != null) {
                    // Result "1" switches the label, background and enabl to the new state. Result
                    // "2" means the reminder was already set and is shown as set.
                    if (response.getResult().equals("1")) {
						if (value == 1) {
							tvSaleRemind
									.setBackgroundResource(R.drawable.sale_reminded_selector);
							tvSaleRemind.setText("已设提醒");
							enabl = 0;
						} else if (value == 0) {
							tvSaleRemind
									.setBackgroundResource(R.drawable.sale_remind_selector);
							tvSaleRemind.setText("开售提醒");
							enabl = 1;
						}
                    } else if (response.getResult().equals("2")) {//重复设置
                        tvSaleRemind.setBackgroundResource(R.drawable.sale_reminded_selector);
                        tvSaleRemind.setText("已设提醒");
                        enabl = 0;
                    }
                    // The server's message is shown whenever any response arrives, including
                    // unknown results.
                    Toast.makeText(mActivity, response.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

        });
    }
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 100 comes from sendToRemind. After a successful login the pending reminder
		// is sent with the current enabl.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 100:
				loadSaleRemind(enabl);
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    public boolean activityOnkeyBack(boolean needFinsh) {
        // The back key goes to the header bar first. Without one it returns false.
        return headExpandTabView != null ? headExpandTabView.fragmentOnKeyBack(needFinsh) : false;
    }

}
