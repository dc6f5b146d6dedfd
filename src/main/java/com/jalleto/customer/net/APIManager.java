/*
 * Static helpers shared by the network layer. A static block picks the server addresses at class
 * load. encrypt and encodeStr wrap request text in two Base64 layers around the preEncrypt prefix,
 * and decryptStr and decrypt undo that. data runs a GET on a background thread and drives a
 * DataHandler back on the main thread. The remaining methods wrap Universal Image Loader with
 * preset display options and listeners. HOST, HTTPS, TIMEURL, preEncrypt and isShow are static
 * state shared by every caller.
 */
package com.jalleto.customer.net;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.R;
import com.jalleto.customer.tool.Util;
import com.jalleto.customer.ui.CustomDialog;
import com.jalleto.customer.util.MD5;
import com.jalleto.customer.util.SharedSetting;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class APIManager {
	//线上环境
	private static final String HOST1 = "http://api.store.example";
	private static final String HTTPS1 = "https://secure.api.store.example/api.php?";
	private static final String TIMEURL1 = HOST1+"/t";
	//测试（预发布）环境
	private static final String HOST2 = "http://api2.store-test.example:8442";
	private static final String HTTPS2 = "https://api2.store-test.example:8443/api2.php?";
	private static final String TIMEURL2 = HOST2+"/t";
	
	//错误对话框是否正在显示
	public static boolean isShow = false;
	
	/**
	 * Set only by the static block below. If INNER_STATE is not 0, 1 or 2 and api.host is unset,
	 * these three stay null.
	 */
	public static String HOST;
	public static String HTTPS;
	public static String TIMEURL;
	static {
		if(MainApp.INNER_STATE == 0 || MainApp.INNER_STATE == 2) {
			HOST = HOST1;
			HTTPS = HTTPS1;
			TIMEURL = TIMEURL1;
		}
		else if(MainApp.INNER_STATE == 1){
			HOST = HOST2;
			HTTPS = HTTPS2;
			TIMEURL = TIMEURL2;
		}
		//系统属性 api.host（如 http://127.0.0.1:8080）把三个地址都指向本机的替身服务器
		String host = System.getProperty("api.host");
		// An empty property is ignored; a non-empty one overrides whichever environment was picked
		// above.
		if(host != null && host.length() > 0) {
			HOST = host;
			HTTPS = host+"/api.php?";
			TIMEURL = host+"/t";
		}
	}
	
	public static final String privateKey = "PRIVATE_KEY_PLACEHOLDER";//安卓私钥
	public static final String ABOUTUS_URL = "http://app.store.example/aboutus.html";//关于页面
	
	/**
	 * Computed once at class load and used as the prefix that encrypt/encodeStr add and decryptStr
	 * strips by its length.
	 */
	public static String preEncrypt = MD5.encodeMD5String(privateKey);
	
	/**
	 * All shared presets cache on disk only and decode as RGB_565 (2 bytes per pixel instead of
	 * 4), which keeps memory use low.
	 */
	private static DisplayImageOptions deafultOptions;
	private static DisplayImageOptions deafultOptions2;
	private static DisplayImageOptions loadOptions;
	private static DisplayImageOptions optionsForEmptyUri;
	

	static {
		// Rounded corners of radius 20, with ic_default shown while loading, for an empty uri and
		// on failure.
		deafultOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default)
		.showImageForEmptyUri(R.drawable.ic_default)
		.showImageOnFail(R.drawable.ic_default)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(20))
		.build();
		
		// Same as deafultOptions but without the rounded-corner displayer.
		deafultOptions2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default)
		.showImageForEmptyUri(R.drawable.ic_default)
		.showImageOnFail(R.drawable.ic_default)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		//加载本地图片无需缓存在内存
		loadOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// Like deafultOptions, but an empty uri leaves the view blank and EXIF orientation is
		// ignored.
		optionsForEmptyUri = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default)
		.showImageForEmptyUri(null) // 不显示默认图标
		.showImageOnFail(R.drawable.ic_default)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(false)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(20))
		.build();
	}
	
	/**
	 * 
	 * @param url
	 * @return 加密后的请求地址
	 * @throws JSONException 
	 */
	public static String encrypt(String url) throws JSONException {
		// Precondition: url must begin with HOST + "/api.php?". Only that many leading characters
		// are dropped and the text itself is not compared; a shorter url makes substring throw,
		// and the method returns null.
		String paramUrl = HOST+"/api.php?";
		
		String encodeStr = null;
		
		String content = null;
		
		try{
			content = url.substring(paramUrl.length());
		}
		catch(Exception e){
			return null;
		}
		JSONObject jObj = new JSONObject();
		
		// Example: "a=1&b=" splits into "a=1" and "b=". "b=".split("=") yields just ["b"] because
		// trailing empty strings are dropped, so b maps to "". The result is {"a":"1","b":""}.
		String[] params = content.split("&");
		for(String param : params) {
			String[] pv = param.split("=");
			String v = "";
			// Only the text between the first and second '=' is kept, so a value must not itself
			// contain '='.
			if(pv.length > 1)
				v = pv[1];
			// JSONObject.put replaces an existing key, so with duplicate names the last value
			// wins.
			jObj.put(pv[0], v);
		}
		
		
		// First layer: the JSON is Base64-encoded with CRLF line endings.
		encodeStr = Base64.encodeToString(jObj.toString().getBytes(), Base64.CRLF);
		
		// Second layer: preEncrypt is prefixed, then the whole string is Base64-encoded again and
		// URL-encoded so it can be carried as a query value.
		encodeStr = preEncrypt + encodeStr;
		
		encodeStr = URLEncoder.encode(Base64.encodeToString(encodeStr.getBytes(), Base64.CRLF));
		
		paramUrl += "mkfstr="+encodeStr;
		// The version, OS and user id are sent in the clear beside the encoded payload.
		paramUrl+="&g="+getVersionParam()+"&os=android"+"&user_id="+MainApp.getAppInstance().getUser_id();
		return paramUrl;
	}
	
	/**
	 * 对字符串进行加密
	 * @param url
	 * @return *加密后的str
	 */
	public static String encodeStr(String url){
		
		String encodeStr = null;
		
		// Same two-layer encoding as encrypt, applied to an arbitrary string without parsing it
		// into JSON.
		encodeStr = Base64.encodeToString(url.getBytes(), Base64.CRLF);
		
		encodeStr = preEncrypt + encodeStr;
		
		encodeStr = URLEncoder.encode(Base64.encodeToString(encodeStr.getBytes(), Base64.CRLF));
		
		return encodeStr;
	}
	
	/**
	 * 对字符串进行解密
	 */
	public static String decryptStr(String base64Str) {
		String deStr = null;
		try {
			String jsonBase64Str = null;
			// A null input skips decoding and returns null.
			if(base64Str != null) {
				jsonBase64Str = new String(Base64.decode(base64Str, Base64.CRLF), "UTF-8");
				// Strips the prefix by length only, matching what encodeStr put in front. Any
				// decode or substring error is printed and gives null.
				jsonBase64Str = jsonBase64Str.substring(preEncrypt.length());
				deStr = new String(Base64.decode(jsonBase64Str, Base64.CRLF), "UTF-8");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return deStr;
	}

	public static JSONObject decrypt(String base64Str) {
		String jsonBase64Str = null;
		JSONObject jObject = null;
		
		try {
			// Returns null for null, empty or non-JSON input, and any parse error is swallowed, so
			// callers must check for null.
			jsonBase64Str = decryptStr(base64Str);
			
			if(jsonBase64Str != null && !"".equals(jsonBase64Str))
				jObject = new JSONObject(jsonBase64Str);
		} catch (Exception e) {}
		
		return jObject;
	}

	/**
	 * 旧接口：后台线程取 url（相对地址接在 HOST 之后），由 handler 把流转成数据，
	 * 再回到主线程依次调用 setup/before/doing/after；取不到或处理出错时调用 fail()。
	 */
	public static <T> void data(final String url, final Context context, final DataHandler<T> handler) {
		data(url, context, handler, null);
	}

	/** 同上，请求期间显示 loading，结束后隐藏 */
	public static <T> void data(final String url, final Context context, final DataHandler<T> handler, final View loading) {
		// Changes view visibility before the thread starts, so when loading is non-null the caller
		// must be on the main thread.
		if(loading != null) loading.setVisibility(View.VISIBLE);
		// Bound to the main looper so that all handler callbacks after the fetch run on the UI
		// thread.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				T data = null;
				boolean ok = false;
				try {
					String full = url.startsWith("http") ? url : url.startsWith("/") ? HOST + url : HOST + "/api.php?" + url;
					HttpURLConnection conn = (HttpURLConnection) new URL(full).openConnection();
					conn.setConnectTimeout(20000);
					conn.setReadTimeout(20000);
					// Only status 200 counts as success. Any other status leaves ok false, so
					// fail() runs even though no exception was thrown.
					if(conn.getResponseCode() == 200) {
						InputStream is = conn.getInputStream();
						// convertToData runs on this worker thread. Success means it returned
						// without throwing, even if the data it returned is null.
						data = handler.convertToData(is);
						is.close();
						ok = true;
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final T result = data;
				final boolean success = ok;
				// Copies the outcome into final locals so the Runnable can read them on the main
				// thread.
				main.post(new Runnable() {
					@Override
					public void run() {
						if(loading != null) loading.setVisibility(View.GONE);
						if(!success) {
							handler.fail();
							return;
						}
						// setup runs before before/doing/after so they can read context and
						// getData(). An exception in any of the three stops the rest and calls
						// fail().
						handler.setup(context, result);
						try {
							handler.before();
							handler.doing();
							handler.after();
						} catch (Exception e) {
							e.printStackTrace();
							handler.fail();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 发送毫秒数获取时间
	 */
	public static String parmsAddString(Context context){
		long limi = System.currentTimeMillis();
		// Produces a suffix starting with '&', so it must be appended to a url that already has a
		// query.
		return "&g="+getVersionParam()+"&os=android"+"&user_id="+MainApp.getAppInstance().getUser_id()+"&timestamp="+SharedSetting.getT(context,limi);
	}
	
	/**
	 * 加载本地图片文件
	 * @param path
	 * @param image
	 */
	public static void loadLocationPic(final String path, final ImageView image){
		ImageLoader.getInstance().displayImage("file://"+path, image, deafultOptions2);
	}
	
	//预览图加载
	public static void loadLocationPic(final String path, ImageLoadingListener imageLoading){
		// Loads the bitmap without a target view; the listener receives the result.
		ImageLoader.getInstance().loadImage("file://"+path, loadOptions, imageLoading);
	}
		
	/**
	 * 加载url图片
	 * @param url 图片路径
	 * @param image 图片控件
	 */
	public static void loadUrlImage(String url, ImageView image)
	{
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Fades the image in over 1000 ms once it loads.
		imageLoader.displayImage(url, image, deafultOptions,new ImageDisplayListener());
	}
	
	public static void loadUrlImage(String url, ImageView image,boolean isNull)
	{
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The boolean only selects this overload; its value is not read, and this overload uses
		// optionsForEmptyUri.
		imageLoader.displayImage(url, image, optionsForEmptyUri,new ImageDisplayListener());
	}
	
	public static void loadUrlImage2(String url, ImageView image)
	{
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Same as loadUrlImage but with a 0 ms fade, so the image appears at once.
		imageLoader.displayImage(url, image, deafultOptions,new ImageDisplayListener2());
	}
	
	public static void loadUrlImageNoIcon(String url, ImageView image)
	{
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Built per call. Unlike the shared presets it caches in memory and has no placeholder
		// images.
		DisplayImageOptions optns = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(20))
		.build();
		imageLoader.displayImage(url, image, optns,new SimpleImageLoadingListener(){

			@Override
			public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
				if(loadedImage != null && view != null){
					ImageView imageView = (ImageView) view;
					imageView.setImageBitmap(loadedImage);
				}
			}
			
		});
	}

	/**
	 * isShow lets other code know a dialog is already up. It is reset by cancel, by the back key
	 * and by the close icon. Any exception while building the dialog is swallowed.
	 */
	private static void showErrorDialog(Context context) {
		try {
			final CustomDialog imgDialog = new CustomDialog(
					context, R.style.dialog);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View infoView = inflater.inflate(R.layout.error_dialog_view,
					null);
			ImageView imgClose = (ImageView) infoView
					.findViewById(R.id.img_close);
			Button btn = (Button)infoView.findViewById(R.id.button1);
			isShow = true;
			imgDialog.setContentView(infoView);
			imgDialog.show();
			
			imgDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                	isShow = false;
                }
			});
			imgDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// The repeat-count check reacts only to the first back press, not to key
					// auto-repeat.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						dialog.dismiss();
						isShow = false;
						return true;
					}
					return false;
				}
			});
			imgClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imgDialog.dismiss();
					isShow = false;
				}
			});
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The call button dials the number in the tel string resource.
					Util.callPhone(context, context.getString(R.string.tel));
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * 获取版本号
	 * @return String
	 */
	public static String getVersionParam(){
		// Example: version "1.2.3" becomes "Api1_2_3".
		return "Api"+ MainApp.getVersion().replace('.', '_');
	}

	/**
	 * Puts the loaded bitmap on the view's background instead of its image content.
	 */
	private static class BackgroundImageDisplayListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				Drawable result = new BitmapDrawable(loadedImage);
				view.setBackgroundDrawable(result);
			}
		}
	}
	
	/**
	 * Ignores null results, so the placeholder stays in place when no bitmap arrives.
	 */
	private static class ImageDisplayListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null && view != null) {
				ImageView imageView = (ImageView) view;
				imageView.setImageBitmap(loadedImage);
				FadeInBitmapDisplayer.animate(imageView, 1000);
			}
		}
	}
	
	/**
	 * The same as ImageDisplayListener but with a 0 ms fade.
	 */
	private static class ImageDisplayListener2 extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null && view != null) {
				ImageView imageView = (ImageView) view;
				imageView.setImageBitmap(loadedImage);
				FadeInBitmapDisplayer.animate(imageView, 0);
			}
		}
	}
	
	//图片加载完成的接口
	public interface LoadEndCallBack
	{
		/**
		 * Called by ImageListener after the bitmap is set; onFail is called when loading fails.
		 */
		public void callback();
		public void onFail();
	}
	
	public interface LoadEndCallBackBitmap
	{
		public void callback(Bitmap bmp);
	}
	
	/**
	 * Each constructor sets at most one callback. When callBmp is set, the bitmap goes to it and
	 * this listener does not set the view. Otherwise the bitmap is set on the view and then call
	 * is notified.
	 */
	private static class ImageListener extends SimpleImageLoadingListener
	{

		LoadEndCallBack call;
		LoadEndCallBackBitmap callBmp;
		
		public ImageListener(){}
		public ImageListener(LoadEndCallBack cl){
			call = cl;
		}

		public ImageListener(LoadEndCallBackBitmap cl){
			callBmp = cl;
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null && view != null) 
			{
				// Both the bitmap and the view must be non-null; otherwise neither callback runs.
				if(callBmp == null){
					ImageView imageView = (ImageView) view;
					imageView.setImageBitmap(loadedImage);
					if(call != null)call.callback();
				}
				else{
					callBmp.callback(loadedImage);
				}
			}
			
			
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			// A LoadEndCallBackBitmap is never told about failures, only a LoadEndCallBack is.
			if(call != null)call.onFail();
		}
		
	}

	public static void loadUrlImageProcessor(String url, ImageView image,
			BitmapProcessor postProcessor) {
		// This local shadows the static field of the same name and adds the caller's processor as
		// the preProcessor.
		DisplayImageOptions deafultOptions2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default)
		.showImageForEmptyUri(R.drawable.ic_default)
		.showImageOnFail(R.drawable.ic_default)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(20))
		.preProcessor(postProcessor)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(url, image, deafultOptions2,new ImageDisplayListener());		
	}

	public static void urlImage2(String url, ImageView image) {
		DisplayImageOptions deafultOptions2 = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(20))
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// With no callback, ImageListener only sets the bitmap on the view.
		imageLoader.displayImage(url, image, deafultOptions2,new ImageListener());		
	}
	
	public static void urlImage3(String url, ImageView image,LoadEndCallBack call) {
		DisplayImageOptions deafultOptions2 = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(20))
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// call is told of success after the view is set, or of failure through onFail.
		imageLoader.displayImage(url, image, deafultOptions2,new ImageListener(call));		
	}
	
	public static void urlImage(String url, ImageView image,LoadEndCallBackBitmap callBmp){
		DisplayImageOptions deafultOptions2 = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new RoundedBitmapDisplayer(20))
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The bitmap is handed to callBmp; ImageListener itself does not set it on the view.
		imageLoader.displayImage(url, image, deafultOptions2,new ImageListener(callBmp));
	}
	
	public interface OnLoadBytes
	{
		public void onLoadBytesOk(byte[] data);
	}
	
	public interface OnLoadBitmap{
		public void onLoadBitmapOk(Bitmap bmp);
	}
}
