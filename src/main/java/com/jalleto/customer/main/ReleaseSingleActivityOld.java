/*
 * Lets the current user post a review of an ordered item, with photos and a text whose length is
 * shown against 140. On start it fetches the user's ordered goods from the singlable_url endpoint.
 * It fills the header with the record matching the "gsId" extra, or with the first record, and
 * SelectSingleActivity can swap that record later. Photos come either from the camera, written to
 * a fixed file, or as paths from SelectPhotoActivity decoded on a worker thread; each lands as a
 * 100-pixel thumbnail in bitmapList and as an upload bitmap in pathBitmapList. Publishing runs
 * submit on an AsyncTask, which posts every bitmap as a Base64 JPEG form field and reports back
 * through handler messages that drive the upload dialog. Selection state is shared through
 * MainApp: the max flag, the photo count, the selected index and a bitmap list that can replace
 * the local one.
 */
package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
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
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.net.JSONObjectHandler;
import com.jalleto.customer.pay.Base64;
import com.jalleto.customer.photo.BitmapUtil;
import com.jalleto.customer.photo.SelectPhotoActivity;
import com.jalleto.customer.tool.Util;
import com.jalleto.customer.ui.ImgGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 晒单发布
 */
public class ReleaseSingleActivityOld extends BaseActivity {

    /**
     * 上传显示
     */
    private Dialog upDlg;

    /**
     * 晒单内容输入框
     */
    private EditText edtContent;

    /**
     * Thumbnails shown in the grid. The last entry is the plus-tile bitmap added in initView; new
     * thumbnails are inserted at index 0, so the tile stays last until the list grows past six and
     * the tile is dropped.
     */
    private List<Bitmap> bitmapList;
    /**
     * Full-size bitmaps that submit encodes and uploads, one form field each. showDialog and
     * submit swap this reference for the list held in MainApp whenever that list is non-null.
     */
    private List<Bitmap> pathBitmapList;
    /**
     * File paths returned by SelectPhotoActivity under "photo_bundle", read by MyRunnable on its
     * worker thread.
     */
    private ArrayList<String> photoList;

    /**
     * 照相请求码
     */
    private static final int REQUEST_CAMERA = 1;

    /**
     * Directory under external storage and base file name of the camera capture. showDialog points
     * the camera output here and onActivityResult reads the same path back, so both must stay in
     * step.
     */
    private String localTempImgDir, localTempImgFileName;

    /**
     * Scratch bitmaps reused by both the camera branch and MyRunnable.
     */
    private Bitmap minBitmap, myBitmap;

    Context context;

    private PicGridAdapter mAdapter;
    private ImgGridView mGridView;

    private byte[] mContent;

    private TextView txt_num, txt_name, txt_price, txt_size, txt_color, txt_date;

    private ImageView img_good;

    /**
     * Goods id passed in by the caller. The default of 0 means none was given, so parseJson falls
     * back to the first record.
     */
    private int gsId;

    /**
     * When 0, tapping the header opens the item picker; when 1, that tap does nothing and
     * parseJson hides the img_right view.
     */
    private int isBask;

    /**
     * Id of the item the review is for, set by parseJson, sinleFromOrderdetail or the
     * SelectSingleActivity result, and sent in the upload URL together with spec_id.
     */
    private int good_id;
    private String spec_id;

    /**
     * Gate for both publish controls: false until a camera shot returns or MyRunnable finishes,
     * and false again while MyRunnable is decoding.
     */
    private boolean isfinish;

