/*
 * Starts payment of an order by one of several routes and hands the outcome to Payment. The
 * Alipay-client route and both WeChat routes first log a pay event through UMLouDou.payOrderShow.
 * They then ask the server at JsonRequest.HOST for the order's pay data, sending the order number
 * and the current user id. On a success result they fill a DataPayInfo, call Payment.payMethod
 * with the caller's payWay, and then call writePayType with the app's payList. The Alipay-web
 * route makes no request and passes only the order number. otherPay builds share content so that
 * someone else can pay, and opens a ShareDialog when a proxy pay URL is given.
 */
package com.jalleto.customer.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalleto.customer.bean.PayReturnResponce;
import com.jalleto.customer.data.DataGoods;
import com.jalleto.customer.data.DataPayInfo;
import com.jalleto.customer.data.ShareDialog;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.R;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.ui.CustomDialog;
import com.jalleto.customer.ui.Payment;
import com.loopj.android.http.tools.RequestListener;
import com.loopj.android.http.tools.RequestManager;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PayTools {
    CustomDialog progressDialog;

    /**
     * Requests Alipay pay data for the order; the parsed PayReturnResponce and the dialog both go
     * through FastJsonHttpResponseHandler.
     */
    static public void alipayClientPay(final Context context, final String orderNo,
            CustomDialog progressDialog, String source, final int payWay) {

        UMLouDou.payOrderShow(context, source, "支付宝-客户端");

        // Set before the request so the dialog shows the submit text and cannot be cancelled by
        // the user while the server answers.
        progressDialog.setMessage(context.getString(R.string.submit_pay));
        progressDialog.setCancelable(false);
        // 与微信支付同样的流程，请求后台
        StringBuffer url = new StringBuffer();
        // For order "A1" and user id 7, the URL is HOST followed by
        // "m=Order&a=alipay&order_no=A1&user_id=7".
        url.append(JsonRequest.HOST).append("m=Order&a=alipay&order_no=").append(orderNo)
                .append("&user_id=").append(MainApp.getAppInstance().getUser_id());

        JsonRequest.get(context, url.toString(), new FastJsonHttpResponseHandler<PayReturnResponce>(
                context, PayReturnResponce.class, progressDialog) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, PayReturnResponce result) {
                // A null result does nothing; a failed result only shows the server's message in a
                // short toast.
                if (result != null) {
                    if (result.success()) {
                        // Carries the order number plus the pay number and order info returned by
                        // the server into Payment.
                        DataPayInfo info = new DataPayInfo();
                        info.order_no = orderNo;
                        info.pay_no = result.getPayno();
                        info.order_info = result.getOrderInfo();
                        Payment payMent = new Payment(context);
                        payMent.payMethod(payWay, info);
                        // Every route calls writePayType with the app's payList right after
                        // payMethod.
                        payMent.writePayType(MainApp.getAppInstance().payList);
                    } else {
                        Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Sends no request and uses no dialog, so the DataPayInfo holds only the order number and
     * every other field keeps its default.
     */
    static public void alipayWebPay(final Context context, String orderNo, String source,
            final int payWay) {

        UMLouDou.payOrderShow(context, source, "支付宝-网页端");

        DataPayInfo info = new DataPayInfo();
        info.order_no = orderNo;
        Payment payMent = new Payment(context);
        payMent.payMethod(payWay, info);
        payMent.writePayType(MainApp.getAppInstance().payList);
    }

    /**
     * Calls the same "wxpay" server action as weixinPay, but through JsonRequest with a typed
     * PayReturnResponce; the DataPayInfo carries name, amount and pay number rather than the order
     * number.
     */
    static public void weixinPayChange(final Context context, final CustomDialog progressDialog,
            final String orderNo, final String orderName, final float orderAmount, String source,
            final int payWay) {

        UMLouDou.payOrderShow(context, source, "微信支付");

        progressDialog.setMessage(context.getString(R.string.submit_pay));
        progressDialog.setCancelable(false);

        StringBuffer url = new StringBuffer();
        url.append(JsonRequest.HOST).append("m=Order&a=wxpay&order_no=").append(orderNo)
                .append("&user_id=").append(MainApp.getAppInstance().getUser_id());

        JsonRequest.get(context, url.toString(), new FastJsonHttpResponseHandler<PayReturnResponce>(
                context, PayReturnResponce.class, progressDialog) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, PayReturnResponce result) {
                if (result != null) {
                    if (result.success()) {
                        DataPayInfo info = new DataPayInfo();
                        info.order_name = orderName;
                        info.allPrice = orderAmount;
                        info.pay_no = result.getPayno();

                        // Each signed field is copied one to one from the response; info.req
                        // carries the PayReq into Payment.payMethod.
                        PayReq req = new PayReq();
                        req.appId = result.getAppId();
                        req.partnerId = result.getPartnerId();
                        req.prepayId = result.getPrepayId();
                        req.nonceStr = result.getNonceStr();
                        req.timeStamp = result.getTimeStamp();
                        req.packageValue = result.getPackageValue();
                        req.sign = result.getSign();
                        info.req = req;

                        Payment payMent = new Payment(context);
                        payMent.payMethod(payWay, info);
                        payMent.writePayType(MainApp.getAppInstance().payList);
                    } else {
                        Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
    }

    /**
     * Makes the same wxpay request through RequestManager and reads the raw JSONObject itself, so
     * it shows and dismisses the dialog on its own.
     */
    static public void weixinPay(final Context context, final CustomDialog progressDialog,
            final String orderNo, final String orderName, final float orderAmount, String source,
            final int payWay) {

        UMLouDou.payOrderShow(context, source, "微信支付");

    	final RequestManager reqManager = RequestManager.getInstance(context);
        reqManager.get(
                new StringBuilder(String.valueOf(JsonRequest.HOST)).append("m=Order&a=wxpay&order_no=")
                        .append(orderNo).append("&user_id=")
                        .append(MainApp.getAppInstance().getUser_id()).toString(),
                new RequestListener() {

                    @Override
                    public void onStart() {
                        progressDialog.show();
                    }

                    @Override
                    public void onProgress(int bytesWritten, int totalSize, int actionId) {

                    }

                    @Override
                    public void onCompleted(int statusCode, final JSONObject data,
                            String description, int actionId) {

                    	// Dismissed before parsing, so the dialog closes on success, on a server
                    	// error and on a parse error alike.
                    	if (progressDialog != null) {
                        	progressDialog.dismiss();
                        }
                        try {
                            // Only result 1 counts as success. Any other value shows the "message"
                            // string instead.
                            if (data.getInt("result") == 1) {
                                DataPayInfo info = new DataPayInfo();
                                info.order_name = orderName;
                                info.allPrice = orderAmount;
                                info.pay_no = data.getString("payno");

                                // Keys are read exactly as the server names them: appid,
                                // partnerId, prepayid, noncestr, timestamp, packageValue and sign.
                                PayReq req = new PayReq();
                                req.appId = data.getString("appid");
                                req.partnerId = data.getString("partnerId");
                                req.prepayId = data.getString("prepayid");
                                req.nonceStr = data.getString("noncestr");
                                req.timeStamp = data.getString("timestamp");
                                req.packageValue = data.getString("packageValue");
                                req.sign = data.getString("sign");
                                info.req = req;

                                Payment payMent = new Payment(context);
                                payMent.payMethod(payWay, info);
                                payMent.writePayType(MainApp.getAppInstance().payList);
                            } else {
                                Toast.makeText(context, data.getString("message"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // If any key is missing, the JSONException ends the handler here, so
                            // neither payMethod nor the toast runs.
                            e.printStackTrace();
                        }

                    }
                }, 0);

    }

    /**
     * Builds share content for paying by someone else; the message is formatted with totalPrice.
     */
    static public void otherPay(final Context context, String proxyPayUrl, String totalPrice,
            String source, ShareDialog.ShareDialogCallBack callBack) {

        DataGoods mDataGs = new DataGoods();
        mDataGs.gsImgSmallUrl = "http://static.shop.example/wapsite/default/images/logo.png";
        // 设置默认的分享代付出内容
        mDataGs.share_title = context.getResources().getString(R.string.share_otherpay_title);
        // The resource's format specifier receives totalPrice as given, for example "12.50".
        mDataGs.share_content = String.format(context.getString(R.string.share_otherpay_context),
                totalPrice);
        mDataGs.proxyPayUrl = proxyPayUrl;
        // The default {1, 3, 6} is stored on the app instance only when nothing is set yet, so an
        // earlier value is kept and reused by later calls.
        if (MainApp.getAppInstance().shareState == null) {
            MainApp.getAppInstance().shareState = new int[] {
                    1, 3, 6
            };
        }

        // A null or empty proxyPayUrl opens no dialog, though the shareState default has still
        // been set.
        if (!TextUtils.isEmpty(proxyPayUrl)) {
            new ShareDialog(context, true, 0, MainApp.getAppInstance().shareState, mDataGs, null,
                    2, callBack);
        }
    }
}
