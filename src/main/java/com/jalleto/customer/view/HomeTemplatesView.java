/*
 * Builds home-page template sections inside a given LinearLayout, each section being a title row
 * followed by a block of images sized to the screen width. Every size comes from an item's "w:h"
 * string: widths are scaled by screen width divided by a total width (the sum over all items for
 * type 0, or over the first two items otherwise), and heights by that same ratio. Type 0 adds one
 * new ImageView per item, while types 1 to 4 fill three or four ImageViews that their inflated
 * layouts already contain. Each image carries a JumpPageData tag, and one shared click listener
 * hands that tag to CommJumpPage.JumpTo.
 */
package com.jalleto.customer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalleto.customer.bean.HomeResponce;
import com.jalleto.customer.data.JumpPageData;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.R;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.tool.CommJumpPage;
import com.jalleto.customer.tool.Util;

import java.util.ArrayList;
import java.util.List;

public class HomeTemplatesView {
	/**
	 * Template type codes; updateTemplates draws only the codes from TEMPTYPE to TEMPTYPE4.
	 */
	public final static int TEMPTYPE = 0;
	public final static int TEMPTYPE1= 1;
	public final static int TEMPTYPE2= 2;
	public final static int TEMPTYPE3= 3;
	public final static int TEMPTYPE4= 4;
	/**
	 * Container that updateTemplates empties and refills; the constructor receives it from the
	 * caller.
	 */
	private LinearLayout typesLayout;
	/**
	 * Context used for inflating the layouts and for the page jump on click.
	 */
	Context mActivity;
	public HomeTemplatesView(Context mActivity, LinearLayout root, List<HomeResponce.Templates> templates) {		
		this.mActivity = mActivity;
		typesLayout = root;
		// Sections are built right away, so the caller needs no further call.
		updateTemplates(templates);
	}

	@SuppressLint("InflateParams")
	private View createTitleView(HomeResponce.Templates item) {
		LinearLayout v = (LinearLayout) View.inflate(mActivity, R.layout.home_type_title, null);
		TextView tv = (TextView) v.findViewById(R.id.tv_title);
		tv.setText(item.getTitle());
		// An empty title hides the text, but the title row is still added above the section.
		tv.setVisibility(TextUtils.isEmpty(item.getTitle()) ? View.GONE : View.VISIBLE);
		return v;
	}

	private void updateTemplates(List<HomeResponce.Templates> response) {
		// Clearing first keeps a rebuild from stacking new sections under the old ones; a null
		// list leaves the container empty.
		typesLayout.removeAllViews();
		if (response == null) {
			return;
		}
		for (HomeResponce.Templates item : response) {
			// A template type this version cannot draw is left out with its title.
			if (item.gettType() < TEMPTYPE || item.gettType() > TEMPTYPE4)
				continue;
			typesLayout.addView(createTitleView(item));
			LinearLayout templateView = getTempLayout(item);
			typesLayout.addView(templateView);
		}
	}

