/*
 * Shows the signed-in user's account page: order badges, like and history counts, coin balance,
 * and rows that open orders, addresses, feedback, the about page and a contact panel.
 * onActivityCreated reads startup data from the application object, binds views through the host
 * activity, and routes every wired row to the one onClick switch. Each resume re-reads the login
 * state, masks the stored user name and requests the center counters; a pull-to-refresh requests
 * them again. Rows that need a login start LoginActivity for a result, and onActivityResult maps
 * the request code back to the same destination on RESULT_OK. One configurable dialog serves
 * update, forced-update, up-to-date and cache-clear cases, and a reflective package-size query
 * feeds the cache size to it through a handler.
 */
package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.jalleto.customer.bean.CenterResponce;
import com.jalleto.customer.bean.GetCoinResponce;
import com.jalleto.customer.bean.StartResponce;
import com.jalleto.customer.bean.VersionInfoResponce;
import com.jalleto.customer.data.VersionInfo;
import com.jalleto.customer.main.frame.ContentFragment;
import com.jalleto.customer.main.frame.MainActivity;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.tool.DataCleanManager;
import com.jalleto.customer.tool.Util;
import com.jalleto.customer.ui.CustomDialog;
import com.jalleto.customer.util.SharedSetting;
import com.jalleto.customer.util.VersionManage;
import com.jalleto.customer.view.PullToRefreshView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Method;

import org.apache.http.Header;
import org.json.JSONObject;

public class MeFragment extends ContentFragment implements PullToRefreshView.OnHeaderRefreshListener, View.OnClickListener {

    /**
     * Bundle key shared by PkgSizeObserver, which stores the PackageStats, and mHandler, which
     * reads it back; both sides must use this same key or the handler sees null stats.
     */
    private static final String ATTR_PACKAGE_STATS = "PackageStats";

    /**
     * Dialog type codes passed to showDialogMethod and captured by its listeners; any value other
     * than the first three falls into the cache-clear branch.
     */
    private final static int VERSION_UPDATE = 0;

    private final static int VERSION_UPDATE_FORCED = 1;

    private final static int VERSION_UPDATE_NOW = 2;

    private final static int CACH_CLEAR = 3;

    /**
     * SDK level captured in initView; mHandler and showDialogMethod show the external cache size
     * only when it is above 10.
     */
    int sysVersion;

    /**
     * Mirrors the checkbox drawable in the dialog; the checkbox click handler flips it and
     * persists it as isAttetion 1 or 0.
     */
    private boolean ischeck;

    /**
     * Set in initView and refreshed in resetInfo on each resume; onClick uses it to choose between
     * LoginActivity and the row's real destination.
     */
    private boolean islogin;

    /**
     * Opens the same preferences file as settings; this handle is read in initView and on the
     * version row.
     */
    private SharedPreferences settingsUser;

    /**
     * Preferences handle used by the dialog checkbox to read and write the isAttetion flag.
     */
    private SharedPreferences settings;

    private RelativeLayout myCoinRl;

    /** 影豆 */
    private TextView tvTime;

    /**
     * Checkbox of the dialog built by the latest showDialogMethod call; it is reassigned on each
     * call and redrawn by that dialog's click listener.
     */
    private TextView checkBox;

    private Button btnLogin;

    private Button btnReg;

    private Context context;

    /**
     * Rendered through Html.fromHtml as the body of the update and forced-update dialogs.
     */
    private String remark = ""; // 本版本的发布的信息

    /**
     * Formatted external cache size written by mHandler just before it opens the cache-clear
     * dialog.
     */
    String infoString = "";

    String now = "";

    JSONObject forced = null;

    JSONObject silent = null;

    JSONObject prompt = null;

    private RelativeLayout couponsRl;
    /**
     * Startup configuration from the application object; initData must run before initView because
     * initView reads it to hide the coin and coupon rows.
     */
    private StartResponce startData;

    // 头像
    private ImageView userHead;

    /**
     * Account value from the center response, shown in tvTime when it is not empty.
     */
    private String coinCount;

    private View layoutCoin;

    /**
     * Link opened with ACTION_VIEW when the update button of a non-cache dialog is pressed.
     */
    private String addressUrl;

