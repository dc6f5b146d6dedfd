/*
 * Shows a swipeable pager of large product images, opened from an Intent that carries a start
 * index, a thumbnail array, a goods id and a show flag. When the flag is set, the image URLs
 * arrive in the Intent and the pages are built at once. Otherwise the URLs are fetched by goods id
 * and parsed into DataImages before the pages are built. updateView gives each URL a page with a
 * thumbnail load and a full-bitmap load, and on its first pass it wires the adapter, the indicator
 * and the start page. clearData nulls the fields, and the request callback checks viewList for
 * null before it builds anything.
 */
package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalleto.customer.adapter.MyViewPagerAdapter;
import com.jalleto.customer.data.DataImages;
import com.jalleto.customer.data.ParseJsonData;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.ui.FlowIndicator;
import com.jalleto.customer.ui.HackyViewPager;
import com.loopj.android.http.tools.RequestListener;
import com.loopj.android.http.tools.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

/**
 * 查看商品图片大图bigView
 */
public class ImagesActivity extends BaseActivity {
	private HackyViewPager mViewPager;
	private FlowIndicator mIndicator;
	/**
	 * Pages in URL order. Only a first pass of updateView fills this list, and the adapter and the
	 * indicator count both use it.
	 */
	private List<View> viewList = new ArrayList<View>();
	private int index;
	private DataImages gsd;
	String[] imgs;
	String[] thumbImgs;
	String gsId;
	boolean isShowOrder;

	@Override
	protected void clearData() {
		mViewPager = null;
		mIndicator = null;
		viewList = null;
		gsd = null;
		imgs = null;
		thumbImgs = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.images_view);
		Intent it = getIntent();
		// Page to show first. It defaults to 0 when the extra is absent.
		index = it.getIntExtra("ImagesActivity_index", 0);
		isShowOrder = it.getBooleanExtra("ImagesActivity_show", false);
		thumbImgs = it.getStringArrayExtra("ImagesActivity_thumbs");
		gsId = it.getStringExtra("ImagesActivity_gsId");
		if (isShowOrder)
			imgs = it.getStringArrayExtra("ImagesActivity_imgs");

		mViewPager = (HackyViewPager) findViewById(R.id.viewpager);
		mIndicator = (FlowIndicator) findViewById(R.id.mIndicator);
		// The indicator shows no dots until updateView sets the real page count.
		mIndicator.setCount(0);
		// updateView(true) reads imgs.length, so it runs here only when imgs is set. When
		// isShowOrder is false, the pages are built once the request below returns.
		if (imgs != null)
			updateView(true);
		if (isShowOrder == false) {
			// 获取初始化数据
			RequestManager.getInstance(this).get(JsonRequest.HOST + "m=Goods&a=image&goods_id=" + gsId, null,
					new RequestListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onProgress(int bytesWritten, int totalSize, int actionId) {
						}

						@Override
						public void onCompleted(int statusCode, JSONObject data, String description, int actionId) {
							if (data != null) {
								gsd = ParseJsonData.parseDataImages(data);
								if (gsd != null && viewList != null) {
									// The fetched URLs replace imgs. The pages are built from them
									// when none exist yet; otherwise updateView(false) reuses the
									// views built on the first pass by index.
									imgs = gsd.imgUrl;
									updateView(viewList.isEmpty());
								}
							}
						}
					}, true, 0);
		}
	}

	@SuppressLint("InflateParams")
	private void updateView(final boolean isFirst) {
		// With isFirst false, viewList.get(i) needs at least imgs.length built pages. For example,
		// three pages from the Intent and three fetched URLs reuse pages 0 to 2.
		int length = imgs.length;
		for (int i = 0; i < length; i++) {
			final View itemView;
			if (isFirst == true) {
				// The page is inflated with no parent because the pager adapter attaches it.
				itemView = View.inflate(ImagesActivity.this, R.layout.loadimgs_view, null);
			} else {
				itemView = viewList.get(i);
			}
			final ImageView thumb = (ImageView) itemView.findViewById(R.id.thumb);

			// Loads the small image into thumb. On success the spinner is hidden and, on a first
			// pass, thumb switches to FIT_CENTER. On failure the spinner is hidden and a toast is
			// shown.
			APIManager.urlImage3(imgs[i], thumb, new APIManager.LoadEndCallBack() {
				public void callback() {
					itemView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
					thumb.setVisibility(View.GONE);
					if (isFirst == true)
						thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
					thumb.setVisibility(View.VISIBLE);
				}

				@Override
				public void onFail() {
					itemView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
					Toast.makeText(ImagesActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			});

			final PhotoView imv = (PhotoView) itemView.findViewById(R.id.imv);
			// The full image starts as CENTER_CROP. When a non-null bitmap arrives, the spinner
			// and thumb are hidden and the PhotoView is shown, switching to FIT_CENTER only on a
			// first pass.
			imv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (imgs != null && imgs[i] != null) {
				APIManager.urlImage(imgs[i], imv, new APIManager.LoadEndCallBackBitmap() {
					@Override
					public void callback(Bitmap bitmap) {
						if (bitmap != null) {
							itemView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
							thumb.setVisibility(View.GONE);
							if (isFirst == true)
								imv.setScaleType(ImageView.ScaleType.FIT_CENTER);
							imv.setVisibility(View.VISIBLE);
							imv.setImageBitmap(bitmap);
						}
					}
				});
			}
			// Only the first pass adds pages, so a later pass never changes the page count.
			if (isFirst == true)
				viewList.add(itemView);
		}

		if (isFirst == true) {
			// There is one dot per page, so four URLs give four dots.
			mIndicator.setCount(viewList.size());
			mViewPager.setAdapter(new MyViewPagerAdapter(viewList, ImagesActivity.this));
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				public void onPageSelected(int arg0) {
					mIndicator.setSeletion(arg0);
				}

				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				public void onPageScrollStateChanged(int arg0) {
				}
			});
			// This runs after the adapter is set, so the pager has pages to move to.
			mViewPager.setCurrentItem(index, true);
		}
	}
}
