package com.jalleto.customer.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.data.DataGoodsNorms;
import com.jalleto.customer.data.DataSpeciallist;
import com.jalleto.customer.data.OrderItem;
import com.jalleto.customer.data.ShareDialog;
import com.jalleto.customer.main.GoodsDetailActivity;
import com.jalleto.customer.main.LoginActivity;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.OrderDealOkActivity;
import com.jalleto.customer.main.OrderNewActivity;
import com.jalleto.customer.main.PromotionDetailActivity;
import com.jalleto.customer.main.R;
import com.jalleto.customer.main.SpecialGoodsActivity;
import com.jalleto.customer.main.UserOrderDetailActivity;
import com.jalleto.customer.main.frame.MainActivity;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.tool.MD5;
import com.jalleto.customer.tool.Util;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomWebView extends WebView implements PromotionDetailActivity.loginActivityResultListener {

	/**
	 * Every constructor stores the context in ctx before init(), because init() checks ctx to
	 * register the login callback.
	 */
	public CustomWebView(Context context) {
		super(context);
		ctx=context;
		init();
	}

	/**
	 * Only this constructor creates progressbar. The bar is added as a child only when the view's
	 * id is gs_webview, but it is kept in the field either way, so onProgressChanged still drives
	 * it.
	 */
	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx=context;
		init();
		progressbar = (ProgressBar) LayoutInflater.from(context).inflate(R.layout.preheat_load_progress, null);
		// WebView is an AbsoluteLayout, so these params are width, height, x and y: full width, 5
		// pixels tall, at the top-left corner.
		progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 5, 0, 0));
		if (getId() == R.id.gs_webview) {
			addView(progressbar);// 加载进度条
		}
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx=context;
		init();
	}

	/**
	 * Gets every page title from onReceivedTitle, so the host screen can show it.
	 */
	public interface TitleOnListener{	
		void setWebViewTitle(String title);
	}
	private TitleOnListener ontitle;

	public TitleOnListener getOnWebtitle() {
		return ontitle;
	}

	public void setOnWebtitle(TitleOnListener ontitle) {
		this.ontitle = ontitle;
	}
	/**
	 * Told after each page finishes whether the view can go back: true when it can, false when it
	 * cannot.
	 */
	public interface HideCloseListener{	
		void setHideClose(boolean flag);
	}
	private HideCloseListener hideClose;

	public HideCloseListener getHideClose() {
		return hideClose;
	}
	public void setHideClose(HideCloseListener hideClose) {
		this.hideClose = hideClose;
		
	}
	/**
	 * Called with true on every onPageFinished, including the finishes of redirects and reloads.
	 */
	public interface PageFinishListener{	
		void setPageFinish(boolean finish);
	}
	private PageFinishListener pageFinish;

	public PageFinishListener getPageFinish() {
		return pageFinish;
	}
	public void setPageFinish(PageFinishListener pageFinish) {
		this.pageFinish = pageFinish;
		
	}
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// Replaces the stock alert with the app's own dialog. It relies on activity, which
			// init() sets before this client is installed.
			final Dialog upDlg = new Dialog(activity, R.style.dialog);
			upDlg.setContentView(R.layout.upimg_dialog);
			upDlg.setCanceledOnTouchOutside(false);
			upDlg.setCancelable(true);
			
			upDlg.findViewById(R.id.linearLayout1).setVisibility(View.GONE);

				TextView textView_msg = (TextView) upDlg.findViewById(R.id.textView_msg);
				textView_msg.setText(message);
				TextView textView_btn = (TextView) upDlg.findViewById(R.id.textView_btn);
				textView_btn.setText(activity.getString(R.string.sure));
				
				textView_btn.setOnClickListener(new  View.OnClickListener() {
					@Override
					public void onClick(View v) {
						upDlg.dismiss();
						result.confirm();
					}
				});
				upDlg.show();
			
			// The JsResult is confirmed here as well as in the button handler, so the page's
			// alert() returns without waiting for the button.
			result.confirm();
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			if (ontitle != null) {
				ontitle.setWebViewTitle(title);
			}
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// progressbar is null when the view came from the one- or three-argument constructor.
			if (progressbar != null) {
			// At 100 the bar is hidden. Any lower value shows it again, so a new load after a
			// finished one makes it reappear.
			if (newProgress == 100) {
				progressbar.setProgress(newProgress);
				progressbar.setVisibility(GONE);
			} else {
				if (progressbar.getVisibility() == GONE) {
					progressbar.setVisibility(VISIBLE);
				}

				progressbar.setProgress(newProgress);
			}
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the requested space each time the limit is reached, e.g. 1 MB needed
			// gives a 2 MB quota.
			quotaUpdater.updateQuota(spaceNeeded * 2);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			chosePic();

		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			mUploadMessage = uploadMsg;
			chosePic();
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			mUploadMessage = uploadMsg;
			selectImage();
		}

	}

	private ProgressBar progressbar;
	private Activity activity;

	/**
	 * The page's pending upload callback. It is also handed to MainApp, so whatever receives the
	 * activity result can answer it.
	 */
	private ValueCallback<Uri> mUploadMessage;
	public final static int FILECHOOSER_RESULTCODE = 1;
	/**
	 * False from onPageStarted until onPageFinished; while false, JavaScript is queued in
	 * jsCommand instead of run.
	 */
	private boolean isJsCanRunnable = false;
	private List<String> jsCommand = new ArrayList<String>();

	/**
	 * The context must be an Activity, or this cast throws. Many other methods use activity to
	 * start intents and build dialogs.
	 */
	private void init() {
		activity = (Activity) getContext();
		MainApp.getAppInstance().setWebViewSetting(this, true);
		setWebViewClient(webViewClient);
		setWebChromeClient(new MyWebChromeClient());
		// Registering here is how a login finished inside PromotionDetailActivity reaches
		// setLoginStatus.
		if (ctx instanceof PromotionDetailActivity) {//设置登陆结果回调
			((PromotionDetailActivity)ctx).setLoginReuslt(this);
		}
	}

	Context ctx;
	/**
	 * 检测SD卡
	 */
	public final boolean checkSDcard() {
		// Only a mounted external storage passes; read-only and other states fail and show a
		// toast.
		boolean bool = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (!bool) {
			Toast.makeText(activity, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
		}
		return bool;
	}

	/**
	 * Returns before showing anything when storage is not mounted.
	 */
	protected final void selectImage() {
		if (!checkSDcard())
			return;
		String[] selectPicTypeStr = { "相册图片", "拍照" };
		AlertDialog dialog = new AlertDialog.Builder(activity).setItems(selectPicTypeStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 is the gallery entry and 1 is the camera entry, matching
				// selectPicTypeStr.
				switch (which) {
				case 0:
					chosePic();
					break;
				case 1:
					openCarcme();
					break;
				}
			}

		}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		// Cancelling answers the page with null, which lets its file input be used again, then
		// drops the callback.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;

			}
		});
		dialog.show();

	}

	String compressPath = "";
	private static final int REQ_CAMERA = 2;
	private static final int REQ_CHOOSE = 3;

	private void openCarcme() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The photo path is unique per call because of the millisecond timestamp, e.g.
		// <storage>/mkf/temp/1700000000000.jpg.
		imagePaths = Environment.getExternalStorageDirectory().getPath() + "/mkf/temp/" + System.currentTimeMillis() + ".jpg";
		// 获取拍照时的图片临时存放
		File vFile = new File(imagePaths);
		// When the file is missing, its parent folders are created so the camera can write there.
		// When it already exists, it is deleted so the capture starts from an empty file.
		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else {

			if (vFile.exists()) {
				vFile.delete();
			}
		}
		cameraUri = Uri.fromFile(vFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		activity.startActivityForResult(intent, REQ_CAMERA);
		// Path, URI and callback go to MainApp, since the photo is delivered to the activity's
		// result handler rather than to this view.
		MainApp.getAppInstance().setmUploadMessage(mUploadMessage);
		MainApp.getAppInstance().setImagePath(imagePaths);
		MainApp.getAppInstance().setCameraUri(cameraUri);
	}

	Uri cameraUri;
	String imagePaths;

	private void chosePic() {

		Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
		String IMAGE_UNSPECIFIED = "image/*";
		innerIntent.setType(IMAGE_UNSPECIFIED); // 查看类型
		// A null title makes the system chooser use its default heading.
		Intent wrapperIntent = Intent.createChooser(innerIntent, null);
		activity.startActivityForResult(wrapperIntent, REQ_CHOOSE);
		MainApp.getAppInstance().setmUploadMessage(mUploadMessage);

	}

	// 将map转换成json字符串
	public String simpleMapToJsonStr(Map<String, String> map) {
		// Returns the text "null" instead of an empty object, so the result can be dropped
		// straight into JSON or a JavaScript call.
		if (map == null || map.isEmpty())
			return "null";
		String jsonStr = "{";
		Set<?> keySet = map.keySet();
		for (Object key : keySet) {
			// Each entry becomes "key":"value" followed by a comma, e.g. {a=1, b=2} gives
			// {"a":"1","b":"2",}; the next line cuts the last comma.
			jsonStr += "\"" + key + "\":\"" + map.get(key) + "\",";
		}
		jsonStr = jsonStr.substring(0, jsonStr.length() - 1);
		jsonStr += "}";
		return jsonStr;
	}

	// 回调支付结果
	private void getPaySuccess(String no) {
		// Marks the current activity's result as OK before opening the payment-done screen,
		// passing the pay number and "web" as the method.
		activity.setResult(Activity.RESULT_OK, new Intent());
		Intent itok = new Intent(activity, OrderDealOkActivity.class);
		itok.putExtra("pay_no", no);
		itok.putExtra("pay_method", "web");
		activity.startActivity(itok);
	}

	/**
	 * 调用wap端JS
	 */
	public void invokeWap(String command, Map params, String returnUrl) {
		// Example: command "login", params {uid=7}, returnUrl null runs invokeWap('login',
		// {"uid":"7"}, '') in the page. With no params the page gets the literal null.
		String paramString = "null";
		if(params != null){
			JSONObject json = new JSONObject(params);
			paramString = json.toString();
		}
		stringByEvaluatingJavaScriptFromString("invokeWap(\'" + command + "\', " + paramString + ", \'" + (returnUrl == null ? "" : returnUrl) + "\')");
	}

	/**
	 * 执行webView中JS语句
	 */
	public void stringByEvaluatingJavaScriptFromString(String javascript) {
		// Commands sent during a load wait in jsCommand and run in their original order once the
		// page finishes.
		if(isJsCanRunnable){
			loadUrl("javascript:" + javascript);
		}else{
			jsCommand.add(javascript);
		}
	}
	/**
	 * params is shared: shouldOverrideUrlLoading sets it, and both the command branches and
	 * updateLoginData read it. return_url keeps its value once set.
	 */
	JSONObject params = null;
	String return_url= null;
	/**
	 * 触发登陆
	 */
	private void loginToApp(JSONObject params) {
		// An already logged-in user goes straight to updateLoginData. Otherwise LoginActivity
		// starts with request code 100, and the result returns through setLoginStatus.
		if (Util.getLoginStatus(activity)) {
			updateLoginData();
		} else {
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.putExtra("type", 1);
			activity.startActivityForResult(intent, 100);
		}
	}

	/**
	 * wap页面触发登陆
	 */
	private void loginToWap(final String wapUrl) {
		if (Util.getLoginStatus(activity)) {
			Map<String, String> params = new HashMap<String, String>();
			String uid = MainApp.getAppInstance().getUser_id();
			params.put("uid", uid);
			// The key is the MD5 of the user id joined with APIManager.preEncrypt, sent with the
			// uid to the page's login handler.
			params.put("key", MD5.Md5(uid + APIManager.preEncrypt));
			invokeWap("login", params, wapUrl);
		} else {
			Intent it = new Intent(activity, MainActivity.class);
			it.putExtra("fromPage", "loginFragment");
			activity.startActivity(it);
			// MainApp keeps this runnable to run later. It reads the user id at run time, after
			// the login done on MainActivity.
			MainApp.getAppInstance().setFollowHandler(new Runnable() {
				
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					String uid = MainApp.getAppInstance().getUser_id();
					params.put("uid", uid);
					params.put("key", MD5.Md5(uid + APIManager.preEncrypt));
					invokeWap("login", params, wapUrl);
				}
			});
		}
	}

	/***返回主页**/
	public void goHome(){		
		MainApp.getAppInstance().goHome();
	}
	/**进入订单填写**/
	void entraceOrderView(){	
		Intent intent = new Intent(activity, OrderNewActivity.class);	
		intent.putExtra("fromPage","购物车图标");
		activity.startActivity(intent);
	}
	
	/**
	 * WAP触发JS处理
	 */
	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("mkf://")) {
				String[] urlParts = url.split("\\?", 2);
				JSONObject params_shareConf=null;
				String command = urlParts[0];
				try {
					Map<String, String> map = new HashMap<String, String>();
					if (urlParts.length == 2) {
						String[] paramArray = urlParts[1].split("&");
						for (String paramString : paramArray) {
							// A pair that does not split into exactly two parts, such as "a=" or
							// "a=b=c", is skipped.
							String[] param = paramString.split("=");
							if (param.length == 2) {
								map.put(param[0], param[1]);
								if(!"shareConf".equals(param[0])){
									// Rebuilt from the whole map after every pair except
									// shareConf, then URL-decoded. When the URL has no usable
									// pair, params keeps its value from the previous command.
									params = new JSONObject(URLDecoder.decode(simpleMapToJsonStr(map), "UTF-8"));
								}else{
									// shareConf is decoded on its own into a separate object that
									// only the share branch reads.
									params_shareConf=new JSONObject(URLDecoder.decode(param[1], "UTF-8"));
								}
								if ("isCart".equals(param[0])) {
									"1".equals(param[1]);
								} 
								if ("isCheck".equals(param[0])) {
									if ("1".equals(param[1])) {
										loadUrl("javascript:getOS(android)");
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (command.equals("mkf://checkOS")) {
					loadUrl("javascript:getOS(android)");
				} else if (command.equals("mkf://paySuccess")) {
					try {
						String payNo = params.getString("payno");
						getPaySuccess(payNo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (command.equals("mkf://payFalure")) {
					try {
						Toast.makeText(activity, params.getString("desc"), Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (command.equals("mkf://checkLogin")) {
					String uid = MainApp.getAppInstance().getUser_id();
					// The user id is pasted into the call as it stands. This branch returns early,
					// while the other branches fall through to the shared return true.
					loadUrl("javascript:isLogin("+uid+")");
					return true;
				} else if (command.equals("mkf://login")) {
					loginToApp(params);
				}else if (command.equals("mkf://close")){
					activity.finish();
				}else if (command.equals("mkf://backHome")){
					goHome();				
				}
				//直接购买商品 到订单页
				else if (command.equals("mkf://buy")){
					try {
						String StrGoodsId = params.getString("goods_id");
						String strNum = params.getString("num");
						String StrSpecId = params.getString("spec_id");
						// Goods, counts and spec ids are parallel comma lists. "11,12", "1,3" and
						// "4,0" make two items: (11,1,4) and (12,3,0). Any error is swallowed;
						// items added before it stay in MainApp's list, and the order screen is
						// not opened.
						String[] gsId=StrGoodsId.split("\\,");
						String[] num=strNum.split("\\,");
						String[] specId=StrSpecId.split("\\,");
						for (int i = 0; i < gsId.length; i++) {
							OrderItem item = new OrderItem();
							item.gsId = gsId[i];
							item.num = Integer.valueOf(num[i]);
							item.specId = Integer.valueOf(specId[i]);
							MainApp.getAppInstance().addOrderList(item, true);
						}
						entraceOrderView();
					} catch (Exception e) {
					}
				}
				
				else if (command.equals("mkf://goods")){
					Intent it = new Intent(activity, GoodsDetailActivity.class);
					try {
						it.putExtra("GoodsDetailActivity_gsId", params.getString("goodsId"));
						it.putExtra("GoodsDetailActivity_specialId", params.getString("specialId"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					activity.startActivity(it);
				}
				else if (command.equals("mkf://coupon")) {
					// Sends the coupon code back to the screen that opened this one and closes it;
					// OrderNewActivity here only names the intent's target.
					Intent intent = new Intent(activity, OrderNewActivity.class);
					try {
						intent.putExtra("couponCode", params.getString("coupon"));
						activity.setResult(Activity.RESULT_OK, intent);
						activity.finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				else if(command.equals("mkf://special")){
					Intent it=new Intent(activity,SpecialGoodsActivity.class);
					try {
						it.putExtra("SpecialGoodsActivity_gsId", params.getString("specialId"));
						it.putExtra("fromType", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					activity.startActivity(it);
					return true;
				} else if (command.equals("mkf://activity")) {
					Intent it = new Intent(activity, PromotionDetailActivity.class);
					try {
						it.putExtra("PromotionDetailActivity_activityId", params.getString("activityId"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					activity.startActivity(it);
				}else if (command.equals("mkf://share")){
					DataSpeciallist mDataSp=new DataSpeciallist();
					int showType=0;
					int types[]=null;
					try {
						// The special id comes from MainApp, and only when it is not empty.
						if(!Util.isEmpty(MainApp.getAppInstance().getSpecial_id()))mDataSp.spId = MainApp.getAppInstance().getSpecial_id();
						mDataSp.imgUrl=params.getString("imgUrl");
						mDataSp.share_content=params.getString("shareContent");
						mDataSp.share_title=params.getString("shareTitle");
						mDataSp.activeUrl=params.getString("activeUrl");
						showType=Integer.valueOf(params.getString("showType"));
						// Each entry of shareConf's shareData array gives one share type, read
						// from its "type" string.
						JSONArray jsonArr=params_shareConf.getJSONArray("shareData");
						types=new int[jsonArr.length()];
						for (int i = 0; i < jsonArr.length(); i++) {
							types[i]=Integer.valueOf(jsonArr.getJSONObject(i).getString("type"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// dialogFlag blocks a second dialog until closeDialog sets it back to true.
					if (dialogFlag) {
						new ShareDialog(activity, true,showType,types, null,mDataSp,0, 
								new ShareDialog.ShareDialogCallBack() {
									@Override
									public void shareState(int state) {}
									@Override
									public void onResult(int position) {}
									@Override
									public void closeDialog() {
										dialogFlag = true;
									}
								});
						// When MainApp's shareFromWap is 1, shareResult(1, android) is called on
						// the page right after the dialog opens.
						if (MainApp.getAppInstance().getShareFromWap() == 1) {
							loadUrl("javascript:shareResult("+MainApp.getAppInstance().getShareFromWap()+",android)");
						}
						dialogFlag = false;
					}
				}else if (command.equals("mkf://order")) {
					// Without a logged-in user this command does nothing.
					if (Util.getLoginStatus(activity)) {
						Intent it = new Intent(activity, UserOrderDetailActivity.class);
						try {
							it.putExtra("order_no", params.getString("orderno"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						activity.startActivity(it);
					}
				}
				else if (command.equals("mkf://call")) {
					try {
						if(!TextUtils.isEmpty(params.getString("phone"))){
							Util.callPhone(activity, params.getString("phone"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}						
				}
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Closes the JavaScript gate, so calls made during the new load wait for
			// onPageFinished.
			isJsCanRunnable = false;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if(pageFinish!=null){
				pageFinish.setPageFinish(true);
			}
			if(null!=hideClose&&view.canGoBack()){
			hideClose.setHideClose(true);
		}else if(null!=hideClose&&!view.canGoBack()){
			hideClose.setHideClose(false);
		}
			isJsCanRunnable = true;
			// Runs the queued calls in the order they were added, then clears the queue so they do
			// not run again on the next page.
			if (jsCommand.size() != 0) {
				for (String javascript : jsCommand) {
					loadUrl("javascript:" + javascript);
				}
				jsCommand.clear();
			}
			super.onPageFinished(view, url);
		}
		
	};
	
	@Override
	public void setLoginStatus(boolean loginflag) {
		if(loginflag){
			this.updateLoginData();
		}
	}
	private void updateLoginData(){
		int type = 0;
			if(params!=null&&params.has("type")){
				try {
					type = params.getInt("type");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// type 1 sends the user to MainActivity's login page and skips the return URL and
				// reload steps.
				if (type == 1) {
					Intent intent = new Intent(activity, MainActivity.class);
					intent.putExtra("fromPage", "loginFragment");
					activity.startActivity(intent);
					return;
				} 
			}
			if(params!=null&&params.has("return_url")){
				try {
					return_url = params.getString("return_url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// A return_url always wins over reload. Because return_url is a field, one set by an
			// earlier command is loaded again when the current params has none.
			if(return_url== null){		
				int reload = 0;
				if(params!=null&&params.has("reload")){
					try {
						reload = params.getInt("reload");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (reload == 1) {
						reload();
					} 
				}						
			}else{
				loadUrl(return_url);
				return;
			}
	}

	/**
	 * True while no share dialog from this view is open.
	 */
	private boolean dialogFlag = true;
	
	DataGoodsNorms dgns[],norm;
	View mBuyBag;
	Animation anim;
	TextView mSize;
	
}
