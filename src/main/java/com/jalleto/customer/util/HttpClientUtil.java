/*
 * Blocking HTTP helpers built on Apache HttpClient, so they must run off the Android main thread.
 * Each call builds a new DefaultHttpClient with a 5 s connect and 45 s read timeout. The
 * exceptions are the download client, which has a longer read timeout, and the POST overload that
 * takes the caller's client. GET responses come back as raw streams, which convertStreamToString
 * turns into text for JSON parsing. POST helpers send UTF-8 form bodies and return the response
 * text, or an empty string when a protocol or I/O error occurs. The image helpers stream a GET
 * response into a file in the app cache directory, and getBitmap reuses that file on later calls.
 */
package com.jalleto.customer.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalleto.customer.tool.MD5;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpClientUtil {
	/**
	 * 450000 ms is 450 s, or 7.5 minutes, of allowed silence between reads; that is ten times
	 * TIMEOUT_SOCKET.
	 */
	private static final int DOWNLOAD_TIMEOUT_SOCKET =450000;
	private static final int TIMEOUT_CONNECTION = 5000;
	private static final int TIMEOUT_SOCKET = 45000;
	
	/**创建HTTP参数*/
    private static HttpParams getHttpParams() {
    	HttpParams httpParams = new BasicHttpParams();
    	HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
    	HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET);
    	return httpParams;
    }
    
	/**获取HTTP连接的客户端实例*/
    public static HttpClient getHttpClient() {
		HttpClient httpclient = new DefaultHttpClient(getHttpParams());		
		return httpclient;
	}
    
    /**
     * 获取用于下载的HTTP客户端实例（读取超时较长）
     * @param context
     * @return
     */
    public static HttpClient getDownloadHttpClient(Activity context){
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
    	HttpConnectionParams.setSoTimeout(httpParams, DOWNLOAD_TIMEOUT_SOCKET);
		HttpClient httpclient = new DefaultHttpClient(httpParams);
		return httpclient;
    }
    
	/**
	 * The caller owns the returned stream and must close it. The status code is not checked, so an
	 * error page body comes back like any other. The context parameter is not read.
	 */
	public static InputStream httpGetConnect(String url,Context context) throws ClientProtocolException, IOException{
		HttpClient httpclient = new DefaultHttpClient(getHttpParams());
		HttpGet httpget = new HttpGet(url);
	    //设置读取超时
		httpget.getParams().setParameter(
				CoreConnectionPNames.SO_TIMEOUT, 30000);
		//响应
		HttpResponse response = httpclient.execute(httpget);
		HttpEntity entity = response.getEntity();
		InputStream instream = entity.getContent();
		return instream;
	}
	
	/**
	 *  将流转换为字符串以获取json数据
	 */
	public static String convertStreamToString(InputStream is) {
		// Null in gives null out. Otherwise the stream is closed in every case, and a read failure
		// returns whatever text was read before it.
		if (is == null){
			return null;
		} 
		// InputStreamReader without a charset decodes with the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line = null;
		StringBuilder sb = new StringBuilder();
		try {
			while((line = reader.readLine()) != null){
				// Every line, including the last, gets a trailing newline.
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * Posts a form with two fields: an apikey value, and the params string under geolist. Protocol
	 * and I/O failures are swallowed and yield an empty string.
	 */
	public static String getHttpPOSTInputStream(String urlStr,String params) throws Exception
	{
		String jsonStr="";
		HttpClient httpclient = new DefaultHttpClient(getHttpParams());
		HttpPost httppost = new HttpPost(urlStr);
		try {
			 List<NameValuePair> params1 = new ArrayList<NameValuePair>(2);
	            params1.add(new BasicNameValuePair("apikey", "YOUR_API_KEY"));
	            params1.add(new BasicNameValuePair("geolist", params));
	            httppost.setEntity(new UrlEncodedFormEntity(params1, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			jsonStr = EntityUtils.toString(entity);
		}
		catch (ClientProtocolException e) {

		}
		catch (IOException e) {

		}
		return jsonStr;
	}
	
	
	/**
	 * Works like the overload below but with a fresh client using the default timeouts. The
	 * context parameter is not read. Failures print their message and return an empty string, so
	 * callers cannot tell a failed call from an empty body.
	 */
	public static String getHttpPOSTJSON(String urlStr,List<NameValuePair> nameValuePairs,Context context) throws Exception
	{
		String jsonStr="";
		HttpClient httpclient = new DefaultHttpClient(getHttpParams());
		HttpPost httppost = new HttpPost(urlStr);
		try {
			httppost.setEntity((new UrlEncodedFormEntity(
					nameValuePairs, HTTP.UTF_8)));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			  jsonStr=EntityUtils.toString(entity);
		} catch (ClientProtocolException e) {
			System.out.println(e.getMessage());
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
		
		return jsonStr;
	}


	/**
	 * The caller supplies the client, and this method neither creates nor shuts it down. Reusing
	 * one client keeps its cookie store and connection manager across calls.
	 */
	public static String getHttpPOSTJSON(String urlStr,List<NameValuePair> nameValuePairs,HttpClient httpclient) throws Exception
	{
		String jsonStr="";
		HttpPost httppost = new HttpPost(urlStr);
		try {
			httppost.setEntity((new UrlEncodedFormEntity(
					nameValuePairs, HTTP.UTF_8)));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			  jsonStr=EntityUtils.toString(entity);
		} catch (ClientProtocolException e) {
			System.out.println(e.getMessage());
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}

		return jsonStr;
	}
	

	
	/**
	 * 从URL中获取JSON对象 
	 */
	public static JSONObject getJSONObject(String url,Context context){
		// Stays null when the request, the read or the parse fails, for example when the body is a
		// JSON array rather than an object.
		JSONObject json = null;
		try {
		InputStream is = httpGetConnect(url,context);
		String result = convertStreamToString(is);				
		json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 从URL中获取JSON数组
	 * @param url
	 * @param context
	 * @return
	 */
	public static JSONArray getJSONArray(String url,Context context){
		// Stays null on any failure, including a body that is a JSON object rather than an array.
		JSONArray json = null;
		try {
			InputStream is = httpGetConnect(url,context);
			String result = convertStreamToString(is);				
			json = new JSONArray(result);
			} catch (Exception e) {
				e.printStackTrace();
		}
		return json;
	}
	

	/**
	 * 获取网络图片,放入缓存
	 * @param url
	 * @param context
	 * @return
	 */
	public static Bitmap getBitmap(String url,Context context) {
		// Checks the cache file first and goes to the network only on a miss.
		Bitmap bmp = null;
        //构造缓存文件夹,创建缓存  
        File cacheDir = context.getCacheDir();  //缓存路径上下文获取
        if (!cacheDir.exists()) {  
            cacheDir.mkdirs();  
        } 
		try {
			// The file name comes from MD5.Md5(url), whereas downloadImg names its file from
			// url.hashCode().
			String filename=String.valueOf(MD5.Md5(url));
			File f = new File(cacheDir, filename); 
			// 先到缓存文件夹找图片，如果没有，再去解析网络jpg
			bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
			// A missing or undecodable file decodes to null, and an empty file has length 0.
			// Either case triggers a fresh download that overwrites the file.
			if (bmp == null || f.length() <= 0 ) {
				InputStream instream = HttpClientUtil.httpGetConnect(url,context);
				OutputStream os = new FileOutputStream(f);
				int count = 0;  
				// Copies the response body to the file in chunks of up to 1024 bytes.
				byte[] buffer = new byte[1024];
				while ((count = instream.read(buffer)) != -1){
					os.write(buffer, 0, count);  
					count += count;
				}
				os.flush();
				os.close();
				instream.close(); 
				// Decodes again from the file just written, so a body that is not an image still
				// returns null.
				bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
			return bmp; 
	}  
	
	/**
	 * 获取多张网络图片并保存到缓存
	 * @param urls
	 * @param context
	 * @return
	 */
	public static List<Bitmap> getMultiBitmap(String[] urls,Context context) {
		// Fetches one URL at a time, with a network call for each uncached URL. A failed image
		// adds null, so the list keeps the same size and order as urls.
		List<Bitmap> multiBmp = new ArrayList<Bitmap>();
		for(String url : urls){
			Bitmap bmp = getBitmap(url, context);
			multiBmp.add(bmp);
		}
		return multiBmp;
	}  
	
	/**
	 * 下载图片
	 * @param url
	 * @param context
	 */
	public static void downloadImg(String url,Context context){
		try{
			//构造缓存文件夹,创建缓存  
			File cacheDir = context.getCacheDir();  //缓存路径上下文获取
			if (!cacheDir.exists()) {  
			   cacheDir.mkdirs();  
			}   
			// hashCode can be negative, which gives a file name with a leading minus sign, such as
			// -12345.
			String filename=String.valueOf(url.hashCode());
			File f = new File(cacheDir, filename);  //缓存文件名
			InputStream instream = HttpClientUtil.httpGetConnect(url,context);
			OutputStream os = new FileOutputStream(f);
			int count = 0;  
			byte[] buffer = new byte[1024];
			while ((count = instream.read(buffer)) != -1){
				os.write(buffer, 0, count);  
				count += count;
			}
			os.flush();
			os.close();
			instream.close(); 
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
