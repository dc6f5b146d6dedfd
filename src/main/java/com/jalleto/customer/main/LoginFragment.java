/*
 * Signs a user in, either with phone and password or through a third-party account: QZone or Sina
 * Weibo via ShareSDK, or the Alipay SDK auth flow. Password login posts credentials to the
 * Safe/login endpoint. The third-party paths all end in login3rd, which calls Users/otherlogin
 * with an account id, a login-type code (1 QZone, 2 SinaWeibo, 3 Alipay) and an optional auth
 * code. SDK results reach login3rd through mHandler messages, or through the static authCode that
 * a 1.5-second polling runnable checks. Both server paths finish in LoginSuccData, which stores
 * the session in MainApp and SharedSetting, then loads order data and closes or redirects
 * according to the launch type.
 */
package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.alipay.sdk.auth.APAuthInfo;
import com.alipay.sdk.auth.AlipaySDK;
import com.jalleto.customer.bean.LoginResponce;
import com.jalleto.customer.bean.OtherLoginResponce;
import com.jalleto.customer.main.frame.ContentFragment;
import com.jalleto.customer.main.frame.MainActivity;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.pay.AuthCallbackActivity;
import com.jalleto.customer.pay.Keys;
import com.jalleto.customer.pay.Rsa;
import com.jalleto.customer.tool.Util;
import com.jalleto.customer.ui.CustomDialog;
import com.jalleto.customer.util.SharedSetting;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.tools.RequestListener;
import com.loopj.android.http.tools.RequestManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the three third-party login icons registered in initview.
 */
