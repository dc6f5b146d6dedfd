/*
 * Receives one request's result through APIManager.data: convertToData runs on a worker thread,
 * then setup, before, doing and after run on the main thread, or fail() on error.
 */
package com.jalleto.customer.net;

import android.content.Context;

import java.io.InputStream;

public abstract class DataHandler<DATATYPE> {

	protected String LogTag = "HTTP";

	protected Context context;
	private DATATYPE data;
	
	public void setup(Context c,DATATYPE data){
		this.context = c;
		this.data = data;
	}
	
	public void before() throws Exception{};
	
	public void after() throws Exception{};
	
	public abstract void doing() throws Exception;
	
	protected DATATYPE convertToData(InputStream is){return null;};
	
	public void fail(){};
	
	public DATATYPE getData(){
		return this.data;
	}
}
