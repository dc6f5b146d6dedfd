/*
 * Shows one order's detail screen. On each resume it fetches the order by number and fills the
 * header, address, pay state and delivery tracking once, then rebuilds the goods rows and
 * price-cut rows every time. The order number comes from the "order_no" intent extra and is the
 * key for every request, including cancel and delete. The order state decides which controls show:
 * an unpaid order (state 0) gets a countdown plus cancel and pay controls, and when the countdown
 * ends canPay turns false and the pay clicks stop doing anything. Paying goes through
 * validateCoin, which asks the server first and then hands off to PayTools according to the
 * app-wide cur_pos choice.
 */
package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.jalleto.customer.bean.CancelDelOrderResponce;
import com.jalleto.customer.bean.OrderGoodsDetailResponce;
import com.jalleto.customer.bean.OrderGoodsDetailResponce.OrderGoodsDetailData;
import com.jalleto.customer.bean.OrderGoodsDetailResponce.OrderGoodsDetailData.OrderGoodsDetailCutPrice;
import com.jalleto.customer.bean.OrderGoodsDetailResponce.OrderGoodsDetailData.OrderGoodsDetailGoods;
import com.jalleto.customer.bean.OrderGoodsDetailResponce.OrderGoodsDetailData.OrderGoodsDetailGoods.GoodsItem;
import com.jalleto.customer.bean.OrderGoodsDetailResponce.OrderGoodsDetailData.OrderGoodsDetailGoods.GoodsItem.GoodsSpec;
import com.jalleto.customer.bean.OrderGoodsDetailResponce.OrderGoodsDetailData.OrderGoodsDetailStep;
import com.jalleto.customer.data.DataGoods;
import com.jalleto.customer.data.DataPayInfo;
import com.jalleto.customer.data.ShareDialog;
import com.jalleto.customer.main.MainApp.RefreshViewTimeCallBack;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JSONObjectHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.tool.Util;
import com.jalleto.customer.ui.CustomDialog;
import com.jalleto.customer.ui.Payment;
import com.jalleto.customer.util.PayTools;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back, button2, pay-now and other-pay buttons; inner listeners
 * handle the phone link, the dialogs, the goods rows and the delivery toggle.
 */
public class UserOrderDetailActivityChange extends BaseActivity implements OnClickListener {

    /**
     * Shared loading dialog, made non-cancelable in initview and passed to the pay calls and
     * requests so they can show progress.
     */
    private CustomDialog progressDialog;
    /**
     * Holds the Payment created by the latest successful getAlipayInfo or getWxPayInfo; cleared in
     * clearData.
     */
    Payment payMent;
    /**
     * Set from the detail response on every successful load, together with proxyPayUrl.
     */
    private String orderId;
    private String payno;
    /**
     * Payment method id from the response, parsed with Integer.parseInt in updateView and used to
     * label the pay-method rows and to open the method dialog.
     */
    private int payment_id;
    /**
     * Total price kept as the server's string for PayTools.otherPay; order_price holds the same
     * value parsed to float.
     */
    private String orderPrice;
    /**
     * Order number from the intent extra; every URL built here appends it.
     */
    private String order_no;
    private String order_name;
    private float order_price;
    /**
     * Server order state: updatePayOrNoPay treats 0 as unpaid, updateDelOrder allows deletion for
     * 2, 10, 20 and 21, and updateGoodsItem shows the per-item tv_show button for 10, 5 and 7.
     */
    private int order_state;
    /**
     * Remaining pay time parsed from data.payTime, handed to the countdown only when above zero.
     */
    int time;
    /**
     * Item count from data.num, passed with order_price to setAllPrice for the all_price text.
     */
    private int num;
    private TextView tv_cancel;
    private LinearLayout layout_actions;
    private TextView text_telephone;
    private RelativeLayout layout_nopay, layout_pay;
    private LinearLayout step_layout;
    private String fromPage;

    private LinearLayout dynamic_layout;
    /**
     * Goods list created in goodsview and cleared each time the goods rows are rebuilt.
     */
    private ArrayList<DataGoods> gslist;

    private TextView txt_ordno;
    private TextView txt_orddate;
    private TextView txt_addressor;
    private TextView txt_address;
    private TextView txt_tel;
    private TextView txt_posttime;
    private TextView txt_invoice;
    /**
     * Seconds in a day (86400) and, below it, in an hour (3600); updateDeliveryInfo uses them to
     * split the time since shipping into days and hours.
     */
    static final int time_day = 60 * 60 * 24;
    static final int time_hour = 60 * 60;
    private static final int RQF_PAY = 1;