	/**
	 *	a*2-----a0  a1
	 *	a*3----- a0  a1  a2
	 *  a*3.1宽度1宽度2高度  a0 a1 a2 a3
	 *	a*3.2宽度1高度1高度2  a0 a1 a2 a3
	 */
	@SuppressLint("InflateParams")
	private LinearLayout getTempLayout(HomeResponce.Templates item){
		// Each branch below is tied to one layout: types 2 and 4 use four ImageViews, and types 1
		// and 3 use three.
		LinearLayout v = null;
		int mScreenWidth = MainApp.getAppInstance().getScreenWidth();
		List<HomeResponce.ItemData> listTemp = item.getItems();		//列表数据
		int type = item.gettType();						//模板类型
		if (type == TEMPTYPE){		
			v = (LinearLayout) View.inflate(mActivity, R.layout.home_type_item, null);
			int layoutHeight = getLayoutHeight(type,listTemp);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mScreenWidth, layoutHeight);
			int size = listTemp.size();
			for (int i = 0; i < size; i++) {
				HomeResponce.ItemData tmpItem = listTemp.get(i);
				ImageView imv = new ImageView(mActivity);
				imv.setScaleType(ImageView.ScaleType.FIT_XY);
				// For type 0 every column gets the same width, screen width divided by the item
				// count.
				int ivW = getIvWidth(type,listTemp, tmpItem);
				// Example: the items "360:200" and "360:200" on a 1080 screen give a total width
				// of 720, so ivH = 1080 * 200 / 720 = 300.
				int ivH = getIvHeight(TEMPTYPE,listTemp, tmpItem);
				LinearLayout.LayoutParams imvLp = new LinearLayout.LayoutParams(ivW, ivH);
				// The image is loaded when either the URL or the wh string is non-empty; otherwise
				// the view stays blank but is still clickable.
				if(!TextUtils.isEmpty(tmpItem.getImgUrl()) || !TextUtils.isEmpty(tmpItem.getWh()))
					APIManager.loadUrlImageNoIcon(tmpItem.getImgUrl(), imv);
				v.setLayoutParams(lp);
				v.addView(imv, imvLp);
				imv.setTag(pageData(tmpItem));
				imv.setOnClickListener(imgClik);
			}
		}else if(type == TEMPTYPE1){
			v = (LinearLayout) View.inflate(mActivity, R.layout.home_type_item1, null);
			int layoutHeight = getLayoutHeight(type,listTemp);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mScreenWidth, layoutHeight);
			List<ImageView> listImv = initImageViewList(v, false);
			int size = listTemp.size();
			for (int i = 0; i < size; i++) {
				HomeResponce.ItemData tmpItem = listTemp.get(i);
				int ivW = getComImageW(type, i, listTemp, tmpItem);
				int ivH = getComImageH(type, i, listTemp, tmpItem);
				addImageToLayout(tmpItem,ivW,ivH,lp,listImv,i,v);
			}
		}else if(type == TEMPTYPE2){
			v = (LinearLayout) View.inflate(mActivity, R.layout.home_type_item2, null);
			int layoutHeight = getLayoutHeight(type,listTemp);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mScreenWidth, layoutHeight);
			List<ImageView> listImv = initImageViewList(v, true);
			int size = listTemp.size();
			for (int i = 0; i < size; i++) {
				HomeResponce.ItemData tmpItem = listTemp.get(i);
				int ivW = getComImageW(type, i, listTemp, tmpItem);
				// The computed width is passed in the index position, so neither index branch in
				// getComImageH applies and the height comes from its scaled default.
				int ivH = getComImageH(type, ivW, listTemp, tmpItem);
				addImageToLayout(tmpItem,ivW,ivH,lp,listImv,i,v);
			}
		}else if(type == TEMPTYPE3){
			v = (LinearLayout) View.inflate(mActivity, R.layout.home_type_item3, null);
			int layoutHeight = getLayoutHeight(type,listTemp);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mScreenWidth, layoutHeight);
			List<ImageView> listImv = initImageViewList(v, false);
			int size = listTemp.size();
			for (int i = 0; i < size; i++) {
				HomeResponce.ItemData tmpItem = listTemp.get(i);
				int ivW = getComImageW(type, i, listTemp, tmpItem);
				int ivH = getComImageH(type, i, listTemp, tmpItem);
				addImageToLayout(tmpItem,ivW,ivH,lp,listImv,i,v);
			}
		}else if(type == TEMPTYPE4){
			v = (LinearLayout) View.inflate(mActivity, R.layout.home_type_item4, null);
			int layoutHeight = getLayoutHeight(type,listTemp);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mScreenWidth, layoutHeight);
			List<ImageView> listImv = initImageViewList(v, true);
			int size = listTemp.size();
			for (int i = 0; i < size; i++) {
				HomeResponce.ItemData tmpItem = listTemp.get(i);
				int ivW = getComImageW(type, i, listTemp, tmpItem);
				int ivH = getComImageH(type, ivW, listTemp, tmpItem);
				addImageToLayout(tmpItem,ivW,ivH,lp,listImv,i,v);
			}
		}		
		// Only types 0 to 4 reach here (see updateTemplates), so v is set.
		v.setOnClickListener(imgClik);
		return v;
	}
	
	/**
	 * The lookups assume the inflated layout holds views with these ids; max adds the fourth view
	 * needed by types 2 and 4.
	 */
	private List<ImageView> initImageViewList(View v,boolean max){
		ImageView imv1 = (ImageView) v.findViewById(R.id.type_img1);
		ImageView imv2 = (ImageView) v.findViewById(R.id.type_img2);
		ImageView imv3 = (ImageView) v.findViewById(R.id.type_img3);
		ImageView imv4 = (ImageView) v.findViewById(R.id.type_img4);
		List<ImageView> listImv = new ArrayList<ImageView>();
		listImv.add(imv1);
		listImv.add(imv2);
		listImv.add(imv3);
		if(max){
			listImv.add(imv4);
		}
		return listImv;
	}
	
	/**
	 * The index i selects the ImageView, so the template may hold no more items than listImv has
	 * views.
	 */
	private void addImageToLayout(HomeResponce.ItemData tmpItem,int ivW,int ivH,LinearLayout.LayoutParams lp,List<ImageView> listImv,int i,LinearLayout v){
		LinearLayout.LayoutParams imvLp = new LinearLayout.LayoutParams(ivW, ivH);
		if(!TextUtils.isEmpty(tmpItem.getImgUrl()) || !TextUtils.isEmpty(tmpItem.getWh()))
			APIManager.loadUrlImageNoIcon(tmpItem.getImgUrl(), listImv.get(i));
		v.setLayoutParams(lp);
		ImageView imv = listImv.get(i);
		imv.setLayoutParams(imvLp);
		imv.setTag(pageData(tmpItem));
		imv.setOnClickListener(imgClik);
	}
	
	private int getComImageW(int type,int i,List<HomeResponce.ItemData> listTemp,HomeResponce.ItemData tmpItem){
		int ivW;
		// For types 2 and 4, the items from index 2 on take their widths from the list minus its
		// last two entries; with four items that is items 0 and 1.
		if((type==TEMPTYPE2||type==TEMPTYPE4)&&i>=2){
			List<HomeResponce.ItemData> list = getDoubleItem(listTemp);
			ivW = getIvWidth(type, list, tmpItem);
		}else{
			ivW = getIvWidth(type, listTemp, tmpItem);
		}
		return ivW;
	}
	
	private int getComImageH(int type,int i,List<HomeResponce.ItemData> listTemp,HomeResponce.ItemData tmpItem){
		int ivH;
		if(type == TEMPTYPE1 && i==2){
			// The second parameter is the item index, so these branches match the third item.
			int totalH = Integer.parseInt(listTemp.get(0).getWh().split(":")[1].toString());
			int otherH = Integer.parseInt(listTemp.get(1).getWh().split(":")[1].toString());
			ivH = totalH - otherH;
		}else if(type == TEMPTYPE3 && i==2){
			// Type 3 swaps the roles, so the second item's height is the total and the first's is
			// subtracted.
			int totalH = Integer.parseInt(listTemp.get(1).getWh().split(":")[1].toString());
			int otherH = Integer.parseInt(listTemp.get(0).getWh().split(":")[1].toString());
			ivH = totalH - otherH;
		}else{
			// TEMPTYPE1 makes getTotalWidth use only the first two items' widths for the scale.
			ivH = getIvHeight(TEMPTYPE1, listTemp, tmpItem);
		}
		return ivH;
	}
	
	View.OnClickListener imgClik = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// The tag must be the JumpPageData set by pageData; any other tag fails the cast.
			CommJumpPage.JumpTo(mActivity, (JumpPageData)v.getTag(), null);
		}
	};
	
	/**
	 * Copies the link, type, name and image URL so that a click carries everything the jump needs.
	 */
	private JumpPageData pageData(HomeResponce.ItemData tmpItem){
		JumpPageData jData = new JumpPageData();
		jData.setLinkId(tmpItem.getLink());
		jData.setType(tmpItem.getType());
		jData.setName(tmpItem.getName());
		jData.setImgUrl(tmpItem.getImgUrl());
		return jData;
	}
	
	private List<HomeResponce.ItemData> getDoubleItem(List<HomeResponce.ItemData> list){
		// Working on a copy leaves the caller's list unchanged; fewer than two items makes a
		// removal throw.
		List<HomeResponce.ItemData> tempList = new ArrayList<HomeResponce.ItemData>();
		tempList.addAll(list);
		for (int i = 0; i < 2; i++) {
			tempList.remove(tempList.size()-1); 
		}
		return tempList;
	}

	private int getLayoutHeight(int type,List<HomeResponce.ItemData> list){
		float wH;
		int mScreenWidth = MainApp.getAppInstance().getScreenWidth();
		// Height stays 0 when a type 1 to 4 template has two items or fewer.
		int height = 0;
		if(type == TEMPTYPE){
			HomeResponce.ItemData item = list.get(0);
			try{
				height = Integer.parseInt(item.getWh().split(":")[1]);
			}catch(Exception e){}			
			wH = Float.valueOf(height)/(float)getTotalWidth(list, type);
			height = Util.floatTransInt(mScreenWidth*wH);
		}else if(type==TEMPTYPE1||type==TEMPTYPE2){
			if(list.size()>2){
				HomeResponce.ItemData item = list.get(0);
				// Example: "540:600", "540:300" and "540:300" on a 1080 screen give a total width
				// of 1080, so the height is 1080 * 600 / 1080 = 600.
				wH = Integer.parseInt(item.getWh().split(":")[1])/Float.valueOf(getTotalWidth(list, type));
				height = Util.floatTransInt(mScreenWidth*wH);
			}
		}else if(type==TEMPTYPE3||type==TEMPTYPE4){
			if(list.size()>2){
				// Types 3 and 4 take the full block height from the second item rather than the
				// first.
				HomeResponce.ItemData item = list.get(1);
				wH = Integer.parseInt(item.getWh().split(":")[1])/Float.valueOf(getTotalWidth(list, type));
				height = Util.floatTransInt(mScreenWidth*wH);
			}
		}
		return height;
	}
	
	private int getIvWidth(int type,List<HomeResponce.ItemData> list,HomeResponce.ItemData item){
		int ivWidth;
		int size = list.size();
		if(type == TEMPTYPE){
			ivWidth = MainApp.getAppInstance().getScreenWidth()/size;
		}else{
			float wH;
			int totalW = getTotalWidth(list, type);
			wH = Float.valueOf(MainApp.getAppInstance().getScreenWidth())/Float.valueOf(totalW);
			// The item's wh width is scaled by the screen-to-total ratio, so the first two items
			// together span the screen width.
			ivWidth = Util.floatTransInt(Integer.parseInt(item.getWh().split(":")[0])*wH);
		}			
		return ivWidth;
	}
	
	private int getIvHeight(int type,List<HomeResponce.ItemData> list,HomeResponce.ItemData item){
		int ivHeight = 0;
		int totalW = getTotalWidth(list, type);
		float wH;
		// Both branches use the same formula, and only the total width from getTotalWidth differs
		// by type; any other type returns 0.
		if(type==TEMPTYPE){
			wH = Float.valueOf(item.getWh().split(":")[1])/totalW;
			ivHeight = Util.floatTransInt(MainApp.getAppInstance().getScreenWidth()*wH);
		}else if(type==TEMPTYPE1){
			wH = Float.valueOf(item.getWh().split(":")[1])/totalW;
			ivHeight = Util.floatTransInt(MainApp.getAppInstance().getScreenWidth()*wH);
		}
		return ivHeight;
	}
	
	private int getTotalWidth(List<HomeResponce.ItemData> list,int type){
		int size = list.size();
		int totalW = 0;
		if(type==TEMPTYPE){
			for (int i = 0; i < size; i++) {
				HomeResponce.ItemData tmpItem = list.get(i);
				totalW += Integer.parseInt(tmpItem.getWh().split(":")[0]);
			}
		}else{
			// Only the first two items set the total width, and the others are sized against it; a
			// list shorter than two items throws.
			for (int i = 0; i < 2; i++) {
				HomeResponce.ItemData tmpItem = list.get(i);
				totalW += Integer.parseInt(tmpItem.getWh().split(":")[0]);
			}
		}
		return totalW;
	}
}