    /**
     * Dialog heading used only by the VERSION_UPDATE branch of showDialogMethod.
     */
    private String title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The fragment's views are later looked up through getActivity(), so those lookups wait
        // until onActivityCreated, when this view is attached to the activity.
        View view = inflater.inflate(R.layout.userinfo_view, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order matters: context is needed by initView, startData must be loaded before
        // initView reads it, and initListener uses myCoinRl and couponsRl, which initView assigns.
        super.onActivityCreated(savedInstanceState);
        this.context = this.getActivity();
        // MODE_MULTI_PROCESS is requested above SDK 10, otherwise MODE_PRIVATE; the same choice is
        // repeated for settingsUser.
        this.settings = context.getSharedPreferences("com.jalleto.customer.main.user", android.os.Build.VERSION.SDK_INT > 10 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        initData();
        this.initView();
        this.initListener();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Marks the refresh as coming from the header, then reloads the center counters.
        headOrFoot = 1;
        loadCenterInfo();
    }

    private void initData() {
        // Cached startup response held by the application object; initView and initListener both
        // read it.
        startData = MainApp.getAppInstance().getStartData();
    }

    /** 下拉标志位，1为头部 */
    int headOrFoot;

    private TextView likeTv;

    private TextView historyTv;

    private TextView waitPayTv;

    private TextView waitSendTv;

    private TextView waitGoodsTv;

    private TextView reGoodsTv;

    private void initView() {
        // Views are found through the activity, not through the inflated fragment view.
        myCoinRl = (RelativeLayout) getActivity().findViewById(R.id.cell_mycoin);
        couponsRl = (RelativeLayout) getActivity().findViewById(R.id.coupons_rl);

        sysVersion = android.os.Build.VERSION.SDK_INT;

        // First read of the login state; resetInfo reads it again on each resume.
        islogin = Util.getLoginStatus(context);

        userHead = (ImageView) getActivity().findViewById(R.id.user_head);
        likeTv = (TextView) getActivity().findViewById(R.id.like_tv);
        historyTv = (TextView) getActivity().findViewById(R.id.history_tv);
        waitPayTv = (TextView) getActivity().findViewById(R.id.tv_waitpay_nums);
        waitSendTv = (TextView) getActivity().findViewById(R.id.tv_waitsend_nums);
        waitGoodsTv = (TextView) getActivity().findViewById(R.id.tv_waitgoods_nums);
        reGoodsTv = (TextView) getActivity().findViewById(R.id.tv_regoods_nums);

        layoutCoin = getActivity().findViewById(R.id.layout_coin);
        tvTime = (TextView) getActivity().findViewById(R.id.txt_time);
        btnLogin = (Button) getActivity().findViewById(R.id.btn_login);
        btnReg = (Button) getActivity().findViewById(R.id.btn_reg);
        btnLogin.setOnClickListener(this);
        btnReg.setOnClickListener(this);
        settingsUser = context.getSharedPreferences("com.jalleto.customer.main.user", android.os.Build.VERSION.SDK_INT > 10 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);

        settingsUser.getInt("isAttetion", 0);
        // app升级提示
        if (MainApp.getAppInstance().getVersionInfo() != null) {
            // The application holds VersionInfo only after getVersionInfo stored a nonzero-type
            // update, so the icon marks an available update and the text otherwise.
            getActivity().findViewById(R.id.iv_version).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.txt_version).setVisibility(View.VISIBLE);
        }

        // When startup data disables coins, both the coin row and the separator above it are
        // hidden.
        if (!startData.getCoinShow()) {
            myCoinRl.setVisibility(View.GONE);
            getActivity().findViewById(R.id.line_topof_coin_view).setVisibility(View.GONE);
        }

        if (!startData.getCouponShow()) {
            couponsRl.setVisibility(View.GONE);
        }

    }

    /**
     * Builds a CustomDialog from update_dialog_view and configures it by type; the listeners below
     * capture type, so one method covers all four dialogs. Example: with CACH_CLEAR the heading
     * reads cache_clear, the confirm button reads imme_clear, and pressing it cleans the external
     * cache and shows a toast; with other types the confirm button opens addressUrl.
     */
    private void showDialogMethod(final int type) {
        final CustomDialog dialog = new CustomDialog(getActivity(), R.style.dialog);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View infoView = inflater.inflate(R.layout.update_dialog_view, null);
        LinearLayout layout_del = (LinearLayout) infoView.findViewById(R.id.layout_del);
        TextView txtcontent = (TextView) infoView.findViewById(R.id.txt_content);
        TextView txtVer = (TextView) infoView.findViewById(R.id.txtversion);
        TextView btnUpdate = (TextView) infoView.findViewById(R.id.btn_update);
        TextView btnCancel = (TextView) infoView.findViewById(R.id.btn_cancel);
        View line_middle = null;
        line_middle = infoView.findViewById(R.id.line_middle);

        checkBox = (TextView) infoView.findViewById(R.id.textview_check);
        // The checkbox starts pressed when isAttetion is stored as 1, and ischeck is synced to the
        // drawn state.
        if (settings.getInt("isAttetion", 0) == 1) {
            Drawable drawable = getResources().getDrawable(R.drawable.login_checkbox_press);
            // setCompoundDrawables needs explicit bounds; without setBounds the drawable would not
            // be drawn.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            checkBox.setCompoundDrawables(drawable, null, null, null);
            ischeck = true;

        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.login_checkbox);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            checkBox.setCompoundDrawables(drawable, null, null, null);
            ischeck = false;
        }

