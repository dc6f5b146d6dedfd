/*
 * Adapts the async client's text callbacks to simpler abstract onSuccess and onFailure methods
 * that drop the response headers and pass the status code and body on unchanged.
 */
package com.jalleto.customer.net;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public abstract class StringResponseHandler extends TextHttpResponseHandler {
    private DataEncoder encoder;
    
    public StringResponseHandler(){
    	this.encoder = new DataEncoderImpl();
    }
    
    @Override
    public void onFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
    	// Forwards to the two-argument overload, which subclasses implement.
    	onFailure(requestCode, responseString, throwable);
    }
    
    @Override
    public void onSuccess(int requestCode, Header[] headers, String responseString) {
    	onSuccess(requestCode, responseString);
    }
    
    /**
     * Called with the raw response string
     */
    public abstract void onSuccess(int requestCode,String responseString);
    
    /**
     * Receives the status code, any body text and the error from the header-bearing onFailure.
     */
    public abstract void onFailure(int requestCode,String responseString, Throwable throwable);
}