    /**
     * Client of the upload in progress, kept in a field so the dialog's cancel listener and button
     * can shut its connection manager down and abort the request.
     */
    HttpClient httpclient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single);

        // Must be set before initView, which builds an ImageView with this context.
        context = this;

        // initView must run before the adapter is built and before the cancel listener is attached
        // below, since it creates both lists and upDlg.
        initView();

        // Starts the asynchronous fetch of the goods list; the header is filled later in its
        // callback.
        singleList();

        // 设置适配器
        mAdapter = new PicGridAdapter(context, bitmapList, pathBitmapList);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int pos,
                                    long arg3) {
                // 非空判断，判断点击的Item是否为添加按钮
                if (bitmapList.size() > 0 && pos == bitmapList.size() - 1) {
                    // The tapped cell is the plus tile only when it is the last one. Example: 3
                    // photos plus the tile give size 4, so position 3 opens the dialog. Once the
                    // list passes six the tile is removed and the max flag is set, so the dialog
                    // stays shut.
                    if (!MainApp.getAppInstance().isMax()) {
                        // 显示添加图片对话框
                        showDialog();
                        // 清空缓存
                        ImageLoader.getInstance().clearMemoryCache();
                        // Memory is freed before the picker opens, ahead of decoding more bitmaps.
                        System.gc();
                    }
                }
            }
        });

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.layout_top).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The reviewed item can be changed only when isBask is 0; the pick comes back in
                // onActivityResult with request code 200.
                if (isBask == 0) {
                    Intent intent = new Intent(context,
                            SelectSingleActivity.class);
                    intent.putExtra("gsId", good_id);
                    startActivityForResult(intent, 200);
                }
            }
        });

        // 监听
        edtContent.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Only displays the length against 140; nothing in this watcher blocks longer
                // text. Example: 25 characters show "25/140".
                int cur_text = s.length();
                txt_num.setText(cur_text + "/140");
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

        // Both publish controls share one listener, so they behave identically.
        findViewById(R.id.btn_publish).setOnClickListener(onClickListener);
        findViewById(R.id.img_submit).setOnClickListener(onClickListener);

        upDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                // upload_status becomes 1 only after a successful post, so cancelling then closes
                // the screen. Otherwise cancelling shuts down the HTTP client, which makes the
                // pending execute in submit throw and the failure path run.
                if (upload_status == 1) {
                    finish();
                } else // 中断网络连接
                {
                    if (httpclient != null)
                        httpclient.getConnectionManager().shutdown();
                }
            }
        });
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            // Publishing is allowed only once a photo step has completed; before that only the
            // sel_image toast appears.
            if (isfinish)
                sumbitVoid();
            else
                Toast.makeText(context, getString(R.string.sel_image),
                        Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Overrides the BaseActivity hook by dropping references to the grid, adapter, dialog and
     * bitmaps so they can be collected.
     */
    @Override
    protected void clearData() {
        mGridView = null;
        mAdapter = null;
        upDlg = null;
        mContent = null;
        myBitmap = null;
        minBitmap = null;
        bitmapList = null;
        pathBitmapList = null;
        photoList = null;
    }

    private void initView() {
        // Both extras default to 0 when the caller omits them.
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
        bitmapList = new ArrayList<Bitmap>();
        pathBitmapList = new ArrayList<Bitmap>();
        // The plus tile's bitmap is taken from a temporary ImageView loaded with the drawable
        // resource, and it becomes the only initial entry of bitmapList.
        ImageView iv_addphoto = new ImageView(context);
        iv_addphoto.setImageResource(R.drawable.photograph_pic_plus);
        bitmapList.add(((BitmapDrawable) iv_addphoto.getDrawable()).getBitmap());
        // Resets the app-wide max flag, so a flag left true by an earlier visit to this screen
        // does not block adding photos.
        MainApp.getAppInstance().setMax(false);
        isfinish = false;
        // 用于上传显示
        showUploadDialog();
        // 创建临时图片名称
        localTempImgDir = "mkf";
        localTempImgFileName = "upload_img";
    }

    private void singleList() {
        // MessageFormat fills the template's placeholders. gsId goes in as a String so it is not
        // grouped by locale; as an int, 12345 would render as "12,345".
        MessageFormat mf = new MessageFormat(getString(R.string.singlable_url));

        // 获取指定url
        String hql = mf.format(new Object[]{
                MainApp.getAppInstance().getUser_id(), String.valueOf(gsId), 0});

        hql += 0;

        APIManager.data(hql, this, new JSONObjectHandler() {
            // 成功回调方法
            public void doing() throws Exception {
                // The records are parsed only when "totals" is above 0. With 0 records parseJson
                // is never called, so its progress-bar and header hiding do not run from here.
                int totals = getData().getJSONObject("data").getInt("totals");
                if (totals > 0) {
                    JSONObject json = getData();
                    if (json != null) {
                        parseJson(json);
                    }
                }
            }
        });
    }

    /**
     * Fills the header from the list response. A missing key raises JSONException, caught at the
     * end, so fields set before the bad key stay and the rest are skipped.
     */
    void parseJson(JSONObject json) {
        try {
            findViewById(R.id.progressBar1).setVisibility(View.GONE);
            if (json != null) {
                int totals = json.getJSONObject("data").getInt("totals");
                if (totals == 0)
                    findViewById(R.id.layout_top).setVisibility(View.GONE);
                else {
                    findViewById(R.id.layout_top).setVisibility(View.VISIBLE);
                    // Records are read only when "result" is 1.
                    if (json.getInt("result") == 1) {
                        JSONArray jsa = json.getJSONObject("data").getJSONArray(
                                "goods");
                        // 从订单进入
                        if (gsId > 0) {
                            // With a caller-supplied id the matching record is used; if none
                            // matches, the header keeps its layout defaults.
                            sinleFromOrderdetail(jsa, gsId);
                        }
                        // 默认填充第一个记录
                        else {
                            // Without an id, record 0 fills the header. An empty "goods" array
                            // throws here, and the catch below ends the fill.
                            good_id = jsa.getJSONObject(0).getInt("goodsId");
                            spec_id = jsa.getJSONObject(0).getString("specId");

                            APIManager.loadUrlImage(jsa.getJSONObject(0)
                                    .getString("pic"), img_good);
                            txt_name.setText(jsa.getJSONObject(0).getString(
                                    "goodsName"));
                            txt_price.setText(jsa.getJSONObject(0).getString(
                                    "price")
                                    + getString(R.string.gs_yuan));
                            // Joins color and size. Example: color "Red" and skusize "38" give
                            // "Red  38" followed by the gs_yard string; either part is left out
                            // when Util.isEmpty reports it empty.
                            String size = "";
                            if (!Util.isEmpty(jsa.getJSONObject(0).getString(
                                    "color"))) {
                                size = jsa.getJSONObject(0).getString("color");
                            }
                            if (!Util.isEmpty(jsa.getJSONObject(0).getString(
                                    "skusize"))) {
                                size += "  "
                                        + jsa.getJSONObject(0).getString(
                                        "skusize")
                                        + getString(R.string.gs_yard);
                            }
                            txt_size.setText(size);
                            txt_date.setText(Util.getDataTime(jsa
                                    .getJSONObject(0).getString("orderTime")));
                            // 记录选中商品的位置
                            MainApp.getAppInstance().setIsSelect(0);
                        }
                        // With isBask at 1 the header cannot be changed, so its img_right view is
                        // hidden.
                        if (isBask == 1)
                            findViewById(R.id.img_right)
                                    .setVisibility(View.GONE);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 判断是否是从订单进入
    void sinleFromOrderdetail(JSONArray jsa, int gsId) {
        // Every record is checked and each match overwrites the header, so with duplicate goodsId
        // values the last match wins. The try sits inside the loop, so a bad record is skipped and
        // the search goes on.
        for (int i = 0; i < jsa.length(); i++)
            try {
                if (gsId == jsa.getJSONObject(i).getInt("goodsId")) {
                    good_id = jsa.getJSONObject(i).getInt("goodsId");
                    spec_id = jsa.getJSONObject(i).getString("specId");
                    APIManager.loadUrlImage(
                            jsa.getJSONObject(i).getString("pic"), img_good);
                    txt_name.setText(jsa.getJSONObject(i)
                            .getString("goodsName"));
                    txt_price.setText(jsa.getJSONObject(i).getString("price")
                            + getString(R.string.gs_yuan));
                    String size = "";
                    if (!Util.isEmpty(jsa.getJSONObject(i).getString("color"))) {
                        size = jsa.getJSONObject(i).getString("color");
                    }
                    if (!Util.isEmpty(jsa.getJSONObject(i).getString("skusize"))) {
                        size += "  " + jsa.getJSONObject(i).getString("skusize")
                                + getString(R.string.gs_yard);
                    }
                    txt_size.setText(size);
                    // Unlike the default branch in parseJson, this branch also fills txt_color.
                    txt_color.setText(jsa.getJSONObject(i).getString("color"));
                    txt_date.setText(Util.getDataTime(jsa.getJSONObject(i)
                            .getString("orderTime")));
                    // 记录选中商品的位置
                    MainApp.getAppInstance().setIsSelect(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        getContentResolver();
        // Request 0 is the SelectPhotoActivity pick, and resultCode is not checked. If data or its
        // extras are null, the exception lands in the empty catch and nothing changes.
        if (requestCode == 0) {
            try {

                photoList = data.getExtras().getStringArrayList("photo_bundle");

                // Decoding runs on a new thread so the UI thread is not blocked; its results reach
                // the lists only through handler posts.
                Thread t = new Thread(new MyRunnable());
                t.start();

            } catch (Exception e) {
            }
        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);

            // 读取拍照得到的图片
            try {
                // Reads back the file the camera was told to write in showDialog.
                File f = new File(Environment.getExternalStorageDirectory()
                        + "/" + localTempImgDir + "/" + localTempImgFileName
                        + ".jpg");
                ContentResolver cr = this.getContentResolver();
                Uri tempUri = Uri.fromFile(f);
                myBitmap = MediaStore.Images.Media.getBitmap(cr, tempUri);

                if (myBitmap != null) {
                    // 图片宽度大于1080的话进行缩小压缩
                    if (myBitmap.getWidth() > 1080)
                        myBitmap = getThumbBitmap(tempUri.getPath(),
                                1080);

                    // ThumbnailUtils.extractThumbnail scales and center-crops the photo to 100x100
                    // for a grid cell.
                    minBitmap = ThumbnailUtils.extractThumbnail(myBitmap, 100,
                            100);

                    // Inserting at the front keeps the plus tile last. At 7 entries (6 photos and
                    // the tile) the last entry, which is the tile, is removed and the max flag is
                    // set.
                    bitmapList.add(0, minBitmap);
                    if (bitmapList.size() > 6) {
                        MainApp.getAppInstance().setMax(true);
                        bitmapList.remove(bitmapList.size() - 1);
                    }

                    // 刷新列表
                    mAdapter.notifyDataSetChanged();

                    pathBitmapList.add(myBitmap);

                }

            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // Set even when reading the photo failed; sumbitVoid still refuses when no bitmap is
            // held.
            isfinish = true;

        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            // Request 200 is the SelectSingleActivity result; its extras replace the selected item
            // and the header text.
            if (data == null)
                return;

            Bundle b = data.getExtras();
            if (b != null) {
                good_id = b.getInt("goods_id");
                spec_id = b.getString("spec_id");

                APIManager.loadUrlImage(b.getString("pic"), img_good);
                txt_name.setText(b.getString("goods_name"));
                // The price is shown as given in the extras, without the gs_yuan suffix that
                // parseJson appends.
                txt_price.setText(b.getString("price"));
                String size = "";
                if (!Util.isEmpty(b.getString("color"))) {
                    size = b.getString("color");
                }
                if (!Util.isEmpty(b.getString("skusize"))) {
                    size += "  " + b.getString("skusize")
                            + getString(R.string.gs_yard);
                }
                txt_size.setText(size);
                txt_date.setText(b.getString("order_time"));
            }


        }
        // Runs after every branch. For request 0 the worker thread has only just started, so the
        // stored count does not yet include the photos it will add.
        MainApp.getAppInstance().setPhotoNum(pathBitmapList.size());
        if (upDlg.isShowing())
            upDlg.dismiss();
    }

    /**
     * Worker that decodes the picked paths and hands results to the UI thread through handler,
     * since bitmapList and the adapter are changed there. All posts and messages share one queue,
     * so for each path the add, the trim and message 103 run in that order.
     */
    public class MyRunnable implements Runnable {

        @Override
        public void run() {
            // Blocks publishing while decoding; set back to true after the last path.
            isfinish = false;
            for (int i = 0; i < photoList.size(); i++)
                try {

                    // The thumbnail is decoded toward 100 pixels wide. The full decode (width 0)
                    // reads the whole image, which is used for the size checks.
                    minBitmap = getThumbBitmap(photoList.get(i), 100);
                    // scale is integer height divided by width, so 800x3999 gives 4 and passes,
                    // while 800x4000 gives 5 and is rejected. Any image 640 wide or narrower is
                    // also rejected; wider than 1080 is decoded again with sampling.
                    myBitmap = getThumbBitmap(photoList.get(i), 0);
                    // 除以宽度之后的倍数
                    int scale = myBitmap.getHeight() / myBitmap.getWidth();
                    // 忽略宽度小于640,或者图片纵横比大于5的
                    if (myBitmap.getWidth() > 640 && scale < 5) {
                        // 图片宽度大于1080的话进行缩小压缩
                        if (myBitmap.getWidth() > 1080)
                            myBitmap = getThumbBitmap(photoList.get(i),
                                    1080);

                        // Copied into final locals because the fields are overwritten on the next
                        // pass, possibly before the posted task runs.
                        final Bitmap thumb = minBitmap;
                        final Bitmap full = myBitmap;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                bitmapList.add(0, thumb);

                                pathBitmapList.add(full);
                            }
                        });
                    } else
                        handler.sendEmptyMessage(102);

                    // A rejected image triggers message 102, a toast. The trim runs after every
                    // path, accepted or not, and drops the last entry once the list passes six.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmapList.size() > 6) {
                                MainApp.getAppInstance().setMax(true);
                                bitmapList.remove(bitmapList.size() - 1);
                            }
                        }
                    });

                    // Message 103 refreshes the adapter after each path.
                    handler.sendEmptyMessage(103);

                } catch (Exception e) {
                    // A failing path is skipped and the loop goes on with the next one.
                    e.printStackTrace();
                }
            isfinish = true;
        }
    }

    /**
     * 读取指定路径的图片，并按需缩小后纠正旋转方向
     *
     * @param oldPath        图片文件路径
     * @param bitmapMaxWidth 最大宽度，大于0时按二分之一缩小解码
     * @return 解码后的Bitmap对象
     * @throws Exception 读取文件失败时抛出
     */
    private Bitmap getThumbBitmap(String oldPath, int bitmapMaxWidth)
            throws Exception {
        // With a positive width, bounds are read first without decoding pixels, then the file is
        // decoded with a sample size; with 0 it is decoded at full size. Either way the bitmap and
        // path go to BitmapUtil.reviewPicRotate, whose result is returned.
        Bitmap bitmap = null;

        BitmapFactory.Options op = null;
        if(bitmapMaxWidth > 0){
            op = new BitmapFactory.Options();
            op.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(oldPath, op);

            int imgH = op.outHeight;
            int imgW = op.outWidth;
            // The target height keeps the aspect ratio. A 4000x3000 photo asked at 100 wide gets
            // reqH 75 and a computed sample size of 40, which BitmapFactory rounds down to the
            // power of two 32, so it decodes at about 125x94. Asked at 1080, the size is 4 and the
            // decode is 1000x750.
            int reqW = bitmapMaxWidth;
            int reqH = reqW;
            if(imgH != 0) {
                reqH = (reqW * imgH) / imgW;
            }
            // The sample size follows the width asked for, so a 4000-pixel-wide photo asked at
            // 100 decodes at 100 wide.
            op.inSampleSize = calculateInSampleSize(op, reqW, reqH); // 1 不缩放（原图） 2 宽高各缩小为二分之一
            // Without resetting this flag, the second decode would again return only bounds and no
            // pixels.
            op.inJustDecodeBounds = false; // 这里一定要将其设置回false

            FileInputStream fis = new FileInputStream(new File(oldPath));
            bitmap = BitmapFactory.decodeStream(fis, null, op);
        }else{
            FileInputStream fis = new FileInputStream(new File(oldPath));
            bitmap = BitmapFactory.decodeStream(fis, null, null);
        }
        return BitmapUtil.reviewPicRotate(bitmap, oldPath);
    }

    /**
     * 将字节数组解码为Bitmap
     * @param bytes 图片数据，为null时返回null
     * @param opts 解码参数，可为null
     * @return 解码后的Bitmap
     */
    public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
        // Null bytes give null, and null opts uses the default decode.
        if (bytes != null)
            if (opts != null) {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            } else {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        return null;
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and returns every byte. Each read may return
     * fewer than 1024 bytes, so only len bytes are copied. It also closes the input stream, so the
     * caller must not use that stream afterward.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        // 关闭流
        outStream.close();
        inStream.close();
        return data;

    }

    // 选择图片来自于
    private void showDialog() {
        // 设置菜单（从相机、从图库）
        // 创建一个AlertDialog对话框
        CharSequence[] items = getResources().getStringArray(
                R.array.camerae_choose);

        AlertDialog dlg = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.sel_image))
                .setItems(items, new DialogInterface.OnClickListener() {
                    // Item 1 opens the camera and any other index opens the gallery picker with
                    // request 0. Right after either launch, before any result arrives, the shared
                    // MainApp list replaces pathBitmapList when it is non-null, and its size is
                    // stored as the photo count.
                    public void onClick(DialogInterface dialog, int item) {
                        // 从相机选择
                        if (item == 1) {
                            try {
                                File dir = new File(Environment
                                        .getExternalStorageDirectory()
                                        + "/"
                                        + localTempImgDir);
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }

                                // 照相
                                File f = new File(dir,
                                        localTempImgFileName + ".jpg");
                                // The camera app writes the full photo to this file Uri passed as
                                // EXTRA_OUTPUT, and onActivityResult reads it back from the same
                                // path.
                                Uri tempUri = Uri.fromFile(f);
                                Intent getImageByCamera = new Intent(
                                        "android.media.action.IMAGE_CAPTURE");
                                getImageByCamera.putExtra(
                                        MediaStore.EXTRA_OUTPUT, tempUri);
                                startActivityForResult(getImageByCamera,
                                        REQUEST_CAMERA);

                            } catch (ActivityNotFoundException e) {
                                // Thrown when no installed activity handles the capture intent.
                                Toast
                                        .makeText(
                                                ReleaseSingleActivityOld.this,
                                                getString(R.string.not_found_memory_dir),
                                                Toast.LENGTH_LONG).show();
                            }
                        } else {
                            File dir = new File(Environment
                                    .getExternalStorageDirectory()
                                    + "/"
                                    + localTempImgDir);
                            if (dir.exists()) {
                                // File.delete removes a directory only when it is empty.
                                dir.delete();
                            }

                            // 从相册选择
                            Intent getImage = new Intent(context,
                                    SelectPhotoActivity.class);
                            startActivityForResult(getImage, 0);
                        }
                        // 获取已选图片Bitmap对象集合
                        if (MainApp.getAppInstance().getPathBitmapList() != null)
                            pathBitmapList = MainApp.getAppInstance()
                                    .getPathBitmapList();
                        // 更新加号是否展示判断依据
                        MainApp.getAppInstance().setPhotoNum(
                                pathBitmapList.size());

                    }

                })
                .create();
        dlg.show();
    }

    @SuppressLint("NewApi")
    void submit() {

        // 获取已选图片Bitmap对象集合
        if (MainApp.getAppInstance().getPathBitmapList() != null)
            pathBitmapList = MainApp.getAppInstance().getPathBitmapList();
        // Runs on the AsyncTask worker. Each bitmap is JPEG-compressed at quality 90,
        // Base64-encoded and sent as a form field numbered from 1, so three photos give image1,
        // image2 and image3.
        List<NameValuePair> params = new ArrayList<NameValuePair>(pathBitmapList.size());
        for (int i = 0; i < pathBitmapList.size(); i++) {
            Bitmap bitmapOrg = pathBitmapList.get(i);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            byte[] s1 = baos.toByteArray();
            String ba = Base64.encode(s1);
            params.add(new BasicNameValuePair("image" + (i+1), ba));
        }

        try {
            // The URL is HOST plus the formatted single_url; good_id goes in as a String so locale
            // grouping does not add separators to its digits.
            String postUrl = APIManager.HOST;

            MessageFormat mfSingle = new MessageFormat(
                    context.getString(R.string.single_url));

            // 拼接用于上传晒单图片单链接
            postUrl += mfSingle.format(new Object[]{String.valueOf(good_id),
                    spec_id, MainApp.getAppInstance().getUser_id(),
                    edtContent.getText().toString().trim()});

            // 添加版本号链接
            postUrl += "&g=" + APIManager.getVersionParam() + "&os=android";

            // Kept in a field so a cancel from the dialog can shut it down mid-request.
            httpclient = new DefaultHttpClient();
            // 设置连接超时和Socket超时
            httpclient.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
            // Connect and read each time out after 20000 ms.
            httpclient.getParams().setParameter(
                    CoreConnectionPNames.SO_TIMEOUT, 20000);

            // 上传base64图片
            HttpPost httppost = new HttpPost(postUrl);
            UrlEncodedFormEntity obj = new UrlEncodedFormEntity(params, "UTF-8");
            // Chunked, so the encoded body, which grows with every photo, is streamed without a
            // Content-Length header.
            obj.setChunked(true);
            httppost.setEntity(obj);
            HttpResponse response = httpclient.execute(httppost);

            if (response.getStatusLine().getStatusCode() == 200) {

                // The body goes through APIManager.decrypt before use. On result 1 the bundle
                // carries the coin reward; otherwise it carries the server's message.
                JSONObject jsonObject  = APIManager.decrypt(EntityUtils.toString(response.getEntity()));

                Message msg = null;
                if (jsonObject != null) {
                    Bundle b = new Bundle();
                    if (jsonObject.getInt("result") == 1) {
                        JSONObject jsb = jsonObject.getJSONObject("data");
                        b.putInt("result", jsonObject.getInt("result"));
                        b.putString("coin", jsb.getString("coin"));
                    } else {
                        b.putInt("result", jsonObject.getInt("result"));
                        b.putString("msg", jsonObject.getString("message"));
                    }
                    msg = new Message();
                    msg.setData(b);
                    msg.what = 200;
                    // Result code 300 tells the calling screen that a response came back; the
                    // activity is not finished here.
                    setResult(300, null);
                }
                handler.sendMessage(msg);

            } else {
                // A non-200 status becomes message 202, the publish-failed toast.
                handler.sendEmptyMessage(202);

            }
        } catch (Exception e) {
            // Any exception, including the one caused by a cancel's shutdown, sends an empty
            // message 200. Its bundle holds no "result", so getInt gives 0 and the handler takes
            // the failure branch with the submit_fail toast.
            handler.sendEmptyMessage(200);

        }
    }

    // 计算inSampleSize，用于压缩图片
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Returns 1 when both sides already fit. Otherwise it takes the smaller of the rounded
        // ratios, so the less-reduced side sets the factor. Math.round makes 1.4 give 1 and 1.6
        // give 2.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height/ (float) reqHeight);
            final int widthRatio = Math.round((float) width/ (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * 发送晒单信息
     */
    private void sumbitVoid() {


        // 过滤空数据
        if (pathBitmapList.size() <= 0
                && (MainApp.getAppInstance().getPathBitmapList() == null || MainApp
                .getAppInstance().getPathBitmapList().size() <= 0)) {
            // Either the local list or the shared MainApp list must hold a bitmap; otherwise only
            // the sel_image toast is shown.
            Toast.makeText(context, getString(R.string.sel_image),
                    Toast.LENGTH_SHORT).show();
        } else

        {
            // 后台上传晒单
            new UploadFileTask().execute();
        }
    }

    /**
     * Shows the upload dialog on the UI thread, then runs submit off it. The outcome arrives
     * through handler messages, which is why onPostExecute is empty.
     */
    public class UploadFileTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            upDlg.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            submit();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

    /**
     * Built only once. Back cancels it and runs the cancel listener set in onCreate, but touching
     * outside does not.
     */
    void showUploadDialog() {
        if (upDlg == null) {
            upDlg = new Dialog(this, R.style.GoodDetDialog);
            upDlg.setContentView(R.layout.upimg_dialog);
            upDlg.setCanceledOnTouchOutside(false);
            upDlg.setCancelable(true);
            WindowManager.LayoutParams lay = upDlg.getWindow()
                    .getAttributes();
            setParams(lay);
            linearLayout1 = (LinearLayout) upDlg
                    .findViewById(R.id.linearLayout1);
            textView_msg = (TextView) upDlg.findViewById(R.id.textView_msg);
            textView_btn = (TextView) upDlg.findViewById(R.id.textView_btn);
            textView_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Until a success replaces this listener, the button closes the dialog and
                    // aborts any upload in progress.
                    upDlg.dismiss();
                    // 中断网络连接
                    if (httpclient != null)
                        httpclient.getConnectionManager().shutdown();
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

        // Fills the full width and the screen height below the top of the visible frame; 1920
        // pixels high with the frame starting at 72 gives 1848.
        lay.height = dm.heightPixels - rect.top;
        lay.width = dm.widthPixels;

    }

    /**
     * 0 until a successful post sets it to 1; read by the dialog's cancel listener.
     */
    private int upload_status;

    private LinearLayout linearLayout1;

    private TextView textView_msg, textView_btn;

    /**
     * Created on the main thread together with the activity, so every message and post runs there.
     * Code 200 carries the post result, 202 a non-200 reply, 102 a rejected image and 103 a grid
     * refresh.
     */
    Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    Bundle b = msg.getData();
                    if (b.getInt("result") == 1) {
                        upload_status = 1; // 上传结束的标志
                        linearLayout1.setVisibility(View.GONE);
                        textView_msg.setText(getString(R.string.p_single_succ));
                        textView_btn.setText(getString(R.string.sure));
                        String coin = b.getString("coin");
                        if (!Util.isEmpty(coin)) {
                            // 显示获得的奖励
                            upDlg.findViewById(R.id.layout_coin).setVisibility(
                                    View.VISIBLE);
                            ((TextView) upDlg.findViewById(R.id.tv_coin))
                                    .setText("+" + coin
                                            + getString(R.string.crazy_money));
                        }

                        // The upload list is emptied once the post succeeds.
                        if (pathBitmapList.size() > 0)
                            // 清空已选图片集合
                            pathBitmapList.clear();

                        //调用接口,刷新晒单列表
                        MainApp.getAppInstance().getSingleList(0, null, null);

                        // After success, the button closes both the dialog and the screen.
                        textView_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                upDlg.dismiss();
                                ReleaseSingleActivityOld.this.finish();
                            }
                        });
                    } else {
                        // The server's message is shown when present; an empty one falls back to
                        // submit_fail.
                        if (!Util.isEmpty(b.getString("msg")))
                            Toast.makeText(context, b.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(context,
                                    getString(R.string.submit_fail),
                                    Toast.LENGTH_SHORT).show();
                        upDlg.dismiss();
                    }

                    break;
                case 202:
                    Toast.makeText(context,
                            getString(R.string.p_single_fail),
                            Toast.LENGTH_SHORT).show();
                    upDlg.dismiss();
                    break;
                case 102:
                    Toast.makeText(context, getString(R.string.img_leak),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 103:
                    // 刷新列表
                    mAdapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