        LinearLayout layout_update = (LinearLayout) infoView.findViewById(R.id.layout_update);

        if (type == VERSION_UPDATE) {
            txtVer.setText(title);
            txtcontent.setText(Html.fromHtml(remark));
        } else if (type == VERSION_UPDATE_FORCED) {
            // Forced update: the dialog cannot be cancelled, the checkbox is hidden, the cancel
            // button becomes an exit that finishes the activity, and the key listener below
            // swallows back.
            dialog.setCancelable(false);

            checkBox.setVisibility(View.GONE);
            btnCancel.setText(getString(R.string.exit_app));
            txtcontent.setText(Html.fromHtml(remark));

        } else if (type == VERSION_UPDATE_NOW) {
            // Up-to-date notice: delete area, update area and the middle divider are hidden,
            // leaving a message with the cancel button.
            txtVer.setText(getString(R.string.message_hint));
            layout_del.setVisibility(View.GONE);

            btnCancel.setVisibility(View.VISIBLE);
            layout_update.setVisibility(View.GONE);
            line_middle.setVisibility(View.GONE);
            txtcontent.setText(getString(R.string.now_version));
        } else {
            txtVer.setText(getString(R.string.cache_clear));
            layout_del.setVisibility(View.GONE);
            btnCancel.setVisibility(View.VISIBLE);
            // Above SDK 10 the text appends infoString, the size mHandler formatted; older
            // versions get a generic message without a size.
            if (sysVersion > 10) {
                txtcontent.setText(getString(R.string.location_cache_data) + infoString);
            } else {
                txtcontent.setText(getString(R.string.clear_location_pic_cache));
            }
            btnUpdate.setText(getString(R.string.imme_clear));
        }

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives haptic and click-sound feedback, then flips the checkbox image and writes
                // the new isAttetion value synchronously with commit.
                v.performHapticFeedback(0, 0);
                v.playSoundEffect(0);
                SharedPreferences.Editor editor = settings.edit();
                if (!ischeck) {
                    Drawable drawable = getResources().getDrawable(R.drawable.login_checkbox_press);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    checkBox.setCompoundDrawables(drawable, null, null, null);
                    ischeck = true;
                    editor.putInt("isAttetion", 1);
                    editor.commit();
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.login_checkbox);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    checkBox.setCompoundDrawables(drawable, null, null, null);
                    ischeck = false;
                    editor.putInt("isAttetion", 0);
                    editor.commit();
                }
                if (type == VERSION_UPDATE_FORCED) {
                }
            }
        });

        // The content view is set before show so the dialog opens with its configured layout.
        dialog.setContentView(infoView);
        dialog.show();

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // 取消对话框只关闭对话框，不处理其他逻辑
            }

        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first back event, with repeat count 0, is examined; returning true
                // consumes it for forced updates, while false lets the dialog handle back
                // normally, which cancels it and reaches the empty onCancel.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (type == VERSION_UPDATE_FORCED) {
                        // 强制升级时拦截返回键
                        return true;
                    }
                }
                return false;
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before acting, so it is gone whether the action is a
                // cache clean or starting a browser activity.
                dialog.dismiss();
                if (type == CACH_CLEAR) {
                    DataCleanManager.cleanExternalCache(context);
                    Toast.makeText(context, getString(R.string.clear_finish), Toast.LENGTH_SHORT).show();
                } else {
                    Uri uri = Uri.parse(addressUrl);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                }
            }

        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For a forced update, cancel dismisses the dialog and finishes the host activity;
                // for other types it only dismisses.
                if (type == VERSION_UPDATE_FORCED) {
                    dialog.dismiss();
                    getActivity().finish();
                } else {
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Receives what 1 from PkgSizeObserver, moving the stats from the observer callback onto this
     * handler's looper thread, where the dialog is created.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                PackageStats newPs = msg.getData().getParcelable(ATTR_PACKAGE_STATS);
                // If the stats are null, infoString keeps its previous value and the dialog is
                // still shown.
                if (newPs != null) {
                    if (sysVersion > 10) {
                        // Only the external cache size is formatted; other PackageStats fields are
                        // ignored.
                        infoString = formatFileSize(newPs.externalCacheSize);
                    }
                }
                showDialogMethod(CACH_CLEAR);
                break;
            default:
            }
        }
    };

    /**
     * Routes the rows to the shared onClick and assigns conn and connBg, which closeConnBg and the
     * cell_conn case rely on; it must run after initView.
     */
    void initListener() {
        getActivity().findViewById(R.id.btn_back).setOnClickListener(this);
        getActivity().findViewById(R.id.layout_logout).setOnClickListener(this);
        getActivity().findViewById(R.id.cell_myorder).setOnClickListener(this);
        getActivity().findViewById(R.id.rel_nopay).setOnClickListener(this);
        getActivity().findViewById(R.id.rel_waitsend).setOnClickListener(this);
        getActivity().findViewById(R.id.rel_waitgoods).setOnClickListener(this);
        getActivity().findViewById(R.id.rel_regoods).setOnClickListener(this);
        getActivity().findViewById(R.id.modiinfo).setOnClickListener(this);
        getActivity().findViewById(R.id.rel_like).setOnClickListener(this);
        getActivity().findViewById(R.id.rel_history).setOnClickListener(this);
        getActivity().findViewById(R.id.cell_myshoworder).setOnClickListener(this);
        myCoinRl.setOnClickListener(this);
        couponsRl.setOnClickListener(this);
        getActivity().findViewById(R.id.cell_useraddrs).setOnClickListener(this);
        getActivity().findViewById(R.id.cell_version).setOnClickListener(this);
        getActivity().findViewById(R.id.cell_cache).setOnClickListener(this);
        getActivity().findViewById(R.id.cell_appsuggest).setOnClickListener(this);
        getActivity().findViewById(R.id.cell_aboutus).setOnClickListener(this);
        conn = getActivity().findViewById(R.id.layout_contact);
        connBg = getActivity().findViewById(R.id.layout_bg);
        getActivity().findViewById(R.id.cell_conn).setOnClickListener(this);
        connBg.setOnClickListener(this);

        ((TextView) getActivity().findViewById(R.id.tv_phone)).setText((startData == null) ? "暂无" : startData.getCustomerPhone());
        // Cancel, phone and mail controls sit inside the contact panel and are handled in onClick.
        getActivity().findViewById(R.id.tv_cancel).setOnClickListener(this);
        getActivity().findViewById(R.id.tv_phone).setOnClickListener(this);
        getActivity().findViewById(R.id.tv_mail).setOnClickListener(this);
    }

    View conn;
    View connBg;

    /**
     * Clears any running animation before starting the closing one, then hides both views;
     * INVISIBLE keeps their layout space.
     */
    private void closeConnBg() {
        conn.clearAnimation();
        conn.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bot_conn_close));
        conn.setVisibility(View.INVISIBLE);

        connBg.clearAnimation();
        connBg.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bot_cnbg_close));
        connBg.setVisibility(View.INVISIBLE);
    }

    private void loginout() {
        ((MainActivity) getActivity()).hasNoPay = false;
        // Clears the stored login through Util before the host activity switches to the home page.
        Util.loginout(context);
        ((MainActivity) getActivity()).changeFragmentToHomePage();
    }

    /**
     * Requests HOST plus m=Users&a=center and applies the counts to the badges. Example: nopay
     * count "3" gives hasNoPay true and a visible badge reading 3, while "0" hides it. A failed or
     * null response leaves the views unchanged, and a non-numeric count string makes
     * Integer.parseInt throw inside the callback.
     */
    void loadCenterInfo() {

        StringBuffer sb = new StringBuffer();
        sb.append(JsonRequest.HOST).append("m=Users&a=center");
        String url = sb.toString();
        JsonRequest.get(getActivity(), url, new FastJsonHttpResponseHandler<CenterResponce>(getActivity(), CenterResponce.class) {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onSuccess(int statusCode, Header[] headers, CenterResponce response) {
                if ((response == null) || !response.success()) {
                    return;
                }

                CenterResponce.CenterData centerData = response.getData();

                boolean hasNoPay = Integer.parseInt(centerData.getNopayCount()) > 0;
                boolean hasWaitSend = Integer.parseInt(centerData.getWaitSendCount()) > 0;
                boolean hasWaitgoods = centerData.getWaitgoodsCount() > 0;
                boolean hasReGoods = centerData.getReGoodsCount() > 0;

                // The application flag is written and its listeners triggered only when the unpaid
                // state flips, not on every refresh.
                if (hasNoPay != MainApp.getAppInstance().hasNoPay) {
                    MainApp.getAppInstance().hasNoPay = hasNoPay;
                    MainApp.getAppInstance().triggerOnOrderListSizeChangeListener();
                }
                // Each badge is hidden at zero but still receives its text, so it is current when
                // shown again.
                waitPayTv.setVisibility(hasNoPay ? View.VISIBLE : View.GONE);
                waitPayTv.setText(centerData.getNopayCount());
                waitSendTv.setVisibility(hasWaitSend ? View.VISIBLE : View.GONE);
                waitSendTv.setText(centerData.getWaitSendCount());
                waitGoodsTv.setVisibility(hasWaitgoods ? View.VISIBLE : View.GONE);
                waitGoodsTv.setText(String.valueOf(centerData.getWaitgoodsCount()));
                reGoodsTv.setVisibility(hasReGoods ? View.VISIBLE : View.GONE);
                reGoodsTv.setText(String.valueOf(centerData.getReGoodsCount()));
                // Like count text is set only when the server sent one; otherwise the previous
                // text stays.
                if (centerData.getLikeCount() != null) {
                    likeTv.setText(centerData.getLikeCount());
                }
                if (String.valueOf(centerData.getHistoryCount()) != null) {
                    historyTv.setText(String.valueOf(centerData.getHistoryCount()));
                }

                // Coin container is made visible on each success; the amount itself is hidden when
                // the account string is empty.
                coinCount = centerData.getAccount();
                // 影豆
                layoutCoin.setVisibility(View.VISIBLE);
                tvTime.setVisibility(Util.isEmpty(coinCount) ? View.GONE : View.VISIBLE);
                tvTime.setText(coinCount);
            }
        });
    }

    @Override
    public void onResume() {
        // resetInfo runs first so the login-dependent views are current before the counters
        // arrive.
        super.onResume();
        resetInfo();
        loadCenterInfo();
    }

    /**
     * Switches the header between logged-in and logged-out layouts, then picks the name to show:
     * the masked user name when stored, otherwise the nickname.
     */
    private void resetInfo() {
        islogin = Util.getLoginStatus(getActivity());
        // Logged in: profile image and logout row shown, login and register buttons hidden; logged
        // out reverses those views but leaves the image as is.
        if (islogin) { // 已登录
            userHead.setImageResource(R.drawable.profile_user);
            getActivity().findViewById(R.id.layout_logout).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.has_loggedin).setVisibility(View.VISIBLE);
            btnLogin.setVisibility(View.GONE);
            btnReg.setVisibility(View.GONE);
        } else { // 未登录
            getActivity().findViewById(R.id.layout_logout).setVisibility(View.GONE);
            getActivity().findViewById(R.id.has_loggedin).setVisibility(View.GONE);
            btnLogin.setVisibility(View.VISIBLE);
            btnReg.setVisibility(View.VISIBLE);
        }

        String user_name = "";
        // 优先取UserName的值
        if (!Util.isEmpty(SharedSetting.getUser_name(context, ""))) {
            // Masks the stored user name as its first four characters, "***", then characters 7 to
            // 10; for "13812345678" that gives "1381***5678". A name shorter than 11 characters
            // is shown as it is.
            String storedName = SharedSetting.getUser_name(context, "");
            user_name = storedName.length() >= 11 ? storedName.substring(0, 4) + "***" + storedName.substring(7, 11) : storedName;
            // Profile-edit row is shown only when a user name is stored.
            getActivity().findViewById(R.id.modiinfo).setVisibility(View.VISIBLE);
        } else {
            // Without a user name the nickname is shown, and the like and history counters are
            // disabled.
            user_name = SharedSetting.getNick_name(context, "");
            getActivity().findViewById(R.id.modiinfo).setVisibility(View.GONE);
            likeTv.setEnabled(false);
            historyTv.setEnabled(false);
        }

        TextView txct = (TextView) getActivity().findViewById(R.id.username_tv);
        txct.setText(user_name);
    }

    /**
     * Requests HOST plus m=coin&a=getCoin and records the daily coin state in SharedSetting, then
     * reloads the center counters. Example: with result 1, coin "5", date D and user id U it
     * stores "+5", nowDay "D/U" and status 1.
     */
    void getCoin(final Context context) {

        StringBuffer sb = new StringBuffer();
        sb.append(JsonRequest.HOST).append("m=coin&a=getCoin");

        String url = sb.toString();

        JsonRequest.get(getActivity(), url, new FastJsonHttpResponseHandler<GetCoinResponce>(getActivity(), GetCoinResponce.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, GetCoinResponce response) {
                if (response == null) {
                    return;
                }
                // Integer.parseInt throws on a non-numeric result; values other than 0 and 1 skip
                // both branches but still reach the comparison and the reload below.
                int result = Integer.parseInt(response.getResult());

                if (result == 1) {
                    String coin = response.getCoin();
                    if (!Util.isEmpty(coin)) {
                        SharedSetting.setCoinNum(context, "+" + coin);
                    }

                    String nowDay = response.getGetDate() + "/" + SharedSetting.getUser_id(context, "");
                    SharedSetting.setNowDay(context, nowDay);
                    SharedSetting.setCoinStatus(context, result);
                } else if (result == 0) {
                    // For result 0 an existing nowDay is kept; it is built from date and user id
                    // only when nothing is stored yet.
                    String nowDay = SharedSetting.getNowDay(context);
                    if (Util.isEmpty(nowDay)) {
                        nowDay = response.getGetDate() + "/" + SharedSetting.getUser_id(context, "");
                        SharedSetting.setNowDay(context, nowDay);
                    }
                    SharedSetting.setCoinStatus(context, result);
                }

                // When SharedSetting's day-and-user value differs from the stored nowDay, the
                // status is written again with the same result.
                if (!SharedSetting.getNowDayAndUserid(context).equals(SharedSetting.getNowDay(context))) {
                    SharedSetting.setCoinStatus(context, result);
                }
                loadCenterInfo();

            }
        });

    }

    /**
     * getPackageSizeInfo is a hidden PackageManager method, so it is found and invoked by
     * reflection; the observer reports back asynchronously. Any exception is swallowed, in which
     * case no cache dialog appears.
     */
    public void getpkginfo(String pkg) {

        PackageManager pm = getActivity().getPackageManager();
        Method mGetPackageSizeInfo;
        try {
            mGetPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            mGetPackageSizeInfo.invoke(pm, pkg, new PkgSizeObserver());
        } catch (Exception e) {

        }
    }

    /**
     * Packs the stats into message 1 for mHandler; the succeeded flag is not checked.
     */
    class PkgSizeObserver extends IPackageStatsObserver.Stub {
        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            Message msg = mHandler.obtainMessage(1);
            Bundle data = new Bundle();
            data.putParcelable(ATTR_PACKAGE_STATS, pStats);
            msg.setData(data);
            mHandler.sendMessage(msg);
        }
    }

    public interface StartDataObservable {
        public void updateStartData();
    }

    /**
     * Dispatches on view id. Rows behind a login start LoginActivity with type 1 for a result,
     * using the row's request code, so onActivityResult can continue to the same destination after
     * a successful login.
     */
    @Override
    public void onClick(View v) {
        Intent it;
        switch (v.getId()) {
        case R.id.btn_login:

            Intent itLogin = new Intent(context, LoginActivity.class);
            // The login button sends type 1 and the register button type 0 to the same
            // LoginActivity.
            itLogin.putExtra("type", 1);
            startActivity(itLogin);
            break;
        case R.id.btn_reg:

            Intent itReg = new Intent(context, LoginActivity.class);
            itReg.putExtra("type", 0);
            startActivity(itReg);
            break;
        case R.id.rel_like:
            if (!islogin) {
                it = new Intent(getActivity(), LoginActivity.class);
                it.putExtra("type", 1);
                startActivityForResult(it, REL_LIKE);
            } else {
                Intent it_like = new Intent(getActivity(), FavActivity.class);
                getActivity().startActivity(it_like);
            }
            break;
        case R.id.rel_history:
            if (!islogin) {
                it = new Intent(getActivity(), LoginActivity.class);
                it.putExtra("type", 1);
                startActivityForResult(it, REL_HISTORY);
            } else {
                Intent it_history = new Intent(getActivity(), HistoryActivity.class);
                getActivity().startActivity(it_history);
            }
            break;
        case R.id.rel_nopay: // 待付款
            if (!islogin) {
                it = new Intent(getActivity(), LoginActivity.class);
                it.putExtra("type", 1);
                startActivityForResult(it, REL_NOPAY);
            } else {
                // Order tab indexes used here match onActivityResult: 1 all orders, 2 unpaid, 3
                // waiting to send, 4 waiting for goods.
                UIHelper.toOrderActivity(getActivity(), 2, null);
            }
            break;
        case R.id.rel_waitsend:
            if (!islogin) {
                it = new Intent(getActivity(), LoginActivity.class);
                it.putExtra("type", 1);
                startActivityForResult(it, REL_WAITSEND);
            } else {
                UIHelper.toOrderActivity(getActivity(), 3, null);
            }
            break;
        case R.id.rel_waitgoods:
            if (!islogin) {
                it = new Intent(getActivity(), LoginActivity.class);
                it.putExtra("type", 1);
                startActivityForResult(it, REL_WAITGOODS);
            } else {
                UIHelper.toOrderActivity(getActivity(), 4, null);
            }
            break;
        case R.id.rel_regoods:
            if (!islogin) {
                it = new Intent(getActivity(), LoginActivity.class);
                it.putExtra("type", 1);
                startActivityForResult(it, REL_REGOODS);
            } else {
                Intent it_pay = new Intent(getActivity(), RejectActivity.class);
                startActivity(it_pay);
            }
            break;
        case R.id.cell_myorder:
            if (!islogin) {
                it = new Intent(getActivity(), LoginActivity.class);
                it.putExtra("type", 1);
                startActivityForResult(it, CELL_MYORDER);
            } else {
                UIHelper.toOrderActivity(getActivity(), 1, null);
            }
            break;
        case R.id.coupons_rl:
            // Coupons reuse AboutusActivity, with from_coin 6 as the extra it receives.
            Intent itCoupons = new Intent(getActivity(), AboutusActivity.class);
            itCoupons.putExtra("from_coin", 6);
            getActivity().startActivity(itCoupons);
            break;

        case R.id.cell_useraddrs:
            if (!islogin) {
                it = new Intent(getActivity(), LoginActivity.class);
                it.putExtra("type", 1);
                startActivityForResult(it, CELL_USERADDRS);
            } else {
                Intent it_addrs = new Intent(getActivity(), UserAddrsActivity.class);
                getActivity().startActivity(it_addrs);
            }
            break;
        case R.id.cell_myshoworder:
            if (!islogin) {
                it = new Intent(getActivity(), LoginActivity.class);
                it.putExtra("type", 1);
                startActivityForResult(it, CELL_MYSHOWORDER);
            } else {
                Intent it_showorder = new Intent(getActivity(), MySingleActivity.class);
                startActivity(it_showorder);
            }
            break;
        case R.id.cell_mycoin:
            Intent it_coin = new Intent(getActivity(), MyCoinActivity.class);
            startActivity(it_coin);
            break;
        case R.id.cell_version:
            settingsUser.getInt("isAttetion", 0);
            // With stored VersionInfo the VersionManage dialog shows it; without it the local
            // up-to-date dialog is shown.
            if (MainApp.getAppInstance().getVersionInfo() != null) {
                if (MainApp.getAppInstance().getVersionInfo() == null) {
                    getVersionInfo();
                } else {
                    VersionManage vManage = new VersionManage(context);
                    vManage.showDialogMethod(context, MainApp.getAppInstance().getVersionInfo());
                }
            } else {
                showDialogMethod(VERSION_UPDATE_NOW); // 显示为最新版本提示框
            }
            break;
        case R.id.cell_cache:
            // The cache row cleans the external cache directly and shows a toast, without the size
            // dialog.
            DataCleanManager.cleanExternalCache(context);
            Toast.makeText(context, getString(R.string.cache_clean), Toast.LENGTH_SHORT).show();
            break;
        case R.id.cell_appsuggest:
            Intent itSuggest = new Intent(getActivity(), FeedbackActivity.class);
            getActivity().startActivity(itSuggest);
            break;
        case R.id.cell_aboutus:
            Intent itAboutUs = new Intent(getActivity(), AboutusActivity.class);
            getActivity().startActivity(itAboutUs);
            break;
        case R.id.cell_conn:
            // Views are made visible before their opening animations start, so the animations run
            // on shown views.
            conn.setVisibility(View.VISIBLE);
            conn.clearAnimation();
            conn.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bot_conn_start));

            connBg.setVisibility(View.VISIBLE);
            connBg.clearAnimation();
            connBg.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bot_cnbg_start));
            break;
        case R.id.layout_logout:
            loginout();
            break;
        case R.id.layout_bg:
        // Tapping the dimmed background or the cancel text both close the contact panel.
        case R.id.tv_cancel:
            closeConnBg();
            break;
        case R.id.tv_phone:
            // Dials the customer phone from startup data, the same value shown in tv_phone.
            Util.callPhone(context, startData.getCustomerPhone());
            break;
        case R.id.tv_mail:
            try {
                // ACTION_SENDTO with a mailto URI targets mail apps; if none handles it,
                // startActivity throws ActivityNotFoundException and the catch shows the not_email
                // toast.
                Intent itMail = new Intent(Intent.ACTION_SENDTO);
                itMail.setData(Uri.parse("mailto:service@shop.example"));
                itMail.putExtra(Intent.EXTRA_SUBJECT, "");
                itMail.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(itMail);
            } catch (Exception e) {
                showToast(getActivity().getString(R.string.not_email));
            }
            break;

        case R.id.modiinfo:
            Intent itModify = new Intent(getActivity(), ModiPwdActivity.class);
            getActivity().startActivity(itModify);
            break;

        default:
            break;
        }
    }

    /**
     * 转换文件大小
     *
     * @param length
     * @return
     */
    public static String formatFileSize(long length) {
        // Picks the largest unit of 1024 the length reaches and cuts the quotient two digits after
        // the point, truncating rather than rounding; the appended "000" pads short fractions.
        // Example: 1536 gives 1.5, padded to "1.5000", cut to "1.50KB"; 3000000 gives about 2.861,
        // so "2.86MB"; 500 gives "500B".
        String result = null;
        int sub_string = 0;
        if (length >= 1073741824) {
            sub_string = String.valueOf((float) length / 1073741824).indexOf(".");
            result = ((float) length / 1073741824 + "000").substring(0, sub_string + 3) + "GB";
        } else if (length >= 1048576) {
            sub_string = String.valueOf((float) length / 1048576).indexOf(".");
            result = ((float) length / 1048576 + "000").substring(0, sub_string + 3) + "MB";
        } else if (length >= 1024) {
            sub_string = String.valueOf((float) length / 1024).indexOf(".");
            result = ((float) length / 1024 + "000").substring(0, sub_string + 3) + "KB";
        } else if (length < 1024)
            result = Long.toString(length) + "B";
        return result;
    }

    /**
     * Request codes for login-gated rows; onClick and onActivityResult must use the same value for
     * a row so that a successful login leads to that row's destination.
     */
    public static final int CELL_USERADDRS = 106;

    public static final int CELL_MYSHOWORDER = 107;

    public static final int CELL_MYORDER = 105;

    public static final int REL_NOPAY = 101;

    public static final int REL_WAITGOODS = 102;

    public static final int REL_BAG = 103;

    public static final int REL_LIKE = 104;

    public static final int REL_HISTORY = 108;

    public static final int REL_WAITSEND = 109;

    public static final int REL_REGOODS = 110;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent it;
        // Only RESULT_OK continues to a destination; a cancelled login leaves the user on this
        // page. The super call runs in both cases.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case REL_REGOODS:
                it = new Intent(this.getActivity(), RejectActivity.class);
                startActivity(it);
                break;
            case CELL_MYORDER:
                UIHelper.toOrderActivity(this.getActivity(), 1, null);
                break;
            case REL_NOPAY:
                UIHelper.toOrderActivity(this.getActivity(), 2, null);
                break;
            case REL_WAITSEND:
                UIHelper.toOrderActivity(getActivity(), 3, null);
                break;
            case REL_WAITGOODS:
                UIHelper.toOrderActivity(this.getActivity(), 4, null);
                break;
            case CELL_USERADDRS:
                Intent it_addrs = new Intent(getActivity(), UserAddrsActivity.class);
                startActivity(it_addrs);
                break;
            case CELL_MYSHOWORDER:
                Intent it_showorder = new Intent(getActivity(), MySingleActivity.class);
                startActivity(it_showorder);
                break;
            case REL_LIKE:
                Intent it_like = new Intent(this.getActivity(), FavActivity.class);
                startActivity(it_like);
                break;
            case REL_HISTORY:
                Intent it_history = new Intent(this.getActivity(), HistoryActivity.class);
                startActivity(it_history);
                break;
            default:
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests HOST plus m=Other&a=version with app, local version and user id. On success it
     * clears the stored VersionInfo, stops when the server version is empty or equals the local
     * version name, joins the remark lines, and stores a new VersionInfo for nonzero types.
     */
    private void getVersionInfo() {

        JPushInterface.getRegistrationID(getActivity());

        // 获取版本信息
        String strPara = JsonRequest.HOST;
        strPara += "m=Other";
        strPara += "&a=version";
        strPara += "&app=";
        strPara += "android";
        strPara += "&version=";
        strPara += MainApp.getVersion();
        strPara += "&user_id=" + MainApp.getAppInstance().getUser_id();
        JsonRequest.get(getActivity(), strPara, new FastJsonHttpResponseHandler<VersionInfoResponce>(getActivity(), VersionInfoResponce.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, VersionInfoResponce response) {
                if (response == null || !response.success()) {
                    return;
                }

                // Clearing first means an up-to-date reply leaves no earlier update info behind,
                // so the version row then shows the up-to-date dialog.
                MainApp.getAppInstance().setVersionInfo(null);

                String now = response.getData().getNow();
                if (Util.isEmpty(now) || now.equalsIgnoreCase(Util.getVersionName(context))) {
                    return;
                }

                String remark = "";
                String[] arr = response.getData().getRemark();
                // Remark lines are joined with "<p>" between them and none after the last;
                // ["a","b","c"] becomes "a<p>b<p>c".
                for (int i = 0; i < arr.length; i++) {
                    if (i == arr.length - 1) {
                        remark += arr[i];
                    } else {
                        // "<p>"用于分隔各条说明
                        remark += arr[i] + "<p>";
                    }
                }

                String title = response.getData().getTitle();
                String addressUrl = response.getData().getAddress();
                int type = 0;// 更新状态
                if (response.getData().getType() != 0) {
                    type = response.getData().getType();
                }

                VersionInfo vInfo = new VersionInfo();
                vInfo.setNow(now);
                vInfo.setType(type);
                vInfo.setTitle(title);
                vInfo.setRemark(remark);
                vInfo.setAddress(addressUrl);

                // Type 0 is not stored. For other types the dialog is shown when
                // Util.compare_version(now, local version) returns true and type is not 1, and the
                // info is stored either way.
                if (type != 0) {
                    boolean versionLevel = Util.compare_version(now, MainApp.getVersion());
                    if (versionLevel && type != 1) {
                        VersionManage vManage = new VersionManage(getActivity());
                        vManage.showDialogMethod(getActivity(), vInfo);
                    }

                    MainApp.getAppInstance().setVersionInfo(vInfo);
                }
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();
        // On stop, images cached in memory by ImageLoader are dropped and a garbage collection is
        // requested.
        ImageLoader.getInstance().clearMemoryCache(); // 清除内存中缓存的图片
        System.gc();
    }
}
