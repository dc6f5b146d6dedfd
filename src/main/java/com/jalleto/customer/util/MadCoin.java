/*
 * Drives a once-per-day coin reward display. It fetches the reward from the coin endpoint and
 * stores the amount, the reward day and a status through SharedSetting. It then shows the amount
 * in a TextView with the pop-in from AnimatorHelper. Whether to animate is decided by a
 * comma-separated list of user/day marks. After an animation, putAnimedData appends the current
 * user's mark for today and resets the status to 0. setIsShowCoinAnim is the entry point: when
 * logged out it shows the login button, otherwise it either fetches the coin or goes straight to
 * showCoinNum.
 */
package com.jalleto.customer.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.jalleto.customer.data.CoinBean;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.tool.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;

public class MadCoin {
	/**
	 * 显示金币动画
	 * @param context
	 * @param txtCoinDay
	 */
	public static void showCoinNum(Context context,TextView txtCoinDay){
		// Opened here only to hand to putAnimedData, which reads the existing showAnim list from
		// it.
		SharedPreferences init = context.getSharedPreferences("com.jalleto.customer.main.user", Context.MODE_PRIVATE);
		String strShowAnim = ""; 
		// Shows only for a logged-in user whose stored status is at least 1; getMainCoin stores 1
		// after a result of 1.
		if(SharedSetting.getCoinStatus(context) >= 1 && Util.getLoginStatus(context)){
			try{
				 strShowAnim = SharedSetting.getShowAnim(context);
			}catch(Exception e){
				txtCoinDay.setVisibility(View.GONE);
				putAnimedData(init,context,txtCoinDay);
			}
			// The mark checked is the user id, a slash, then today in yyyy-MM-dd form. If the list
			// already contains it, nothing is shown.
			if(!strShowAnim.contains( SharedSetting.getUser_id(context, "") +"/"+getFormatDay())){
					// The stored amount already carries a leading plus sign.
					String strCoin = SharedSetting.getCoinNum(context);
					txtCoinDay.setText(strCoin);
					txtCoinDay.setVisibility(View.VISIBLE);
				showCoinAnim(context,1,txtCoinDay,init);
			}
		}
	}
	
	/**
	 * 获取金币并保存状态
	 * @param context
	 */
	public static void getCoin(final Context context){
		StringBuffer sb = new StringBuffer();
		sb.append(JsonRequest.HOST).append("m=coin&a=getCoin&user_id=")
		.append(MainApp.getAppInstance().getUser_id());
		String url = sb.toString();
		JsonRequest.get(context, url, new FastJsonHttpResponseHandler<CoinBean>(context,
				CoinBean.class) {
			@Override
			public void onSuccess(int arg0, Header[] arg1, CoinBean info) {
				// Only result 1 passes this check. The amount is stored with a leading plus sign,
				// and the status is stored as 1.
				if (info != null && info.getResult() == 1) {
					int result = info.getResult();
					if(result == 1){
						String coin = info.getCoin();
						if(!Util.isEmpty(coin)){
							SharedSetting.setCoinNum(context, "+"+coin);
						}
						// This day mark puts the date before the user id, the reverse of the
						// showAnim marks, which are user id then day.
						String nowDay = info.getGetDate()+"/"+SharedSetting.getUser_id(context, "");
						SharedSetting.setNowDay(context, nowDay);
						SharedSetting.setCoinStatus(context, result);
					}else if(result == 0){
						String nowDay = SharedSetting.getNowDay(context);
						if(Util.isEmpty(nowDay)){
							nowDay = info.getGetDate()+"/"+SharedSetting.getUser_id(context, "");
							SharedSetting.setNowDay(context, nowDay);
						}
						SharedSetting.setCoinStatus(context, result);
					}
					if(!SharedSetting.getNowDayAndUserid(context).equals(SharedSetting.getNowDay(context))){
						SharedSetting.setCoinStatus(context, result);
					}
				}
			}
		});
	}
	
