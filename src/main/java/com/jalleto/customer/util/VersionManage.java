/*
 * Shows the new-version dialog built from a VersionInfo and starts the APK download when the user
 * accepts. For a forced update the tip area is hidden, and the cancel button instead closes the
 * current activity and every tracked activity. A "don't remind" checkbox toggles the isAttetion
 * flag and the remembered version in the user preferences, and that pair decides on a later call
 * whether the text layout is shown. Because the dialog is non-cancelable and swallows the back
 * key, it closes only through its two buttons. Accepting enqueues a DownloadManager request and
 * saves the returned id in a separate preferences file.
 */
package com.jalleto.customer.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.data.VersionInfo;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.R;
import com.jalleto.customer.tool.Util;
import com.jalleto.customer.ui.CustomDialog;

public class VersionManage {
	
	/**
	 * Of these type codes, showDialogMethod compares only the forced value against info.getType().
	 */
	final static int VERSION_UPDATE=1;					//更新版本
	final static int VERSION_UPDATE_PROMPT=2;			//有新版本提示  
	final static int VERSION_UPDATE_FORCED=3;			//强制更新

	SharedPreferences settings;
	/**
	 * Starts false for each instance and is not loaded from preferences, so the checkbox drawable
	 * and this flag begin unchecked even if isAttetion is already 1.
	 */
	boolean ischeck;
	/**
	 * Kept as a field because the anonymous click listener changes its compound drawable.
	 */
	TextView checkBox;
	
	public VersionManage(Context context){
		settings=context.getSharedPreferences("com.jalleto.customer.main.user", Build.VERSION.SDK_INT>10 ? 4 : Context.MODE_PRIVATE);
	}
	
	@SuppressLint("InflateParams")
	public void showDialogMethod(final Context context,final VersionInfo info){
	
		final CustomDialog dialog = new CustomDialog(context,R.style.Theme_dialog);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View infoView = inflater.inflate(R.layout.update_dialog_view, null);
		
		TextView txtcontent=(TextView) infoView.findViewById(R.id.txt_content);
		TextView txtVer=(TextView) infoView.findViewById(R.id.txtversion);
		TextView btnUpdate=(TextView) infoView.findViewById(R.id.btn_update);
		TextView btnCancel=(TextView) infoView.findViewById(R.id.btn_cancel);
		
		//如果是强制升级
		if(info.getType()==VERSION_UPDATE_FORCED){
			infoView.findViewById(R.id.tipLay).setVisibility(View.GONE);
			btnCancel.setText("退出程序");
		}
		
		//提示新版本是否不再显示时，判断和当前版本是否一致
		if(settings.getInt("isAttetion", 0)==1&&!Util.compare_version(info.getNow(), settings.getString("version", ""))){
			infoView.findViewById(R.id.text_layout).setVisibility(View.GONE);
		}
		
		checkBox = (TextView) infoView.findViewById(R.id.textview_check);
		txtVer.setText(info.getTitle());
		txtcontent.setText(Html.fromHtml(info.getRemark()));
		checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						v.performHapticFeedback(
								HapticFeedbackConstants.LONG_PRESS, 0);
						v.playSoundEffect(SoundEffectConstants.CLICK);
						SharedPreferences.Editor editor=settings.edit();
						// Checking stores 1 and the offered version, and unchecking clears both.
						// This keeps the pair tested in showDialogMethod consistent.
						if (!ischeck) {
							Drawable drawable= context.getResources().getDrawable(R.drawable.login_checkbox_press);
							// setCompoundDrawables draws nothing unless bounds are set, so the
							// bounds are taken from the drawable's minimum size.
							drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
							checkBox.setCompoundDrawables(drawable, null, null, null);
							ischeck = true;
							editor.putInt("isAttetion", 1);
							editor.putString("version", info.getNow());
							editor.commit();
						} else {
							Drawable drawable= context.getResources().getDrawable(R.drawable.login_checkbox);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
							checkBox.setCompoundDrawables(drawable, null, null, null);
							ischeck = false;
							editor.putInt("isAttetion", 0);
							editor.putString("version", "");
							editor.commit();
						}
					}
				});
		dialog.setContentView(infoView);
		// With cancel disabled, the empty onCancel listener below is not triggered by the back key
		// or outside touches.
		dialog.setCancelable(false);
		dialog.show();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
			}
		});
		// 屏蔽返回键
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){  
		        public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
		        	// Consuming the first back press blocks it, and repeated events fall through
		        	// unhandled.
		        	if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
		        		
		        		return true;
		        	}else{
		        		return false;
		        	}
		        }  
  		});  
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the download is queued, so it cannot be tapped
				// twice from the same dialog.
				dialog.dismiss();
				Toast.makeText(context, "下载开始...", Toast.LENGTH_SHORT).show();
				intoDownloadManager(context,info.getAddress());
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(info.getType()==VERSION_UPDATE_FORCED){
					dialog.dismiss();
					((Activity)context).finish();
					MainApp.getAppInstance().clearAllActivity();
				}else{
					dialog.dismiss();
				}
			}
		});
	}
	
	@SuppressLint("NewApi") 
	private void intoDownloadManager(Context context,String url){
		DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		String path=Environment.DIRECTORY_DOWNLOADS;
	    // The download always goes to the same file name in the public Downloads directory, with
	    // the APK MIME type set for installation.
	    request.setDestinationInExternalPublicDir(path, "maikefeng.apk");
	    request.setDescription("ShopApp更新下载");
	    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
	    request.setMimeType("application/vnd.android.package-archive");  
	    request.allowScanningByMediaScanner();
	    request.setVisibleInDownloadsUi(true);

	    // enqueue returns the id that DownloadManager uses for this request. It is persisted under
	    // "downloadId" so the download can be identified after this method returns.
	    long refernece = dManager.enqueue(request);
	    SharedPreferences sPreferences = context.getSharedPreferences("downloadmkf", Context.MODE_PRIVATE);
		sPreferences.edit().putLong("downloadId", refernece).commit();
		
	}
	
}
