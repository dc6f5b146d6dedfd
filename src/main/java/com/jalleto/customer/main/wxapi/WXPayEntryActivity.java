/*
 * Receives the WeChat SDK's callbacks for this app's payments and acts on the outcome. onCreate
 * and onNewIntent hand the incoming intent to the SDK object, which calls back onResp. On success
 * it opens OrderDealOkActivity with the order number read from MainApp. On cancel or failure it
 * shows a toast and closes itself. The back button and the back key both send the user home
 * through MainApp.
 */
package com.jalleto.customer.main.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.OrderDealOkActivity;
import com.jalleto.customer.main.R;
import com.jalleto.customer.tool.CommImageLoader;
import com.polites.android.FlakeView;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付监听
 *
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler
{
	/**
	 * Created once in onCreate and reused by onNewIntent, so onNewIntent relies on onCreate having
	 * run first.
	 */
	private IWXAPI api; 
		
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
	CommImageLoader imgLoad;
	ImageView topImg;
	
	FlakeView flakeView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       

        setContentView(R.layout.wx_pay_view);

        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");			 
        api.handleIntent(getIntent(), this);
        		
        this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome();
			}
		});
	}
    
    void goHome() {
    	MainApp.getAppInstance().goHome();
    }
        
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		// Replaces the stored intent so that later getIntent calls see the newest callback when
		// this activity instance is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req){}

	@Override
	public void onResp(BaseResp resp)
	{		
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		//5: 微信支付结果
		if (resp.getType() == 5) 
		{

			if(resp.errCode == 0) {
				// The order number is read from MainApp's shared state, so whoever started the
				// payment must have stored it there first.
				String pay_no = MainApp.getAppInstance().getOrder_no();
				
				Intent intent = new Intent(this, OrderDealOkActivity.class);
				intent.putExtra("pay_no", pay_no);
				intent.putExtra("pay_method", "wxClient");
				startActivity(intent);
				
				// The order screen is cleared on success and on cancel, but not on the other error
				// path.
				MainApp.getAppInstance().clearOrderNewActivity();
				
	        	finish();
			}
			else if(resp.errCode == -2) {
	    		// An error code of -2 takes this branch and shows the deal_cancel text.
	    		Toast.makeText(this, getString(R.string.deal_cancel), Toast.LENGTH_SHORT).show();
	    		MainApp.getAppInstance().clearOrderNewActivity();
	        	finish();
				//标记订单列表处于“等待付款”状态
    			boolean hasNoPay = true;
    			// The change listener fires only when the flag actually flips, so repeated cancels
    			// do not notify it again.
    			if(hasNoPay != MainApp.getAppInstance().hasNoPay) {
    				MainApp.getAppInstance().hasNoPay = hasNoPay;
    				MainApp.getAppInstance().triggerOnOrderListSizeChangeListener();
    			}
			}
			else {   
	    		// Any error code other than 0 or -2 ends up here and only shows a failure toast.
	    		Toast.makeText(this, getString(R.string.deal_titfail), Toast.LENGTH_SHORT).show();
	    		finish();
			}
		}
	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event)
	 {
		 // Goes home but still returns the superclass result, so the event also gets the default
		 // back handling.
		 if(keyCode == KeyEvent.KEYCODE_BACK) 
		 {
			 goHome();
		 }
		 return super.onKeyDown(keyCode, event);
	 }   
}