	/**
	 *    获取金币并执行金币动画
	 * @param context
	 * @param txtCoinDay
	 */
	public static void getMainCoin(final Context context,final TextView txtCoinDay){
		// Resetting the status to 0 before the request means showCoinNum shows nothing unless the
		// response stores a result of 1.
		SharedSetting.setCoinStatus(context, 0);
		StringBuffer sb = new StringBuffer();
		sb.append(JsonRequest.HOST).append("m=coin&a=getCoin&user_id=")
		.append(MainApp.getAppInstance().getUser_id());
		String url = sb.toString();
		JsonRequest.get(context, url, new FastJsonHttpResponseHandler<CoinBean>(context,
				CoinBean.class) {
			@Override
			public void onSuccess(int arg0, Header[] arg1, CoinBean info) {
				if (info != null) {
					if(info.getResult() == 1){
						String coin = info.getCoin();
						if(!Util.isEmpty(coin)){
							// Shows the amount right away. showCoinNum below sets the same text
							// again from storage and starts the animation.
							setCoinText(txtCoinDay, coin);
							SharedSetting.setCoinNum(context, "+"+coin);
						}
						String nowDay = info.getGetDate()+"/"+SharedSetting.getUser_id(context, "");
						SharedSetting.setNowDay(context, nowDay);
						SharedSetting.setCoinStatus(context, info.getResult());
					}else if(info.getResult() == 0){
						String nowDay = SharedSetting.getNowDay(context);
						if(Util.isEmpty(nowDay)){
							nowDay = info.getGetDate()+"/"+SharedSetting.getUser_id(context, "");
							SharedSetting.setNowDay(context, nowDay);
						}
						SharedSetting.setCoinStatus(context, info.getResult());
					}
					if(!SharedSetting.getNowDayAndUserid(context).equals(SharedSetting.getNowDay(context))){
						SharedSetting.setCoinStatus(context, info.getResult());
					}
					// Runs for any non-null response. With result 0 the status stays 0, so nothing
					// is shown.
					showCoinNum(context, txtCoinDay);
				}
			}
		});
	}


	/**
	 * 显示金币 文本设置
	 * @param coin
	 */
	private static void setCoinText(TextView txtCoinDay,String coin){
		txtCoinDay.setVisibility(View.VISIBLE);
		txtCoinDay.setText("+"+coin);
	}
	
			
	/**
	 * Both branches do the same thing: mark today as shown first, then animate.
	 */
	public static void showCoinAnim(Context context,int status,TextView txtCoinDay,SharedPreferences init){
		if(status == 1){
			putAnimedData(init,context,txtCoinDay);
			AnimatorHelper.setTranslationY(txtCoinDay);
		}else{
			putAnimedData(init,context,txtCoinDay);
			AnimatorHelper.setTranslationY(txtCoinDay);
		}
	}

	/**
	 * Appends the mark to the existing list, or starts the list with it when empty. Resetting the
	 * status to 0 stops showCoinNum from showing again until a later result of 1 is stored.
	 */
	static void putAnimedData(SharedPreferences init,Context ctx,TextView txtCoinDay){//给动画添加 标签。
		String strShowAnim = null;
		try {
			strShowAnim = init.getString("showAnim", "");//是否已经执行过动画效果
		} catch (Exception e) {
			SharedSetting.setShowAnim(ctx,"");
			txtCoinDay.setVisibility(View.GONE);
		}
		if(!Util.isEmpty(strShowAnim)){
			// The list is read again from init. An existing list A becomes A, a comma, then user
			// id/today.
			StringBuilder sbStr = new StringBuilder(init.getString("showAnim", ""));//是否已经执行过动画效果
			sbStr.append(",");
			sbStr.append(SharedSetting.getUser_id(ctx, "")+"/"+getFormatDay());
			SharedSetting.setShowAnim(ctx,sbStr.toString());
		}else{
			SharedSetting.setShowAnim(ctx,SharedSetting.getUser_id(ctx, "")+"/"+getFormatDay());
		}
		SharedSetting.setCoinStatus(ctx, 0);
	}
	
	/**
	 * 设置是否显示金币动画
	 * @param ctx
	 * @param btnCoin 未登录时显示
	 * @param txtCoinDay
	 */
	public static void setIsShowCoinAnim(final Context ctx,TextView btnCoin,TextView txtCoinDay ){
		// When logged out, only the button is shown and no request is made.
		if(!Util.getLoginStatus(ctx)){
			btnCoin.setVisibility(View.VISIBLE);
		}else{
			btnCoin.setVisibility(View.GONE);
			// A fetch happens only when the stored day mark differs from getNowDayAndUserid and
			// the status is below 1. Otherwise showCoinNum decides from the stored state.
			if (!SharedSetting.getNowDayAndUserid(ctx).equals(SharedSetting.getNowDay(ctx))
					&& SharedSetting.getCoinStatus(ctx) < 1) {
				getMainCoin(ctx, txtCoinDay);
			}else{
				showCoinNum(ctx, txtCoinDay);
			}
		}
	}
	
	/**
	 * 格式化时间成  xxxx-xx-xx
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static  String getFormatDay(){
		// Formats in the device's default time zone, so the day changes at local midnight.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String nowDay = sdf.format(new Date());
		return nowDay;
	}
}
