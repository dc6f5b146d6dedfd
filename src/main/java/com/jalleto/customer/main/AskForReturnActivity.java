/*
 * Return-request screen: the user picks a reason from a spinner, sets a quantity between 1 and the
 * limit passed in the intent, may add a description and photos from the camera or gallery, and
 * then submits. On commit the input is validated and a non-cancelable progress dialog is shown. A
 * background thread then recompresses each photo from the grid adapter's bitmaps and rewrites
 * pathList with the new file paths, and posts message 0 to the handler, which sends a multipart
 * POST from the main thread. pathList is shared by the grid adapter, the result handlers, the
 * worker thread and submit, and its size is mirrored into MainApp as the photo count.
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
import android.net.Uri;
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

import com.jalleto.customer.adapter.ReturnPicGridAdapter2;
import com.jalleto.customer.adapter.SpinnerAdapter;
import com.jalleto.customer.bean.ReturnResponce;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.photo.SelectPhotoActivity;
import com.jalleto.customer.ui.ImgGridView;
import com.jalleto.customer.util.PictureUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/*******************************
 * 申请退货
 */
@SuppressLint("HandlerLeak")
public class AskForReturnActivity extends BaseActivity implements View.OnClickListener {

	private ImgGridView mGridView;
	
	/**
	 * Local paths of the chosen photos in grid order; replaced on state restore and rewritten in
	 * place with compressed-file paths just before upload.
	 */
	private ArrayList<String> pathList = new ArrayList<String>();
	private ReturnPicGridAdapter2 adapter;
	
	/**
	 * Quantity limit from the "returnNum" extra; it defaults to 1, so without the extra the plus
	 * button starts disabled.
	 */
	private int topReturnNum=1;
	/**
	 * Unit price; the shown amount is count times price turned into text, e.g. 2 * 12.5 shows
	 * "25.0".
	 */
	private float returnPrice;
	/**
	 * Shown in place of the computed amount once the count reaches the limit.
	 */
	private String returnTotalPriceStr;
	private String orderNo;
	private String goodsId;
	private String specId;
	/**
	 * Read from the counter text at commit and sent as "number".
	 */
	private int returnNum;
	
	private TextView returnMoneyTopTV;
	private TextView returnMoneyTV;
	private TextView returnReasonTV;
	private ImageView returnNumDeleIV;
	private ImageView returnNumAddIV;
	private TextView returnNumTV;
	private ImageView returnPicBcIv;
	private ImageView returnPicTpIv;
	
	private List<String> strList;
	private EditText returnIntroduceET;
	private Spinner spinner;
	Context context;
	/**
	 * Spinner index; it is sent as cause index+1, and index 0 (photo required) and index 4
	 * (description required) get extra checks in commit.
	 */
	public int selectPosition=0;
	private String localTempImgDir;
    private String localTempImgFileName;
    
	/**
	 * Saved with the instance state so the camera's output path survives recreation while the
	 * camera app is open.
	 */
	private String photoPath;
	/**
	 * The camera uses request code 1 and the gallery picker uses 0; onActivityResult tells them
	 * apart by this.
	 */
	private static final int REQUEST_CAMERA = 1;   
	private String mCurrentPhotoPath;
	private Dialog upDialog;
	private Button commitBtn;

