/*
 * Lets the user attach photos and a comment to a purchased item and post them to the server as one
 * multipart request. onCreate builds the views and the upload dialog, attaches listeners and then
 * fetches the user's item list; showData fills the item card either with the entry matching gsId
 * or with the first entry. onActivityResult merges the results of three launched screens: gallery
 * picker, camera and item chooser. Photo paths live in pathList, which is mirrored into the
 * adapter and, as a count, into MainApp after each change. submit sends the photos with good_id,
 * spec_id and the comment, and uploadSuccess switches the dialog into its finished state.
 */
package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.adapter.PicGridAdapter;
import com.jalleto.customer.bean.CommitResponce;
import com.jalleto.customer.bean.ReleaseSingleResponce;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.photo.SelectPhotoActivity;
import com.jalleto.customer.tool.Util;
import com.jalleto.customer.ui.ImgGridView;
import com.jalleto.customer.util.PictureUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;

public class ReleaseSingleActivity2 extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the camera; the gallery picker uses 0 and the item chooser uses 200, and
	 * onActivityResult dispatches on these three values.
	 */
	private static final int REQUEST_CAMERA = 1;
	/**
	 * Directory name handed to PictureUtil.createImageFile; each capture gets a new file name
	 * built in showDialog.
	 */
	private String localTempImgDir;
	private String localTempImgFileName;
	private ImgGridView mGridView;
	private PicGridAdapter adapter;
	/**
	 * Absolute paths of attached photos, in upload order: index 0 is sent as uploadfile0, and so
	 * on.
	 */
	private ArrayList<String> pathList = new ArrayList<String>();
	/**
	 * Output file of the camera capture in progress, set before the camera starts;
	 * onActivityResult appends it only when the capture returns RESULT_OK.
	 */
	private String mCurrentPhotoPath;
	/**
	 * Copy of the pending camera path that survives recreation through onSaveInstanceState; any
	 * camera result sets it back to null.
	 */
	private String photoPath;
	Context context;
	private LinearLayout linearLayout1;
	private TextView textView_msg;
	private TextView textView_btn;
	private Dialog upDlg;
	HttpClient httpclient;
	private int upload_status;// 上传状态 1：成功
	private ImageView img_good;
	private EditText edtContent;// 内容
	private TextView txt_num;
	private TextView txt_name;
	private TextView txt_price;
	private TextView txt_date;
	private TextView txt_size;
	private TextView txt_color;

	/**
	 * Item id from the launching intent; 0 when absent, in which case showData falls back to the
	 * first item returned.
	 */
	private int gsId;
	/**
	 * When 1, the item card can't be tapped to pick another item and its right arrow is hidden.
	 */
	private int isBask;
	/**
	 * good_id and spec_id identify the item sent by submit; showData, sinleFromOrderdetail or the
	 * chooser result set them.
	 */
	private int good_id;
	private String spec_id;

	@Override
	protected void clearData() {
		mGridView = null;
		adapter = null;
		upDlg = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the photo list and the pending camera path so a recreated activity can restore
		// both.
		outState.putStringArrayList("pathList", pathList);
		outState.putString("photoPath", photoPath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single);

		context = this;
		// Order matters: initView creates mGridView and upDlg, which initListener then uses, and
		// initData must read gsId before singleList puts it in the request URL.
		initView();
		initData();
		initListener();
		singleList();

		// Restore after the views and adapter exist. The saved camera path is handed back to
		// mCurrentPhotoPath, which is lost on recreation, so onActivityResult can add it only if
		// the capture succeeded.
		if (savedInstanceState != null){
			pathList = savedInstanceState.getStringArrayList("pathList");
			photoPath = savedInstanceState.getString("photoPath");
			
			// A null list from the bundle keeps the empty list made at construction.
			if(pathList != null) {
				if(!TextUtils.isEmpty(photoPath)) {
					mCurrentPhotoPath = photoPath;
				}
				
				// Keeps the shared photo count in step with the restored list before the grid
				// redraws.
				MainApp.getAppInstance().setPhotoNum(pathList.size());
				adapter.myNotifyDataSetChanged(pathList);
			}
		}

	}

	private void initData() {
		localTempImgDir = "mkf";
		gsId = getIntent().getIntExtra("gsId", 0);
		isBask = getIntent().getIntExtra("isBask", 0);

	}

	private void initListener() {
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.layout_top).setOnClickListener(this);
		findViewById(R.id.btn_publish).setOnClickListener(this);
		findViewById(R.id.img_submit).setOnClickListener(this);
		// The add cell sits just after the photos: with 3 photos, positions 0–2 are images and
		// position 3 opens the chooser; at 6 photos no position opens it.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// 仅在点击添加图片的格子时弹出选择框
				if (pathList.size() == 0
						|| (pathList.size() < 6 && position == pathList.size())) {
					showDialog();
					// Frees cached bitmaps before the camera or picker loads more images.
					ImageLoader.getInstance().clearMemoryCache();
					System.gc();
				}
			}
		});
		edtContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the current length against 140, e.g. 12 characters gives "12/140"; the
				// text itself is not cut here.
				txt_num.setText(new StringBuilder(String.valueOf(s.length()))
						.append("/140").toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Back-cancelling the dialog after a successful upload (upload_status 1) closes the
		// screen; before that it shuts down the HTTP connection manager.
		upDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (upload_status == 1) {
					finish();
				} else {
					httpclient.getConnectionManager().shutdown();
				}
			}
		});
	}

	private void initView() {
		mGridView = (ImgGridView) findViewById(R.id.gridView);
		img_good = (ImageView) findViewById(R.id.imageView1);
		txt_num = (TextView) findViewById(R.id.textView1);
		txt_name = (TextView) findViewById(R.id.textView2);
		txt_price = (TextView) findViewById(R.id.textView3);
		txt_size = (TextView) findViewById(R.id.txt_size);
		txt_color = (TextView) findViewById(R.id.txt_color);
		txt_date = (TextView) findViewById(R.id.textView4);
		edtContent = (EditText) findViewById(R.id.editText1);
		showUploadDialog();
		
		adapter = new PicGridAdapter(context, pathList);
		mGridView.setAdapter(adapter);

	}

	/**
	 * Builds a GET of HOST plus m=bask_order&a=goods with user_id, goods_id and index=0. Only a
	 * non-null, successful response reaches showData, so on failure the progress bar stays
	 * visible.
	 */
	private void singleList() {
		StringBuilder sb = new StringBuilder();
		sb.append(JsonRequest.HOST).append("m=bask_order").append("&a=goods");
		sb.append("&user_id=").append(MainApp.getAppInstance().getUser_id());
		sb.append("&goods_id=").append(String.valueOf(gsId));
		sb.append("&index=").append(0);

		String url = sb.toString();
		JsonRequest
				.get(this,
						url,
						new FastJsonHttpResponseHandler<ReleaseSingleResponce>(
								this, ReleaseSingleResponce.class) {

							@Override
							public void onSuccess(int arg0, Header[] arg1,
									ReleaseSingleResponce t) {
								if (t != null && t.success()) {
									showData(t);
								}
							}
						});

	}

	/**
	 * A total of 0 hides the item card. Otherwise, when result parses to 1, the card is filled
	 * from the entry whose id matches gsId or, with no gsId, from the first entry.
	 */
	void showData(ReleaseSingleResponce t) {
		findViewById(R.id.progressBar1).setVisibility(View.GONE);
		if (t != null) {
			if (t.getData().getTotals() == 0) {
				findViewById(R.id.layout_top).setVisibility(View.GONE);
			} else {
				findViewById(R.id.layout_top).setVisibility(View.VISIBLE);
				if (Integer.parseInt(t.getResult()) == 1) {
					List<ReleaseSingleResponce.ReleaseSingleData.GoodsData> goodsDataList = t.getData().getGoods();
					if (gsId > 0) {
						sinleFromOrderdetail(t.getData().getGoods(), gsId);
					} else {
						// Default choice: the first entry, whose index 0 is also recorded through
						// setIsSelect.
						good_id = goodsDataList.get(0).getGoodsId();
						spec_id = goodsDataList.get(0).getSpecId();
						APIManager.loadUrlImage(goodsDataList.get(0).getPic(),
								img_good);
						txt_name.setText(goodsDataList.get(0).getGoodsName());
						txt_price.setText(new StringBuilder(String
								.valueOf(goodsDataList.get(0).getPrice()))
								.append(getString(R.string.gs_yuan)).toString());
						// Colour and size join with two spaces, e.g. colour "Red" and size "38"
						// give "Red  38" plus the gs_yard string; with no colour the text starts
						// with the two spaces.
						String str = "";
						if (!Util.isEmpty(goodsDataList.get(0).getColor())) {
							str = goodsDataList.get(0).getColor();
						}
						if (!Util.isEmpty(goodsDataList.get(0).getSkusize())) {
							str = new StringBuilder(String.valueOf(str))
									.append("  ")
									.append(goodsDataList.get(0).getSkusize())
									.append(getString(R.string.gs_yard))
									.toString();
						}
						txt_size.setText(str);
						txt_date.setText(Util.getDataTime(goodsDataList.get(0)
								.getOrderTime()));
						
						MainApp.getAppInstance().setIsSelect(0);
					}
					if (isBask == 1) {
						findViewById(R.id.img_right).setVisibility(View.GONE);
					}

				}
			}
		}

	}

	/**
	 * Scans every entry for one whose goods id equals gsId. Each match overwrites the card, so the
	 * last match wins, and with no match nothing changes and good_id stays as it was. Unlike the
	 * first-item path, this also fills txt_color and records the matched index i through
	 * setIsSelect.
	 */
	void sinleFromOrderdetail(List<ReleaseSingleResponce.ReleaseSingleData.GoodsData> goodsListData, int gsId) {
		int goodsListSize = goodsListData.size();

		for (int i = 0; i < goodsListSize; i++) {
			if (gsId == goodsListData.get(i).getGoodsId()) {
				good_id = goodsListData.get(i).getGoodsId();
				spec_id = goodsListData.get(i).getSpecId();
				APIManager.loadUrlImage(goodsListData.get(i).getPic(), img_good);
				txt_name.setText(goodsListData.get(i).getGoodsName());
				txt_price.setText(new StringBuilder(String.valueOf(goodsListData.get(i)
						.getPrice())).append(getString(R.string.gs_yuan)).toString());
				String str = "";
				if (!Util.isEmpty(goodsListData.get(i).getColor())) {
					str = goodsListData.get(i).getColor();
				}
				if (!Util.isEmpty(goodsListData.get(i).getSkusize())) {
					str = new StringBuilder(String.valueOf(str)).append("  ")
							.append(goodsListData.get(i).getSkusize())
							.append(getString(R.string.gs_yard)).toString();
				}
				txt_size.setText(str);
				txt_color.setText(goodsListData.get(i).getColor());
				txt_date.setText(Util.getDataTime(goodsListData.get(i)
						.getOrderTime()));
				MainApp.getAppInstance().setIsSelect(i);

			}
		}

	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA) {
			// Any camera result, even a cancel, clears the saved path so a later state save won't
			// carry a finished capture.
			photoPath = null;
		}
		if (requestCode == 0) {
			// The picker's list under "photo_bundle" is appended. A cancelled pick with null data
			// throws inside the try and leaves the list unchanged.
			try {
				Bundle bundle = data.getExtras();
				pathList.addAll(bundle.getStringArrayList("photo_bundle"));
				adapter.myNotifyDataSetChanged(pathList);
			} catch (Exception e) {

			}

		} else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			try {

				if (mCurrentPhotoPath != null) {

					pathList.add(mCurrentPhotoPath);
					// Reaching six photos sets the shared max flag.
					if (pathList.size() >= 6) {
						MainApp.getAppInstance().setMax(true);

					}
					adapter.myNotifyDataSetChanged(pathList);
				}
			} catch (Exception e) {

			}
		} else if (requestCode == 200 && resultCode == RESULT_OK) {
			if (data == null)
				return;
			// The chooser returns the item's fields in extras. Price and order time are shown as
			// given, unlike showData, which adds the currency string and formats the time.
			Bundle bundle = data.getExtras();
			if (null != bundle) {
				good_id = bundle.getInt("goods_id");
				spec_id = bundle.getString("spec_id");
				APIManager.loadUrlImage(bundle.getString("pic"), img_good);
				txt_name.setText(bundle.getString("goods_name"));
				txt_price.setText(bundle.getString("price"));
				String str = "";
				if (!Util.isEmpty(bundle.getString("color"))) {
					str = bundle.getString("color");
				}
				if (!Util.isEmpty(bundle.getString("skusize"))) {
					str = new StringBuilder(String.valueOf(str)).append("  ").append(bundle.getString("skusize")).append(getString(R.string.gs_yard)).toString();
				}
				txt_size.setText(str);
				txt_date.setText(bundle.getString("order_time"));
			}
		}

		// Runs after every result, including cancels, so the shared count always matches pathList.
		MainApp.getAppInstance().setPhotoNum(pathList.size());

		if (upDlg.isShowing()) {
			upDlg.dismiss();
		}

	}

	

	/**
	 * Option 1 starts the camera and any other option opens the gallery picker. Both return
	 * through onActivityResult.
	 */
	private void showDialog() {
		final CharSequence[] items = getResources().getStringArray(
				R.array.camerae_choose);
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.sel_image))
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// item 1 为拍照，其他为从相册选择
						if (item == 1) {
							try {

								// SystemClock.currentThreadTimeMillis counts the CPU time of the
								// current thread, not wall-clock time.
								localTempImgFileName = "upload_img_"
										+ SystemClock.currentThreadTimeMillis();
								File f = PictureUtil.createImageFile(
										localTempImgDir, localTempImgFileName);
								// Both fields are set before launching, so the result handler and
								// a state save know where the camera will write.
								mCurrentPhotoPath = f.getAbsolutePath();
								photoPath = mCurrentPhotoPath;

								// The camera writes the full image to this file URI instead of
								// returning a thumbnail.
								Uri tempUri = Uri.fromFile(f);
								Intent getImageByCamera = new Intent(
										"android.media.action.IMAGE_CAPTURE");
								getImageByCamera.putExtra(
										MediaStore.EXTRA_OUTPUT, tempUri);
								getImageByCamera.putExtra(
										MediaStore.Images.ImageColumns.ORIENTATION, 0);
								startActivityForResult(getImageByCamera,
										REQUEST_CAMERA);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(
										ReleaseSingleActivity2.this,
										getString(R.string.not_found_memory_dir),
										Toast.LENGTH_LONG).show();
							}
						} else {
							// The shared topPicNum is set to 7 before the picker opens.
							MainApp.getAppInstance().topPicNum = 7;
							Intent getImage = new Intent(context,
									SelectPhotoActivity.class);
							startActivityForResult(getImage, 0);
						}

						// Runs right after a screen is launched, not after it returns;
						// onActivityResult updates the count again.
						MainApp.getAppInstance()
								.setPhotoNum(pathList.size());

					}
				}).create();
		dlg.show();

	}
	private void submit(){
		
		RequestParams params = new RequestParams();
		
		// Each photo goes under its own key, uploadfile0, uploadfile1 and so on. If any file is
		// rejected, the method returns without sending anything.
		int i = 0;
		for (String imagePath :pathList) {
			File file = new File(imagePath);
			try {
				params.put("uploadfile" + i++, file);
			} catch (Exception e) {
				return;
			}
			
		}

		// The comment is trimmed before sending; good_id and spec_id come from whichever item the
		// card last showed.
		params.add("goods_id", String.valueOf(good_id));
		params.add("spec_id", spec_id);
		params.add("user_id", MainApp.getAppInstance().getUser_id());
		params.add("comment", new StringBuilder(String.valueOf(edtContent.getText().toString().trim())).toString());
		
		StringBuffer sb = new StringBuffer();
		sb.append(JsonRequest.HOST).append("m=bask_order&a=commit");
		String url = sb.toString();
		JsonRequest.post(this, url, params,
				new FastJsonHttpResponseHandler<CommitResponce>(this,
						CommitResponce.class) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							CommitResponce t) {
						// A null response or a failure flag dismisses the dialog and shows a
						// toast, the server message or submit_fail. Only success reaches
						// uploadSuccess.
						if (t != null) {
							if (t.success()) {
								uploadSuccess(t.getData().getCoin());
							} else {

								if (upDlg != null && upDlg.isShowing()) {
									upDlg.dismiss();
								}
								Toast.makeText(context, t.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						} else {

							if (upDlg != null && upDlg.isShowing()) {
								upDlg.dismiss();
							}
							Toast.makeText(context,
									getString(R.string.submit_fail),
									Toast.LENGTH_SHORT).show();

						}
					}
				});
	}
	private void uploadSuccess(String coin) {
		// upload_status 1 makes a back-cancel of the dialog finish the screen.
		upload_status = 1;
		linearLayout1.setVisibility(View.GONE);
		textView_msg.setText(getString(R.string.p_single_succ));
		textView_btn.setText(getString(R.string.sure));
		// A non-empty coin shows e.g. "+5" followed by the crazy_money string.
		if (!Util.isEmpty(coin)) {
			((LinearLayout) upDlg.findViewById(R.id.layout_coin))
					.setVisibility(View.VISIBLE);
			((TextView) upDlg.findViewById(R.id.tv_coin)).setText("+" + coin + getString(R.string.crazy_money));
		}
		// Clears the sent photos, zeroes the shared count and asks MainApp to reload its list from
		// index 0.
		if (pathList.size() > 0) {
			pathList.clear();
		}
		
		MainApp.getAppInstance().setPhotoNum(0);
		MainApp.getAppInstance().getSingleList(0,null,null);
		// Replaces the dialog button's earlier listener, so after success it closes the screen
		// instead of shutting down the connection.
		textView_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upDlg.dismiss();
				finish();
			}
		});

	}
	/**
	 * Builds the dialog only once. It can be closed with back but not by touching outside, and it
	 * keeps references to its message, button and progress area.
	 */
	void showUploadDialog() {

		if (upDlg == null) {
			upDlg = new Dialog(this, R.style.GoodDetDialog);
			upDlg.setContentView(R.layout.upimg_dialog);
			upDlg.setCanceledOnTouchOutside(false);
			upDlg.setCancelable(true);
			WindowManager.LayoutParams lay = upDlg.getWindow().getAttributes();
			setParams(lay);
			linearLayout1 = (LinearLayout) upDlg
					.findViewById(R.id.linearLayout1);
			textView_msg = (TextView) upDlg.findViewById(R.id.textView_msg);
			textView_btn = (TextView) upDlg.findViewById(R.id.textView_btn);
			textView_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					upDlg.dismiss();
					httpclient.getConnectionManager().shutdown();
				}
			});
		}
	}

	/**
	 * Fills the screen below the status bar: the height is the screen height minus the top of the
	 * visible frame, e.g. 1920 − 72 = 1848 pixels, and the width is the full screen width.
	 */
	private void setParams(WindowManager.LayoutParams lay) {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();
		View view = this.getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		lay.height = dm.heightPixels - rect.top;
		lay.width = dm.widthPixels;
	}

	@Override
	protected void onStop() {// 释放内存
		super.onStop();
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_publish:
		case R.id.img_submit:
			// Submitting needs at least one photo; with none, the sel_image prompt appears as a
			// toast.
			if (pathList != null && pathList.size() > 0) {
				submit();
			} else {

				Toast.makeText(context, getString(R.string.sel_image),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.layout_top:
			// Picking another item is allowed only when isBask is 0; the current good_id is
			// passed, and the choice comes back under request code 200.
			if (isBask == 0) {
				Intent intent = new Intent(context, SelectSingleActivity.class);
				intent.putExtra("gsId", good_id);
				startActivityForResult(intent, 200);
			}
			break;
		}
	}

}
