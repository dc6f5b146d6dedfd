/*
 * Holds process-wide state for the app: the open Activity list, the shopping cart, the payment
 * type list, countdown timers, and cached login and version data. Cart lines live in orderGsList
 * and are mirrored to rows in the local database, keyed by user id and goods id. The add, remove,
 * reload and clear methods tell every listener in onChangeLis the new line count. Countdowns are
 * listeners in mTs, which one shared Timer ticks once a second on the main thread through
 * mHandler. onCreate must run before the static helpers, because it sets appInstance and mShard,
 * which they read.
 */
package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.jalleto.customer.bean.CartItemResponce;
import com.jalleto.customer.bean.HomeResponce;
import com.jalleto.customer.bean.PayTypeResponce;
import com.jalleto.customer.bean.StartResponce;
import com.jalleto.customer.dao.CbdCart;
import com.jalleto.customer.dao.DaoMaster;
import com.jalleto.customer.dao.DaoSession;
import com.jalleto.customer.data.DataGoods;
import com.jalleto.customer.data.DataGoodsNorms;
import com.jalleto.customer.data.DataHomeType;
import com.jalleto.customer.data.DataOrder;
import com.jalleto.customer.data.DataSpeciallist;
import com.jalleto.customer.data.OrderItem;
import com.jalleto.customer.data.VersionInfo;
import com.jalleto.customer.easemob.MKFHXSDKHelper;
import com.jalleto.customer.net.DataEncoderImpl;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JSONObjectHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.tool.SpUtil;
import com.jalleto.customer.tool.TimeServer;
import com.jalleto.customer.tool.Util;
import com.jalleto.customer.ui.CustomDialog;
import com.loopj.android.http.tools.RequestListener;
import com.loopj.android.http.tools.RequestManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.afinal.simplecache.ACache;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android creates one instance per process and calls onCreate on it before any Activity starts, so
 * the static fields set there are ready when screens use them.
 */
public class MainApp extends Application {

    /**
     * Null until onCreate assigns it; getVersion and getSingleList reach the instance through this
     * field.
     */
    private static MainApp appInstance;
    /**
     * initInnerState replaces this with the stored "InnerOrOuter" value only when the field is
     * already nonzero.
     */
    public static int INNER_STATE = 0;
    public static int topPicNum = 7;
    // 当输出false时等于不输出
    private static final boolean DEBUG = false;
    /**
     * Seconds in one day: 24 * 3600 = 86400; the week constant below is 7 * 86400 = 604800.
     */
    static final int time_day = 86400;
    static final int time_hour = 3600;
    static final int time_week = 604800;
    /**
     * getDisplayMetrics hands out this one shared object, so anything a caller writes into it is
     * seen by every other reader.
     */
    private static DisplayMetrics dm = new DisplayMetrics();// 屏幕密度参数bean
    /**
     * Created with the class; its onInit runs as the last step of onCreate.
     */
    public static MKFHXSDKHelper hxSDKHelper = new MKFHXSDKHelper();
    /**
     * Both are created lazily by getDaoMaster and getDaoSession and then reused for the life of
     * the process.
     */
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;
    /**
     * Assigned in onCreate from the "mainappmkf" preferences file; the static limit-time helpers
     * and the show-order flag writes need it set first.
     */
    public static SharedPreferences mShard;
    private static String versionName = null;
    /**
     * Stays null until getPayType gets a successful reply; showPayDialog does nothing while it is
     * null.
     */
    public List<PayTypeResponce.PayData> payList;
    private int loginStatus;
    public boolean loginAgain;
    public String special_id;
    /** 页面截图上传 **/
    public ValueCallback<Uri> mUploadMessage;
    public Uri cameraUri;
    /**
     * Kept only until the setter replaces it; no method in this class clears it.
     */
    private JSONObject jsbTmp;// 商品JSONObject
    private DataGoods dsTmp;// 商品参数
    public DataEncoderImpl dataEncoderImpl;
    public String userHxId;

    public static boolean isLogin = false;

    public boolean isLoginAgain() {
        return loginAgain;
    }

    public void setLoginAgain(boolean loginAgain) {
        this.loginAgain = loginAgain;
    }

    public JSONObject getJSONObjectTmp() {
        return jsbTmp;
    }

    public void setJSONObjectTmp(JSONObject jsb) {
        this.jsbTmp = jsb;
    }

    private JSONObject showTmp;

    public void setShowJSONObjectTmp(JSONObject jsb) {
        this.showTmp = jsb;
    }

    public JSONObject getShowJSONObjectTmp() {
        return showTmp;
    }

    public static MainApp getAppInstance() {
        return appInstance;
    }

    /**
     * 是否显示提示语
     */
    public boolean showNotice = true;

    public ArrayList<DataOrder> orderNoList = new ArrayList<DataOrder>();


    /**
     * triggerOnOrderListSizeChangeListener walks this list; no method in this class removes
     * entries, so a registered listener stays until outside code removes it.
     */
    public ArrayList<OnOrderListSizeChangeListener> onChangeLis = new ArrayList<OnOrderListSizeChangeListener>();

    /**
     * Filled by outside callers; clearAllActivity and goHome finish entries and drop them from the
     * list.
     */
    public ArrayList<Activity> allActivitys = new ArrayList<Activity>();// 所有的Activity
    /**
     * Built during Application construction on the main thread, so work posted here runs on the
     * main thread, where views may be touched.
     */
    public Handler mHandler = new Handler();

    /**
     * Set by updateHasNoPay from the server's waitPay count and reset to false by clearOrderList.
     */
    public boolean hasNoPay = false;
    public int isCheckBox = -1;
    public boolean selectAll = true;

    public HomeResponce homeResponce;
    public JSONObjectHandler homeJson;

    DataHomeType[] dataClassify;
    public boolean hasClassify;

    /**
     * Finishes each non-null Activity, then empties the list, so null entries are dropped too.
     */
    public void clearAllActivity() {
        for (Activity act : allActivitys) {
            if (act != null) {
                act.finish();
            }
        }
        allActivitys.clear();
    }

    public void clearOrderNewActivity() {
    }

    public DataHomeType[] getDataClassify() {
        return dataClassify;
    }

    public void setDataClassify(DataHomeType[] dataClassify) {
        this.dataClassify = dataClassify;
    }