    /**
     * WeChat API handle created in onCreate, used only to check whether WeChat is installed and
     * supported before paying or sharing.
     */
    private IWXAPI api;
    private Button otherPayBtn;
    /**
     * Proxy-pay link from the detail response, passed to PayTools.otherPay; it stays null until a
     * load succeeds.
     */
    private String proxyPayUrl;
    /**
     * Drops the goods list, the loading dialog and the payment object held by this screen.
     */
    @Override
    protected void clearData() {
        gslist = null;

        progressDialog = null;
        payMent = null;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        fromPage = getIntent().getStringExtra("fromPage");
        setContentView(R.layout.userorder_detail_view);
        // initview must run before the listeners below, because text_telephone is looked up there.
        initview();
        findViewById(R.id.btn_back).setOnClickListener(this);
        order_no = this.getIntent().getStringExtra("order_no");
        // The extra is read under the key "isShowScoll". Its value decides whether
        // updateDeliveryInfo scrolls to the tracking section or starts it collapsed.
        isShowScroll = this.getIntent().getBooleanExtra("isShowScoll", false);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        text_telephone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Util.callPhone(UserOrderDetailActivityChange.this, getString(R.string.tel));
            }
        });
        findViewById(R.id.button2).setOnClickListener(this);
        findViewById(R.id.button_now_pay).setOnClickListener(this);
        // setLayerType and LAYER_TYPE_SOFTWARE exist only from API 11, so older versions skip the
        // call; on newer ones the four dotted-line views are drawn in a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            findViewById(R.id.dotted_line).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            findViewById(R.id.dotted_line2).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            findViewById(R.id.dotted_line3).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            findViewById(R.id.us_delivery).findViewById(R.id.line).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Asks the server whether payment may go ahead, filling the order number and user id into the
     * validate_coin_url pattern by position. On result 1 it dispatches by MainApp cur_pos: 1 goes
     * to alipayClientPay, 3 to weixinPay and 2 to alipayWebPay, and any other value does nothing.
     * Any other result shows the server message, and a null body does nothing.
     */
    public void validateCoin() {
        APIManager.data(
            new MessageFormat(getString(R.string.validate_coin_url))
                .format(new Object[] {order_no, MainApp.getAppInstance().getUser_id()}),
            this, new JSONObjectHandler() {
                        @Override
                        public void doing() throws Exception {
                            if (getData() != null) {
                                if (getData().getInt("result") == 1) {
                                    if (MainApp.getAppInstance().cur_pos == 1) {
                                        PayTools.alipayClientPay(UserOrderDetailActivityChange.this, order_no, progressDialog, "待支付列表");
                                    } else if (MainApp.getAppInstance().cur_pos == 3) {
                                        PayTools.weixinPay(UserOrderDetailActivityChange.this, progressDialog, order_no, order_name, order_price, "待支付列表");
                                    } else if (MainApp.getAppInstance().cur_pos == 2) {
                                        PayTools.alipayWebPay(UserOrderDetailActivityChange.this, order_no, "待支付列表");
                                    }
                                } else {
                                    Toast.makeText(context, getData().getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                    });
    }

    /**
     * Requests pay data for orderNo. On result 1 it copies payno and orderInfo into a DataPayInfo
     * and hands it, with cur_pos, to a new Payment. A JSONException is printed and swallowed, so
     * no payment starts.
     */
    void getAlipayInfo(final String orderNo) {
        APIManager.data(
            new MessageFormat(getString(R.string.pay_alipay_url))
                .format(new Object[] {orderNo, MainApp.getAppInstance().getUser_id()}),
            this, new JSONObjectHandler() {

                        @Override
                        public void doing() {
                            try {
                                if (getData().getInt("result") == 1) {
                                    JSONObject jsb = getData();
                                    DataPayInfo info = new DataPayInfo();
                                    info.order_no = orderNo;
                                    info.pay_no = jsb.getString("payno");
                                    info.order_info = jsb.getString("orderInfo");
                                    payMent = new Payment(context);
                                    payMent.payMethod(MainApp.getAppInstance().cur_pos, info);
                                } else {
                                    Toast.makeText(context, getData().getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
            progressDialog, getString(R.string.submit_pay));
    }

    /**
     * 获取微信支付信息
     */
    void getWxPayInfo(final String orderNo, final String orderName, final float orderAmount) {
        // On result 1 it builds a PayReq from the appid, partnerId, prepayid, noncestr, timestamp,
        // packageValue and sign fields and passes it, with the name, amount and payno, to a new
        // Payment. Any missing key raises a JSONException, which is printed and ends the attempt.
        APIManager.data(
            new MessageFormat(getString(R.string.pay_wxpay_url))
                .format(new Object[] {orderNo, MainApp.getAppInstance().getUser_id()}),
            this, new JSONObjectHandler() {

                        @Override
                        public void doing() {
                            try {
                                if (getData().getInt("result") == 1) {
                                    DataPayInfo info = new DataPayInfo();
                                    info.order_name = orderName;
                                    info.allPrice = orderAmount;
                                    info.pay_no = getData().getString("payno");
                                    PayReq req = new PayReq();
                                    req.appId = getData().getString("appid");
                                    req.partnerId = getData().getString("partnerId");
                                    req.prepayId = getData().getString("prepayid");
                                    req.nonceStr = getData().getString("noncestr");
                                    req.timeStamp = getData().getString("timestamp");
                                    req.packageValue = getData().getString("packageValue");
                                    req.sign = getData().getString("sign");
                                    info.req = req;
                                    payMent = new Payment(context);
                                    payMent.payMethod(MainApp.getAppInstance().cur_pos, info);
                                } else {
                                    Toast.makeText(context, getData().getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
            progressDialog, getString(R.string.submit_pay));
    }

    /**
     * Runs on every return to the screen, so the order is reloaded each time, for example after
     * leaving to pay.
     */
    @Override
    protected void onResume() {
        ShareSDK.initSDK(this);
        super.onResume();
        orderDetail();
    }

    /**
     * Binds the views and creates the loading dialog. The fields it sets are read by every later
     * update, so it has to run right after setContentView.
     */
    private void initview() {
        otherPayBtn = ((Button) findViewById(R.id.btn_other_pay));
        otherPayBtn.setOnClickListener(this);
        txt_ordno = (TextView) findViewById(R.id.textView6);
        txt_orddate = (TextView) findViewById(R.id.textView7);
        txt_addressor = (TextView) findViewById(R.id.textView8);
        txt_address = (TextView) findViewById(R.id.textView9);
        txt_tel = (TextView) findViewById(R.id.textView11);
        txt_posttime = (TextView) findViewById(R.id.textView12);
        txt_invoice = (TextView) findViewById(R.id.tv_invoice);
        dynamic_layout = (LinearLayout) findViewById(R.id.dynamic_layout);

        layout_actions = (LinearLayout) findViewById(R.id.layout_actions);
        text_telephone = (TextView) findViewById(R.id.text_telephone);
        layout_pay = (RelativeLayout) findViewById(R.id.layout_pay);
        layout_nopay = (RelativeLayout) findViewById(R.id.layout_nopay);

        // goodsview creates gslist, which updateGoodsItem clears on each load.
        goodsview();
        progressDialog = CustomDialog.createDialog(this);
        progressDialog.setCancelable(false);
    }

    private void goodsview() {
        gslist = new ArrayList<DataGoods>();
    }

    /**
     * Builds the URL as HOST + "m=Order&a=orderGoodsDetail&order_no=" + order_no and sends a GET;
     * the handler maps the body onto OrderGoodsDetailResponce.
     */
    private void orderDetail() {
        StringBuffer sb = new StringBuffer();
        sb.append(JsonRequest.HOST)
            .append("m=Order").append("&a=orderGoodsDetail")
            .append("&order_no=").append(order_no);
        String url = sb.toString();
        JsonRequest.get(this, url,
            new FastJsonHttpResponseHandler<OrderGoodsDetailResponce>(this, OrderGoodsDetailResponce.class) {

                        @Override
                        public void onSuccess(int statusCode,
                                              Header[] headers, OrderGoodsDetailResponce t) {
                            // A null response leaves the progress bar showing. A result other than
                            // "1" hides the bar but leaves the scroll view as it was.
                            if (t != null) {
                                findViewById(R.id.progressBar1).setVisibility(View.GONE);
                                if (t.getResult().equals("1")) {
                                    findViewById(R.id.scrollView1).setVisibility(View.VISIBLE);
                                    proxyPayUrl = t.data.proxyPayUrl;
                                    orderId = t.data.orderId;
                                    // The header, pay state and delivery are filled only on the
                                    // first successful load; later reloads from onResume refresh
                                    // only proxyPayUrl, orderId and the two row lists. This also
                                    // keeps the delivery steps from being appended to step_layout
                                    // twice.
                                    if (isFirst) {
                                        isFirst = false;
                                        updateView(t);
                                        updateDeliveryInfo(t);
                                    }
                                    // The goods and price-cut rows are rebuilt on each load; both
                                    // methods clear their containers first, so rows never pile up.
                                    updateGoodsItem(t.data.goods, UserOrderDetailActivityChange.this);
                                    updateActionsItem(t.data.cutPrice, UserOrderDetailActivityChange.this);
                                }
                            }
                        }
                    });
    }

    /**
     * Becomes false after the first successful load; nothing here sets it back.
     */
    boolean isFirst = true;

    /**
     * Copies the order fields into this activity's state and labels, then sets the pay and delete
     * controls. orderState, num and paymentId must be integer strings and totalPrice a float
     * string, or parseInt or Float.valueOf throws inside the response callback. The state color
     * strings must be ones Color.parseColor accepts, such as "#ef485a".
     */
    void updateView(OrderGoodsDetailResponce orderDetail) {
        OrderGoodsDetailData data = orderDetail.data;
        order_state = Integer.parseInt(data.orderState);
        order_name = data.orderName;
        num = Integer.parseInt(data.num);
        orderPrice = data.totalPrice;
        order_price = Float.valueOf(orderPrice);
        payment_id = Integer.parseInt(data.paymentId);
        payno = data.payno;

        txt_ordno.setText(data.orderNo);
        txt_orddate.setText(Util.getFullDataTime(data.orderTime));
        TextView text = (TextView) findViewById(R.id.textView_total);
        text.setText(data.goodsPrice);
        TextView text1 = (TextView) findViewById(R.id.textView_all);
        text1.setText("￥" + data.totalPrice);
        txt_addressor.setText(data.consignee);
        txt_address.setText(data.address);
        txt_tel.setText(data.mobile);
        txt_address.setText(data.address);
        // An empty or null bestTime shows as an empty string.
        String best_time;
        if (TextUtils.isEmpty(data.bestTime)) {
            best_time = "";
        } else {
            best_time = data.bestTime;
        }
        txt_posttime.setText(best_time);
        // Only isInvoice "1" shows the invoice title; any other value shows "无".
        if (data.isInvoice.equals("1")) {
            txt_invoice.setText(data.invoiceTitle);
        } else {
            txt_invoice.setText("无");
        }

        String sMark = data.remark;
        if (!Util.isEmpty(sMark)) {
            ((TextView) findViewById(R.id.tv_mark)).setText(sMark);
        } else {
            ((TextView) findViewById(R.id.tv_mark)).setText("无");
        }
        // The state's backColor fills layout_status, and its color is used for both the status
        // text and text_frame.
        findViewById(R.id.layout_status).setBackgroundColor(Color.parseColor(data.stateText.backColor));
        TextView txt_status = (TextView) findViewById(R.id.text_status);
        String stateTxt = data.stateText.text;
        txt_status.setText("订单状态：" + stateTxt);
        int clr = Color.parseColor(data.stateText.color);
        txt_status.setTextColor(clr);
        findViewById(R.id.text_frame).setBackgroundColor(clr);

        // tv_cancel is looked up here, before updatePayOrNoPay and updateDelOrder, which both use
        // it.
        this.tv_cancel = (TextView) findViewById(R.id.tit_cancel);
        // When isSub is "1", the section title changes to say the order was split across
        // warehouses.
        if (data.isSub.equals("1")) {
            ((TextView) findViewById(R.id.tit_info)).setText("订单信息(分属不同仓库，分拆订单)");
        }
        MainApp.getAppInstance().setLayoutPayText(layout_pay, payment_id, true);
        MainApp.getAppInstance().setLayoutPayText(layout_nopay, payment_id, true);

        // Pay controls are set first and delete second. For states 2, 10, 20 and 21,
        // updateDelOrder then relabels tv_cancel as a delete link.
        updatePayOrNoPay(orderDetail);
        updateDelOrder();
    }

    /**
     * Read from the intent in onCreate; used only by updateDeliveryInfo.
     */
    boolean isShowScroll;

    /**
     * Starts true and is set false by timeEnd; once it is false, the pay clicks in onClick do
     * nothing.
     */
    boolean canPay = true;

    /**
     * Shows a confirm dialog. Confirming sends the cancel request, whose response dismisses the
     * dialog; the other button just closes it.
     */
    void showCancelDialog() {
        final Dialog dialog = new CustomDialog(this, R.style.dialog);
        dialog.setContentView(R.layout.custom_dialog);
        ((TextView) dialog.findViewById(R.id.txt_content)).setText("是否取消订单！");
        dialog.show();
        dialog.findViewById(R.id.btn_sure).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelOrder(dialog);
            }
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends Order/cancel for order_no. On result "1" it flags the lists for refresh, closes this
     * screen and updates MainApp's unpaid state. The toast with the server's data text and the
     * dismissal happen for any non-null response, so a failed cancel shows the message and keeps
     * the screen open.
     */
    private void cancelOrder(final Dialog dialog) {
        StringBuffer sb = new StringBuffer();
        sb.append(JsonRequest.HOST)
            .append("m=Order").append("&a=cancel")
            .append("&order_no=").append(order_no);
        String url = sb.toString();
        JsonRequest.get(this, url, new FastJsonHttpResponseHandler<CancelDelOrderResponce>(this,
            CancelDelOrderResponce.class) {

                        @Override
                        public void onSuccess(int statusCode,
                                              Header[] headers, CancelDelOrderResponce t) {
                            if (t != null) {
                                if (t.getResult().equals("1")) {
                                    MainApp.getAppInstance().setIsfresh(true);
                                    UserOrderDetailActivityChange.this.finish();
                                    List<Activity> actList = MainApp.getAppInstance().allActivitys;
                                    if (actList != null && actList.size() >= 2) {
                                        // Gets the activity just below this one in the app's
                                        // stack. With fewer than two entries this is skipped. An
                                        // OtherPaySuccessActivity there is closed too, so it
                                        // doesn't show a cancelled order.
                                        Activity act = actList.get(actList.size() - 2);
                                        if (act instanceof OtherPaySuccessActivity) {
                                            act.finish();
                                        }
                                    }
                                    MainApp.getAppInstance().updateHasNoPay(null);
                                }
                                Toast.makeText(UserOrderDetailActivityChange.this, t.getData(), Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        }
                    });
    }

    /**
     * Same flow as cancelOrder but with Order/del; on success it only flags the refresh and closes
     * this screen.
     */
    private void deleOrder(final Dialog dialog) {
        StringBuffer sb = new StringBuffer();
        sb.append(JsonRequest.HOST)
            .append("m=Order").append("&a=del")
            .append("&order_no=").append(order_no);
        String url = sb.toString();
        JsonRequest.get(this, url, new FastJsonHttpResponseHandler<CancelDelOrderResponce>(this,
            CancelDelOrderResponce.class) {

                        @Override
                        public void onSuccess(int statusCode,
                                              Header[] headers, CancelDelOrderResponce t) {
                            if (t != null) {
                                if (t.getResult().equals("1")) {
                                    MainApp.getAppInstance().setIsfresh(true);
                                    UserOrderDetailActivityChange.this.finish();
                                }
                                Toast.makeText(UserOrderDetailActivityChange.this, t.getData(), Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        }
                    });
    }

    /**
     * Same confirm dialog as showCancelDialog, but confirming runs deleOrder.
     */
    void showDelDialog() {
        final Dialog dialog = new CustomDialog(this, R.style.dialog);
        dialog.setContentView(R.layout.custom_dialog);
        ((TextView) dialog.findViewById(R.id.txt_content)).setText("是否删除订单！");
        dialog.show();
        dialog.findViewById(R.id.btn_sure).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                deleOrder(dialog);
            }
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Set true by updateDelOrder for deletable states; nothing here sets it back to false.
     */
    boolean canDel;

    void updateDelOrder() {
        // States 2, 10, 20 and 21 all fall through to canDel = true; the default branch, which
        // they reach after the assignment, only breaks.
        switch (order_state) {
            case 2:
            case 10:
            case 20:
            case 21:
                canDel = true;
            default:
                break;
        }
        // For a deletable order, tv_cancel becomes a "删除" link whose click opens the delete
        // dialog, replacing any earlier listener on it.
        if (canDel) {
            tv_cancel.setVisibility(View.VISIBLE);
            tv_cancel.setText("删除");
            tv_cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDelDialog();
                }
            });
        }
    }

    /**
     * State 0 shows the unpaid block with cancel, pay-method choice and countdown. Any other state
     * shows the paid block and the service phone line.
     */
    void updatePayOrNoPay(OrderGoodsDetailResponce orderDetail) {
        OrderGoodsDetailData data = orderDetail.data;
        if (order_state == 0) {
            findViewById(R.id.no_pay).setVisibility(View.VISIBLE);
            findViewById(R.id.pay_view).setVisibility(View.VISIBLE);
            tv_cancel.setVisibility(View.VISIBLE);
            tv_cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showCancelDialog();
                }
            });
            layout_nopay.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    MainApp.getAppInstance().showPayDialog(UserOrderDetailActivityChange.this, layout_nopay, payment_id);
                }
            });
            // isProxyPay "0" shows the direct pay button and keeps the method row clickable. Any
            // other non-empty value shows ll_pay, hides the arrow and makes the method row
            // unclickable. An empty or null value changes neither.
            if (!TextUtils.isEmpty(data.isProxyPay)) {
                if (data.isProxyPay.equals("0")) {
                    findViewById(R.id.ll_pay).setVisibility(View.GONE);
                    findViewById(R.id.button_now_pay).setVisibility(View.VISIBLE);
                    layout_nopay.setClickable(true);
                } else {
                    findViewById(R.id.ll_pay).setVisibility(View.VISIBLE);
                    findViewById(R.id.button_now_pay).setVisibility(View.GONE);
                    findViewById(R.id.iv_right_nopay).setVisibility(View.GONE);
                    layout_nopay.setClickable(false);
                }
            }

            // payTime must be an integer string. Above zero, the app-wide countdown updates tvTime
            // and calls timeEnd when it finishes; zero or below ends it at once, so a payTime of
            // "0" makes the order unpayable from the start.
            time = Integer.parseInt(data.payTime);
            final TextView tvTime = (TextView) findViewById(R.id.pay_time);
            if (time > 0) {

                MainApp.getAppInstance().refreshLimitedPayTime(time, tvTime, new RefreshViewTimeCallBack() {

                    @Override
                    public void callback() {
                        timeEnd(tvTime);

                    }
                });
            } else {
                timeEnd(tvTime);
            }

        } else {
            findViewById(R.id.has_pay).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_right).setVisibility(View.GONE);
            // The font tag colors only the phone number taken from R.string.tel.
            Spanned temp =
                Html.fromHtml("退换货服务专线    <font color=#ef485a>" + getString(R.string.tel) + "</font>");
            text_telephone.setText(temp);
        }
    }

    /**
     * Ends the pay window: canPay turns false, the three pay buttons get the btn_not_comit
     * background, and the global hasNoPay flag is cleared before the order-list size listeners are
     * triggered.
     */
    void timeEnd(TextView tvTime) {
        canPay = false;
        tvTime.setText("已结束");
        findViewById(R.id.button2).setBackgroundResource(R.drawable.btn_not_comit);
        findViewById(R.id.button_now_pay).setBackgroundResource(R.drawable.btn_not_comit);
        findViewById(R.id.btn_other_pay).setBackgroundResource(R.drawable.btn_not_comit);
        MainApp.getAppInstance().hasNoPay = false;
        MainApp.getAppInstance().triggerOnOrderListSizeChangeListener();
    }

    /**
     * Inflates one row per item, across all goods groups, into dynamic_layout, clearing it first
     * so reloads do not duplicate rows. Each row's id is its index within its group, so ids repeat
     * from group to group.
     */
    void updateGoodsItem(List<OrderGoodsDetailGoods> goodsList, final Context context) {
        dynamic_layout.removeAllViews();
        gslist.clear();
        for (int i = 0; i < goodsList.size(); i++) {
            final OrderGoodsDetailGoods goods = goodsList.get(i);
            final List<GoodsItem> goodsItemList = goods.item;
            for (int j = 0; j < goodsItemList.size(); j++) {
                final GoodsItem goodsItem = goodsItemList.get(j);
                LinearLayout ll = (LinearLayout) View.inflate(this, R.layout.userorder_gs_view, null);
                ll.setId(j);
                dynamic_layout.addView(ll);
                // The divider is hidden under the last row of each group, and a one-item group's
                // only row is also its last.
                if (goodsItemList.size() == 1 || j == goodsItemList.size() - 1) {
                    ll.findViewById(R.id.gs_line).setVisibility(View.GONE);
                }
                ImageView img_gs = (ImageView) ll.findViewById(R.id.imageView1);
                TextView txt_unsale = (TextView) ll.findViewById(R.id.txt_unsale);
                TextView txt_name = (TextView) ll.findViewById(R.id.textView1);
                TextView txt_price = (TextView) ll.findViewById(R.id.textView2);

                // An alpha of 76 out of 255 leaves the unsale badge background at about 30%
                // opacity.
                ll.findViewById(R.id.txt_unsale).getBackground().setAlpha(76);

                String goods_name = goodsItem.goodsName;
                // isSale "0" shows the off-sale badge. Clicking such a row does nothing, because
                // the click handler opens goods detail only for "1".
                if (goodsItem.isSale.equals("0")) {
                    txt_unsale.setVisibility(View.VISIBLE);
                } else {
                    txt_unsale.setVisibility(View.GONE);
                }
                txt_name.setText(goods_name);
                APIManager.loadUrlImage(goodsItem.img120url, img_gs);
                // The price is shown as its value plus "元", so 59.9 becomes "59.9元".
                txt_price.setText(new StringBuilder(String.valueOf(goodsItem.price)).append("元").toString());
                final GoodsSpec spec = goodsItem.spec;
                ((TextView) ll.findViewById(R.id.textView3)).setText("X" + spec.num);
                // If spec.attr is null, the exception is swallowed, so the size or color view
                // keeps its layout default.
                try {
                    if (!TextUtils.isEmpty(spec.attr.skuSize)) {
                        ((TextView) ll.findViewById(R.id.textView7)).setVisibility(View.VISIBLE);
                        ((TextView) ll.findViewById(R.id.textView7)).setText(spec.attr.skuSize);
                    }
                } catch (Exception e) {
                }
                try {
                    if (!TextUtils.isEmpty(spec.attr.color)) {
                        ((TextView) ll.findViewById(R.id.textView8)).setVisibility(View.VISIBLE);
                        ((TextView) ll.findViewById(R.id.textView8)).setText(spec.attr.color);
                    }
                } catch (Exception e) {
                }

                ll.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            if (goodsItem.isSale.equals("1")) {
                                Intent intent = new Intent(context,
                                    GoodsDetailActivity.class);
                                intent.putExtra("fromPage", "订单详情页");
                                intent.putExtra("GoodsDetailActivity_gsId", goodsItem.goodsId);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // States 10, 5 and 7 show the tv_show button. An item with isBask "1" gets the
                // done background and no listener; any other opens ReleaseSingleActivity with
                // gsId, specId and isBask 1.
                if (order_state == 10 || order_state == 5 || order_state == 7) {
                    Button imv = (Button) ll.findViewById(R.id.tv_show);
                    imv.setVisibility(View.VISIBLE);
                    if (goodsItem.isBask.equals("1")) {
                        imv.setBackgroundResource(R.drawable.det_pic_button_suc);
                    } else {
                        imv.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent it = new Intent(UserOrderDetailActivityChange.this, ReleaseSingleActivity.class);
                                try {
                                    // If goodsId is not an integer, the exception is printed and
                                    // the activity still starts, but without gsId, specId or
                                    // isBask, because putExtra stops at the failing line.
                                    it.putExtra("gsId", Integer.parseInt(goodsItem.goodsId));
                                    it.putExtra("specId", goodsItem.specId);
                                    it.putExtra("isBask", 1);

                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                startActivity(it);
                            }
                        });
                    }
                }
            }
            // setAllPrice runs once per goods group with the same order_price and num, so every
            // call sets the same text.
            MainApp.getAppInstance().setAllPrice((TextView) findViewById(R.id.all_price), order_price, num);
        }

    }

    /**
     * Clears layout_actions and adds one row per price-cut entry, showing its name and price
     * string. An empty list leaves the section empty; a null list throws.
     */
    void updateActionsItem(List<OrderGoodsDetailCutPrice> cutPriceList, Context context) {
        layout_actions.removeAllViews();
        for (int i = 0; i < cutPriceList.size(); i++) {
            OrderGoodsDetailCutPrice cutPrice = cutPriceList.get(i);
            LinearLayout ll = (LinearLayout) View.inflate(this, R.layout.userorder_at_view, null);
            ll.setId(i);
            layout_actions.addView(ll);
            TextView txt_name = (TextView) ll.findViewById(R.id.textView_name);
            TextView txt_price = (TextView) ll.findViewById(R.id.textView_total);

            txt_name.setText(cutPrice.name);
            String price = cutPrice.price;
            txt_price.setText(price);
        }
    }

    /**
     * Fills the delivery section from deliveryName and the step list. The do-while(false) lets the
     * first check break out, leaving the section hidden when there is neither a step list nor a
     * name. Any exception, such as a non-numeric deliveryTime, is caught and printed, which can
     * leave the section partly filled.
     */
    void updateDeliveryInfo(OrderGoodsDetailResponce orderDetail) {
        OrderGoodsDetailData data = orderDetail.data;
        try {
            do {
                if (data.step == null && TextUtils.isEmpty(data.deliveryName)) {
                    break;
                }
                final View dl = findViewById(R.id.us_delivery);
                dl.setVisibility(View.VISIBLE);
                // With a carrier name but no steps, this shows the no-tracking row and hides the
                // toggle button and the step list. With steps but an empty name, neither branch
                // runs and only the name and inner number are set.
                if (data.step == null && !TextUtils.isEmpty(data.deliveryName)) {
                    ((LinearLayout) dl.findViewById(R.id.ll_no_wuliu)).setVisibility(View.VISIBLE);
                    ((TextView) dl.findViewById(R.id.btn_dev_detail)).setVisibility(View.GONE);
                    ((LinearLayout) dl.findViewById(R.id.layout_step)).setVisibility(View.GONE);
                    dl.findViewById(R.id.line_no_wuliu).setVisibility(View.VISIBLE);
                }

                if (data.step != null && !TextUtils.isEmpty(data.deliveryName)) {
                    ((LinearLayout) dl.findViewById(R.id.ll_no_wuliu)).setVisibility(View.GONE);
                    ((TextView) dl.findViewById(R.id.btn_dev_detail)).setVisibility(View.VISIBLE);
                    ((LinearLayout) dl.findViewById(R.id.layout_step)).setVisibility(View.VISIBLE);
                    dl.findViewById(R.id.line_no_wuliu).setVisibility(View.GONE);
                    step_layout = (LinearLayout) dl.findViewById(R.id.layout_step);
                    TextView titTime = ((TextView) dl.findViewById(R.id.tv_time_tit));
                    // Seconds since shipping are the current epoch seconds minus deliveryTime. For
                    // 90000 seconds: day = 90000 / 86400 = 1 and hour = 3600 / 3600 = 1, giving
                    // "1天1小时". Under an hour, hour comes out 0 and is raised to 1, so the text
                    // never shows "0小时".
                    int delyTime = (int) (System.currentTimeMillis() / 1000) - Integer.parseInt(data.deliveryTime);
                    int day = delyTime / time_day;
                    int hour = (delyTime % time_day) / time_hour;
                    String str = "距离发货，已过去";
                    if (day > 0) {
                        str += day + "天";
                    }
                    if (hour == 0) {
                        hour = 1;
                    }
                    str += hour + "小时";
                    titTime.setText(str);

                    List<OrderGoodsDetailStep> stepList = data.step;
                    // Every row after the first gets the point image. The first row is drawn in
                    // #ef485a with its top connector hidden, the last hides its bottom connector,
                    // and odd indexes get a light background so the rows alternate.
                    for (int i = 0; i < stepList.size(); i++) {
                        OrderGoodsDetailStep step = stepList.get(i);
                        View sv = View.inflate(this, R.layout.userorder_step, null);
                        if (i > 0) {
                            ((ImageView) sv.findViewById(R.id.img_mid)).setImageResource(R.drawable.detl_wl_point);
                        }
                        final TextView tvTime = (TextView) sv.findViewById(R.id.tv_time);
                        final TextView tvName = (TextView) sv.findViewById(R.id.tv_name);
                        if (i == 0) {
                            tvTime.setTextColor(Color.parseColor("#ef485a"));
                            tvName.setTextColor(Color.parseColor("#ef485a"));
                            sv.findViewById(R.id.img_top).setVisibility(View.INVISIBLE);
                        }
                        if (i == stepList.size() - 1) {
                            sv.findViewById(R.id.img_bottom).setVisibility(View.INVISIBLE);
                        }
                        if (i % 2 == 1) {
                            sv.setBackgroundColor(Color.parseColor("#f9f8f8"));
                        }
                        tvTime.setText(step.times);
                        tvName.setText(step.text);
                        step_layout.addView(sv);
                    }
                    // The toggle shows or hides the step list and swaps the arrow icon:
                    // detl_wl_off while the list is open, detl_wl_on while it is closed.
                    final TextView btn = (TextView) dl.findViewById(R.id.btn_dev_detail);
                    btn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (step_layout.getVisibility() == View.GONE) {
                                step_layout.setVisibility(View.VISIBLE);
                                btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detl_wl_off, 0);
                            } else {
                                step_layout.setVisibility(View.GONE);
                                btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detl_wl_on, 0);
                            }
                        }
                    });

                    // Without the scroll extra, the list starts collapsed. With it, the list stays
                    // open and, 1000 ms later, the scroll view smoothly scrolls to the delivery
                    // section, using dl.getTop() read when the runnable runs rather than when it
                    // is posted.
                    if (!isShowScroll) {
                        step_layout.setVisibility(View.GONE);
                        btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detl_wl_on, 0);

                    } else {

                        step_layout.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                ((ScrollView) findViewById(R.id.scrollView1)).setSmoothScrollingEnabled(true);
                                ((ScrollView) findViewById(R.id.scrollView1)).smoothScrollTo(0, dl.getTop());

                            }
                        }, 1000);

                    }
                }
                ((TextView) dl.findViewById(R.id.textView1)).setText(data.deliveryName);
                ((TextView) dl.findViewById(R.id.textView2)).setText(data.deliveryInnerNo);
            } while (false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The back button only closes the screen; button2 and button_now_pay share one pay path.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.button2:
            case R.id.button_now_pay:
                // Once timeEnd has run, both pay buttons do nothing.
                if (!canPay) {
                    break;
                }

                if (MainApp.getAppInstance().cur_pos == 3) {		// 选择的是微信支付，需要判断是否安装微信
                    if (!Util.isWXAppInstalledAndSupported(this, api)) {
                        break;
                    }
                }
                // The server check in validateCoin always comes before any PayTools call on this
                // path.
                validateCoin();

                break;
            case R.id.btn_other_pay:
                if (!canPay) {
                    break;
                }
                // Other-pay runs only when a method is chosen (cur_pos above 0). In the share
                // callback, index 2 runs Util.isExistWxOrQQ when checkApkExist fails.
                if (MainApp.getAppInstance().cur_pos > 0) {
                    PayTools.otherPay(this, proxyPayUrl, orderPrice, "待支付列表", new ShareDialog.ShareDialogCallBack() {

                        @Override
                        public void onResult(int position) {
                            if (position == 0) {    // 微信分享
                                if (!Util.isWXAppInstalledAndSupported(UserOrderDetailActivityChange.this, api)) {
                                }
                            } else if (position == 2) {     // QQ分享
                                if (!Util.checkApkExist(UserOrderDetailActivityChange.this)) {
                                    Util.isExistWxOrQQ(UserOrderDetailActivityChange.this, 2);
                                }
                            }
                        }

                        @Override
                        public void shareState(int state) {
                            // Share states 0 and 3 lead to toOtherPaySuccess; any other state
                            // leaves the screen open.
                            if (state == 0 || state == 3) {
                                toOtherPaySuccess();
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes this screen once a proxy-pay share reports state 0 or 3.
     */
    private void toOtherPaySuccess() {
        this.finish();
    }
}