	private String explain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_for_return);
		
		// Must be set before initView, because the grid adapter is built with this context.
		context = this;
		initView();
		// The spinner's list must exist before initListener, whose setSelection leads to
		// onItemSelected reading strList; initData needs the views found in initView.
		initSpinner();

		initListener();
		initData();
		// Restore runs after initData and initView, so the adapter already exists and receives the
		// restored list; a pending camera path is restored because the camera result may arrive
		// after recreation.
		if (savedInstanceState != null) {  
		    // If the list is missing from the bundle this can be null, so the adapter is only
		    // refreshed under the null check below.
		    pathList = savedInstanceState.getStringArrayList("pathList");
		    photoPath = savedInstanceState.getString("photoPath");
		    mCurrentPhotoPath = photoPath;
		    if (pathList != null) {
                MainApp.getAppInstance().setPhotoNum(pathList.size());  
                adapter.myNotifyDataSetChanged(pathList);
		    }
		}   

	}
	@Override
	protected void clearData() {
	}
	/**
	 * 保存配置。
	 */
	@Override  
	public void onSaveInstanceState(Bundle outState) {  
	    // These keys must match the ones read back in onCreate.
	    outState.putStringArrayList("pathList", pathList); 
	    // 拍照模式照片地址
	    outState.putString("photoPath",photoPath);
	    super.onSaveInstanceState(outState);  
	}
	/**
	 * 预先准备的一些数据
	 */
	private void initData() {
		// A non-numeric extra makes parseInt throw; an empty or missing extra keeps the default
		// limit of 1.
		String numStr = getIntent().getStringExtra("returnNum");
		if (!TextUtils.isEmpty(numStr)) {
			topReturnNum = Integer.parseInt(numStr);
		}
		String returnPriceStr = getIntent().getStringExtra("returnPrice");
		returnTotalPriceStr = getIntent().getStringExtra("returnTotalPrice");
		if (!TextUtils.isEmpty(returnPriceStr)) {
			returnPrice = Float.parseFloat(returnPriceStr);
		}
		orderNo = getIntent().getStringExtra("orderNo");
		goodsId = getIntent().getStringExtra("goodsId");
		specId = getIntent().getStringExtra("specId");
		// This local count shadows the field and starts at 1, so the minus button starts disabled
		// and the amount shows one unit's price.
		int returnNum = 1;
		String returnMoney = returnNum*returnPrice+"";
		returnNumTV.setText(returnNum + "");
		returnMoneyTV.setText(String.format(context.getString(R.string.return_money),
				returnMoney));
		returnMoneyTopTV.setText(String.format(context.getString(R.string.return_money_top),
				returnMoney));
		
		// With a limit of 1 or less the plus button starts disabled.
		if (returnNum>=topReturnNum) {
			returnNumAddIV.setBackgroundResource(R.drawable.return_add_unable);
			returnNumAddIV.setClickable(false);
		}
		returnNumDeleIV.setBackgroundResource(R.drawable.return_sub_unable);
		returnNumDeleIV.setClickable(false);
	}
	private void initView() {

		returnPicBcIv = (ImageView) findViewById(R.id.return_pic_bc_iv);
		returnPicTpIv = (ImageView) findViewById(R.id.return_pic_iv0);
		spinner=(Spinner)findViewById(R.id.spinner);
		returnReasonTV = (TextView) findViewById(R.id.return_reason_tv);
		returnMoneyTV = (TextView) findViewById(R.id.return_money_tv);
		returnMoneyTopTV = (TextView) findViewById(R.id.return_money_tv2);
		returnNumDeleIV = (ImageView) findViewById(R.id.return_num_dele_iv);
		returnNumAddIV = (ImageView) findViewById(R.id.return_num_add_iv);
		returnNumTV = (TextView) findViewById(R.id.return_num_tv);
		returnIntroduceET = (EditText) findViewById(R.id.return_introduce_et);
		commitBtn = (Button) findViewById(R.id.commit_btn);
		
		mGridView=(ImgGridView)findViewById(R.id.return_gridView);
		// Clears the shared max-photos flag in MainApp; the camera path sets it again once three
		// photos exist.
		MainApp.getAppInstance().setMax(false);
		// Directory name passed to PictureUtil.createImageFile for camera output files.
		localTempImgDir = "mkf";
		// The adapter gets the current list; after a restore replaces pathList, the new list is
		// handed over through myNotifyDataSetChanged.
		adapter = new ReturnPicGridAdapter2(context, pathList);
		mGridView.setAdapter(adapter);
	}
	private void initSpinner() {
		String[] strs = getResources().getStringArray(R.array.return_reasons);
		strList = new ArrayList<String>();
		for(int i=0;i<strs.length;i++){
			strList.add(strs[i]);
		}
		
		SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this, strList);
		spinner.setAdapter(spinnerAdapter);
	}
	private void initListener() {
		findViewById(R.id.img_back).setOnClickListener(this);
		commitBtn.setOnClickListener(this);
		returnNumAddIV.setOnClickListener(this);
		returnNumDeleIV.setOnClickListener(this);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1, int position, long arg3) {
					// Opens the source dialog only on an empty grid, or when the tapped cell is
					// the one just past the last photo while fewer than three exist. For example,
					// with 2 photos only position 2 reacts; taps on existing photos do nothing
					// here.
					if(pathList.size()==0 || (pathList.size()<3 && position == pathList.size())){
						showDialog();
						// Frees cached images and requests a collection before a new image is
						// loaded.
						ImageLoader.getInstance().clearMemoryCache();
						System.gc();
					}
			}
	
		});
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Index 4 shows a marker because commit requires a description for it; index 0
				// shows another marker because commit requires at least one photo for it.
				if (position==4) {
					returnPicBcIv.setVisibility(View.VISIBLE);
				}else{
					returnPicBcIv.setVisibility(View.INVISIBLE);
				}
				if (position==0) {
					returnPicTpIv.setVisibility(View.VISIBLE);
				}else{
					returnPicTpIv.setVisibility(View.INVISIBLE);
				}
				selectPosition = position;
				returnReasonTV.setText(strList.get(position));
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		// Sets the initial reason to index 3; through the listener above, this also sets
		// selectPosition and the reason label.
		spinner.setSelection(3);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从图库选中的图片
		if (requestCode==0) {
			try{
				pathList.addAll(data.getExtras().getStringArrayList("photo_bundle"));
				adapter.myNotifyDataSetChanged(pathList);
			}catch (Exception e) {}
		}else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            try{
            	// mCurrentPhotoPath is set in showDialog before the camera starts, or restored
            	// from saved state after recreation.
            	if(mCurrentPhotoPath != null) {
                    pathList.add(mCurrentPhotoPath);
                    // Once three photos are present the shared max flag is raised.
                    if(pathList.size() >= 3){
                    	MainApp.getAppInstance().setMax(true);
                    }
                    adapter.myNotifyDataSetChanged(pathList);
            	}
            }catch (Exception e) {}
		}
		// Runs for every request and result code, keeping MainApp's photo count in step with
		// pathList.
		MainApp.getAppInstance().setPhotoNum(pathList.size());
	}
	private void showDialog() {
		CharSequence[] items = getResources().getStringArray(R.array.camerae_choose);
		android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(this).setTitle(getString(R.string.sel_image))
                .setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    //这里item是根据选择的方式
                    if(item==1){
						try {
							localTempImgFileName = "upload_img_"+ SystemClock.currentThreadTimeMillis();
							File f=PictureUtil.createImageFile(localTempImgDir,localTempImgFileName);
			                mCurrentPhotoPath = f.getAbsolutePath();
			                photoPath=mCurrentPhotoPath;
			                Uri tempUri = Uri.fromFile(f);
			                Intent getImageByCamera = new Intent(
			                		MediaStore.ACTION_IMAGE_CAPTURE);
			                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
									tempUri);
			                getImageByCamera.putExtra("orientation", 0);
			                startActivityForResult(getImageByCamera, REQUEST_CAMERA);
			            } catch (ActivityNotFoundException e) {
			                Toast.makeText(AskForReturnActivity.this, getString(R.string.not_found_memory_dir), Toast.LENGTH_LONG).show();
						}
                	}else{
                		MainApp.topPicNum = 4;
        				Intent getImage = new Intent(context,SelectPhotoActivity.class);
        				startActivityForResult(getImage, 0);
                	}
            	// Runs right after the choice, before any photo comes back, so the count still
            	// reflects the list from before this pick.
            	MainApp.getAppInstance().setPhotoNum(pathList.size());
            }
        }).create();
		dlg.show();
		
	}
	private void commit() {
		explain = returnIntroduceET.getText().toString();
		
		// The quantity is taken from the counter text, which returnNumAdd and returnNumDele keep
		// up to date.
		returnNum = Integer.parseInt(returnNumTV.getText().toString());
		
		// Reason 0 needs at least one photo, and reason 4 needs a description of at least 2
		// characters; every other reason passes with no further checks.
		if (selectPosition==0 && pathList.size()==0) {
			Toast.makeText(this, "请填写必选项", Toast.LENGTH_SHORT).show();
			return;
		}
		if (selectPosition==4) {
			if (TextUtils.isEmpty(explain)) {
				Toast.makeText(this, "请填写必选项", Toast.LENGTH_SHORT).show();
				return;
			}
			if (explain.length()<2) {
				Toast.makeText(this, "补充说明最少2个字", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// The dialog is shown before the worker starts and is dismissed in submit's failure paths
		// and callbacks.
		showUploadDialog();
		// Compression runs off the UI thread; the handler brings control back to the main thread
		// for the request.
		new Thread(new Runnable() {
			@Override
			public void run() {
				changePicDegree();
			}
		}).start();
	}
	/**
	 * Created as a field during construction on the main thread, so this handler runs submit on
	 * the main looper when message 0 arrives.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				submit();
				break;
			default:
				break;
			}
		};
	};
	private void submit() {
		RequestParams params = new RequestParams();
		params.add("explain",explain);
		params.add("order_no", orderNo);
		params.add("goods_id", goodsId);
		params.add("spec_id", specId);
		// Causes are 1-based: spinner index 3 is sent as "4".
		params.add("cause", (selectPosition+1) + "");
		params.add("number", returnNum + "");
		for(int i=0;i<pathList.size();i++){
			String imagePath = pathList.get(i);
			try {
				File file = new File(imagePath);
				// Each image is sent as its own part, uploadFile0, uploadFile1 and so on; if any
				// file cannot be attached the whole submit stops and the upload dialog is
				// dismissed.
				params.put("uploadFile"+i,file);
			}catch (Exception e) {
				// Stops the whole submit on the first photo that cannot be attached and tells the
				// user it failed.
				if (upDialog!=null && upDialog.isShowing()) {
					upDialog.dismiss();
				}
				Toast.makeText(context, getString(R.string.submit_fail), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		StringBuffer sb = new StringBuffer();
		// Endpoint is the shared host followed by this query, which selects the return-goods
		// action.
		sb.append(JsonRequest.HOST).append("m=ReturnGoods&a=returnGoods");
		String url = sb.toString();
		
		JsonRequest.post(this, url, params,
				new FastJsonHttpResponseHandler<ReturnResponce>(this,ReturnResponce.class) {
					@Override
					public void onSuccess(int arg0, Header[] arg1,
							ReturnResponce t) {
						if (upDialog!=null && upDialog.isShowing()) {
							upDialog.dismiss();
						}
						// A null body only dismisses the dialog, with no message shown.
						if (t != null) {
							if (t.success()) {
								// Raises the shared refresh flag, then opens the detail page for
								// the return number in the response.
								MainApp.getAppInstance().setIsfresh(true);
								toRejectDetail(t.getReturnNo());
							} else {
								Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					}
					@Override
					public void onFailure(int arg0, Header[] arg1,
							String message, Throwable arg3) {
						if (upDialog!=null && upDialog.isShowing()) {
							upDialog.dismiss();
						}
						Toast.makeText(context, getString(R.string.submit_fail), Toast.LENGTH_SHORT).show();
					}
				});
	}
	private void toRejectDetail(String returnNo) {
		Intent it = new Intent(this,RejectDetailActivity.class);
		it.putExtra("RejectDetailActivity_returnNo", returnNo);
		it.putExtra("fromPage", "AskForReturnPage");
		startActivity(it);
		// Finishing here means going back from the detail page does not reopen the filled-in form.
		finish();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Frees decoded images whenever the screen leaves view, including while the camera or
		// gallery is open.
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
	};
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
	private void returnNumAdd() {
		// Reads the shown count, adds one and recomputes the amount, e.g. price 12.5 with count 2
		// shows "25.0". When the count reaches the limit, the plus button is disabled and the
		// total-price string replaces the computed amount.
		int returnNum = Integer.parseInt(returnNumTV.getText().toString())+1;
		String returnMoney = returnNum*returnPrice+"";
		returnNumTV.setText(returnNum + "");
		returnMoneyTV.setText(String.format(context.getString(R.string.return_money),
				returnMoney));
		returnMoneyTopTV.setText(String.format(context.getString(R.string.return_money_top),
				returnMoney));
		
		// Always true after an increment from 1 or more, so the minus button is re-enabled.
		if (returnNum>0) {
			returnNumDeleIV.setBackgroundResource(R.drawable.return_sub_able);
			returnNumDeleIV.setClickable(true);
		}
		if (returnNum>=topReturnNum) {
			returnNumAddIV.setBackgroundResource(R.drawable.return_add_unable);
			returnNumAddIV.setClickable(false);
			returnMoneyTV.setText(String.format(context.getString(R.string.return_money),
					returnTotalPriceStr));
			returnMoneyTopTV.setText(String.format(context.getString(R.string.return_money_top),
					returnTotalPriceStr));
		}
	}
	private void returnNumDele() {
		// Goes down by one; below the limit the plus button is re-enabled, and at 1 or less the
		// minus button is disabled, so the count cannot go below 1 through the buttons.
		int returnNum = Integer.parseInt(returnNumTV.getText().toString())-1;
		String returnMoney = returnNum*returnPrice+"";
		returnNumTV.setText(returnNum + "");
		returnMoneyTV.setText(String.format(context.getString(R.string.return_money),
				returnMoney));
		returnMoneyTopTV.setText(String.format(context.getString(R.string.return_money_top),
				returnMoney));
		if (returnNum<topReturnNum) {
			returnNumAddIV.setBackgroundResource(R.drawable.return_add_able);
			returnNumAddIV.setClickable(true);
		}
		if (returnNum<=1) {
			returnNumDeleIV.setBackgroundResource(R.drawable.return_sub_unable);
			returnNumDeleIV.setClickable(false);
		}else{
			returnNumDeleIV.setBackgroundResource(R.drawable.return_sub_able);
			returnNumDeleIV.setClickable(true);
		}
	}
	private void showUploadDialog() {
		// Created once and reused; it cannot be dismissed by touch or back, so the user stays on
		// the screen during the upload.
		if (upDialog==null) {
			upDialog = new Dialog(this,R.style.ReturnDialog);
			upDialog.setContentView(R.layout.return_up_dialog);
			upDialog.setCanceledOnTouchOutside(false);
			upDialog.setCancelable(false);
		}
		upDialog.show();
		
	}
	private void changePicDegree() {
		// Reads the adapter's bitmaps by the same index as pathList, so both lists must have the
		// same length and order.
		List<Bitmap> bitmapList = adapter.bitmapList;
		for (int i = 0; i < pathList.size(); i++) {
			Bitmap bitmap = bitmapList.get(i);
			String imagePath = PictureUtil.compressImage(bitmap);
			// An empty result keeps the original path for that photo.
			if (!TextUtils.isEmpty(imagePath)) {
				pathList.set(i, imagePath);
			}
		}
		// Posted even when there are no photos, so a submit with no images still goes ahead.
		handler.sendEmptyMessage(0);
	}

}