    /**
     * Removal goes through the iterator because removing from the list during a for-each loop
     * would throw ConcurrentModificationException. The kept Activity is matched by identity, and
     * null entries stay in the list.
     */
    public void clearAllActivity(Activity noFinish) {
        Iterator<Activity> iter = allActivitys.iterator();
        while (iter.hasNext()) {
            Activity act = iter.next();
            if (noFinish != act) {
                if (act != null) {
                    act.finish();
                    iter.remove();
                }
            }
        }
    }

    // 强制隐藏软件盘
    void closeInput(Activity act) {
        InputMethodManager imm = (InputMethodManager) act
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = act.getCurrentFocus();
        if (imm != null && v != null && v.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Each HomeActivity entry is started again and kept in the list, while every other non-null
     * Activity is finished and removed, so only the home screens remain. Removal uses the iterator
     * for the same reason as in clearAllActivity.
     */
    public void goHome() {
        Iterator<Activity> iter = allActivitys.iterator();
        while (iter.hasNext()) {
            Activity act = iter.next();
            if (act instanceof HomeActivity) {
                Intent it = new Intent(act, HomeActivity.class);
                act.startActivity(it);
            } else {
                if (act != null) {
                    act.finish();
                    iter.remove();
                }
            }
        }
    }

    // 获取DaoMaster
    private static DaoMaster getDaoMaster(Context context) {
        if (daoMaster == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, "mkf.db",
                    null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }

    // 获取操作数据库的Session
    public static DaoSession getDaoSession(Context context) {
        if (daoSession == null) {
            daoSession = getDaoMaster(context).newSession();
        }
        return daoSession;
    }

    /**
     * Synchronized so that a reader on another thread sees the latest hasClassify value written
     * through this lock.
     */
    public synchronized boolean isLoadClassifyOk() {
        return hasClassify;
    }

    /**
     * The user_id query parameter is added only when the argument is non-null. The reply's waitPay
     * count decides the flag, and listeners fire only when the flag flips. For example, waitPay 2
     * while hasNoPay is false sets it true and notifies them, and a later reply of 3 changes
     * nothing. Listeners receive the cart line count, not the flag.
     */
    public void updateHasNoPay(String user_id) {
        String result = JsonRequest.HOST + "m=Goods&a=classify"
                + (user_id == null ? "" : "&user_id=" + (user_id == null ? this.user_id : user_id));
        RequestManager.getInstance(this).get(result, new RequestListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize,
                                   int actionId) {
            }

            @Override
            public void onCompleted(int statusCode, JSONObject data,
                                    String description, int actionId) {
                // A reply without waitPay, or with a null value for it, leaves hasNoPay as it was.
                if (!data.isNull("waitPay")) {
                    try {
                        boolean b = data.getInt("waitPay") > 0;
                        if (b != hasNoPay) {
                            hasNoPay = b;
                            triggerOnOrderListSizeChangeListener();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 0);
    }

    /**
     * Must run once before ImageLoader is used; onCreate calls it. Loader threads run at
     * NORM_PRIORITY - 2, which is 3. The disk cache holds 50 * 1024 * 1024 = 52,428,800 bytes and
     * the memory cache 2 MB. LIFO order loads the most recently requested image first, and the
     * weak memory cache lets the garbage collector reclaim bitmaps that nothing else holds.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .discCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new WeakMemoryCache()).memoryCacheSize(2 * 1024 * 1024).writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    @SuppressWarnings("unused")
    private void outputSS() {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
                break;
            }
        }
    }

    public static DisplayMetrics getDisplayMetrics() {
        return dm;
    }

    /**
     * Reads the default display of the given Activity's window into a fresh metrics object and
     * returns width and height joined by "*", for example "1080*1920".
     */
    public static String getResolution(Activity ctx) {
        Display display = ctx.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return displayMetrics.widthPixels + "*" + displayMetrics.heightPixels;
    }

    /**
     * A specId of -1 adds nothing. An identical goods-and-spec line is ignored. Without
     * attributes, the quantity is merged into the first line of the same goods id that has a
     * different spec, and that merged count is not written to the database here. Otherwise the
     * line is appended and inserted, and listeners are notified; the early returns notify no one.
     */
    public void addOrderList(OrderItem item, boolean hasAttr) {
        if (item.specId == -1) {

        } else {
            for (OrderItem im : orderGsList) {
                if (item.gsId.equals(im.gsId)
                        && item.specId == im.specId) {// 说明已经存在
                    return;
                }
            }
            if (!hasAttr) {
                for (OrderItem im : orderGsList) {
                    if (im.gsId.equals(item.gsId)) {
                        im.num = im.num + item.num;
                        return;
                    }
                }
            }
            // With 10 or more lines, the oldest (index 0) is dropped before the new one is
            // appended, so the list holds at most 10 lines after an append. The delete removes
            // every stored row for that goods id, not only the dropped spec.
            if (orderGsList.size() > 9) {
                OrderItem item2 = orderGsList.remove(0);
                getDaoSession(this).getCbdCartDao()
                        .deleteByUserId2GsId(user_id, item2.gsId);
            }
            orderGsList.add(item);
            getDaoSession(this).getCbdCartDao()
                    .insert(item.createCabCart());
            triggerOnOrderListSizeChangeListener();
        }
    }


    /**
     * Rewrites every cart line into the database. All goods ids in the list are deleted first, and
     * then every line is inserted, so several specs of one goods id are all kept.
     */
    public void saveUpdateOrderItemList() {
        // An empty list writes nothing, so rows for lines that are no longer in memory are left as
        // they are.
        if (!orderGsList.isEmpty()) {
            for (OrderItem item : orderGsList) {
                getDaoSession(this).getCbdCartDao()
                        .deleteByUserId2GsId(user_id, item.gsId);
            }
            for (OrderItem item : orderGsList) {
                getDaoSession(this).getCbdCartDao()
                        .insert(item.createCabCart());
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // 清理内存缓存
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Removes by object identity or equals on OrderItem. The database delete is by goods id, so the
     * remaining specs of that goods id are stored again. Listeners fire only when the list becomes
     * empty.
     */
    public void removeOrderItem(OrderItem item) {
        orderGsList.remove(item);
        getDaoSession(this).getCbdCartDao()
                .deleteByUserId2GsId(user_id, item.gsId);
        for (OrderItem im : orderGsList) {
            if (im.gsId.equals(item.gsId)) {
                getDaoSession(this).getCbdCartDao()
                        .insert(im.createCabCart());
            }
        }
        if (orderGsList.isEmpty()) {
            triggerOnOrderListSizeChangeListener();
        }
    }

    /**
     * Reloads from the database only when the memory list is empty and a user id is known.
     * getUser_id runs first in the condition and may load user_id from preferences, which the
     * query on the next lines then uses. Unlike resetOrderList, it does not notify listeners.
     */
    public ArrayList<OrderItem> getOrderList() {
        if ((orderGsList == null || orderGsList.isEmpty()) && !TextUtils.isEmpty(getUser_id())) {
            orderGsList.clear();
            List<CbdCart> lis = getDaoSession(this).getCbdCartDao().findByCarts(user_id);
            if (lis != null && lis.size() > 0) {
                OrderItem item;
                for (CbdCart cct : lis) {
                    item = new OrderItem();
                    orderGsList.add(item);
                    item.gsDesc = cct.getGoodsName();
                    item.gsId = String.valueOf(cct.getGoodsId());
                    item.gsImgSmallUrl = cct.getImgUrl();
                    // Color and size are stored as strings and parsed back to ints; a non-numeric
                    // stored value throws NumberFormatException out of this method.
                    item.colorIndex = Integer.parseInt(cct.getColor());
                    item.sizeIndex = Integer.parseInt(cct.getSize());
                    item.num = cct.getNum();
                    item.specId = cct.getSpecId();
                    // The stored flag uses 1 for selected; any other value reads as not selected.
                    item.isSele = cct.getIsSele() == 1;
                }
            }
        }
        return orderGsList;
    }


    /**
     * Returns the first line with this goods id whatever its spec, or null when there is none.
     */
    public OrderItem getOrderItemById(String id) {
        for (OrderItem item : orderGsList) {
            if (item.gsId.equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Needs both goods id and spec to match; null when no line matches.
     */
    public OrderItem getOrderItemByIdAndSpId(String id, int spId) {
        for (OrderItem item : orderGsList) {
            if (item.gsId.equals(id) && item.specId == spId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Adds up quantities over every spec of one goods id; for example, lines of goods "12" with
     * num 2 and num 3 give 5. Returns 0 when no line matches.
     */
    public int countnumById(String gsId) {
        int num = 0;
        for (OrderItem item : orderGsList) {
            if (item.gsId.equals(gsId)) {
                num = num + item.num;
            }
        }
        return num;
    }

    /**
     * Linear search that returns the first entry whose goods_id equals id, or null for a null
     * array or no match. id must be non-null, since equals is called on it.
     */
    public static DataGoodsNorms getDataGoodsNormsById(String id,
                                                       DataGoodsNorms[] dgns) {
        if (dgns != null) {
            for (DataGoodsNorms norm : dgns) {
                if (id.equals(norm.goods_id)) {
                    return norm;
                }
            }
            return null;
        }
        return null;
    }

    public void setTmpDataGoods(DataGoods ds) {
        dsTmp = ds;
    }

    public DataGoods getTmpDataGoods() {
        return dsTmp;
    }

    private String user_name;
    private String user_id;

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    /**
     * 获取coinpopUrl
     *
     * @return String
     */
    public String getCoinpopUrl() {
        return coinpopUrl;
    }

    /**
     * 设置coinpopUrl
     */
    public void setCoinpopUrl(String coinpopUrl) {
        this.coinpopUrl = coinpopUrl;
    }

    /**
     * 获取shareFromWap
     */
    public int getShareFromWap() {
        return shareFromWap;
    }

    /**
     * 设置shareFromWap
     */
    public void setShareFromWap(int shareFromWap) {
        this.shareFromWap = shareFromWap;
    }

    private String coinpopUrl;
    private int shareFromWap;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Unlike getOrderList, this always reloads for the given id, even if the list is already
     * filled, and it does not store the id in user_id. An empty id leaves the list as it is.
     * Listeners fire only when rows are found, so a user with no stored rows gets an emptied list
     * without notification.
     */
    public void resetOrderList(String user_id) {
        if (!TextUtils.isEmpty(user_id)) {
            orderGsList.clear();
            List<CbdCart> lis = getDaoSession(this).getCbdCartDao()
                    .findByCarts(user_id);
            if (lis != null && lis.size() > 0) {
                OrderItem item;
                for (CbdCart cct : lis) {
                    item = new OrderItem();
                    orderGsList.add(item);
                    item.gsDesc = cct.getGoodsName();
                    item.gsId = String.valueOf(cct.getGoodsId());
                    item.gsImgSmallUrl = cct.getImgUrl();
                    item.colorIndex = Integer.parseInt(cct.getColor());
                    item.sizeIndex = Integer.parseInt(cct.getSize());
                    item.num = cct.getNum();
                    item.specId = cct.getSpecId();
                    item.isSele = cct.getIsSele() == 1;
                }
                triggerOnOrderListSizeChangeListener();
            }
        }
    }

    private int change;

    public int getChange() {
        return change;
    }

    public void setChange(int change) {
        this.change = change;
    }

    /**
     * 当orderGsList发生变化时跟着调用
     */
    public void triggerOnOrderListSizeChangeListener() {
        // Listeners must not add or remove entries of onChangeLis inside the callback, because the
        // for-each loop would then throw ConcurrentModificationException.
        for (OnOrderListSizeChangeListener lis : onChangeLis) {
            lis.onOrderListSizeChange(orderGsList.size());
        }
    }

    /**
     * @param isDelDao 是否删除数据
     */
    public void clearOrderList(boolean isDelDao) {
        orderGsList.clear();
        hasNoPay = false;
        triggerOnOrderListSizeChangeListener();
        if (isDelDao) {
            getDaoSession(this).getCbdCartDao().deleteByUserId(user_id);
        }
    }

    private int singleCount;

    public int getSingleCount() {
        return singleCount;
    }

    public void setSingleCount(int singleCount) {
        this.singleCount = singleCount;
    }

    private int availableCount;

    public int getAvailableCount() {
        return availableCount;
    }

    public void setAvailableCount(int availableCount) {
        this.availableCount = availableCount;
    }

    private float allprice;

    public float getAllprice() {
        return allprice;
    }

    public void setAllprice(float allprice) {
        this.allprice = allprice;
    }

    /**
     * Countdown listeners ticked by timeNotify; each countdown below removes its own listener when
     * it reaches zero.
     */
    private ArrayList<UpdateTimeInterface> mTs = new ArrayList<UpdateTimeInterface>();

    public void setUpdateTimeInterface(UpdateTimeInterface impl) {
        mTs.add(impl);
    }

    public void removeUpdateTimeInterface(UpdateTimeInterface impl) {
        mTs.remove(impl);
    }

    /**
     * Uses an index loop rather than for-each because listeners call mTs.remove(this) while being
     * ticked, which would make a for-each iterator throw ConcurrentModificationException.
     */
    private void timeNotify() {
        if (mTs != null) {
            for (int i = 0; i < mTs.size(); i++) {
                mTs.get(i).updateLimitTime();
            }
        }
    }

    /**
     * One timer serves every countdown; it is created once and no method in this class cancels it.
     */
    private Timer mTimer;

    /**
     * Calling this again is harmless while the timer exists. The fixed-rate task starts
     * immediately and repeats every 1000 ms on the Timer's own thread, so each tick is posted to
     * mHandler, and timeNotify, the listeners and their view updates run on the main thread.
     */
    public void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            timeNotify();
                        }
                    });

                }
            }, 0, 1000);
        }
    }

    /**
     * Start times are stored per goods id as epoch milliseconds under "limitstarttime" + id; -1
     * means none has been recorded.
     */
    public static long getLimitStartTime(String id) {
        return mShard.getLong("limitstarttime" + id, -1);
    }

    /**
     * commit writes synchronously, so the start time is on disk before the next read.
     */
    public static void setLimitStartTime(String id, long time) {
        mShard.edit().putLong("limitstarttime" + id, time).commit();
    }

    /**
     * Applies the big style to character 0 and the small style to character 1 only. For discount 8
     * that styles the digit and the first suffix character; for 85 it styles "8" big and "5"
     * small.
     */
    public void setDiscountView(TextView tvs, int discount, int bigId, int smallId) {
        SpannableString spb = new SpannableString(discount + getString(R.string.gs_zhe));
        spb.setSpan(new TextAppearanceSpan(tvs.getContext(), bigId), 0, 1, 0);
        spb.setSpan(new TextAppearanceSpan(tvs.getContext(), smallId), 1, 2, 0);
        tvs.setText(spb);
    }

    /**
     * The styled span covers the pre.length() characters just before the last character, so the
     * format string must end with the price followed by exactly one character. For a 20-character
     * string and price "12.5", characters 15 to 18 are styled.
     */
    public void setAllPrice(TextView tv, float price, int num) {
        String pre = Util.floatTrans(price);
        String str = String.format(getString(R.string.order_allprice), num, pre);
        SpannableString spb = new SpannableString(str);
        spb.setSpan(new TextAppearanceSpan(this, R.style.orderAllPriceNum), str.length() - 1 - pre.length(),
                str.length() - 1, 0);
        tv.setText(spb);
    }


    /**
     * Each goods id gets a 15-minute window that starts the first time it is shown. If that window
     * ended more than 900,000 ms ago, the views show 00:00 and the callback runs at once.
     * Otherwise a new per-second listener is added on every call, so repeated calls for the same
     * views add more listeners.
     */
    public void refreshViewTime(final String gsId, final TextView min, final TextView sec, final View bg, final int resId,
                                final RefreshViewTimeCallBack call) {
        long limitTime = getLimitStartTime(gsId);
        long now = System.currentTimeMillis();
        if (limitTime != -1 && now > limitTime + 1000 * 60 * 15) {// 计时没了
            min.setText("00");
            sec.setText("00");
            if (bg != null) {
                bg.setBackgroundResource(resId);
            }
            if (call != null) {
                call.callback();
            }
        } else {
            if (limitTime == -1) {
                setLimitStartTime(gsId, now);
            }
            startTimer();
            // This listener removes itself from mTs on the tick that reaches expiry.
            setUpdateTimeInterface(new UpdateTimeInterface() {

                @Override
                public void updateLimitTime() {
                    long startTime = getLimitStartTime(gsId);
                    // Elapsed whole seconds since the stored start; for example, 125 s elapsed
                    // leaves 900 - 125 = 775 s, shown as "12" minutes and "55" seconds.
                    long t1 = (System.currentTimeMillis() - startTime) / 1000;
                    if (t1 > 15 * 60) {
                        t1 = 15 * 60;
                    }
                    if (t1 <= 15 * 60) {
                        t1 = 15 * 60 - t1;
                        long m = t1 / 60;
                        min.setText(m < 10 ? ("0" + m) : String.valueOf(m));
                        m = t1 % 60;
                        sec.setText(m < 10 ? ("0" + m) : String.valueOf(m));
                        // Elapsed time past 900 s is clamped above, so a late tick still reaches
                        // t1 == 0 and fires the callback.
                        if (t1 == 0) {// 计时没了
                            mTs.remove(this);
                            if (bg != null) {
                                bg.setBackgroundResource(resId);
                            }
                            if (call != null) {
                                call.callback();
                            }

                        }
                    }
                }
            });
        }
    }

    //付款时的刷新
    public void refreshLimitedPayTime(final int startTime, final TextView showTv, final RefreshViewTimeCallBack call) {
        startTimer();
        setUpdateTimeInterface(new UpdateTimeInterface() {
            int time = startTime;

            @Override
            public void updateLimitTime() {
                time--;
                int m = time / 60;
                int s = time % 60;
                StringBuilder sb = new StringBuilder();
                sb.append(m < 10 ? ("0" + m) : String.valueOf(m)).append(":");
                sb.append(s < 10 ? ("0" + s) : String.valueOf(s));
                showTv.setText(sb.toString());
                if (time == 0) {// 计时没了
                    if (call != null) {
                        call.callback();
                    }
                    mTs.remove(this);
                }
            }
        });
    }

    //付款时的刷新
    public void refreshPayTime(final int startTime, final RefreshViewTimeCallBack call) {
        startTimer();
        setUpdateTimeInterface(new UpdateTimeInterface() {
            int time = startTime;

            @Override
            public void updateLimitTime() {
                time--;
                int m = time / 60;
                int s = time % 60;
                StringBuilder sb = new StringBuilder();
                sb.append(m < 10 ? ("0" + m) : String.valueOf(m)).append(":");
                sb.append(s < 10 ? ("0" + s) : String.valueOf(s));
                if (time == 0) {// 计时没了
                    if (call != null) {
                        call.callback();
                    }
                    mTs.remove(this);
                }
            }
        });
    }

    //物流时的刷新
    public void refreshLimitedWlTime(final int startTime, final TextView showTv, final RefreshViewTimeCallBack call) {
        startTimer();
        setUpdateTimeInterface(new UpdateTimeInterface() {
            int time = startTime;

            @Override
            public void updateLimitTime() {
                // Multiplying by 1000L keeps the product in long so epoch seconds do not overflow
                // int. The difference is then cast to int, which wraps when more than
                // Integer.MAX_VALUE ms, about 24.8 days, remain.
                int t = (int) (time * 1000L - System.currentTimeMillis());
                t--;
                String str = getStandardDate(t);
                showTv.setText(str);
                if (t <= 0) {// 计时没了
                    if (call != null) {
                        call.callback();
                    }
                    mTs.remove(this);
                }
            }
        });
    }

    /**
     * Splits milliseconds into days, hours, minutes and seconds. Days and hours appear only when
     * positive, while minutes and seconds always appear. For example, 90,061,000 ms gives 1 day, 1
     * hour, 1 minute and 1 second, so "还剩1天1时1分1秒".
     */
    private String getStandardDate(int diff) {
        StringBuffer sb = new StringBuffer();
        sb.append("还剩");
        long t = Long.parseLong(String.valueOf(diff));
        long days = t / (1000 * 60 * 60 * 24);
        long hours = (t / (1000 * 60 * 60)) - (days * 24);
        long minutes = (t / (1000 * 60)) - (days * 24 * 60) - (hours * 60);
        long seconds = (t / 1000) - (days * 24 * 60 * 60) - (hours * 60 * 60) - (minutes * 60);
        if (days > 0) {
            sb.append(days + "天");
        }
        if (hours > 0) {
            sb.append(hours + "时");
        }

        sb.append(minutes + "分").append(seconds + "秒");
        return sb.toString();
    }

    /**
     * Run once when a countdown reaches zero, or at once by refreshViewTime when the window has
     * already ended.
     */
    public interface RefreshViewTimeCallBack {
        void callback();
    }

    /**
     * timeNotify calls this once per timer tick on the main thread.
     */
    public interface UpdateTimeInterface {
        public abstract void updateLimitTime();
    }

    public interface UpdateTimeWLInterface {
        public abstract void updateLimitTime();
    }

    public static void d(String tag, String msg) {
    }

    /**
     * Receives the cart line count from triggerOnOrderListSizeChangeListener.
     */
    public interface OnOrderListSizeChangeListener {
        public abstract void onOrderListSizeChange(int size);
    }

    /**
     * The bitmap replaces characters start to end-1 of str, and start and end must lie inside str.
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge out of the image span.
     */
    public static void setImageText(Context mContext, Bitmap bitmap,
                                    String str, int start, int end, TextView tv) {
        ImageSpan imageSpan = new ImageSpan(mContext, bitmap);
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(imageSpan, start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
    }

    /**
     * Needs appInstance set, which onCreate does before calling this. The package's versionName is
     * cached after the first call; if the package lookup fails, the R.string.version_name resource
     * is used and cached instead.
     */
    public static String getVersion() {
        Context context = getAppInstance();
        if (versionName == null) {
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                versionName = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionName = context.getString(R.string.version_name);
            }
        }
        return versionName;
    }

    public VersionInfo versionInfo;

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    public StartResponce startData;

    public StartResponce getStartData() {
        return startData;
    }

    public void setStartData(StartResponce startData) {
        this.startData = startData;
    }

    /**
     * A reply is stored only when its result is "1", and the registered observer is told right
     * away. An observer registered later must read getStartData itself.
     */
    public void loadStartData() {
        StringBuffer sb = new StringBuffer();
        sb.append(JsonRequest.HOST).append("m=Other&a=start");
        String url = sb.toString();
        JsonRequest.get(this, url,
                new FastJsonHttpResponseHandler<StartResponce>(this,
                        StartResponce.class) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          StartResponce data) {
                        if (data != null) {
                            if (data.getResult().equals("1")) {
                                setStartData(data);
                                if (startDataObservable != null) {
                                    startDataObservable.updateStartData();
                                }
                            }

                        }
                    }

                });
        return;
    }


    /**
     * 获取所有的支付方式
     */
    public void getPayType(final RelativeLayout layout_pay) {
        StringBuffer sb = new StringBuffer();
        sb.append(JsonRequest.HOST).append("m=Other&a=payment");
        String url = sb.toString();
        JsonRequest.get(this, url,
                new FastJsonHttpResponseHandler<PayTypeResponce>(this,
                        PayTypeResponce.class) {
                    @SuppressLint("CommitPrefEdits")
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          PayTypeResponce data) {
                        if (data != null && data.success()) {
                            payList = new ArrayList<PayTypeResponce.PayData>();
                            List<PayTypeResponce.PayData> list = data.getData();
                            for (int i = 0; i < list.size(); i++) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                PayTypeResponce.PayData pd = list.get(i);
                                if (i == 0) {
                                    default_pos = pd.getPayId();
                                }
                                map.put("payId", pd.getPayId());
                                map.put("payName", pd.getPayName());
                                payList.add(pd);
                            }
                            SpUtil.setParam(getApplicationContext(), "payType", payList.get(0).getPayId(),
                                    "com.jalleto.customer.main.user");
                        }
                    }

                });
    }


    /**
     * 获取单个商品显示发布晒单
     */
    public void getSingleList(int gsId, final RelativeLayout layout,
                              final TextView view) {
        if (Util.getLoginStatus(this)) {
            String result = JsonRequest.HOST
                    + "m=bask_order&a=goods&user_id="
                    + getAppInstance().user_id + "&goods_id=" + String.valueOf(gsId) + "&index=0";
            RequestManager.getInstance(this).get(result, new RequestListener() {

                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(int bytesWritten, int totalSize,
                                       int actionId) {
                }

                @Override
                public void onCompleted(int statusCode, JSONObject data,
                                        String description, int actionId) {
                    try {
                        if (data.getJSONObject("data").getInt("totals") > 0) {
                            if (layout != null) {
                                layout.setVisibility(View.VISIBLE);
                                view.setText("发布晒单 ("
                                        + data.getJSONObject("data").getInt("availableCount") + ")");
                            }
                            getAppInstance().setShowJSONObjectTmp(data);
                            getAppInstance().setSingleCount(data.getJSONObject("data").getInt("totals"));
                            getAppInstance().setAvailableCount(
                                    data.getJSONObject("data").getInt("availableCount"));
                            mShard.edit().putBoolean("loginHasShowOrder", true).commit();
                        } else {
                            if (layout != null) {
                                layout.setVisibility(View.VISIBLE);
                                view.setText("发布晒单 (0)");
                            }
                            mShard.edit().putBoolean("loginHasShowOrder", false).commit();
                        }
                    } catch (Exception e) {

                    }

                }
            }, 0);

        }

    }

    /**
     * 清除可晒单列表
     */
    public void clearSingleList() {
        getAppInstance().setShowJSONObjectTmp(null);
        getAppInstance().setSingleCount(0);
        getAppInstance().setAvailableCount(0);
        mShard.edit().putBoolean("loginHasShowOrder", false).commit();
    }

    public ValueCallback<Uri> getmUploadMessage() {
        return mUploadMessage;
    }

    public void setmUploadMessage(ValueCallback<Uri> mUploadMessage) {
        this.mUploadMessage = mUploadMessage;
    }

    public Uri getCameraUri() {
        return cameraUri;
    }

    public void setCameraUri(Uri cameraUri) {
        this.cameraUri = cameraUri;
    }

    public DataSpeciallist dsShare;

    public DataSpeciallist getDsShare() {
        return dsShare;
    }

    public String imagePath;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String authCode;

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setDsShare(DataSpeciallist ds) {
        dsShare = ds;
    }

    private boolean input_data;

    public boolean isInput_data() {
        return input_data;
    }

    public void setInput_data(boolean input_data) {
        this.input_data = input_data;
    }

    private String order_no;

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public int isSelect;

    public int getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(int isSelect) {
        this.isSelect = isSelect;
    }

    private boolean isMax;

    public boolean isMax() {
        return isMax;
    }

    public void setMax(boolean isMax) {
        this.isMax = isMax;
    }

    private int photoNum;

    public int getPhotoNum() {
        return photoNum;
    }

    public void setPhotoNum(int photoNum) {
        this.photoNum = photoNum;
    }

    private Runnable followHandler;

    public Runnable getFollowHandler() {
        return followHandler;
    }

    public void setFollowHandler(Runnable followHandler) {
        this.followHandler = followHandler;
    }

    /**
     * 退出注销对应首页Me--
     */
    public void logout() {
        clearOrderList(false);
        setUser_id("");
        clearSingleList();
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    /**
     * list webView Id与图片Id
     */
    public List<HashMap<String, Object>> webViewIdList = new ArrayList<HashMap<String, Object>>();

    public List<HashMap<String, Object>> getWebViewIdList() {
        return webViewIdList;
    }

    public void setWebViewIdList(List<HashMap<String, Object>> webViewIdList) {
        this.webViewIdList = webViewIdList;
    }

    /**
     * The crash handler is installed first so later failures reach it. appInstance and mShard are
     * set before getVersion, loadStartData and getPayType, which depend on them. The two network
     * loads only start here; their results arrive later through callbacks.
     */
    @Override
    @SuppressLint("WorldWriteableFiles")
    public void onCreate() {
        super.onCreate();
        MobclickAgent.openActivityDurationTrack(false);
        initException();
        initInnerState();
        appInstance = this;
        mShard = getSharedPreferences("mainappmkf", Context.MODE_PRIVATE);
        mCache = ACache.get(this);
        TimeServer.sendTimeBroadCast(this);
        initImageLoader(getApplicationContext());
        ShareSDK.initSDK(getApplicationContext());
        getGif();
        getVersion();
        loadStartData();
        getPayType(null);
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // getDeviceId requires the READ_PHONE_STATE permission.
        imsi = tm.getDeviceId();
        try {
            // Loads and initializes AsyncTask's class on the main thread; any failure is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignored) {
        }
        hxSDKHelper.onInit(this); // 初始化环信SDK
    }

    public ACache mCache;

    /**
     * Reads "InnerOrOuter", default 1, from the same preferences file as mShard, but only when
     * INNER_STATE is already nonzero.
     */
    @SuppressLint("WorldWriteableFiles")
    private void initInnerState() {
        if (INNER_STATE != 0) {
            INNER_STATE = getApplicationContext().getSharedPreferences(
                    "mainappmkf", Context.MODE_PRIVATE).getInt(
                    "InnerOrOuter", 1);
        }
    }

    /**
     * An empty string counts as unset, so after logout sets "" the id is read again from the
     * "mkf_user_id" preference and cached.
     */
    public String getUser_id() {
        if (!TextUtils.isEmpty(user_id)) {
            return user_id;
        }
        user_id = (String) SpUtil.getParam(this, "mkf_user_id", "", "com.jalleto.customer.main.user");
        return user_id;
    }

    /**
     * Same caching rule as getUser_id, with the "user_name" preference.
     */
    public String getUser_name() {
        if (!TextUtils.isEmpty(user_name)) {
            return user_name;
        }
        user_name = (String) SpUtil.getParam(this, "user_name", "", "com.jalleto.customer.main.user");
        return user_name;
    }

    // 屏幕的宽
    public int getScreenWidth() {
        return getAppInstance().getResources().getDisplayMetrics().widthPixels;
    }

    // 屏幕的高
    public int getScreenHeight() {
        return getAppInstance().getResources().getDisplayMetrics().heightPixels;
    }

    // 标题的高度
    public int getTopTitleHeight() {
        return getResources().getDimensionPixelSize(R.dimen.top_title_height);
    }

    /**
     * returnHome is set even when no navigation happens. FLAG_ACTIVITY_CLEAR_TOP finishes the
     * activities above an existing HomeActivity. The context must be an Activity because of the
     * cast.
     */
    public void returnToHome(Context context, boolean isGoHome) {
        returnHome = true;
        if (isGoHome) {
            Intent intent = new Intent(context, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ((Activity) context).startActivity(intent);
        }
    }

    public int default_pos;
    /**
     * Field initializers run in order, so this copies default_pos while it is still 0; later
     * changes to default_pos do not reach cur_pos.
     */
    public int cur_pos = default_pos;
    /**
     * Filled by setOtherPayShareState and setOtherPayShareState2; null until one of them gets
     * non-null input.
     */
    public int[] shareState = null;
    public static final String ACT_ID_PRE = "activityid";
    public static final String INVOICE_ID_PRE = "invoicegsid";

    public ArrayList<OrderItem> orderGsList = new ArrayList<OrderItem>();

    private boolean isfresh;

    public boolean isIsfresh() {
        return isfresh;
    }

    public void setIsfresh(boolean isfresh) {
        this.isfresh = isfresh;
    }

    public boolean returnHome = false;
    /**
     * PayAdapter marks the row whose payId equals this value, and showPayDialog stores the chosen
     * id here.
     */
    public int orderDetailPayType = 3;

    public Movie movie;
    private boolean isShow = true;


    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }


    public Movie getMovie() {
        return movie;
    }

    public void setMovie(Movie movie) {
        this.movie = movie;
    }

    /**
     * The GIF resource is decoded once, during onCreate, and later calls return the cached Movie.
     */
    public Movie getGif() {
        if (getMovie() == null) {
            movie = Movie.decodeStream(getResources().openRawResource(
                    R.drawable.animated_gif));
            setMovie(movie);
            return movie;
        }
        return getMovie();
    }

    /**
     * diffTime is in seconds and each threshold is strictly greater-than. 90 gives "1分钟前", 7200
     * gives "2小时前", and exactly 3600 falls through to "60分钟前". Over a week the date of time is
     * formatted instead, and 0 or negative gives "".
     */
    public static String getTimeDiffStr(int diffTime, long time) {
        String str = "";
        if (diffTime > 3600 * 24 * 7) {
            str = Util.getTimeStr(time, "yyyy.MM.dd");
        } else if (diffTime > 3600 * 24) {
            str = (diffTime / (3600 * 24)) + "天前";
        } else if (diffTime > 3600) {
            str = (diffTime / 3600) + "小时前";
        } else if (diffTime > 60) {
            str = (diffTime / 60) + "分钟前";
        } else if (diffTime > 0) {
            str = diffTime + "秒前";
        }
        return str;
    }

    /**
     * One params object is shared by every caller of getMywmParams.
     */
    private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

    public WindowManager.LayoutParams getMywmParams() {
        return wmParams;
    }

    public String getFilter_value() {
        return filter_value;
    }

    public void setFilter_value(String filter_value) {
        this.filter_value = filter_value;
    }

    public String getSpecial_id() {
        return special_id;
    }

    public void setSpecial_id(String special_id) {
        this.special_id = special_id;
    }


    /**
     * Payment types 1 to 3 map to entries 0 to 2 of the pay_types and pay_descs arrays. Any other
     * type leaves the views unchanged, but cur_pos is still set to it.
     */
    public void payLayout(RelativeLayout pay_bag, int type, boolean isShow) {
        switch (type) {
            case 1:
                ((ImageView) pay_bag.findViewById(R.id.iv_pay))
                        .setImageResource(R.drawable.det_share_zfb);
                ((TextView) pay_bag.findViewById(R.id.text_name))
                        .setText(getResources().getStringArray(R.array.pay_types)[0]);
                ((TextView) pay_bag.findViewById(R.id.text_desc))
                        .setText(getResources().getStringArray(R.array.pay_descs)[0]);
                break;
            case 2:
                ((ImageView) pay_bag.findViewById(R.id.iv_pay))
                        .setImageResource(R.drawable.det_share_zfb);
                ((TextView) pay_bag.findViewById(R.id.text_name))
                        .setText(getResources().getStringArray(R.array.pay_types)[1]);
                ((TextView) pay_bag.findViewById(R.id.text_desc))
                        .setText(getResources().getStringArray(R.array.pay_descs)[1]);
                break;
            case 3:
                ((ImageView) pay_bag.findViewById(R.id.iv_pay))
                        .setImageResource(R.drawable.det_share_wx);
                ((TextView) pay_bag.findViewById(R.id.text_name))
                        .setText(getResources().getStringArray(R.array.pay_types)[2]);
                ((TextView) pay_bag.findViewById(R.id.text_desc))
                        .setText(getResources().getStringArray(R.array.pay_descs)[2]);
                break;
            default:
                break;
        }
        cur_pos = type;
    }


    /**
     * payList must already be loaded. Choosing a row applies its payId through payLayout, which
     * also sets cur_pos, and BagPayAdapter marks the row whose id equals cur_pos.
     */
    public void showPayDialog1(final Context ctx, final RelativeLayout pay_bag) {
        final CustomDialog dialog = new CustomDialog(ctx, R.style.dialog);
        dialog.setContentView(R.layout.listview_pay);
        dialog.setCancelable(true);
        final ListView listview = (ListView) dialog.findViewById(R.id.listView1);
        ImageView iv = (ImageView) dialog.findViewById(R.id.iv_close);
        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);// 单选
        listview.setAdapter(new BagPayAdapter(ctx, payList));
        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        // 点击item的事件
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adView, View view, int position,
                                    long id) {
                payLayout(pay_bag, payList.get(position).getPayId(), false);
                dialog.dismiss();
            }
        });

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Uses the same 1 to 3 mapping as payLayout but leaves cur_pos unchanged.
     */
    public void setLayoutPayText(TextView layout_pay, int type, boolean isShow) {
        switch (type) {
            case 1:
                layout_pay.setText(getResources().getStringArray(R.array.pay_types)[0]);
                break;
            case 2:
                layout_pay.setText(getResources().getStringArray(R.array.pay_types)[1]);
                break;
            case 3:
                layout_pay.setText(getResources().getStringArray(R.array.pay_types)[2]);
                break;
            default:
                break;
        }
    }


    /**
     * A new row view is inflated for each position. The id comes from the outer payList and the
     * name from list; showPayDialog1 passes payList, so they agree. Each payId must be 1 to 3,
     * because it is used minus one as an array index; for example, id 3 picks det_share_wx and
     * entry 2.
     */
    class BagPayAdapter extends BaseAdapter {
        Context context;
        LayoutInflater layoutInflater;
        List<PayTypeResponce.PayData> list;
        String[] pay_types;
        String[] pay_descs;
        ImageView item_check;

        public BagPayAdapter(Context context, List<PayTypeResponce.PayData> list) {
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public PayTypeResponce.PayData getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = layoutInflater.inflate(R.layout.pay_item, null);
            ImageView item_icon = (ImageView) view.findViewById(R.id.imageView1);
            ImageView item_img = (ImageView) view.findViewById(R.id.imageView2);
            TextView item_name = (TextView) view.findViewById(R.id.text_name);
            TextView item_desc = (TextView) view.findViewById(R.id.text_desc);
            int index = payList.get(position).getPayId();
            item_name.setText(list.get(position).getPayName());
            if (cur_pos == index) {
                item_icon.setImageResource(R.drawable.login_checkbox_press);
            }
            item_img.setImageResource(new int[]{R.drawable.det_share_zfb, R.drawable.det_share_zfb,
                    R.drawable.det_share_wx}[index - 1]);
            pay_types = context.getResources().getStringArray(R.array.pay_types);
            // This replaces the server-supplied name set a few lines above with the local
            // pay_types entry.
            item_name.setText(pay_types[index - 1]);
            pay_descs = context.getResources().getStringArray(R.array.pay_descs);
            item_desc.setText(pay_descs[index - 1]);
            return view;
        }
    }

    /**
     * 设置webview的属性
     *
     * @param webview
     *            需要设置的webview
     * @param noCache
     *            是否不使用缓存
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void setWebViewSetting(WebView webview, boolean noCache) {
        // clearCache(true) empties the WebView cache, disk files included, on every call, whatever
        // noCache says.
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 设置能够解析js
        // By default, the WebView element does not handle a <script> popup
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // support zoom
        webSettings.setSupportZoom(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        if (noCache) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // 设置是否支持多指触屏放大缩小
        webSettings.setBuiltInZoomControls(true);
        webview.clearCache(true);
        webview.setFocusable(true);
        // 低版本系统移除内置的JS接口
        if (android.os.Build.VERSION.SDK_INT < 17) {
            webview.removeJavascriptInterface("searchBoxJavaBridge_");
            webview.removeJavascriptInterface("accessibility");
            webview.removeJavascriptInterface("accessibilityTraversal");
        }
    }

    /**
     * The array is assigned before parsing, so a non-numeric entry leaves a partly filled array
     * once the exception is swallowed; for example, ["1","x"] gives [1, 0]. Null share data keeps
     * the previous value.
     */
    public void setOtherPayShareState(CartItemResponce obj) {
        try {
            if (obj.getShareData() != null) {
                int length = obj.getShareData().length;
                shareState = new int[length];
                for (int i = 0; i < length; i++) {
                    shareState[i] = Integer.valueOf(obj.getShareData()[i]);
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Same parsing rules as setOtherPayShareState, taking the values from a list; a null list
     * keeps the previous array.
     */
    public void setOtherPayShareState2(List<String> shareTypeList) {
        try {
            if (shareTypeList != null) {
                int length = shareTypeList.size();
                shareState = new int[length];
                for (int i = 0; i < length; i++) {
                    shareState[i] = Integer.valueOf(shareTypeList.get(i));
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Created on first use and then reused.
     */
    public DataEncoderImpl getDataEncoderInstance() {
        if (dataEncoderImpl == null) {
            dataEncoderImpl = new DataEncoderImpl();
        }
        return dataEncoderImpl;
    }

    public float density;// 屏幕像素比
    public String headIcon;
    public String filter_value;
    public String imsi = "";

    public boolean HXAccountIsConflict;


    /**
     * Holds one observer; setting another replaces it, and loadStartData tells only the current
     * one.
     */
    public void setStartDataObservable(MeFragment.StartDataObservable startDataObservable) {
        this.startDataObservable = startDataObservable;
    }

    private MeFragment.StartDataObservable startDataObservable;

    /**
     * Does nothing until payList is loaded. A chosen row's payId is always stored in
     * orderDetailPayType, but the label changes only for ids 1 to 3.
     */
    public void showPayDialog(final Context ctx, final TextView tv) {
        if (payList != null) {
            final CustomDialog dialog = new CustomDialog(ctx, R.style.dialog);
            dialog.setContentView(R.layout.listview_pay);
            dialog.setCancelable(true);
            ListView listview = (ListView) dialog
                    .findViewById(R.id.listView1);
            ImageView iv = (ImageView) dialog.findViewById(R.id.iv_close);
            listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);// 单选
            listview.setAdapter(new PayAdapter(ctx, payList));
            dialog.show();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

            // 点击item的事件
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    orderDetailPayType = payList.get(position).getPayId();
                    switch (orderDetailPayType) {
                        case 1:
                            tv.setText(getResources().getStringArray(
                                    R.array.pay_types)[0]);
                            break;
                        case 2:
                            tv.setText(getResources().getStringArray(
                                    R.array.pay_types)[1]);
                            break;
                        case 3:
                            tv.setText(getResources().getStringArray(
                                    R.array.pay_types)[2]);
                            break;

                        default:
                            break;
                    }
                    dialog.dismiss();
                }
            });

            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Works like BagPayAdapter, with the pay_item2 layout, and marks the row matching
     * orderDetailPayType instead of cur_pos.
     */
    class PayAdapter extends BaseAdapter {
        Context context;
        LayoutInflater layoutInflater;
        List<PayTypeResponce.PayData> list;
        String[] pay_types;
        String[] pay_descs;
        ImageView item_check;

        public PayAdapter(Context context, List<PayTypeResponce.PayData> list) {
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = layoutInflater.inflate(R.layout.pay_item2, null);
            ImageView item_icon = (ImageView) view.findViewById(R.id.imageView1);
            ImageView item_img = (ImageView) view.findViewById(R.id.imageView2);
            TextView item_name = (TextView) view.findViewById(R.id.text_name);
            TextView item_desc = (TextView) view.findViewById(R.id.text_desc);
            int index = payList.get(position).getPayId();
            item_name.setText(list.get(position).getPayName());
            if (orderDetailPayType == index) {
                item_icon.setImageResource(R.drawable.login_checkbox_press);
            }
            item_img.setImageResource(new int[]{R.drawable.det_share_zfb, R.drawable.det_share_zfb,
                    R.drawable.det_share_wx}[index - 1]);
            pay_types = context.getResources().getStringArray(
                    R.array.pay_types);
            item_name.setText(pay_types[index - 1]);
            pay_descs = context.getResources().getStringArray(
                    R.array.pay_descs);
            item_desc.setText(pay_descs[index - 1]);
            return view;
        }
    }

    public boolean getHXAccountIsConflict() {
        return HXAccountIsConflict;
    }

    public void setHXAccountIsConflict(boolean HXAccountIsConflict) {
        this.HXAccountIsConflict = HXAccountIsConflict;
    }

    /**
     * 设置全局未捕获异常处理
     */
    private void initException() {
        MyUncaughtExceptionHandler catchExcep = new MyUncaughtExceptionHandler(
                this);
        Thread.setDefaultUncaughtExceptionHandler(catchExcep);
    }

}
