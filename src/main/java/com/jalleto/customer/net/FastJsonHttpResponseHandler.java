/*
 * Parses a successful text response into an instance of the given class with fastjson and hands it
 * to the typed onSuccess. It also drives an optional loading view or dialog. onStart shows them,
 * and success or failure hides them later through uiHandler. On failure, a timeout image inside
 * the view becomes visible, and clicking it calls onFailureClick. A view given here is cast to
 * CustomClipLoading to stop its animation.
 */
package com.jalleto.customer.net;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.ant.liao.GifView;
import com.jalleto.customer.main.R;
import com.jalleto.customer.ui.CustomClipLoading;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public abstract class FastJsonHttpResponseHandler<T> extends TextHttpResponseHandler {
    private final Class<T> mClazz;
    /**处理json的类**/
    private final JSON fastJson = new JSON(){};
    
    private Context context;
    
    private DataEncoder encoder;
    
    private Dialog dialog;
    
    private View view;
    
    /**
     * Static, so every instance posts to one Handler bound to the looper of the thread that first
     * loads this class.
     */
    private  static Handler uiHandler = new Handler();
    /**显示加载gif**/
    private GifView gifView;
    /**
     * Milliseconds to wait after success before hiding the view and dialog; failure always waits
     * 100 ms.
     */
    private int loadingTime = 200;
    
    public void setLoadingTime(int timer){
    	this.loadingTime = timer;
    }
 
    public FastJsonHttpResponseHandler(Context context,Class<T> clazz) {
        mClazz = clazz;
        this.context = context;
        this.encoder = new DataEncoderImpl();
    }
    
    public FastJsonHttpResponseHandler(Context context,Class<T> clazz,Dialog dialog) {
        mClazz = clazz;
        this.dialog = dialog;
        this.context = context;
        this.encoder = new DataEncoderImpl();
    }
    
    public FastJsonHttpResponseHandler(Context context,Class<T> clazz,View containView) {
        mClazz = clazz;
        this.view = containView;
        this.context = context;
        this.encoder = new DataEncoderImpl();
    }
    
 
    /**
     * Called with the parsed response, or null if parsing failed
     */
    public abstract void onSuccess(int statusCode, Header[] headers, T response);
    
    @Override
    public void onStart() {
    	if(view !=null){
    		// Hides a timeout image left visible by an earlier failure before the view is shown
    		// again.
    		ImageView imgTimeOut = (ImageView)view.findViewById(R.id.text_Timeout);
    		
    		if(imgTimeOut!=null){
    			//超时图片不可见
    			imgTimeOut.setVisibility(View.GONE);
    		}	
    		//布局可见
    		view.setVisibility(View.VISIBLE);
    	}
    	if(dialog != null){
    		dialog.show();
    	}
    }
    
    @Override
	public void onFinish() {
    	
	}
    
    @Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
    	// Runs 100 ms later on uiHandler's thread, so view and dialog changes happen there.
    	uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(view != null){
					view.setVisibility(View.VISIBLE);
					try {
						((CustomClipLoading)view).stop();
					} catch (Exception e) {
					}
					ImageView imgTimeOut = (ImageView)view.findViewById(R.id.text_Timeout);
					
					if(imgTimeOut!=null){
						imgTimeOut.setVisibility(View.VISIBLE);
						imgTimeOut.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								onFailureClick();
							}
						});
					}
					ImageView iv_progress = (ImageView)view.findViewById(R.id.iv_progress);
					iv_progress.setVisibility(View.GONE);
				}
				if(dialog !=null){
					dialog.dismiss();
					// Once cleared, onStart and later callbacks no longer show or dismiss this
					// dialog.
					dialog = null;
				}
			}
		}, 100);
    }
    
    /**
     * Called when the timeout image is clicked; does nothing unless overridden.
     */
    public void onFailureClick(){
    	
    }
    
    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseStr) {
    	T parsedResponse = null;
        // Parsing runs only for a non-empty body with status 200; any other status, an empty body
        // or a parse exception passes null to the typed onSuccess.
        if (!TextUtils.isEmpty(responseStr) && statusCode == HttpStatus.SC_OK) {
            try {    
            	parsedResponse=fastJson.parseObject(responseStr, mClazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The subclass callback runs first; the loading UI is hidden loadingTime ms afterwards.
        onSuccess(statusCode, headers, parsedResponse);
        
        uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
		    	if(view != null){
		    		view.setVisibility(View.GONE);
		    		try {
						((CustomClipLoading)view).stop();
					} catch (Exception e) {
					}
		    		// Dropping the reference stops onStart and onFailure from touching the view
		    		// again.
		    		view =null;
		    	}
		    	
		    	if(dialog !=null){
					dialog.dismiss();
					dialog = null;
					
				}
			}
		}, loadingTime);
	}
}
