/*
 * Lets the user attach photos to a purchased item and post them with a comment, showing a running
 * character count out of 140. onCreate binds the views and fetches the user's goods. The last grid
 * cell opens a camera-or-gallery choice, and each chosen file is decoded twice: once as a 100x100
 * grid thumbnail in bitmapList and once as a larger upload bitmap in pathBitmapList. Gallery and
 * restored images are decoded on worker threads, and their results are posted back to the
 * UI-thread handler. Publishing runs UploadFileTask, whose submit() posts every upload bitmap as
 * Base64 form fields and reports the reply to the handler as message 200 or 202.
 */
package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.adapter.PicGridAdapter2;
import com.jalleto.customer.bean.ReleaseSingleResponce;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.pay.Base64;
import com.jalleto.customer.photo.BitmapUtil;
import com.jalleto.customer.photo.SelectPhotoActivity;
import com.jalleto.customer.tool.Util;
import com.jalleto.customer.ui.ImgGridView;
import com.jalleto.customer.util.PictureUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.MessageFormat;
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

/*
 * 晒单界面
 */
public class ReleaseSingleActivity extends BaseActivity {

	/**
	 * Shows the thumbnails in bitmapList through PicGridAdapter2.
	 */
	private ImgGridView mGridView;

	private ImageView img_good;
	private TextView txt_num;
	private TextView txt_name;
	private TextView txt_price;
	private TextView txt_size;
	private TextView txt_color;
	private TextView txt_date;
	private EditText edtContent;
	/**
	 * File path of every chosen image, in the order added. It is saved across recreation and
	 * handed to the adapter on each refresh.
	 */
	private ArrayList<String> pathList = new ArrayList<String>();
	/**
	 * Grid thumbnails. New ones go in at index 0 so the plus tile stays last, and the list is
	 * capped at six entries.
	 */
	private List<Bitmap> bitmapList;
	/**
	 * One decoded bitmap per accepted image; submit() uploads exactly these, and its size is
	 * reported to MainApp as the photo count.
	 */
	private List<Bitmap> pathBitmapList;
	/**
	 * Latest gallery selection; MyRunnable copies the reference when it is constructed.
	 */
	private ArrayList<String> photoList;

	private PicGridAdapter2 mAdapter;
	Context context;
	private Bitmap myBitmap;
	private Bitmap minBitmap;
	/**
	 * Goods id from the intent; 0 means none was given, so showData displays the first goods
	 * returned.
	 */
	private int gsId;
	/**
	 * From the intent: 0 lets the top area open the goods picker, and 1 hides the right arrow.
	 */
	private int isBask;
	/**
	 * Set to 1 only by a successful upload; cancelling the dialog then closes the activity instead
	 * of aborting.
	 */
	private int upload_status;// 成功返回状态
	/**
	 * Gates the publish buttons; it is false until an image result arrives and stays false while
	 * MyRunnable decodes.
	 */
	private boolean isfinish;
	private Dialog upDlg;
	private LinearLayout linearLayout1;
	private TextView textView_msg;
	private TextView textView_btn;
	private String localTempImgDir;
	private String localTempImgFileName;
	/**
	 * good_id and spec_id are formatted into the upload URL by submit().
	 */
	private int good_id;
	private String spec_id;
	/**
	 * Kept as a field so the dialog's cancel and button handlers can shut down its connection
	 * manager while an upload runs.
	 */
	HttpClient httpclient;

	/**
	 * Camera request code; the gallery uses 0 and the goods picker uses 200.
	 */
	private static final int REQUEST_CAMERA = 1;
	/**
	 * File the camera was told to write to; the camera result reads the photo from here, not from
	 * the returned intent.
	 */
	private String mCurrentPhotoPath;
	/**
	 * Same path as mCurrentPhotoPath, but cleared once any camera result arrives. It is saved in
	 * state so a shot still pending at recreation is restored.
	 */
	private String photoPath;

