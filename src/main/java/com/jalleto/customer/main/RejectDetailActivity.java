/*
 * Shows the detail screen for one return request, identified by the return number passed in the
 * intent. The data comes either from a fresh server request or from the static rgData filled by
 * the opening screen. updateView spreads one ReturnGoodsDetailResponce over helper methods that
 * fill a five-step status bar, a delivery tracking block, the goods row, a list of price lines and
 * the payment, invoice and remark fields. The user can submit a delivery number with btn_return;
 * on success loadDelivery fetches the detail again with showDelivery true, which redraws
 * everything except the tracking block. The status labels are placed by tasks posted after layout,
 * and they use the distance offset that initData sets.
 */
package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.bean.BaseResponce;
import com.jalleto.customer.bean.ReturnGoodsDetailResponce;
import com.jalleto.customer.bean.ReturnGoodsDetailResponce.returnGoodsData;
import com.jalleto.customer.bean.ReturnGoodsDetailResponce.stepData;
import com.jalleto.customer.main.MainApp.RefreshViewTimeCallBack;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.tool.Util;

import java.util.List;

import org.apache.http.Header;

public class RejectDetailActivity extends BaseActivity {
        /**
         * Read from the "RejectDetailActivity_returnNo" extra in initData, shown in tv_orderno and
         * appended to both request URLs; it is null when the extra is absent.
         */
        private String returnNo;
        private Context context;
        /**
         * Read only by updateDeliveryInfo: false, the default, starts the step list collapsed;
         * true leaves it open and scrolls to the tracking block after a one-second delay.
         */
        boolean isShowScroll;
        /**
         * Static hand-off for the path that skips the network: when fromPage is not
         * "AskForReturnPage", initData passes this straight to updateView, which dereferences it.
         * The caller must therefore assign it before starting the activity.
         */
        public static ReturnGoodsDetailResponce rgData;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                // initView must run before initData, because initData may call updateView at once,
                // and that uses context, actionLayout and dynamicLayout, which initView assigns.
                super.onCreate(savedInstanceState);
                setContentView(R.layout.reject_detail_view);
                initView();
                initData();
        }

        /**
         * Assigned in updateDeliveryInfo and read later by the expand/collapse listener, so it
         * always refers to the container from the latest render of the tracking block.
         */
        private LinearLayout step_layout;
        private LinearLayout dynamicLayout;
        private LinearLayout actionLayout;
        private EditText edtDelivery;
        /**
         * Offset in dp added to every status label's left padding. initData sets it from the
         * screen width; widths above 1080 match no bucket, so it keeps its default of 0.
         */
        private int distance;
        /**
         * Seconds per hour and per day, used to split the time since delivery into whole days and
         * leftover hours.
         */
        static final int time_hour = 3600;
        static final int time_day = 86400;

        private void initView() {
                // The activity itself, kept for toasts, inflation and dp conversion inside
                // anonymous listeners, where "this" would mean the listener.
                context = this;
                dynamicLayout = (LinearLayout) findViewById(R.id.dynamic_layout);
                actionLayout = (LinearLayout) findViewById(R.id.return_price_layout);
                // Forced visible here, while updateActionsView only clears and refills its
                // children.
                actionLayout.setVisibility(View.VISIBLE);
                edtDelivery = (EditText) findViewById(R.id.edt_text);

                findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                // The keyboard is hidden through edtDelivery's window token right
                                // after finish is requested, so it is not left open over the next
                                // screen.
                                finish();
                                hideKeyB();
                        }
                });

                findViewById(R.id.btn_return).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                // The text is trimmed before the check, so input made only of
                                // spaces counts as empty and shows a toast without sending a
                                // request. The same trimmed text is what loadDelivery receives.
                                if(!TextUtils.isEmpty(edtDelivery.getText().toString().trim())){
                                        loadDelivery(edtDelivery.getText().toString().trim());
                                        hideKeyB();
                                }else{
                                        Toast.makeText(context, "物流单号不能为空 ", Toast.LENGTH_SHORT).show();
                                }
                                
                        }
                });
        }

        private void initData() {
                returnNo = getIntent().getStringExtra("RejectDetailActivity_returnNo");
                // Two data sources. Coming from "AskForReturnPage" triggers a request with
                // showDelivery false. Any other or missing fromPage renders the static rgData
                // right away.
                if("AskForReturnPage".equals(getIntent().getStringExtra("fromPage"))){
                        loadData(false);
                }else{
                        // No request runs on this path, so the progress bar is hidden here rather
                        // than in a success callback.
                        findViewById(R.id.progressBar1).setVisibility(View.GONE);
                        updateView(rgData,false);
                }
                // offset for the status labels, chosen by screen width
                int dpi = MainApp.getAppInstance().getScreenWidth();
                // Width buckets, for example: 480 gives -2, 720 gives 0, 1080 gives 3, and 1440
                // leaves distance at 0. The posted label tasks read distance only after initData
                // returns, so the value set here is used even though updateView already ran above.
                if(dpi<=480){
                        distance = -2;
                }else if(dpi<=720){
                        distance = 0;
                }else if(dpi<=1080){
                        distance = 3;
                }
        }

        /**
         * Sends a GET for the return detail of returnNo and hands showDelivery on to updateView.
         * The progress bar is hidden on any success callback, but the screen is redrawn only for a
         * non-null response whose success() is true; otherwise it stays as it was.
         */
        private void loadData(final boolean showDelivery) {

                StringBuffer sb = new StringBuffer();
                // returnNo is appended as it is, without URL encoding.
                sb.append(APIManager.HTTPS).append("m=Safe&a=returnGoodsDetail").append("&return_no=")
                                .append(returnNo);
                String url = sb.toString();
                JsonRequest.get(this, url, new FastJsonHttpResponseHandler<ReturnGoodsDetailResponce>(
                                this, ReturnGoodsDetailResponce.class) {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                        ReturnGoodsDetailResponce response) {
                                findViewById(R.id.progressBar1).setVisibility(View.GONE);
                                if (response != null) {
                                        if (response.success()) {
                                                updateView(response,showDelivery);
                                        } 
                                }
                        }

                        @Override
                        public void onFailureClick() {
                                // The retry keeps the same flag, so a reload that follows a
                                // delivery submission stays in the mode that does not redraw the
                                // tracking block.
                                loadData(showDelivery);
                        }
                });
        }

        /**
         * Central render step used by both data paths. It fills the header fields, starts or ends
         * the submit-time countdown, then calls the section helpers in a fixed order. showDelivery
         * true skips updateDeliveryInfo, so the tracking views from the earlier render stay as
         * they were.
         */
        private void updateView(final ReturnGoodsDetailResponce data,final boolean showDelivery) {
                // The scroll view is revealed only once there is data to show.
                findViewById(R.id.scrollView1).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.tv_orderno)).setText("退货单号："+returnNo);
                // Info text is parsed as HTML and shown only when it is non-empty; otherwise
                // tv_info keeps its layout visibility.
                if(!TextUtils.isEmpty(data.getInfo())){
                        ((TextView)findViewById(R.id.tv_info)).setVisibility(View.VISIBLE);
                        ((TextView)findViewById(R.id.tv_info)).setText(Html.fromHtml(data.getInfo()));
                }
                
                final TextView tvTime =  ((TextView)findViewById(R.id.tv_time));
                if(!TextUtils.isEmpty(data.getSubmitTime())){
                        tvTime.setVisibility(View.VISIBLE);
                        // submitTime must be a numeric string, because Integer.valueOf throws on
                        // anything else. A positive value starts a countdown through
                        // refreshLimitedWlTime, whose callback runs timeEnd. Zero or a negative
                        // value calls timeEnd at once.
                        int time = Integer.valueOf(data.getSubmitTime());
                        if(time>0){
                                MainApp.getAppInstance().refreshLimitedWlTime(time, tvTime, new RefreshViewTimeCallBack() {
                                       @Override
                                       public void callback() {
                                            timeEnd(tvTime);
                                       }
                               });
                        }else{
                                timeEnd(tvTime);
                        }
                }
                
                // The order matters: timeEnd may already have hidden layout_delivery, and
                // updateStatusView can show it again. For example, with submitTime "0", status 2
                // active (1) and status 3 at 0, timeEnd hides the section and then
                // updateStatusView sets it visible.
                updateStatusView(data);
                if(!showDelivery){
                        updateDeliveryInfo(data);
                }
                
                updateGoodsView(data);
                updateActionsView(data);
                updateRemakView(data);
        }
        /**
         * Hides the whole delivery-number section; the tvTime argument is not touched.
         */
        void timeEnd(TextView tvTime){
                findViewById(R.id.layout_delivery).setVisibility(View.GONE);;
        }

        /**
         * Rebuilds the price list from scratch on each render, so repeated calls do not pile up
         * rows. An empty getReturnPrice() list leaves actionLayout with no children.
         */
        private void updateActionsView(ReturnGoodsDetailResponce data) {
                actionLayout.removeAllViews();
        
                int size =0;
                size = data.getReturnPrice().size();
                for(int i = 0; i < size; i ++ ){
                        RelativeLayout ll = (RelativeLayout) View.inflate(context, R.layout.return_price_item, null);
                        
                        // Each row gets its list index as view id, 0, 1, 2 and so on.
                        ll.setId(i);
                        actionLayout.addView(ll);
                
                        String name = data.getReturnPrice().get(i).getName();
                        String price = data.getReturnPrice().get(i).getPrice();
                        
                        ((TextView)ll.findViewById(R.id.tv_rt_name)).setText(name);
                        ((TextView)ll.findViewById(R.id.tv_rt_pice)).setText(price);
                }
                
                
        }

        /**
         * Fills payment name and best time directly. The invoice title is shown only when
         * getIsInvoice() is 1, and the remark only when it is non-empty; both fall back to the
         * bill_type_null string.
         */
        private void updateRemakView(ReturnGoodsDetailResponce data) {
                
                ((TextView)findViewById(R.id.tv_pay)).setText(data.getPayName());
                ((TextView)findViewById(R.id.tv_send_time)).setText(data.getBestTime());
                ((TextView)findViewById(R.id.tv_invoice)).setText(data.getIsInvoice()==1?data.getInvoiceTitle():getString(R.string.bill_type_null));
                ((TextView)findViewById(R.id.tv_remark)).setText(!TextUtils.isEmpty(data.getRemark())?data.getRemark():getString(R.string.bill_type_null));
        }

        /**
         * Builds a single goods row in dynamicLayout, clearing it first. A freshly inflated row
         * starts with the layout's default visibilities, so the size and color fields below only
         * need to be switched on, never off.
         */
        private void updateGoodsView(final ReturnGoodsDetailResponce data) {
                dynamicLayout.removeAllViews();
                final returnGoodsData goodsData = data.getGoods();

                LinearLayout ll = (LinearLayout) View.inflate(context, R.layout.userorder_gs_view, null);
                ll.setId(0);
                dynamicLayout.addView(ll);  

                ll.findViewById(R.id.gs_line).setVisibility(View.GONE);
                ImageView img_gs = (ImageView) ll.findViewById(R.id.imageView1);
                TextView txt_unsale = (TextView) ll.findViewById(R.id.txt_unsale);
                TextView tvName = (TextView) ll.findViewById(R.id.textView1);
                TextView tvPrice = (TextView) ll.findViewById(R.id.textView2);
                
            // Alpha 76 out of 255 makes the badge background about 30% opaque.
            ll.findViewById(R.id.txt_unsale).getBackground().setAlpha(76);
                // A goods name that Util.isEmpty reports as empty is shown as "" rather than
                // passed to setText as is.
                String goodsName = Util.isEmpty(goodsData.getGoodsName()) ? "" : goodsData.getGoodsName();
            // The badge shows only when isSale is 0. Any other value hides it, including values
            // other than 1, which also get no click action below.
            txt_unsale.setVisibility( goodsData.getIsSale() == 0 ? View.VISIBLE : View.GONE);
                tvName.setText(goodsName);
                tvName.invalidate();
                
                APIManager.loadUrlImage2(goodsData.getImgUrl(), img_gs);

                // getPrice() must parse as a float: Float.valueOf throws on null or non-numeric
                // text. The formatted number is followed by the gs_yuan string.
                tvPrice.setText(Util.floatTrans(Float.valueOf(goodsData.getPrice())) + getString(R.string.gs_yuan));
                ((TextView) ll.findViewById(R.id.textView3)).setText(goodsData.getNum());
                
        if (!TextUtils.isEmpty(goodsData.getSkuSize())) {
            ((TextView) ll.findViewById(R.id.textView8)).setVisibility(View.VISIBLE);
            ((TextView) ll.findViewById(R.id.textView8)).setText(goodsData.getSkuSize());
        }

        if (!TextUtils.isEmpty(goodsData.getColor())) {
            ((TextView) ll.findViewById(R.id.textView7)).setVisibility(View.VISIBLE);
            ((TextView) ll.findViewById(R.id.textView7)).setText(goodsData.getColor());
        }
                
                // Only goods with isSale 1 open GoodsDetailActivity with the goods id and a
                // fromPage marker; for any other value the click does nothing.
                ll.setOnClickListener(new OnClickListener() {
                                      
                       @Override
                       public void onClick(View v) {
                                if( goodsData.getIsSale() == 1 )
                                {
                                        Intent intent = new Intent(context, GoodsDetailActivity.class);
                                    intent.putExtra("GoodsDetailActivity_gsId", goodsData.getGoodsId());
                                    intent.putExtra("fromPage", "退货详情页");

                                    startActivity(intent);
                                }
                       }
               });
        }

        /**
         * Draws the five-step status bar. Each step's activate value picks its icon, and the
         * connecting line before steps 2 to 5 takes that step's colour. Labels are positioned
         * after layout by posted tasks. A null data or null status list leaves the bar unchanged.
         */
        private void updateStatusView(ReturnGoodsDetailResponce data) {
                      
                if (data != null) {
                        
                        List<ReturnGoodsDetailResponce.statusData> statusList=data.getStatus();
                        if(statusList != null){
                                // The labels are added to a RelativeLayout without layout rules,
                                // so each one starts at the layout's top-left corner. Only its
                                // left padding moves its text under the matching icon.
                                final RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_status_name);
                                layout.removeAllViews();
                                final TextView textView1 = new TextView(context);
                                final ImageView img1 = (ImageView) findViewById(R.id.iv_status1);
                                final TextView textLine1 = (TextView) findViewById(R.id.tv_line1);

                                // Posted so that the icon's position and width are read after
                                // layout, not during the initial render when they are not yet
                                // known.
                                img1.post(new Runnable() {

                                        @SuppressLint("NewApi")
                                        @Override
                                        public void run() {
                                                Rect mRectSrc = new Rect();
                                                img1.getGlobalVisibleRect(mRectSrc);
                                                // The icon's left edge in window coordinates, minus
                                                // half its width, plus the dp offset. For example,
                                                // left 100 px, width 40 px and distance 0 give a
                                                // padding of 80 px.
                                                textView1.setPadding(mRectSrc.left-img1.getWidth()/2
                                                                +Util.dip2px(context, distance), 0, 0, 0);
                                        }
                                });
                                // The list must hold at least five entries. A shorter list throws
                                // IndexOutOfBoundsException partway, after the earlier labels were
                                // already added.
                                textView1.setText(statusList.get(0).getStatusName());
                                textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                // activate 1 shows return_check, 2 shows return_error, and any
                                // other value shows return_default. The same mapping is used for
                                // all five steps.
                                int activate1 = statusList.get(0).getActivate();
                                if(activate1==1){
                                        img1.setImageResource(R.drawable.return_check);
                                }else if(activate1==2){
                                        img1.setImageResource(R.drawable.return_error);
                                }else{
                                        img1.setImageResource(R.drawable.return_default);
                                }
                                layout.addView(textView1);

                                final TextView textView2 = new TextView(context);
                                final ImageView img2 = (ImageView) findViewById(R.id.iv_status2);
                                final TextView textLine2 = (TextView) findViewById(R.id.tv_line2);
                                img2.post(new Runnable() {

                                        @SuppressLint("NewApi")
                                        @Override
                                        public void run() {
                                                Rect mRectSrc = new Rect();
                                                img2.getGlobalVisibleRect(mRectSrc);
                                                // Labels 2 and 5 start at the icon's left edge
                                                // without subtracting half its width; for example,
                                                // left 300 px and distance 0 give 300 px of padding.
                                                textView2.setPadding(mRectSrc.left
                                                                +Util.dip2px(context, distance), 0, 0, 0);
                                        }
                                });
                                textView2.setText(statusList.get(1).getStatusName());
                                textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                int activate2 = statusList.get(1).getActivate();
                                if(activate2==1){
                                        img2.setImageResource(R.drawable.return_check);
                                        // The line before a step is coloured from that step's
                                        // state: tv_line1 follows step 2, tv_line2 step 3,
                                        // tv_line3 step 4 and tv_line4 step 5.
                                        textLine1.setBackgroundColor(Color.parseColor("#42d4a8"));
                                }else if(activate2==2){
                                        img2.setImageResource(R.drawable.return_error);
                                        textLine1.setBackgroundColor(Color.parseColor("#ee495c"));
                                }else{
                                        img2.setImageResource(R.drawable.return_default);
                                        textLine1.setBackgroundColor(Color.parseColor("#c0c0c0"));
                                }
                                layout.addView(textView2);

                                final TextView textView3 = new TextView(context);
                                final ImageView img3 = (ImageView) findViewById(R.id.iv_status3);
                                final TextView textLine3 = (TextView) findViewById(R.id.tv_line3);
                                img3.post(new Runnable() {

                                        @SuppressLint("NewApi")
                                        @Override
                                        public void run() {
                                                Rect mRectSrc = new Rect();
                                                img3.getGlobalVisibleRect(mRectSrc);
                                                textView3.setPadding(mRectSrc.left-img3.getWidth()/2
                                                                +Util.dip2px(context, distance), 0, 0, 0);
                                        }
                                });
                                textView3.setText(statusList.get(2).getStatusName());
                                textView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                int activate3 = statusList.get(2).getActivate();
                                if(activate3==1){
                                        img3.setImageResource(R.drawable.return_check);
                                        textLine2.setBackgroundColor(Color.parseColor("#42d4a8"));
                                }else if(activate3==2){
                                        img3.setImageResource(R.drawable.return_error);
                                        textLine2.setBackgroundColor(Color.parseColor("#ee495c"));
                                }else{
                                        img3.setImageResource(R.drawable.return_default);
                                        textLine2.setBackgroundColor(Color.parseColor("#c0c0c0"));
                                }
                                // Delivery-section visibility depends on steps 2 and 3. With 1/1
                                // it is hidden. With 1/2 or 1/0 it is shown and layout_users is
                                // hidden. Any other pair, such as step 2 at 0, leaves both views
                                // as they were.
                                if(activate2==1&&activate3==1){
                                        findViewById(R.id.layout_delivery).setVisibility(View.GONE);
                                }else if(activate2==1&&activate3==2){
                                        findViewById(R.id.layout_delivery).setVisibility(View.VISIBLE);
                                        findViewById(R.id.layout_users).setVisibility(View.GONE);
                                }else if(activate2==1&&activate3==0){
                                        findViewById(R.id.layout_delivery).setVisibility(View.VISIBLE);
                                        findViewById(R.id.layout_users).setVisibility(View.GONE);
                                }
                                layout.addView(textView3);

                                final TextView textView4 = new TextView(context);
                                final ImageView img4 = (ImageView) findViewById(R.id.iv_status4);
                                final TextView textLine4 = (TextView) findViewById(R.id.tv_line4);
                                img4.post(new Runnable() {

                                        @SuppressLint("NewApi")
                                        @Override
                                        public void run() {
                                                Rect mRectSrc = new Rect();
                                                img4.getGlobalVisibleRect(mRectSrc);
                                                textView4.setPadding(mRectSrc.left-img4.getWidth()/2
                                                                +Util.dip2px(context, distance), 0, 0, 0);
                                        }
                                });
                                textView4.setText(statusList.get(3).getStatusName());
                                textView4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                int activate4 = statusList.get(3).getActivate();
                                if(activate4==1){
                                        img4.setImageResource(R.drawable.return_check);
                                        textLine3.setBackgroundColor(Color.parseColor("#42d4a8"));
                                }else if(activate4==2){
                                        img4.setImageResource(R.drawable.return_error);
                                        textLine3.setBackgroundColor(Color.parseColor("#ee495c"));
                                }else{
                                        img4.setImageResource(R.drawable.return_default);
                                        textLine3.setBackgroundColor(Color.parseColor("#c0c0c0"));
                                }
                                layout.addView(textView4);

                                final TextView textView5 = new TextView(context);
                                final ImageView img5 = (ImageView) findViewById(R.id.iv_status5);
                                img5.post(new Runnable() {

                                        @SuppressLint("NewApi")
                                        @Override
                                        public void run() {
                                                Rect mRectSrc = new Rect();
                                                img5.getGlobalVisibleRect(mRectSrc);
                                                textView5.setPadding(mRectSrc.left
                                                                +Util.dip2px(context, distance), 0, 0, 0);
                                                // The label row is made visible in the last of the
                                                // five posted tasks, after the earlier tasks have
                                                // set their paddings.
                                                layout.setVisibility(View.VISIBLE);
                                        }
                                });
                                textView5.setText(statusList.get(4).getStatusName());
                                textView5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                int activate5 = statusList.get(4).getActivate();
                                if(activate5==1){
                                        img5.setImageResource(R.drawable.return_check);
                                        textLine4.setBackgroundColor(Color.parseColor("#42d4a8"));
                                }else if(activate5==2){
                                        img5.setImageResource(R.drawable.return_error);
                                        textLine4.setBackgroundColor(Color.parseColor("#ee495c"));
                                }else{
                                        img5.setImageResource(R.drawable.return_default);
                                        textLine4.setBackgroundColor(Color.parseColor("#c0c0c0"));
                                }
                                layout.addView(textView5);
                        }

                        
                }

        }

        /**
         * Fills the tracking block when getShowDelivery() is non-zero. With no steps it shows
         * btn_dev_detail_no and hides the timeline. Otherwise it writes the time since delivery,
         * builds one row per step and wires the expand/collapse button. It then fills the carrier
         * name and number.
         */
        @SuppressLint("InlinedApi")
        void updateDeliveryInfo(final ReturnGoodsDetailResponce data) {
                
                // Any exception is printed and the rest of the method is skipped, so the block can
                // stay half filled.
                try {
                        // A value of 0 leaves us_delivery and line_delivery in their earlier
                        // state.
                        if(data.getShowDelivery() != 0){
                                final View dl = findViewById(R.id.us_delivery);
                                
                                dl.setVisibility(View.VISIBLE);
                                findViewById(R.id.line_delivery).setVisibility(View.VISIBLE);
                                // On API 11 and above, the line view is drawn with a software
                                // layer.
                                if (! (Build.VERSION.SDK_INT < 11)) {
                                        dl.findViewById(R.id.line).setLayerType(
                                                        View.LAYER_TYPE_SOFTWARE, null);
                                }
                                // Null and empty step lists are handled the same way. In this
                                // branch the carrier name and number below are never written.
                                if (data.getStep() == null || data.getStep().size()==0) {

                                        (dl.findViewById(R.id.ll_no_wuliu)).setVisibility(View.GONE);
                                        (dl.findViewById(R.id.btn_dev_detail)).setVisibility(View.GONE);
                                        (dl.findViewById(R.id.btn_dev_detail_no)).setVisibility(View.VISIBLE);
                                        (dl.findViewById(R.id.layout_step)).setVisibility(View.GONE);
                                        dl.findViewById(R.id.line_no_wuliu).setVisibility(View.GONE);
                                        dl.findViewById(R.id.layout_text).setVisibility(View.GONE);
                                        dl.findViewById(R.id.iv_car).setVisibility(View.GONE);
                                        dl.findViewById(R.id.line).setVisibility(View.GONE);
                                        
                                } else {

                                        if (data.getStep() != null) {
                                                (dl.findViewById(R.id.ll_no_wuliu)).setVisibility(View.GONE);
                                                 (dl.findViewById(R.id.btn_dev_detail)).setVisibility(View.VISIBLE);
                                                (dl.findViewById(R.id.layout_step)).setVisibility(View.VISIBLE);
                                                dl.findViewById(R.id.line_no_wuliu).setVisibility(View.GONE);
                                                step_layout = (LinearLayout) dl.findViewById(R.id.layout_step);

                                                long time = System.currentTimeMillis();

                                                // deliveryTime is in seconds; it is turned into
                                                // milliseconds and then back to seconds, so that
                                                // both values are whole seconds before the
                                                // subtraction.
                                                long time2 = ((long) data.getDeliveryTime()) * 1000l;
                                                // seconds elapsed since delivery
                                                int c = (int) (time / 1000) - (int) (time2 / 1000);
                                                TextView titTime = (TextView) dl.findViewById(R.id.tv_time_tit);
                                                String str = "";

                                                // Elapsed seconds split into days and leftover
                                                // hours. For example, 93600 seconds gives 1 day and
                                                // 7200 / 3600 = 2 hours.
                                                int day = c / time_day;
                                                int hour = c % time_day / time_hour;

                                                str = getString(R.string.alr_deliver_time);
                                                if (day > 0) {
                                                        str += day + getString(R.string.day);
                                                }

                                                // A leftover of 0 hours is shown as 1: 1800 seconds
                                                // gives 0 days and is displayed as 1 hour.
                                                str += (hour == 0 ? 1 : hour) + getString(R.string.hour);
                                                titTime.setText(str);
                                                List< stepData> list=data.getStep();
                                                stepData stepD;
                                                
                                                // Builds one timeline row per step, in list order.
                                                // The first row is the highlighted one.
                                                for (int i = 0; i < list.size(); i++) {
                                                        stepD= list.get(i);
                                                        View sv = View.inflate(this,
                                                                        R.layout.userorder_step, null);
                                                        if (i > 0) {
                                                                ((ImageView) sv.findViewById(R.id.img_mid))
                                                                .setImageResource(R.drawable.detl_wl_point);
                                                        }

                                                        TextView tvTime = (TextView) sv.findViewById(R.id.tv_time);
                                                        TextView tvName = (TextView) sv.findViewById(R.id.tv_name);

                                                        // The first row gets the highlight text colour and
                                                        // no top connector, and the last row gets no bottom
                                                        // connector. A single-step list therefore shows
                                                        // neither connector.
                                                        if (i == 0) {
                                                                tvTime.setTextColor(Color.parseColor("#ef485a"));
                                                                tvName.setTextColor(Color.parseColor("#ef485a"));
                                                                sv.findViewById(R.id.img_top).setVisibility(
                                                                                View.INVISIBLE);
                                                        }

                                                        if (i == list.size() - 1) {
                                                                sv.findViewById(R.id.img_bottom)
                                                                .setVisibility(View.INVISIBLE);
                                                        }
                                                        // Odd indexes (1, 3, 5 and so on) get a background
                                                        // tint, striping the rows.
                                                        if (i % 2 == 1) {
                                                                sv.setBackgroundColor(Color.parseColor("#f9f8f8"));
                                                        }

                                                        tvTime.setText(stepD.getTimes());
                                                        tvName.setText(stepD.getText());
                                                        step_layout.addView(sv);
                                                }
                                                final TextView btn = (TextView) dl
                                                                .findViewById(R.id.btn_dev_detail);
                                                // Flips step_layout between GONE and VISIBLE and
                                                // swaps the right-hand arrow drawable to match:
                                                // detl_wl_off when open, detl_wl_on when collapsed.
                                                btn.setOnClickListener(new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {
                                                                if (step_layout.getVisibility() == View.GONE) {

                                                                        step_layout
                                                                                        .setVisibility(View.VISIBLE);

                                                                        btn.setCompoundDrawablesWithIntrinsicBounds(
                                                                                        0,
                                                                                        0,
                                                                                        R.drawable.detl_wl_off,
                                                                                        0);
                                                                } else {
                                                                        step_layout
                                                                                        .setVisibility(View.GONE);
                                                                        btn.setCompoundDrawablesWithIntrinsicBounds(
                                                                                        0,
                                                                                        0,
                                                                                        R.drawable.detl_wl_on,
                                                                                        0);
                                                                }
                                                        }
                                                });

                                                // The starting state set here has to match the
                                                // drawable the toggle expects: collapsed goes with
                                                // detl_wl_on.
                                                if (!isShowScroll) {

                                                        step_layout.setVisibility(View.GONE);
                                                        btn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                                                        R.drawable.detl_wl_on, 0);
                                                } else {

                                                        // The delay leaves time for the new rows to be laid
                                                        // out before scrolling scrollView1 so that dl's top
                                                        // edge is at the top of the view.
                                                        step_layout.postDelayed(new Runnable() {

                                                                @Override
                                                                public void run() {
                                                                        ((ScrollView) findViewById(R.id.scrollView1))
                                                                        .setSmoothScrollingEnabled(true);
                                                                        ((ScrollView) findViewById(R.id.scrollView1))
                                                                        .smoothScrollTo(0, dl.getTop());
                                                                }
                                                        }, 1000);
                                                }
                                        }

                                          ((TextView) dl.findViewById(R.id.textView1))
                              .setVisibility(! TextUtils.isEmpty (data.getDeliveryName()) ? View.VISIBLE:View.GONE);
                            ((TextView) dl.findViewById(R.id.textView1)).setText(data.getDeliveryName());
                             
                            // The carrier name is shown only when it is non-empty, while the
                            // delivery number is written as it is. Both are set only when the step
                            // list is non-empty.
                            final String no = data.getDeliveryInnerNo();
                            ((TextView) dl.findViewById(R.id.textView2)).setText( no );
                                }
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }
        
        /**
         * Submits the typed delivery number for returnNo to the server. The server's message is
         * shown as a toast, and on success the detail is fetched again with showDelivery true.
         */
        private void loadDelivery(String deliveryNo) {

                StringBuffer sb = new StringBuffer();
                // Built on JsonRequest.HOST rather than APIManager.HTTPS, which loadData uses.
                // Neither returnNo nor deliveryNo is URL encoded.
                sb.append(JsonRequest.HOST).append("m=returnGoods&a=deliveryNo")
                                .append("&return_no=").append(returnNo).append("&delivery_no=").append(deliveryNo);
                String url = sb.toString();
                
                JsonRequest.get(this, url, new FastJsonHttpResponseHandler<BaseResponce>(
                                this, BaseResponce.class) {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                        BaseResponce response) {
                                findViewById(R.id.progressBar1).setVisibility(View.GONE);
                                if (response != null) {
                                        // The message is shown for any non-null response, whether
                                        // or not success() is true.
                                        Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                                       if(response.success()){
                                                // Reloading with true redraws the status and other
                                                // sections but leaves the tracking block as it is.
                                                loadData(true);
                                       }
                                } 
                        }

                        @Override
                        public void onFailureClick() {
                        }
                });     
        }

        /**
         * Hides the soft keyboard using edtDelivery's window token, so it works whichever view
         * currently has focus in the same window.
         */
        void hideKeyB() {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                   Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtDelivery.getWindowToken(), 0); 
        }
}
