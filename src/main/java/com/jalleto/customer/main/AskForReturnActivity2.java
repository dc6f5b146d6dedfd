/*
 * Runs a product-return request screen where the user picks a reason, sets a quantity capped by a
 * limit from the intent, writes an explanation and attaches up to three photos from the camera or
 * a gallery picker. Photos live in three parallel lists: file paths, grid thumbnails that end in
 * an "add" tile, and larger bitmaps that get uploaded. Gallery picks and restored paths are
 * decoded on worker threads that hand each bitmap to the UI thread through the handler, followed
 * by message 103 to refresh the grid. commit() checks the required fields, shows a dialog the user
 * cannot cancel, Base64-encodes each photo as JPEG and posts the form through JsonRequest. The
 * MainApp instance holds the "max photos reached" flag and the photo count, which this screen
 * keeps updated.
 */
package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.adapter.ReturnPicGridAdapter;
import com.jalleto.customer.adapter.SpinnerAdapter;
import com.jalleto.customer.bean.ReturnResponce;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.pay.Base64;
import com.jalleto.customer.photo.BitmapUtil;
import com.jalleto.customer.photo.SelectPhotoActivity;
import com.jalleto.customer.ui.ImgGridView;
import com.jalleto.customer.util.PictureUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AskForReturnActivity2 extends BaseActivity implements View.OnClickListener{
	private Button commitBtn;
	/**
	 * Grid thumbnails, newest at index 0, with the add tile last until a fourth entry appears:
	 * [tile] becomes [p1, tile], then [p2, p1, tile], then [p3, p2, p1] once the tile is dropped.
	 */
	private List<Bitmap> bitmapList;
	/**
	 * Upload-size bitmaps, one per accepted photo; its size drives the check in commit() and the
	 * photo count sent to MainApp.
	 */
	private List<Bitmap> pathBitmapList;
	private ImgGridView mGridView;
	Context context;
	private Spinner spinner;
	private List<String> strList;
	private TextView returnReasonTV;
	private TextView returnMoneyTV;
	private TextView returnMoneyTopTV;
	private ImageView returnNumAddIV;
	private ImageView returnNumDeleIV;
	private TextView returnNumTV;
	private EditText returnIntroduceET;
	private float returnPrice;
	private String orderNo;
	private String goodsId;
	private String specId;
	private ReturnPicGridAdapter adapter;
	/**
	 * File paths handed to the grid adapter and saved across recreation; a path stays here even
	 * when its image is rejected as too small.
	 */
	private ArrayList<String> pathList = new ArrayList<String>();
	/**
	 * Highest quantity allowed, read from the "returnNum" extra; stays 1 when the extra is absent.
	 */
	private int topReturnNum = 1;
	HttpClient httpclient;
	private String localTempImgDir;
	private String localTempImgFileName;
	/**
	 * Path of the camera output file; unlike photoPath it is not cleared when the camera returns
	 * and is not saved with the instance state.
	 */
	private String mCurrentPhotoPath;
	private Bitmap minBitmap;
	private Bitmap myBitmap;
	private String photoPath;
	private Dialog upDialog;
	private static final int REQUEST_CAMERA = 1;
	/**
	 * Latest gallery selection; MyRunnable copies the reference when it is constructed.
	 */
	private ArrayList<String> photoList;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saving the paths lets onCreate rebuild the thumbnails, and saving photoPath keeps a
		// pending camera file known if the activity is recreated while the camera is open.
		outState.putStringArrayList("pathList", pathList);
		outState.putString("photoPath", photoPath);
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_for_return);
		context = this;
		initView();
		initSpinner();
		initListener();
		initData();
		if (savedInstanceState != null) {
			// Replaces the list the adapter got in initView; the adapter receives the new list
			// through myNotifyDataSetChanged when message 103 arrives.
			pathList = savedInstanceState.getStringArrayList("pathList");
			photoPath = savedInstanceState.getString("photoPath");
			if (pathList != null) {
				// Removing a list from itself empties it, discarding the tile initView added
				// before a fresh add tile is built.
				bitmapList.removeAll(bitmapList);
				pathBitmapList.removeAll(pathBitmapList);
				ImageView img = new ImageView(context);
				img.setImageResource(R.drawable.photograph_pic_plus);
				bitmapList.add(((BitmapDrawable) img.getDrawable()).getBitmap());
				
				// A camera shot in progress at recreation is added so it is decoded with the rest;
				// after recreation mCurrentPhotoPath is null, so onActivityResult cannot add it a
				// second time.
				if (!TextUtils.isEmpty(photoPath) && !pathList.contains(photoPath)) {
					pathList.add(photoPath);
				}
				// Decoding runs off the UI thread; MyRunnable2 copies pathList when constructed,
				// so later changes to the list do not affect this pass.
				Thread setBitmapThread = new Thread(new MyRunnable2());
				setBitmapThread.start();
			}
		}
	}

	// 初始化传递过来的数据
	private void initData() {
		String returnNumStr = getIntent().getStringExtra("returnNum");
		if (!TextUtils.isEmpty(returnNumStr)) {
			// A non-numeric extra makes parseInt throw and stops onCreate.
			topReturnNum = Integer.parseInt(returnNumStr);
		}
		String returnPriceStr = getIntent().getStringExtra("returnPrice");
		if (!TextUtils.isEmpty(returnPriceStr)) {
			returnPrice = Float.parseFloat(returnPriceStr);
		}
		orderNo = getIntent().getStringExtra("orderNo");
		goodsId = getIntent().getStringExtra("goodsId");
		specId = getIntent().getStringExtra("specId");
		// The shown quantity always starts at 1, whatever the limit; with a price of 12.5 both
		// money labels show "12.5".
		int returnNum = 1;
		String returnMoney = new StringBuilder(String.valueOf(returnNum * returnPrice)).toString();
		returnNumTV.setText(returnNum + "");
		returnMoneyTV.setText(String.format(context.getString(R.string.return_money), returnMoney));
		returnMoneyTopTV.setText(String.format(context.getString(R.string.return_money_top), returnMoney));
		// With a limit of 1 or less the add button is disabled from the start.
		if (returnNum >= topReturnNum) {
			returnNumAddIV.setBackgroundResource(R.drawable.return_add_unable);
			returnNumAddIV.setClickable(false);
		}
	}
	
	@Override
	protected void clearData() {
		
	}
	// 实例化控件
	private void initView() {
		spinner = (Spinner) findViewById(R.id.spinner);
		returnReasonTV = (TextView) findViewById(R.id.return_reason_tv);
		returnMoneyTV = (TextView) findViewById(R.id.return_money_tv);
		returnMoneyTopTV = (TextView) findViewById(R.id.return_money_tv2);
		returnNumDeleIV = (ImageView) findViewById(R.id.return_num_dele_iv);
		returnNumAddIV = (ImageView) findViewById(R.id.return_num_add_iv);
		returnNumTV = (TextView) findViewById(R.id.return_num_tv);
		returnIntroduceET = (EditText) findViewById(R.id.return_introduce_et);
		commitBtn = (Button) findViewById(R.id.commit_btn);
		mGridView = (ImgGridView) findViewById(R.id.return_gridView);
		bitmapList = new ArrayList<Bitmap>();
		pathBitmapList = new ArrayList<Bitmap>();
		ImageView img = new ImageView(context);
		img.setImageResource(R.drawable.return_photo);
		bitmapList.add(((BitmapDrawable) img.getDrawable()).getBitmap());
		// Resets the shared flag so a new screen's add tile opens the picker again.
		MainApp.getAppInstance().setMax(false);
		localTempImgDir = "mkf";
		adapter = new ReturnPicGridAdapter(context, bitmapList,pathBitmapList, pathList);
		mGridView.setAdapter(adapter);
	}
	// 初始化spinner列表
	private void initSpinner() {
		String[] strs = getResources().getStringArray(R.array.return_reasons);
		strList = new ArrayList<String>();
		for(int i=0;i<strs.length;i++){
			strList.add(strs[i]);
		}
		SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this, strList);
		spinner.setAdapter(spinnerAdapter);
	}
	
	// 初始化监听事件
	private void initListener() {
		findViewById(R.id.img_back).setOnClickListener(this);
		commitBtn.setOnClickListener(this);
		returnNumAddIV.setOnClickListener(this);
		returnNumDeleIV.setOnClickListener(this);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Only the last cell opens the chooser and only while the max flag is false; once
				// three photos are shown the last cell is a photo and the flag blocks it too.
				if( bitmapList.size() > 0 && position == bitmapList.size() -1 && !MainApp.getAppInstance().isMax()){
		    		showDialog();
					// Frees image memory before the camera or picker screen takes over.
					ImageLoader.getInstance().clearMemoryCache();
					System.gc();
		    	}
			}
		});
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 counts as "no reason chosen" in commit(); the index itself is sent as
				// the cause.
				selectPosition = position;
				returnReasonTV.setText(strList.get(position));
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	public int selectPosition = 0;
	
	/**
	 * Created during field initialisation on the UI thread, so every message and posted runnable
	 * runs there, where the adapter reads the lists.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 102:
				Toast.makeText(context, getString(R.string.img_leak), Toast.LENGTH_SHORT).show();
				break;
			case 103:
				// The photo count is published before the grid is redrawn from pathList.
				MainApp.getAppInstance().setPhotoNum(pathBitmapList.size()); 
				adapter.myNotifyDataSetChanged(pathList);
				break;
			case 202:
				Toast.makeText(context, getString(R.string.p_single_fail), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	public class MyRunnable implements Runnable{
		/**
		 * Copying the reference keeps a running decode on its own selection even if a later
		 * gallery result replaces photoList.
		 */
		private final ArrayList<String> photos = photoList;

		@Override
		public void run() {
			// Runs off the UI thread; bitmaps are decoded here and added to bitmapList and
			// pathBitmapList on the UI thread, and the adapter is told to refresh through
			// message 103 once the loop ends.
			for (int i = 0; i < photos.size(); i++) {
				try {
					final Bitmap small = PictureUtil.getSmallBitmap(photos.get(i), 100, 100);
					// May be null for rejected images, in which case addDecodedBitmap skips the
					// thumbnail as well.
					final Bitmap result = getResultBitmap(photos.get(i));
					handler.post(new Runnable() {
						@Override
						public void run() {
							addDecodedBitmap(small, result);
						}
					});
				} catch (Exception e) {
				}
			} 
			// Sent from the same thread after every post, so the refresh is queued behind all of
			// this pass's additions.
			handler.sendEmptyMessage(103);
		}
		
	}
	
	public class MyRunnable2 implements Runnable{
		private final ArrayList<String> paths = new ArrayList<String>(pathList);

		@Override
		public void run() {
			for (int i = 0; i < paths.size(); i++) {
				try {
					final Bitmap small = PictureUtil.getSmallBitmap(paths.get(i), 100, 100);
					final Bitmap result = getResultBitmap(paths.get(i));
					handler.post(new Runnable() {
						@Override
						public void run() {
							addDecodedBitmap(small, result);
						}
					});
				} catch (Exception e) {
				}
				// Sent after each image so the grid fills in one photo at a time; the post comes
				// first, so each refresh already includes that photo.
				handler.sendEmptyMessage(103);
			} 
		}
	}
	
	private void addDecodedBitmap(Bitmap small, Bitmap result) {
		// Accepts at most three upload bitmaps; a null result, such as from an image 640 px wide
		// or less, adds neither list entry.
		if (result != null && pathBitmapList.size() < 3) {
			bitmapList.add(0, small);
			pathBitmapList.add(result);
		}
		// Once the fourth entry arrives, the trailing add tile is dropped and the max flag set, so
		// the grid shows only the three photos.
		if (bitmapList.size() > 3) {
			MainApp.getAppInstance().setMax(true);
			bitmapList.remove(bitmapList.size() -1);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA) {
			// A cancelled shot removes its path, which the restore step in onCreate may have
			// added.
			if (resultCode != RESULT_OK && photoPath != null) {
				pathList.remove(photoPath);
			}
			// Cleared so a later save of the instance state no longer carries a finished camera
			// request.
			photoPath = null;
		}
		//返回多张照片  
		if (requestCode == 0) {  
			try { 
				photoList = data.getExtras().getStringArrayList("photo_bundle");
				pathList.addAll(photoList);
				Thread setBitmapThread = new Thread(new MyRunnable());
				setBitmapThread.start();
			} catch (Exception e) {
				
			}
		} else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK ) {
	           super.onActivityResult(requestCode, resultCode, data);
	           try {
	        		if (mCurrentPhotoPath != null) {
	        			pathList.add(mCurrentPhotoPath);
	        			myBitmap = getThumbBitmap(mCurrentPhotoPath, 1080);
	        			minBitmap = PictureUtil.getSmallBitmap(mCurrentPhotoPath, 100, 100);
						bitmapList.add(0, minBitmap);
						if (bitmapList.size() > 3) {
							MainApp.getAppInstance().setMax(true);
							bitmapList.remove(bitmapList.size() -1);
						}
						pathBitmapList.add(myBitmap);
						adapter.myNotifyDataSetChanged(pathList);
	        		}
				} catch (Exception e) {
				}
	           
	    }
	      // Runs for every result, so the shared count tracks pathBitmapList even after a cancel.
	      MainApp.getAppInstance().setPhotoNum(pathBitmapList.size());
	}
	
	private Bitmap getResultBitmap(String path) {
		Bitmap tempBitmap = null;
		try {
			FileInputStream fs = new FileInputStream(new File(path));
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// Reads only the dimensions; no pixels are loaded.
			BitmapFactory.decodeStream(fs, null, opts);
			// Integer ratio of height to width: a 3000x4000 portrait gives 1, a 700x4000 strip
			// gives 5; a width of 0 throws, which is caught and yields null.
			int scale = opts.outHeight / opts.outWidth;
			// Accepts widths above 640 with ratio below 5; widths above 1080 are downsampled,
			// others decoded at full size.
			if (opts.outWidth > 640 && scale < 5) {
				if (opts.outWidth > 1080) {
					tempBitmap = getThumbBitmap(path, 1080);
				}else {
					tempBitmap = getThumbBitmap(path, 0);
				}
			}else {
				// Rejected images trigger the "image too small" toast via message 102 and return
				// null.
				handler.sendEmptyMessage(102);
			}
		} catch (Exception e) {

		}
		return tempBitmap;
	}

	
	/**
	 * 创建缩略图
	 */
	private Bitmap getThumbBitmap(String path, int width) throws Exception {
		Bitmap bitmap = null;
		// A width of 0 asks for a full-size decode with no sampling.
		if (width > 0) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			// The sample size follows the width asked for, so a 4000x3000 photo asked at 1080
			// decodes at 1333x1000.
			opts.inSampleSize = PictureUtil.calculateInSampleSize(opts, width, width);
					opts.inJustDecodeBounds = false;
					// The bounds pass read from the path, so a new stream is opened for the real
					// decode.
					FileInputStream fs = new FileInputStream(new File(path));
					bitmap = BitmapFactory.decodeStream(fs, null, opts);
		} else {
			FileInputStream fs = new FileInputStream(new File(path));
			bitmap = BitmapFactory.decodeStream(fs, null, null);
		}
		// The decoded bitmap is passed with its path to BitmapUtil.reviewPicRotate, and what that
		// returns is the result.
		bitmap = BitmapUtil.reviewPicRotate(bitmap, path);
		return bitmap;
	}
	
	/**选择照片的方式*/
	private void showDialog() {
    	CharSequence[] item = getResources().getStringArray(R.array.camerae_choose);
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle(getString(R.string.sel_image)).setItems(item, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {

				// Item 1 launches the camera; any other item opens the multi-photo picker.
				if (item == 1) {
					try {
						localTempImgFileName = "upload_img_" + SystemClock.currentThreadTimeMillis();
						File f = PictureUtil.createImageFile(localTempImgDir, localTempImgFileName);
						mCurrentPhotoPath = f.getAbsolutePath();
						// Both fields hold the camera file; photoPath is the one saved with the
						// instance state.
						photoPath = mCurrentPhotoPath;
						Uri u = Uri.fromFile(f);
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
						intent.putExtra("orientation", 0);
						startActivityForResult(intent, REQUEST_CAMERA);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(AskForReturnActivity2.this, getString(R.string.not_found_memory_dir), Toast.LENGTH_LONG).show();
					}

				} else {
					MainApp.topPicNum = 4;
					Intent in_photo = new Intent(context, SelectPhotoActivity.class);
					startActivityForResult(in_photo, 0);
				}
				// Runs as soon as a choice is made, before the camera or picker returns.
				MainApp.getAppInstance().setPhotoNum(pathBitmapList.size());
			}
		}).create();
		dlg.show();
    }
	
	// 点击提交按钮
	private void commit() {
		String explain = returnIntroduceET.getText().toString();
		// The quantity is read back from the label, which the +/- handlers keep in step.
		int returnNum = Integer.parseInt(returnNumTV.getText().toString());
		// Fails when no reason is chosen, the quantity is 0, or no photo was accepted.
		if(selectPosition == 0 || returnNum == 0 || pathBitmapList.size() == 0){
			Toast.makeText(this, "请填写必选项", Toast.LENGTH_SHORT).show();
		}else{
			// 创建一个上传图片的dialog
			showUploadDialog();
			
			// 准备参数
			RequestParams params = new RequestParams();
			// Each upload bitmap is compressed as JPEG at quality 90 and sent Base64-encoded as
			// image1, image2, image3.
			for (int i = 0; i < pathBitmapList.size(); i++) {
				Bitmap bitmapOrg = pathBitmapList.get(i);
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 90, bao);
				byte[] imagearray = bao.toByteArray();
				String ba = Base64.encode(imagearray);
				params.put("image" + (i + 1), ba);
			}
			params.add("order_no", orderNo);
			params.add("goods_id", goodsId);
			params.add("spec_id", specId);
			params.add("cause", selectPosition+"");
			params.add("number", returnNum + "");
			params.add("explain", explain);
			
			StringBuffer sb = new StringBuffer();
			sb.append(JsonRequest.HOST).append("m=returnedGoods&a=returnGoods");
			String url = sb.toString();
			// The response handler is given upDialog along with the response type.
			JsonRequest.post(this, url, params, new FastJsonHttpResponseHandler<ReturnResponce>(this, ReturnResponce.class, upDialog){
				@Override
				public void onSuccess(int statusCode, Header[] headers, ReturnResponce returnResponce) {
					// The upload dialog cannot be cancelled by the user, so it is dismissed here
					// once a reply arrives; the handler it is given dismisses it when the request
					// fails.
					if (upDialog != null && upDialog.isShowing()) {
						upDialog.dismiss();
					}
					if(returnResponce != null) {
						if (returnResponce.success()) {
							String returnNo = returnResponce.getReturnNo();
							Toast.makeText(context, "申请成功，跳转--" + returnNo, Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(context, returnResponce.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	}
	
	public class UploadFileTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Void doInBackground(Void... params) {
			submit();
			return null;
		}
	}
	
	@SuppressLint("NewApi")
	void submit() {
			// Builds the same Base64 image1..imageN fields as commit(), then posts them as a UTF-8
			// form with 20-second connect and read timeouts.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(pathBitmapList.size());
		
		for (int i = 0; i < pathBitmapList.size(); i++) {
			Bitmap bitmapOrg = pathBitmapList.get(i);
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 90, bao);
			byte[] imagearray = null;
			imagearray = bao.toByteArray();
			String ba = Base64.encode(imagearray);
			nameValuePairs.add(new BasicNameValuePair("image"+(i+1), ba));
		}
		try {
			String POST_Product = "";
			httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
			HttpPost httppost = new HttpPost(POST_Product);
			UrlEncodedFormEntity uefEntity;
			uefEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			uefEntity.setChunked(true);
			httppost.setEntity(uefEntity);
			HttpResponse response = null;
			response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == 200) {
				// The body is passed through APIManager.decrypt; its "result" field chooses
				// whether "coin" or "message" goes into the message bundle.
				JSONObject jsonObject = APIManager.decrypt(EntityUtils.toString(response.getEntity()));
				Message msg = null;
				if (null != jsonObject) {
					Bundle bundle = new Bundle();
					if (jsonObject.getInt("result") == 1) {
						JSONObject jsb = jsonObject.getJSONObject("data");
						bundle.putInt("result", jsonObject.getInt("result"));
						bundle.putString("coin", jsb.getString("coin"));
					} else {
						bundle.putInt("result", jsonObject.getInt("result"));
						bundle.putString("msg", jsonObject.getString("message"));
					}
					msg = new Message();
					msg.setData(bundle);
					msg.what = 200;
					// Sets the activity result code 300 whenever a decoded reply arrives, whatever
					// its result value.
					setResult(300, null);
				}
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(202);
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(200);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Releases cached images when the screen is no longer visible.
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.return_num_dele_iv:
			returnNumDele();
			break;
		case R.id.return_num_add_iv:
			returnNumAdd();
			break;
		case R.id.commit_btn:
			commit();
			break;

		default:
			break;
		}
	}

	// 当点击商品数量加1按钮时所发生的动作
	private void returnNumAdd() {
		// Example: with the label at 2 and price 12.5, the count becomes 3 and both money labels
		// show "37.5".
		int returnNum = Integer.parseInt(returnNumTV.getText().toString()) + 1;
		String returnMoney = new StringBuilder(String.valueOf(returnNum * returnPrice)).toString();
		returnNumTV.setText(returnNum + "");
		returnMoneyTV.setText(String.format(context.getString(R.string.return_money), returnMoney));
		returnMoneyTopTV.setText(String.format(context.getString(R.string.return_money_top), returnMoney));
		
		// 当商品数量大于0时，减1按钮可点，并颜色变深
		if(returnNum > 0){
			returnNumDeleIV.setBackgroundResource(R.drawable.return_sub_able);
			returnNumDeleIV.setClickable(true);
		}
		
		// 当商品数量大于等于限购数时，加1按钮为不可点，颜色变浅
		if(returnNum >= topReturnNum){
			returnNumAddIV.setBackgroundResource(R.drawable.return_add_unable);
			returnNumAddIV.setClickable(false);
		}
		
	}

	// 当点击商品数量减1按钮时所做的动作
	private void returnNumDele() {
		// Example: from 3 at price 12.5 the count becomes 2 and the labels show "25.0".
		int returnNum = Integer.parseInt(returnNumTV.getText().toString()) - 1;
		String returnMoney = new StringBuilder(String.valueOf(returnNum * returnPrice)).toString();
		returnNumTV.setText(returnNum + "");
		returnMoneyTV.setText(String.format(context.getString(R.string.return_money), returnMoney));
		returnMoneyTopTV.setText(String.format(context.getString(R.string.return_money_top), returnMoney));
		
		// 当商品数量小于限购数时，加1按钮可点，颜色变深
		if(returnNum < topReturnNum){
			returnNumAddIV.setBackgroundResource(R.drawable.return_add_able);
			returnNumAddIV.setClickable(true);
		}
		
		// 当商品数量等于0时，减1按钮为不可点，颜色变浅
		if(returnNum == 0){
			returnNumDeleIV.setBackgroundResource(R.drawable.return_sub_unable);
			returnNumDeleIV.setClickable(false);
		}else{
			returnNumDeleIV.setBackgroundResource(R.drawable.return_sub_able);
			returnNumDeleIV.setClickable(true);
		}
		
	}
	
	private void showUploadDialog() {
		// The dialog is built once and reused on later submissions; since it cannot be cancelled,
		// only the response handling closes it.
		if (upDialog == null) {
			upDialog = new Dialog(this, R.style.ReturnDialog);
			upDialog.setContentView(R.layout.return_up_dialog);
			upDialog.setCanceledOnTouchOutside(false);
			upDialog.setCancelable(false);
		}
		upDialog.show();
	}
	
}