	@Override
	protected void clearData() {

		// Drops references to the grid, adapter, dialog and bitmaps; pathList is kept.
		mGridView = null;
		mAdapter = null;
		upDlg = null;
		myBitmap = null;
		minBitmap = null;
		bitmapList = null;
		pathBitmapList = null;
		photoList = null;

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Only paths are saved, not bitmaps; onCreate decodes them again from these paths.
		outState.putStringArrayList("pathList", pathList);
		outState.putString("photoPath", photoPath);

		super.onSaveInstanceState(outState);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before singleList and the adapter: it reads gsId, creates the bitmap
		// lists and builds upDlg, which is used further down.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single);
		context = this;

		initView();
		singleList();

		// The adapter shares these list instances, so later additions appear after
		// myNotifyDataSetChanged.
		mAdapter = new PicGridAdapter2(context, bitmapList, pathBitmapList, pathList);

		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Only the last cell reacts, which is the plus tile until the app-wide max flag is
				// set. Once six thumbnails fill the grid, the picker no longer opens.
				if (bitmapList.size() > 0 && position == bitmapList.size() - 1) {
					if (!MainApp.getAppInstance().isMax()) {

						showDialog();
						// Frees image-loader memory before the picker or camera allocates more
						// bitmaps.
						ImageLoader.getInstance().clearMemoryCache();
						System.gc();
					}
				}

			}

		});
		findViewById(R.id.img_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.layout_top).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 200 returns the chosen goods to onActivityResult.
				if (isBask == 0) {
					Intent in = new Intent(context, SelectSingleActivity.class);
					in.putExtra("gsId", good_id);
					startActivityForResult(in, 200);
				}
			}
		});
		edtContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				// Shows the current length against 140, for example "12/140".
				txt_num.setText(s.length() + "/140");

			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		findViewById(R.id.btn_publish).setOnClickListener(onClickListener);
		findViewById(R.id.img_submit).setOnClickListener(onClickListener);
		// After a successful upload, dismissing by back ends the activity. Otherwise it aborts the
		// running request, so execute in submit() throws.
		upDlg.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				if (upload_status == 1) {
					finish();
				} else if (httpclient != null) {
					httpclient.getConnectionManager().shutdown(); // 关闭httpconnection上传线程
				}
			}
		});

		// initView has already added a plus tile, so both lists are emptied and one tile is
		// re-added before the saved paths are decoded again off the UI thread.
		if (savedInstanceState != null) {
			pathList = savedInstanceState.getStringArrayList("pathList");
			photoPath = savedInstanceState.getString("photoPath");
			if (pathList != null) {
				bitmapList.removeAll(bitmapList);
				pathBitmapList.removeAll(pathBitmapList);
				ImageView image = new ImageView(context);
				image.setImageResource(R.drawable.photograph_pic_plus);
				bitmapList.add(((BitmapDrawable) image.getDrawable()).getBitmap());
				if (!TextUtils.isEmpty(photoPath) && !pathList.contains(photoPath)) {
					// A camera shot whose result has not yet arrived is kept in the saved path, so
					// it is added here, once, and decoded with the rest.
					pathList.add(photoPath);
				}

				Thread t = new Thread(new MyRunnable2());
				t.start();
			}
		}
	}

	OnClickListener onClickListener = new OnClickListener() {
		public void onClick(View v) {

			// isfinish is false before any image result and while a gallery batch is still
			// decoding.
			if (isfinish) {
				// sumbitVoid also requires at least one upload bitmap.
				sumbitVoid();
			} else {
				Toast.makeText(context, getString(R.string.sel_image), Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void initView() {
		// Missing extras default to 0, which means no preselected goods and a selectable top area.
		gsId = getIntent().getIntExtra("gsId", 0);
		isBask = getIntent().getIntExtra("isBask", 0);
		mGridView = (ImgGridView) findViewById(R.id.gridView);
		img_good = (ImageView) findViewById(R.id.imageView1);
		txt_num = (TextView) findViewById(R.id.textView1);
		txt_name = (TextView) findViewById(R.id.textView2);
		txt_price = (TextView) findViewById(R.id.textView3);
		txt_size = (TextView) findViewById(R.id.txt_size);
		txt_color = (TextView) findViewById(R.id.txt_color);
		txt_date = (TextView) findViewById(R.id.textView4);
		edtContent = (EditText) findViewById(R.id.editText1);
		// The plus tile is the only entry at first, so the grid shows just the add button.
		bitmapList = new ArrayList<Bitmap>();
		pathBitmapList = new ArrayList<Bitmap>();
		ImageView image = new ImageView(context);
		image.setImageResource(R.drawable.photograph_pic_plus);
		bitmapList.add(((BitmapDrawable) image.getDrawable()).getBitmap());
		// Resets the app-wide max flag so the picker can open on a fresh screen.
		MainApp.getAppInstance().setMax(false);
		isfinish = false;
		showUploadDialog();
		// Directory name passed to PictureUtil.createImageFile for camera shots.
		localTempImgDir = "mkf";

	}

	private void singleList() {
		StringBuilder sb = new StringBuilder();
		// GET request for this user's goods with index 0; goods_id is "0" when no id came with the
		// intent.
		sb.append(JsonRequest.HOST).append("m=bask_order").append("&a=goods").append("&user_id=")
				.append(MainApp.getAppInstance().getUser_id()).append("&goods_id=").append(String.valueOf(gsId))
				.append("&index=").append(0);

		String url = sb.toString();
		JsonRequest.get(this, url, new FastJsonHttpResponseHandler<ReleaseSingleResponce>(this,
				ReleaseSingleResponce.class) {

			@Override
			public void onSuccess(int arg0, Header[] arg1, ReleaseSingleResponce t) {
				// On failure or an unsuccessful reply, showData is not called, so the progress bar
				// stays visible.
				if (null != t && t.success()) {
					showData(t);
				}
			}
		});
	}

	void showData(ReleaseSingleResponce t) {
		// The response is only shown when result is "1" and totals is non-zero; zero totals hide
		// the goods area entirely.
		findViewById(R.id.progressBar1).setVisibility(View.GONE);

		if (t != null) {
			if (t.getData().getTotals() == 0) {
				findViewById(R.id.layout_top).setVisibility(View.GONE);
			} else {
				findViewById(R.id.layout_top).setVisibility(View.VISIBLE);
				if (Integer.parseInt(t.getResult()) == 1) {
					List<ReleaseSingleResponce.ReleaseSingleData.GoodsData> goodsDataList = t.getData().getGoods();
					// A positive gsId selects the matching goods; otherwise the first entry is
					// shown and recorded as selection 0.
					if (gsId > 0) {
						sinleFromOrderdetail(t.getData().getGoods(), gsId);
					} else {
						good_id = goodsDataList.get(0).getGoodsId();
						spec_id = goodsDataList.get(0).getSpecId();
						APIManager.loadUrlImage(goodsDataList.get(0).getPic(), img_good);
						txt_name.setText(goodsDataList.get(0).getGoodsName());
						txt_price.setText(String.valueOf(goodsDataList.get(0).getPrice()) + getString(R.string.gs_yuan));
						// The size line joins colour and size with two spaces, for example "Red"
						// and "42" give "Red  42" followed by the yard string. Either part is left
						// out when empty.
						String str = "";
						if (!Util.isEmpty(goodsDataList.get(0).getColor())) {
							str = goodsDataList.get(0).getColor();
						}
						if (!Util.isEmpty(goodsDataList.get(0).getSkusize())) {
							str = str + "  " + goodsDataList.get(0).getSkusize()
									+ getString(R.string.gs_yard);
						}
						txt_size.setText(str);
						txt_date.setText(Util.getDataTime(goodsDataList.get(0).getOrderTime()));
						MainApp.getAppInstance().setIsSelect(0);// 默认第一个
					}
					if (isBask == 1) {
						findViewById(R.id.img_right).setVisibility(View.GONE);
					}

				}
			}
		}
	}

	void sinleFromOrderdetail(List<ReleaseSingleResponce.ReleaseSingleData.GoodsData> goodsListData, int gsId) {
		// Scans every entry and fills the header from each whose id equals gsId, so the last match
		// wins. If none match, the header keeps its old values.
		int goodsListSize = goodsListData.size();

		for (int i = 0; i < goodsListSize; i++) {

			if (gsId == goodsListData.get(i).getGoodsId()) {
				good_id = goodsListData.get(i).getGoodsId();
				spec_id = goodsListData.get(i).getSpecId();
				APIManager.loadUrlImage(goodsListData.get(i).getPic(), img_good);
				txt_name.setText(goodsListData.get(i).getGoodsName());
				txt_price.setText(String.valueOf(goodsListData.get(i).getPrice()) + getString(R.string.gs_yuan));
				String str = "";
				if (!Util.isEmpty(goodsListData.get(i).getColor())) {
					str = goodsListData.get(i).getColor();
				}
				if (!Util.isEmpty(goodsListData.get(i).getSkusize())) {
					str = str + "  " + goodsListData.get(i).getSkusize() + getString(R.string.gs_yard);
				}

				txt_size.setText(str);
				txt_color.setText(goodsListData.get(i).getColor());
				txt_date.setText(Util.getDataTime(goodsListData.get(i).getOrderTime()));
				// Records the index of the matched goods as the app-wide selection.
				MainApp.getAppInstance().setIsSelect(i);
			}
		}

	}

	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getContentResolver();
		// Any camera result, whether it succeeded or was cancelled, clears the pending path so a
		// later restore does not add it again.
		if (requestCode == REQUEST_CAMERA) {
			photoPath = null;
		}
		// The gallery result is taken without a resultCode check. Missing data or extras throw and
		// are ignored, leaving the lists unchanged.
		if (requestCode == 0) {

			try {
				// photoList must be assigned before MyRunnable is built, because the runnable
				// copies the reference at construction.
				photoList = data.getExtras().getStringArrayList("photo_bundle");
				pathList.addAll(photoList);
				Thread t = new Thread(new MyRunnable());
				t.start();
			} catch (Exception e) {

			}

		} else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			// 调用系统camera后返回的数据，处理并显示为缩略图
			super.onActivityResult(requestCode, resultCode, data);
			try {
				if (mCurrentPhotoPath != null) {
					// Camera photos are decoded here on the UI thread: 1080 wide for upload and
					// 100x100 for the grid.
					pathList.add(mCurrentPhotoPath);
					myBitmap = getThumbBitmap(mCurrentPhotoPath, 1080);
					minBitmap = PictureUtil.getSmallBitmap(mCurrentPhotoPath, 100, 100);

					bitmapList.add(0, minBitmap);

					// With the plus tile plus six photos the list reaches seven, so the last
					// entry, the plus tile, is removed and the max flag set.
					if (bitmapList.size() > 6) {
						MainApp.getAppInstance().setMax(true);
						bitmapList.remove(bitmapList.size() - 1);
					}
					pathBitmapList.add(myBitmap);
					mAdapter.myNotifyDataSetChanged(pathList);
				}
			} catch (Exception e) {

			}
			// Set even when decoding threw, since the check in sumbitVoid still guards against an
			// empty upload list.
			isfinish = true;
		} else if (requestCode == 200 && resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			Bundle bundle = data.getExtras();
			if (bundle != null) {

				// The goods picker returns its fields in extras; the price is shown as given,
				// without the currency suffix used by showData.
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
					str = str + "  " + bundle.getString("skusize") + getString(R.string.gs_yard);
				}
				txt_size.setText(str);
				txt_date.setText(bundle.getString("order_time"));
			}

		}
		// Runs for every request code, keeping the app's photo count equal to the number of upload
		// bitmaps.
		MainApp.getAppInstance().setPhotoNum(pathBitmapList.size());
		if (upDlg.isShowing()) {
			upDlg.dismiss();
		}
	}

	private Bitmap getRealBitmap(Bitmap oldBitmap, String photoPath) {

		// Integer height/width ratio, for example 1200x1600 gives 1. This method returns a
		// 1080-wide decode only for widths above 1080 with a ratio below 5, and null otherwise.
		int scale = oldBitmap.getHeight() / oldBitmap.getWidth();
		Bitmap newBitmap = null;
		if (oldBitmap.getWidth() > 640 && scale < 5) {
			if (oldBitmap.getWidth() > 1080) {
				try {
					newBitmap = getThumbBitmap(photoPath, 1080);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return newBitmap;
	}

	// 压缩图片
	private Bitmap getResultBitmap(String photoPath) {
		// Reads only the bounds first, then picks the decode. For example, 3000x4000 is above 1080
		// wide and becomes a 1080 request, and 800x1000 is decoded at full size. Images 640 wide
		// or less, or at least five times taller than wide, return null and trigger message 102.
		// Any exception also yields null, and addDecodedBitmap then drops that image.
		Bitmap newBitmap = null;
		try {
			FileInputStream fis = new FileInputStream(new File(photoPath));
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(fis, null, opts);
			int scale = opts.outHeight / opts.outWidth;
			if (opts.outWidth > 640 && scale < 5) {
				if (opts.outWidth > 1080) {
					newBitmap = getThumbBitmap(photoPath, 1080);
				} else {
					newBitmap = getThumbBitmap(photoPath, 0);
				}

			} else {
				handler.sendEmptyMessage(102);
			}

		} catch (Exception e) {
		}
		return newBitmap;
	}

	/**
	 * 图片压缩
	 */
	private Bitmap getThumbBitmap(String oldPath, int bitmapMaxWith) throws Exception {
		// A positive bitmapMaxWith asks for a sampled decode near that width. Zero decodes at full
		// size. Exceptions propagate to the caller.
		Bitmap newBitmap = null;
		if (bitmapMaxWith > 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(oldPath, options);
			int height = options.outHeight;
			int width = options.outWidth;
			int reqHeight = bitmapMaxWith;
			int reqWidth = bitmapMaxWith;
			if (height != 0) {
				// Example: a 3000x4000 photo with a request of 1080 gives reqHeight 1440.
				reqHeight = reqWidth * height / width;
			}

			// The sample size follows the request, so 3000x4000 asked at 1080 wide decodes at
			// 1000x1333.
			options.inSampleSize = PictureUtil.calculateInSampleSize(options, reqWidth, reqHeight);
			// The first pass only filled outWidth and outHeight, so the flag is cleared before
			// decoding pixels through a new stream.
			options.inJustDecodeBounds = false;
			FileInputStream fis = new FileInputStream(new File(oldPath));
			Bitmap bitMap = BitmapFactory.decodeStream(fis, null, options);

			newBitmap = bitMap;

		} else {
			FileInputStream fis = new FileInputStream(new File(oldPath));

			Bitmap bitMap = BitmapFactory.decodeStream(fis, null, null);

			newBitmap = bitMap;
		}
		// Both branches pass through BitmapUtil.reviewPicRotate with the source path.
		newBitmap = BitmapUtil.reviewPicRotate(newBitmap, oldPath);
		return newBitmap;
	}

	/**
	 * Built in a field initializer on the UI thread, so every case below runs there. 200 is an
	 * upload reply, 202 a non-200 HTTP status, 102 an image too small, and 103 a grid refresh.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 200:
				System.out.println("msg.getData()==" + msg.getData());
				// An empty message 200, sent when submit() throws, carries an empty bundle. Its
				// result reads 0, so the failure branch shows the generic failure toast.
				if (msg.getData().getInt("result") == 1) {
					upload_status = 1;
					linearLayout1.setVisibility(View.GONE);
					textView_msg.setText(getString(R.string.p_single_succ));
					textView_btn.setText(getString(R.string.sure));
					String coin = msg.getData().getString("coin");
					// A reward such as coin "5" is shown as "+5" followed by the currency string.
					if (!Util.isEmpty(coin)) {
						LinearLayout coinLayout = (LinearLayout) upDlg.findViewById(R.id.layout_coin);
						coinLayout.setVisibility(View.VISIBLE);
						TextView tvCoin = (TextView) upDlg.findViewById(R.id.tv_coin);
						tvCoin.setText("+" + coin + getString(R.string.crazy_money));
					}
					// Uploaded bitmaps are discarded and the count reset. The dialog button is
					// rebound so it closes the screen with result 251.
					if (pathBitmapList.size() > 0) {
						pathBitmapList.clear();
					}
					MainApp.getAppInstance().setPhotoNum(0);
					MainApp.getAppInstance().getSingleList(0, null, null); // 获取晒单list
					textView_btn.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							upDlg.dismiss();
							setResult(251);
							finish();
						}
					});
				} else {
					if (!Util.isEmpty(msg.getData().getString("msg"))) {
						Toast.makeText(context, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, getString(R.string.submit_fail), Toast.LENGTH_SHORT).show();
					}
					// Closing the dialog after a failure leaves the images in place so publishing
					// can be retried.
					upDlg.dismiss();
				}
				break;
			case 202:
				Toast.makeText(context, getString(R.string.p_single_fail), Toast.LENGTH_SHORT).show();
				upDlg.dismiss();
				break;
			case 102:
				Toast.makeText(context, getString(R.string.img_leak), Toast.LENGTH_SHORT).show();
				break;
			case 103:
				// Passes the current pathList, which may be a new list after a restore.
				MainApp.getAppInstance().setPhotoNum(pathBitmapList.size());
				mAdapter.myNotifyDataSetChanged(pathList);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public class UploadFileTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Shows the dialog before submit() runs; results arrive through the handler, so
			// onPostExecute has nothing to do.
			upDlg.show();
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
		// Each upload bitmap becomes a JPEG at quality 90, Base64-encoded under image1, image2 and
		// so on, followed by the comment field.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(pathBitmapList.size());
		ByteArrayOutputStream bao;
		String ba;
		Bitmap bitmapOrg;
		for (int i = 0; i < pathBitmapList.size(); i++) {
			bitmapOrg = pathBitmapList.get(i);
			bao = new ByteArrayOutputStream();
			bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 90, bao);
			ba = Base64.encode(bao.toByteArray());
			nameValuePairs.add(new BasicNameValuePair("image" + (i + 1), ba));
		}
		nameValuePairs.add(new BasicNameValuePair("comment",
				(edtContent.getText().toString().trim()).replace("//s+/g", "")));
		try {
			// The single_url resource is formatted with goods id, spec id and user id, and then
			// the version and os parameters are appended.
			String postUrl = APIManager.HOST
					+ new MessageFormat(getString(R.string.single_url)).format(new Object[] { String.valueOf(good_id),
							spec_id, MainApp.getAppInstance().getUser_id() }) + "&g=" + APIManager.getVersionParam()
					+ "&os=android";
			// Stored before execute so the dialog handlers can shut it down; connecting and
			// reading each time out after 20 seconds.
			httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
			HttpPost httppost = new HttpPost(postUrl);
			UrlEncodedFormEntity obj = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			obj.setChunked(true);
			httppost.setEntity(obj);
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(response.getEntity());

				JSONObject jsonObject;
				jsonObject = new JSONObject(strResult);
				Message msg = null;
				if (jsonObject != null) {
					Bundle bundle = new Bundle();
					// A result of 1 forwards the coin; any other result forwards the server's
					// message for the toast.
					if (jsonObject.getInt("result") == 1) {
						// A missing "data" throws and ends up in the catch below; its coin is
						// shown in the success dialog.
						bundle.putString("coin", jsonObject.getJSONObject("data").optString("coin"));
						bundle.putInt("result", jsonObject.getInt("result"));
					} else {
						bundle.putInt("result", jsonObject.getInt("result"));
						bundle.putString("msg", jsonObject.getString("message"));
					}
					msg = new Message();
					msg.setData(bundle);
					msg.what = 200;
					// Recorded for any parsed reply; the success button later replaces it with
					// 251.
					setResult(300, null);
				}
				handler.sendMessage(msg);

			} else {
				handler.sendEmptyMessage(202);
			}
		} catch (Exception e) {
			// Any exception, including a timeout or an aborted connection, reaches the handler as
			// an empty message 200.
			handler.sendEmptyMessage(200);
		}
	}

	private void sumbitVoid() {
		// Uploading starts only when at least one upload bitmap exists.
		if (pathBitmapList != null && pathBitmapList.size() > 0) {

			new UploadFileTask().execute();

		} else {
			Toast.makeText(context, getString(R.string.sel_image), Toast.LENGTH_SHORT).show();
		}
	}

	void showUploadDialog() {
		// Built once and reused. Back cancels it but outside taps do not. Its button first
		// dismisses and aborts, and it is rebound after a successful upload.
		if (upDlg == null) {
			upDlg = new Dialog(this, R.style.GoodDetDialog);
			upDlg.setContentView(R.layout.upimg_dialog);
			upDlg.setCanceledOnTouchOutside(false);
			upDlg.setCancelable(true);
			WindowManager.LayoutParams lay = upDlg.getWindow().getAttributes();
			setParams(lay);
			linearLayout1 = (LinearLayout) upDlg.findViewById(R.id.linearLayout1);
			textView_msg = (TextView) upDlg.findViewById(R.id.textView_msg);
			textView_btn = (TextView) upDlg.findViewById(R.id.textView_btn);
			textView_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					upDlg.dismiss();
					if (httpclient != null)
						httpclient.getConnectionManager().shutdown(); // 关闭httpconnection上传线程
				}
			});
		}
	}

	private void setParams(WindowManager.LayoutParams lay) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		Rect rect = new Rect();
		View view = getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		// The dialog fills the width and everything below the status bar, for example a 1920-pixel
		// screen with a frame top of 72 gives 1848.
		lay.height = dm.heightPixels - rect.top;
		lay.width = dm.widthPixels;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releases cached images whenever the screen leaves view.
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
	}

	private void showDialog() {
		CharSequence[] items = getResources().getStringArray(R.array.camerae_choose);
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle(getString(R.string.sel_image))
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						// item为1时拍照，否则从相册中选择图片
						if (item == 1) {
							try {
								// The file name uses the thread's CPU time, and the camera writes
								// the full image to this file through EXTRA_OUTPUT.
								localTempImgFileName = "upload_img_" + SystemClock.currentThreadTimeMillis();
								File f = PictureUtil.createImageFile(localTempImgDir, localTempImgFileName);
								mCurrentPhotoPath = f.getAbsolutePath();
								// Copied into photoPath so the shot survives recreation before its
								// result arrives.
								photoPath = mCurrentPhotoPath;
								Uri tempUri = Uri.fromFile(f); // 获取文件的URI
								Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
								getImageByCamera.putExtra("orientation", 0);
								startActivityForResult(getImageByCamera, REQUEST_CAMERA);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(ReleaseSingleActivity.this,
										getString(R.string.not_found_memory_dir), Toast.LENGTH_LONG)
										.show();
							}
						} else {
							// 从相册中选择图片
							MainApp.getAppInstance();
							// Sets a static on MainApp before opening the gallery picker, whose
							// result uses request code 0.
							MainApp.topPicNum = 7;
							Intent getImage = new Intent(context, SelectPhotoActivity.class); // 图片选择界面
							startActivityForResult(getImage, 0);
						}

						// Runs as soon as an option is picked, before either picker returns.
						MainApp.getAppInstance().setPhotoNum(pathBitmapList.size());
					}
				}).create();
		dlg.show();
	}

	public class MyRunnable implements Runnable {
		/**
		 * Holds the selection as it was when this runnable was built.
		 */
		private final ArrayList<String> photos = photoList;

		@Override
		public void run() {
			// Blocks publishing until the whole batch is decoded.
			isfinish = false;
			for (int i = 0; i < photos.size(); i++) {
				try {
					// Both decodes run on this worker thread; only the list updates are posted to
					// the UI thread.
					final Bitmap small = PictureUtil.getSmallBitmap(photos.get(i), 100, 100);

					final Bitmap result = getResultBitmap(photos.get(i));

					handler.post(new Runnable() {
						public void run() {
							addDecodedBitmap(small, result);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Queued after every posted add, so the refresh sees all of them, because the handler
			// runs its queue in order.
			handler.sendEmptyMessage(103);

			isfinish = true;

		}

	}

	//图片回显到界面
	public class MyRunnable2 implements Runnable {
		/**
		 * Copies pathList when built, after onCreate has appended any pending camera path.
		 */
		private final ArrayList<String> paths = new ArrayList<String>(pathList);

		@Override
		public void run() {
			for (int i = 0; i < paths.size(); i++) {
				try {
					final Bitmap small = PictureUtil.getSmallBitmap(paths.get(i), 100, 100);

					final Bitmap result = getResultBitmap(paths.get(i));
					handler.post(new Runnable() {
						public void run() {
							addDecodedBitmap(small, result);
						}
					});
				} catch (Exception e) {
				}
				// Sent once per image, so the grid fills in as each file is decoded.
				handler.sendEmptyMessage(103);
			}
			isfinish = true;
		}

	}

	// Runs on the UI thread, which alone changes the grid's lists.
	private void addDecodedBitmap(Bitmap small, Bitmap result) {
		// A null upload bitmap means the image was rejected, so no thumbnail is added, though its
		// path stays in pathList.
		if (result != null) {
			bitmapList.add(0, small);
			pathBitmapList.add(result);
		}
		// For example, the plus tile plus six photos makes seven entries, so the tile is dropped
		// and the max flag stops the picker from opening again.
		if (bitmapList.size() > 6) {
			MainApp.getAppInstance().setMax(true);
			bitmapList.remove(bitmapList.size() - 1);
		}
	}
}
