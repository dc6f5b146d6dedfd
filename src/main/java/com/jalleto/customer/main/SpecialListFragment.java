/*
 * Shows a paged grid of special-topic entries with an optional auto-scrolling banner above it,
 * using the pull-to-refresh view, paging counters and image adapter it inherits. Each server
 * response goes through handlerLoader, which first ends the refresh or load-more state, then reads
 * totals, the sale-number fields and the style flag, and passes banner data on to jsonCallBack and
 * updateBanners. It then appends the parsed entries to the shared goods list that
 * SpecialTopicImageAdapter draws. Any entry whose viewType is not "0" is followed by a hidden
 * viewType "3" copy. Banner image views live in viewList and are shown through an adapter that
 * wraps positions modulo the banner count, so the banner loops.
 */
package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalleto.customer.adapter.ImageLoaderAdapter;
import com.jalleto.customer.data.DataBanner;
import com.jalleto.customer.data.DataSpeciallist;
import com.jalleto.customer.data.JumpPageData;
import com.jalleto.customer.data.ParseJsonData;
import com.jalleto.customer.main.frame.ImageLoaderFragment2;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.tool.CommJumpPage;
import com.jalleto.customer.tool.Util;
import com.jalleto.customer.ui.FlowIndicator;
import com.jalleto.customer.ui.MyAdGallery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SpecialListFragment extends ImageLoaderFragment2{

	protected int layoutId ;
	/**
	 * Static, so one value is shared by every instance. It is set from the "style" field of a
	 * page-1 response and read in updateView: 0 gives the selector background, anything else a
	 * transparent one.
	 */
	static  int hasStyle = 1;      //0 白色   1 带样式
	/**
	 * Backing list for SpecialTopicImageAdapter. handlerLoader appends to it, and dataProvider
	 * exposes it.
	 */
	private List<DataSpeciallist> goods = new ArrayList<DataSpeciallist>();
	protected String url;
	protected int banerHeight ;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The banner height follows the screen width. For example, a 1080 px wide screen gives
		// (int)(1080 * 0.37361112) = 403 px.
		banerHeight  = (int) (MainApp.getAppInstance().getScreenWidth() * 0.37361112f);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


			// The inflated view is kept and reused when the view is recreated. It must be detached
			// from its old parent first, because a view can have only one parent.
			if (view != null) {
				ViewGroup parent = (ViewGroup) view.getParent();
				if (parent != null) {
					parent.removeView(view);
				}
			} else {
				view = inflater.inflate(layoutId, container, false);

				// The first page is loaded here only when hasShow is set; otherwise loading is
				// left to a later trigger.
				if (hasShow) {
					loadBigPage();

				}

			}

			return view;
	}
	
	

	
	private FlowIndicator mIndicator ;
	/**
	 * With no callback, the header refresh (headOrFoot 1) or the footer load (2) is ended and
	 * headOrFoot is reset to 0. With a callback, the callback is told instead.
	 */
	protected void handlerLoader(JSONObject data ,CallBackExternal call) {
		// Saved before the reset below, because the later steps must still know whether this
		// response came from a load-more (2).
		int headOrFootBefore = headOrFoot ;
		if(call==null){
			if(headOrFoot==1){
				mPullToRefreshView.onHeaderRefreshComplete();
			}else if(headOrFoot==2){
				scrollEndLoad();
			}
			headOrFoot=0;
		}else{
			call.callBack(0);
		}
		if (data != null) {
			
			DataSpeciallist[] dss = ParseJsonData.parseDataSpeciallist(data);
			try {
				if (!data.isNull("totals")) {
					totalNum = data.getInt("totals");
				}
				
				// Skipped on load-more so that footer pages don't push the sale number again.
				// saleNumTime is in minutes and becomes milliseconds: 5 gives 300000. A missing
				// key throws JSONException, which skips the rest of this block, including
				// jsonCallBack and the style update.
				if(updateImpl!=null && headOrFootBefore!=2){
					updateImpl.updateSaleNum(data.getString("saleNumAndroidStatus").equals("1"), data.getString("saleNum"),  data.getString("saleNumText") , data.getInt("saleNumTime")*1000*60);
				}
			
				if(headOrFootBefore!=2){
					jsonCallBack(data);
				}
			    if(nowpage==1){
			    	if(!data.isNull("style")){
			    		hasStyle = data.getInt("style");
					}
			    }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// On a non-empty result the method returns here. A null response or an empty list
			// falls through to the page rollback.
			if (dss != null && dss.length > 0) {
				if(nowpage==1){
					imagerLoaderAdapter.clear();
				}
				for(DataSpeciallist ds:dss){
					// Any entry whose viewType is not "0" gets a viewType "3" copy added right
					// after it, carrying the same link and share fields.
					if(ds.viewType!=null && !ds.viewType.equals("0")){
						goods.add(ds);
						DataSpeciallist dsTem = new DataSpeciallist();
						dsTem.viewType="3";
						dsTem.type = ds.type;
						dsTem.activeUrl = ds.activeUrl;
						dsTem.spId = ds.spId;
						dsTem.spTitle = ds.spTitle;
						dsTem.imgUrl = ds.imgUrl;
						dsTem.topImg = ds.topImg;
						dsTem.share_content = ds.share_content;
						dsTem.share_title = ds.share_title;
						dsTem.linkId = ds.linkId;
						goods.add(dsTem);
					}else{
						goods.add(ds);
					}
					
				}
				imagerLoaderAdapter.notifyDataSetChanged();
				return;
			}
		}
		// Restores the page counter when nothing was added, so the next load asks for the same
		// page again.
		nowpage = lastnowpage;

	}

	protected MyAdGallery mViewPager;
	private DataBanner[] mDbs;
	private List<View> viewList = new ArrayList<View>();
	/**
	 * Banners are updated only when hasBanner is true and parsing returns non-null; otherwise the
	 * current banners stay.
	 */
	public void jsonCallBack(JSONObject data){
		if(hasBanner){
			DataBanner[] dbs = ParseJsonData.parseDataBanners(data);
			if (dbs != null) {
				mDbs = dbs;
				updateBanners();
			}
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tag is the entry stored by setView. Items with no linkId, or an empty one, ignore
		// clicks.
		DataSpeciallist ds = (DataSpeciallist) view.getTag();
		if(ds!=null && ds.linkId!=null && !ds.linkId.equals("")){
			JumpPageData data = new JumpPageData();
			data.setLinkId(ds.linkId);
			data.setType(ds.type);
			data.setImgUrl(ds.imgUrl);
			CommJumpPage.JumpTo(getActivity(), data,ds);
		}
	}

	class SpecialTopicImageAdapter extends ImageLoaderAdapter{

		
		/**
		 * getItemViewType returns the parsed viewType. Stored values must therefore be numeric and
		 * below 4, or parsing or the list's view recycling fails.
		 */
		final int VIEW_TYPE_COUNT = 4 ;
		int distance = Util.dip2px(null, 6);
		@Override
		public int getCount() {
			return goods.size();
		}

		@Override
		public Object getItem(int position) {
			return goods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			String viewType = goods.get(position).viewType;
			// A null or "0" viewType maps to type 0, the half-width grid cell.
			return (viewType!=null&&!viewType.equals("0"))?Integer.parseInt(viewType):0;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		@Override
		public View initView(int position, View view, ViewGroup viewGroup) {
			
			
			DataSpeciallist ds = goods.get(position);
			// A fresh view is inflated on every call; the passed-in view is not reused here.
			view = View.inflate(getActivity(), R.layout.gs_item_img, null);
			
			//上边距
			view.setPadding(0, Util.dip2px(getActivity(), 5), 0, 0);
			
			
			int height = 0;
			int ww = 0;
			boolean isLastLine = false;
			// Checks whether this position is in the final two-item row. For example, with 5 items
			// the last row is index 4 (4/2 == 4/2), while index 3 is in row 1. The last row gets
			// 12 of bottom spacing instead of 6.
			if (position / 2 == (goods.size() - 1) / 2) {	//最后一排
				isLastLine = true;
			}
			if(getItemViewType(position)==0){
				view.setVisibility(View.VISIBLE);
				// Half-width cell. For example, with a 1080 px screen and distance 18, ww = 531
				// and height = (int)(531 * 1.4370861) = 763.
				ww = (MainApp.getAppInstance().getScreenWidth()-distance)/2; 
				height = (int) (ww*1.4370861f);
				view.setLayoutParams(new  AbsListView.LayoutParams(MainApp.getAppInstance().getScreenWidth()/2, height+Util.dip2px(null, isLastLine ? 12 : 6)));
			}else if(getItemViewType(position)==3){
				ww = MainApp.getAppInstance().getScreenWidth(); 
				// Full-width cell. For example, a 1080 px screen gives height (int)(1080 /
				// 1.5222223) = 709.
				height = (int) (ww/1.5222223f);
				view.setLayoutParams(new  AbsListView.LayoutParams(MainApp.getAppInstance().getScreenWidth(), height+Util.dip2px(null, isLastLine ? 12 : 6)));
				// The viewType "3" copies added in handlerLoader are sized like full-width items
				// but kept GONE.
				view.setVisibility(View.GONE);
			}else{
				view.setVisibility(View.VISIBLE);
				ww = MainApp.getAppInstance().getScreenWidth(); 
				height = (int) (ww/1.5222223f);
				view.setLayoutParams(new  AbsListView.LayoutParams(MainApp.getAppInstance().getScreenWidth(), height+Util.dip2px(null, isLastLine ? 12 : 6)));
			}
			ImageView imv = (ImageView) view.findViewById(R.id.imageView1);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imv.getLayoutParams();
			lp.width = ww ;
			lp.height = height ;
			
			// Even positions start a row and get no left margin. Odd positions get half the gap.
			if(position%2==0){		//排的第一个
				lp.leftMargin = 0;
			}else{
				lp.leftMargin = distance/2;
			}
			
			setView(ds,view );
			return view;
		}

		
		/**
		 * If the view already shows the same object, only the tag is reset. A different entry
		 * rebinds the image. A view with no DataSpeciallist tag is rebuilt through initView.
		 */
		@Override
		public View rebuildView(int position, View view, ViewGroup viewGroup) {
			DataSpeciallist ds = goods.get(position);
			Object obj = view.getTag();

			if (obj instanceof DataSpeciallist) {
				DataSpeciallist old = (DataSpeciallist) obj;
				if (ds == old) {
					view.setTag(ds);
				} else {
					setView(ds, view);
				}
			} else {
				view = initView(position, view, viewGroup);
			}

			return view;
		}
		/**
		 * The tag set here is what onItemClick and rebuildView read back.
		 */
		void setView(DataSpeciallist ds,View view){
			view.setTag(ds);
			ImageView imv = (ImageView) view.findViewById(R.id.imageView1);
			APIManager.loadUrlImage(ds.imgUrl, imv, true);
		}

		@Override
		public List dataProvider() {
			return goods;
		}

		@Override
		public void updateView(int position, View view) {
			// hasStyle 0 gives the selector background; any other value gives a transparent one.
			if(hasStyle==0){
				view.setBackgroundResource(R.drawable.gv_list_selector);
			}else{
				view.setBackgroundColor(Color.parseColor("#00000000"));
			}
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.findViewById(R.id.imageView1).getLayoutParams();
			if(position%2==0){		//排的第一个
				lp.leftMargin = 0;
			}else{
				lp.leftMargin = distance/2;
			}
		}
		
	}
	/**
	 * Must run before updateBanners, which uses mViewPager and mIndicator.
	 */
	public void initHeadView(View v){
		if(hasBanner){
			mViewPager = (MyAdGallery) v.findViewById(R.id.banner);
			mIndicator = (FlowIndicator) v.findViewById(R.id.mIndicator);
			mViewPager.getLayoutParams().height = banerHeight;
		}
		
	}
	
	 protected BaseAdapter mAdapter;
	 protected boolean hasBanner=true;
	/**
	 * Rebuilds one FIT_XY image view per banner in mDbs, resets the indicator, creates a new
	 * looping adapter with select and click listeners, then starts auto-scrolling.
	 */
	void updateBanners(){
		viewList.clear();
		mAdapter = null;
		for (int i = 0, length = mDbs.length; i < length; i++) {
			ImageView imv = new ImageView(mActivity);

			imv.setScaleType(ImageView.ScaleType.FIT_XY);
			imv.setBackgroundResource(R.drawable.banner_loading);
			Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT);
			imv.setLayoutParams(layoutParams);
			APIManager.loadUrlImageNoIcon(mDbs[i].bannerImg, imv);

			viewList.add(imv);
		}
        mIndicator.setCount(viewList.size());
        mIndicator.setDrawHuan();
		if (mAdapter == null) {

			mAdapter = new BaseAdapter() {

				@Override
				public int getCount() {
					// With fewer than 2 banners the real count is used. Otherwise the count is
					// Integer.MAX_VALUE, so the gallery can scroll without end while getView wraps
					// with position % size.
					return viewList.size() < 2 ? viewList.size() : Integer.MAX_VALUE;
				}

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					return viewList.get(position % viewList.size());
				}

				@Override
				public Object getItem(int position) {

					return null;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}
			};
			mViewPager.setAdapter(mAdapter);
			mViewPager.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Maps the endless position to a banner index. For example, position 7 with 3
					// banners selects indicator 1.
					int i = position % viewList.size();
					mIndicator.setSeletion(i);
				
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			mViewPager
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int currentItem, long id) {
							int index = currentItem%viewList.size();
							// Routes by banner type. Types 1 and 3 open SpecialGoodsActivity, 0
							// opens GoodsDetailActivity, 2 opens PromotionDetailActivity, and 5
							// opens the link as a URI with ACTION_VIEW. Other types do nothing.
							switch (mDbs[index].type) {
							case 1:
								Intent it = new Intent(mActivity, SpecialGoodsActivity.class);
								it.putExtra("fromType", getString(R.string.homepage));
								it.putExtra("SpecialGoodsActivity_gsId", mDbs[index].link);
								startActivity(it);
								break;
							case 0:
								it = new Intent(mActivity, GoodsDetailActivity.class);
				                it.putExtra("fromPage", "专题页面");
								it.putExtra("GoodsDetailActivity_gsId",
										mDbs[index].link);
								startActivity(it);
								break;
							case 5:
								Uri uri = Uri.parse(mDbs[index].link);
								Intent in = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(in);
								break;
							case 2:
								it = new Intent(mActivity, PromotionDetailActivity.class);
								it.putExtra("PromotionDetailActivity_activeUrl",mDbs[index].link);
								startActivity(it);
								break;
							case 3:
								it = new Intent(mActivity, SpecialGoodsActivity.class);
								it.putExtra("fromType", getString(R.string.homepage));
								it.putExtra("SpecialGoodsActivity_gsId", mDbs[index].link);
								startActivity(it);
								break;
							default:

								break;
							}

						}

					});
			mIndicator.setVisibility(View.VISIBLE);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		
		mViewPager.setScrollProp(3000, viewList.size());
		mViewPager.startTimer();
	}


	/**
	 * monitor is the sale-number interval in milliseconds, as computed in handlerLoader.
	 */
	public interface IUpdateSaleNum{
		public void updateSaleNum(boolean saleNumAndroidStatus ,String saleNum, String saleNumText ,long monitor);
	}
	/**
	 * When this is null, the sale-number update is skipped.
	 */
	IUpdateSaleNum updateImpl ;
}