public class LoginFragment extends ContentFragment implements OnClickListener {
	private EditText edit_phone;
	private EditText edit_password;
	private Button btn_login;
	private TextView text_box;
	private TextView text_forget;
	private ImageView image_hide;
	/**
	 * Auto-login toggle, on by default; LoginSuccData passes its value to SharedSetting.setLogin.
	 */
	private boolean ischeck = true;
	/**
	 * Flips on each tap of image_hide: when false the next tap masks the password, when true the
	 * next tap shows it as plain text.
	 */
	private boolean ishide = false;
	/**
	 * Cached across onCreateView calls so the inflated layout and its listeners are reused instead
	 * of rebuilt.
	 */
	private View view;
	/**
	 * Device id read once in initview and sent as a query parameter on password login.
	 */
	private String mobile_id;
	private CustomDialog progressDialog;
	/**
	 * What-codes for mHandler messages; RESULT_OK uses the same value, -1, as Activity.RESULT_OK.
	 */
	private static final int RQF_LOGIN = 2;
	private static final int RESULT_OK = -1;
	private static final int OTHER_LOGIN=3;
	/**
	 * Set by the ShareSDK completion callback (1 for QZone, 2 for SinaWeibo) and read when
	 * mHandler handles OTHER_LOGIN; it keeps its previous value if the platform name matches
	 * neither.
	 */
	private int loginType;
	/**
	 * Launch mode from the intent extra "type", default 0; it decides what LoginSuccData does
	 * after a successful login.
	 */
	private int type;
	AuthCallbackActivity authcall;
	Context context;
    /**
     * Static so SetAuthCode can deliver the Alipay auth code without a fragment reference;
     * runnable polls it.
     */
    static String authCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read in onCreate, before any login can complete and reach LoginSuccData.
		type=getActivity().getIntent().getIntExtra("type", 0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// A View can have only one parent, so a reused view is detached from its old container
		// before being returned; listeners are attached only on first inflation.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.login_view, container, false);
			initview();

		btn_login.setOnClickListener(new OnClickListener() {
            
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Only a non-blank phone reaches checkEdit, which then also requires a non-blank
				// password before login runs.
				if (!edit_phone.getText().toString().trim().isEmpty()) {
					if (checkEdit()) {
						login();
					}
				}

			}
		});
		text_box.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// setCompoundDrawables uses the drawable's own bounds, so they are set to its
				// minimum size first or the icon would not draw.
				if (!ischeck) {
					Drawable drawable = getResources().getDrawable(
							R.drawable.login_icon_auto_press);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					text_box.setCompoundDrawables(drawable, null, null, null);
					ischeck = true;

				} else {
					Drawable drawable = getResources().getDrawable(
							R.drawable.login_icon_auto);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					text_box.setCompoundDrawables(drawable, null, null, null);
					ischeck = false;
				}

			}

		});
		text_forget.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), GetbackPwdActivity.class);
				getActivity().startActivity(it);
			}
		});
		image_hide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Swaps between the masked password input type and the visible-password variation,
				// updating the eye icon to match.
				if (!ishide) {
					image_hide.setImageResource(R.drawable.login_key_xxx);
					edit_password
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					ishide = true;
				} else {
					image_hide.setImageResource(R.drawable.login_key_abc);
					edit_password
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					ishide = false;
				}
				// Puts the cursor back at the end of the text after the input type change.
				edit_password.setSelection(edit_password.length());

			}
		});
		}
		return view;
	}

	/**
	 * Binds the views, reads the device id, creates the shared progress dialog and registers this
	 * fragment for the QZone (imageView3), SinaWeibo (imageView2) and Alipay (imageView4) icons.
	 */
	private void initview() {
		edit_phone = (EditText) view.findViewById(R.id.editText1);
		edit_password = (EditText) view.findViewById(R.id.editText2);
		text_box = (TextView) view.findViewById(R.id.textView1);
		text_forget = (TextView) view.findViewById(R.id.textView2);
		image_hide = (ImageView) view.findViewById(R.id.img_hide);
		btn_login = (Button) view.findViewById(R.id.button1);
		edit_phone = (EditText) view.findViewById(R.id.editText1);
		TelephonyManager TelephonyMgr = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		mobile_id = TelephonyMgr.getDeviceId();
		// One dialog serves both login requests; it is handed to each response handler and
		// dismissed in onPause.
		progressDialog = CustomDialog.createDialog(getActivity());
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
		// Alpha 120 out of 255 dims the two divider backgrounds to roughly 47% opacity.
		view.findViewById(R.id.line1).getBackground().setAlpha(120);
		view.findViewById(R.id.line2).getBackground().setAlpha(120);
		view.findViewById(R.id.imageView3).setOnClickListener(this);
		view.findViewById(R.id.imageView2).setOnClickListener(this);
		view.findViewById(R.id.imageView4).setOnClickListener(this);
	
	}

	/**
	 * Returns true only when both fields are non-blank after trimming; otherwise it toasts about
	 * the first empty field, phone before password.
	 */
	private boolean checkEdit() {
		boolean flag = false;
		if (edit_phone.getText().toString().trim().equals("")) {
			Toast.makeText(getActivity(), getString(R.string.not_empty_phone),
					Toast.LENGTH_SHORT).show();
		} else if (edit_password.getText().toString().trim().equals("")) {
			Toast.makeText(getActivity(),
					getString(R.string.not_empty_password), Toast.LENGTH_SHORT)
					.show();
		} else {
			flag = true;
		}
		return flag;
	}



	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imageView3:
			authorize(new QZone(getActivity()));
			break;
		case R.id.imageView2:
			authorize(new SinaWeibo(getActivity()));
			break;
		case R.id.imageView4:
			doLogin();
			break;
		}
	}

	/**
	 * The URL carries the module, action, device id and screen resolution; the trimmed phone and
	 * password travel in the POST body. On success the response data is passed as the user id with
	 * a null nickname, so LoginSuccData stores the typed phone as the user name.
	 */
	private void login() {

		Util.hidekeyboard(getActivity(), edit_password);
		progressDialog.setMessage("登录中...");
		StringBuffer sb = new StringBuffer();
		String url=sb.append(APIManager.HTTPS)
				.append("m=Safe")
				.append("&a=login")
				.append("&mobile_id=").append(mobile_id)
				.append("&res=").append(MainApp.getAppInstance().getResolution(getActivity())).toString();
		RequestParams params = new RequestParams();
		params.put("user_name", edit_phone.getText().toString().trim());
		params.put("password", edit_password.getText().toString().trim());
		JsonRequest.post(getActivity(), url, params,
				new FastJsonHttpResponseHandler<LoginResponce>(
						getActivity(), LoginResponce.class, progressDialog) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							LoginResponce t) {
						// A null parsed response is ignored; a non-success response shows the
						// server's message.
						if (t != null) {
							if (t.success()) {
								LoginSuccData(t.getData(),null,t.getHxId(),t.getHxPsd(),t.getHeadIcon());
							} else {
								Toast.makeText(getActivity(), t.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});

	}

	
	@Override
	public void onPause() {
		// Dismisses the shared progress dialog whenever the fragment leaves the foreground, such
		// as when an SDK screen opens on top.
		progressDialog.dismiss();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
            String strRet = (String) msg.obj;
            switch (msg.what) {
                case OTHER_LOGIN:
                	login3rd(msg.getData().getString("id"),loginType,msg.getData().getString("name"),"");
                	break;
                case RQF_LOGIN: {
                    // The status is read between "resultStatus={" and "};memo="; for
                    // "resultStatus={9000};memo=..." the start is the index of "resultStatus="
                    // plus 14 and the result is "9000". A non-numeric status makes Integer.valueOf
                    // throw NumberFormatException.
                    String tradeStatus ="resultStatus={";
                    if (!Util.isEmpty(strRet)) {
                    	  int imemoStart = strRet.indexOf("resultStatus=");
	                      imemoStart += tradeStatus.length();
	                      int imemoEnd = strRet.indexOf("};memo=");
	                      tradeStatus = strRet.substring(imemoStart, imemoEnd);
	                      if((Integer.valueOf(tradeStatus))==9000){
	                    	  // Everything after "result=" is split on "&", and the second field
	                    	  // must hold userid="…". For res[1] = userid="123"} the start is 8
	                    	  // and the end is 13-2 = 11, giving "123".
	                    	  String[] res= getContent(strRet,"result=",null).split("&");
	                    	  String user_id ="userid=\"";
	                    	  int Start= res[1].indexOf("userid=\"");
	                    	  Start += user_id.length();
	                    	  int End =res[1].length()-2;
	                    	  user_id=  res[1].substring(Start, End);      
	                    	  login3rd(user_id,3,"支付宝用户","");
	                    	  login3rd(msg.getData().getString("id"),loginType,msg.getData().getString("name"),"");
	                      }else{	           
	                    	  login3rd(msg.getData().getString("id"),loginType,msg.getData().getString("name"),""); 
	                      } 	  
                      }else{
                	  // An empty result string drops the message without any login call.
                	  return;
                     }
                  }                
               }
		}
	};
	
    /**
     * Clears the platform's stored account so a fresh authorization runs. The completion callback
     * reports the platform's user id and name through mHandler.
     */
    private void authorize(Platform plat) {
    	plat.getDb().removeAccount();
    	ShareSDK.removeCookieOnAuthorize(true);
		plat.SSOSetting(true);

		plat.showUser(null);
		plat.setPlatformActionListener(new PlatformActionListener() {
            public void onError(Platform platform, int action, Throwable t) {
                //登录错误回调
            }
            // loginType is chosen by comparing the platform name from the platform database, then
            // id and name travel in the message bundle. The error and cancel callbacks do nothing.
            public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
                //登录成功回调
                String id = plat.getDb().getUserId();
                String name = plat.getDb().getUserName();
		        if("QZone".equals(plat.getDb().getPlatformNname())){
		            loginType=1;	
		        	
		        }else if("SinaWeibo".equals(plat.getDb().getPlatformNname())){
		        	loginType=2;	        	
		        }
		        Message msg = new Message();
				msg.what=OTHER_LOGIN;
				Bundle bundle =new Bundle();
				bundle.putString("id", id);
				bundle.putString("name", name);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
            }
            public void onCancel(Platform platform, int action) {
                //登录取消回调
            }
        });
    }
  
    /**
     * Entry point for the Alipay auth result; the polling runnable picks up the stored code.
     */
    public static void SetAuthCode(String code){      	
    	authCode=code;
    }
    /**
     * 进行快速登录认证
     */
    private void doLogin() {
        // authCode is cleared before AlipaySDK.auth so an earlier attempt's code cannot trigger a
        // login; polling starts 1500 ms later.
        String appid = Keys.DEFAULT_APPID;

        String productid = "WAP_FAST_LOGIN";

        String pid = Keys.DEFAULT_PARTNER;

        String redirecturi="authresult://com.android.auth.callback:80";

        APAuthInfo authInfo = new APAuthInfo(appid, productid, redirecturi, pid);
        authCode = null;
        AlipaySDK.auth(getActivity(), authInfo);
        
        mHandler.postDelayed(runnable, 1500);
    }
    
    /**
     * Every 1500 ms checks authCode. Once it is set, this logs in with an empty id, type 3 and the
     * code, and removes any queued copies of itself; otherwise it reposts itself.
     */
    Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			if(!TextUtils.isEmpty(authCode)){
				login3rd("",3,"支付宝用户",authCode);
				mHandler.removeCallbacks(this);
			}else{
				mHandler.postDelayed(this, 1500);
			}
		}
	}; 
     
    
    /**
     * Description: 获取用户信息的入口
     */
    private String getUserInfo() {
        // Builds a trust-login request string for Keys.DEFAULT_PARTNER_LOGIN with no app id.
        return trustLogin(Keys.DEFAULT_PARTNER_LOGIN, "");
    }
    private String trustLogin(String partner, String appId) {
        // Builds quoted key="value" pairs joined by "&". The partner's closing quote is added
        // either by the app_id segment or by the line after it, so for partner P and no app id the
        // signed text is app_name="mc"&biz_type="trust_login"&partner="P".
        StringBuilder sb = new StringBuilder();
        sb.append("app_name=\"mc\"");
        sb.append("&biz_type=\"trust_login\"");
        sb.append("&partner=\"").append(partner);

        if (!TextUtils.isEmpty(appId)) {
            String appId_link = appId.replace("\"", "");
            sb.append("\"&app_id=\"").append(appId_link);
        }

        sb.append("\"");
        String info = sb.toString();
        // The RSA signature covers only the unsigned text and is URL-encoded before sign and
        // sign_type are appended.
        String sign = Rsa.sign(info, Keys.PRIVATE_LOGIN);
        try {
            // Every JVM must support UTF-8, so the catch is not expected to run.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        info += "&sign=\"" + sign + "\"&" + getSignType();

        return info;
    }
    /**
     * Description: 获取签名方式
     */
    private String getSignType() {
        return "sign_type=\"RSA\"";
    }
    /**
	 * 从src中获取以startTag开始endTag结束中间的字符串
	 */
	private String getContent(String src, String startTag, String endTag) {
		// Returns the text after startTag, cut at endTag when one is given; if substring throws,
		// the whole src is returned unchanged.
		String content = src;
		int start,end;
		start = src.indexOf(startTag)+startTag.length();
		try{
		  if (endTag != null) {
			end = src.indexOf(endTag);
			content = src.substring(start, end);
		  } else {
			content = src.substring(start);	
		  }
		}catch(Exception e){
			e.printStackTrace();
		}		
		return content;
	}
	
    /**
     * Null stays null. Otherwise the value is form-encoded, so "a b" becomes "a+b"; if the
     * encoding fails the raw value is returned.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private void login3rd(String id,int loginType,String name,String authCode){
    	// The channel comes from the manifest meta-data key UMENG_CHANNEL, falling back to "MKF"
    	// only when the lookup throws; an absent key gives null.
    	String source="MKF";
	    try {
        ApplicationInfo appInfo = getActivity().getPackageManager()
                    .getApplicationInfo(getActivity().getPackageName(),
                            PackageManager.GET_META_DATA);
            source = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
            e.printStackTrace();
        }
		progressDialog.setMessage("登录中...");
		StringBuffer sb = new StringBuffer();
		// The id and name are URL-encoded, but source and authCode are appended as they are;
		// auth_code is empty for QZone and Weibo logins.
		String url =sb.append(JsonRequest.HOST)
				.append("m=Users")
				.append("&a=otherlogin")
				.append("&account=").append(encodeParam(id))
				.append("&other_login=").append(loginType)
				.append("&user_name=").append(encodeParam(name))
				.append("&version=").append(getVersionName())
				.append("&source=").append(source)
				.append("&auth_code=").append(authCode)
				.append("&res=").append(MainApp.getAppInstance().getResolution(getActivity())).toString();
		JsonRequest.get(getActivity(), url, new FastJsonHttpResponseHandler<OtherLoginResponce>(
				getActivity(), OtherLoginResponce.class, progressDialog) {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					OtherLoginResponce t) {
				if (t != null) {
					if (t.success()) {
						// This response supplies a user name, so LoginSuccData stores it as the
						// nickname instead of the typed phone.
						LoginSuccData(t.getData().getUserId(), t.getData().getUserName(),t.getData().getHxId(),t.getData().getHxPsd(),t.getData().getHeadIcon());
					}else{						
						Toast.makeText(getActivity(), t.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
     }

    private String getVersionName() {
    	// Returns the versionName of the fixed package "com.jalleto.customer.main", or null if
    	// that package is not found.
    	PackageManager packageManager = getActivity().getPackageManager();
    	String version = null;
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
			        "com.jalleto.customer.main", 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
    }
    private void LoginSuccData(String user_id,String nick_name,String userHxId,String psw,String headIcon){
		// Writes the session into the MainApp singleton and SharedSetting, turning null ids,
		// passwords and icons into empty strings before storing them.
		MainApp.getAppInstance().resetOrderList(user_id);
		MainApp.getAppInstance().updateHasNoPay(user_id);
		MainApp.getAppInstance().isLogin = true;
		MainApp.getAppInstance().userHxId = userHxId == null ? "" : userHxId;
		MainApp.getAppInstance().HXAccountIsConflict = false;
		MainApp.getAppInstance().headIcon = headIcon == null ? "" : headIcon;
		SharedSetting.setUserChatIcon(getActivity(), headIcon == null ? "" : headIcon);
		SharedSetting.setUserChatName(getActivity(),userHxId == null ? "" : userHxId);
		SharedSetting.setUserChatPsw(getActivity(), psw == null ? "" : psw);
		MainApp mainApp = (MainApp) getActivity()
                .getApplicationContext();
		// An empty nickname (password login) stores the trimmed phone input as the user name;
		// otherwise the nickname is stored under setNick_name.
		if(Util.isEmpty(nick_name)){
            String editPhone = edit_phone.getText().toString().trim();
            mainApp.setUser_name(editPhone);
			mainApp.setUser_id(user_id);
			SharedSetting.setUser_id(getActivity(), user_id);
			SharedSetting.setUser_name(getActivity(), editPhone);
		}else{
			mainApp.setUser_name(nick_name);
			mainApp.setUser_id(user_id);
			SharedSetting.setUser_id(getActivity(), user_id);
			SharedSetting.setNick_name(getActivity(), nick_name);
		}
		if (ischeck) {
			SharedSetting.setLogin(getActivity(), true);
		} else {
			SharedSetting.setLogin(getActivity(), false);
		}
		// register the user id as the push alias
		JPushInterface.setAlias(getActivity(), user_id, null);
		MainApp.getAppInstance().setLoginAgain(true);
		// Loads the user's order data from bask_order/goods, then finishes the activity with
		// RESULT_OK and a success toast.
		if(type!=3){
		ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
		dialog.show();
		RequestManager.getInstance(getActivity()).get(
				JsonRequest.HOST + "m=bask_order&a=goods&user_id="+MainApp.getAppInstance().getUser_id()+"&goods_id=0&index=0", new RequestListener() {
					
					@Override
					public void onStart() {
						
					}
					
					@Override
					public void onProgress(int bytesWritten, int totalSize, int actionId) {
						
					}
					
					@Override
					public void onCompleted(int statusCode, JSONObject data, String description, int actionId) {
						try {
							// When totals is above zero, the whole response and availableCount are
							// cached in MainApp and loginHasShowOrder is set. A missing key raises
							// JSONException, which is caught so the login still finishes.
							if(data.getJSONObject("data").getInt("totals") > 0){
								MainApp.getAppInstance().setShowJSONObjectTmp(data);
								MainApp.getAppInstance().setAvailableCount(data.getJSONObject("data").getInt("availableCount"));
								MainApp.mShard.edit().putBoolean("loginHasShowOrder", true).commit();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
						// Passes RESULT_OK back so the activity that launched this screen can see
						// that login succeeded.
						getActivity().setResult(RESULT_OK, new Intent());
						getActivity().finish();
						Toast.makeText(getActivity(),
								getString(R.string.login_success),
								Toast.LENGTH_SHORT).show();
					}
				}, 0);	
		}else if(type==3){
			ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
			dialog.show();
			// Makes the same order-data request and completion steps as the branch above, for
			// launch type 3.
			RequestManager.getInstance(getActivity()).get(
					JsonRequest.HOST + "m=bask_order&a=goods&user_id="+MainApp.getAppInstance().getUser_id()+"&goods_id=0&index=0", new RequestListener() {
						
						@Override
						public void onStart() {
							
						}
						
						@Override
						public void onProgress(int bytesWritten, int totalSize, int actionId) {
							
						}
						
						@Override
						public void onCompleted(int statusCode, JSONObject data, String description, int actionId) {
							try {
								if(data.getJSONObject("data").getInt("totals") > 0){
									MainApp.getAppInstance().setShowJSONObjectTmp(data);
									MainApp.getAppInstance().setAvailableCount(data.getJSONObject("data").getInt("availableCount"));
									MainApp.mShard.edit().putBoolean("loginHasShowOrder", true).commit();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							dialog.dismiss();
							getActivity().setResult(RESULT_OK, new Intent());
							getActivity().finish();
							Toast.makeText(getActivity(),
									getString(R.string.login_success),
									Toast.LENGTH_SHORT).show();
						}
					}, 0);	
		}
		else if(type!=0) {
            // Opens MainActivity with fromPage set to "loginFragment" so the target can tell where
            // it was launched from.
            Intent it = new Intent(getActivity(), MainActivity.class);
            it.putExtra("fromPage", "loginFragment");
            getActivity().startActivity(it);
            Toast.makeText(getActivity(),
                    getString(R.string.login_success),
                    Toast.LENGTH_SHORT).show();
        }else{
			// Runs any pending follow action stored in MainApp once, then clears it so it cannot
			// run again.
			if(mainApp.getFollowHandler()!=null){
	    		mainApp.getFollowHandler().run();
	    		mainApp.setFollowHandler(null);
	    	}
		}
    }
}
