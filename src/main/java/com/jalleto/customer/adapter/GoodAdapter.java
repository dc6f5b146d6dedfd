/*
 * Fills a two-column product grid and picks one of three cell layouts from gsSaleType. A value of
 * 2 gives a timed sale with countdown views, 3 gives a timed sale with a purchase limit and
 * remaining stock, and anything else gives a general item with price, keyword highlight and
 * discount. Each cell is tagged with the DataGoods it shows, which lets rebuildView decide whether
 * a recycled cell can be reused as is, rebound in place, or must be inflated again. Cell height is
 * half the screen width times hh_ww, kept in the static gs_height shared by all ImageLoaderAdapter
 * subclasses.
 */
package com.jalleto.customer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalleto.customer.data.DataGoods;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.R;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.tool.Util;

import java.util.List;

public class GoodAdapter extends ImageLoaderAdapter {
	private static final String TAG = "GoodAdapter";
	protected List<DataGoods> goods;
	protected Context context;
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	public void refresh(){
		super.notifyDataSetChanged();
	}
	
	public void loadMore(){
		super.notifyDataSetChanged();
	}
	
	public GoodAdapter(Context mContext, List<DataGoods> g) {
		context = mContext;
		goods = g;
		// Width is halved with integer division before scaling: a 720 px screen gives 360 *
		// 1.40625 = 506.25, truncated to 506, and the result overwrites gs_height for every
		// adapter.
		gs_height = (int) ((float) (MainApp.getAppInstance().getScreenWidth() / 2) * hh_ww);
	}

	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public Object getItem(int arg0) {
		return goods.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}



	@Override
	public View rebuildView(int position, View view, ViewGroup viewGroup) {
		DataGoods dg = goods.get(position);
		Object obj = view.getTag();
		// If it is the same object, nothing needs redoing. If it has the same sale type, the
		// layout matches and rebinding is enough. Any other case, including a tag that is not a
		// DataGoods, inflates a fresh cell.
		if (obj instanceof DataGoods) {
			DataGoods old = (DataGoods) view.getTag();
			if (old == dg) {
				view.setTag(dg);
				return view;
			}

			if (old.gsSaleType == dg.gsSaleType) {
				setView(view, dg);
				return view;
			}
		}
		view = initView(position, view, viewGroup);
		
		return view;
	}

	/**
	 * Rebinding path; passing false makes a general cell reset its image to the placeholder, so
	 * the previous product's picture is not shown while the new one loads.
	 */
	void setView(View view, DataGoods dg) {
		if(dg.gsSaleType == 2){
			setTimeLitmitItem(view, dg);
		}else if(dg.gsSaleType==3){
			setTimeNumLitmitItem(view,dg);
		}else{
			setGmItem(view, dg, false);
		}
		view.setTag(dg);
	}



	@Override
	public View initView(int position, View view, ViewGroup viewGroup) {
		DataGoods dg = goods.get(position);
		if (dg.gsSaleType == 2) {
			view = View.inflate(context, R.layout.gs_item_timelimit, null);
			setTimeLitmitItem(view, dg);
		} else if (dg.gsSaleType == 3) {
			view = View.inflate(context, R.layout.gs_item_timenumlimit, null);
			setTimeNumLitmitItem(view, dg);
		} else {
			view = View.inflate(context, R.layout.goods_item, null);
			setGmItem(view, dg, true);
		}
		view.setTag(dg);
		// Only freshly inflated cells get these size params; rebound cells keep the ones set here.
		view.setLayoutParams(new AbsListView.LayoutParams(
				MainApp.getAppInstance().getScreenWidth() / 2, gs_height));
		return view;
	}


	private void setTimeLitmitItem(View view, DataGoods dsg) {
		if (dsg.gsImgUrl2 != null)
			APIManager.loadUrlImage(dsg.gsImgUrl2, (ImageView) view.findViewById(R.id.imageView1));
		TextView min = (TextView) view.findViewById(R.id.textView1);
		TextView sec = (TextView) view.findViewById(R.id.textView2);
		MainApp.getAppInstance().refreshViewTime(dsg.gsId, min, sec,view.findViewById(R.id.relativeLayout2),R.drawable.sale_time_end,null);
	}
   

	private void setTimeNumLitmitItem(View view, DataGoods dsg) {
		if (dsg.gsImgUrl2 != null)
			APIManager.loadUrlImage(dsg.gsImgUrl2, (ImageView) view.findViewById(R.id.imageView1));
		TextView tv2 = (TextView) view.findViewById(R.id.textView0);
		
		tv2.setText(String.format(context.getString(R.string.gs_limitnum),dsg.gsBuyNum));
		
		// A remaining count of 0 shows textView4 in place of the count block.
		if(dsg.gsSurplusNum == 0){
			view.findViewById(R.id.textView4).setVisibility(View.VISIBLE);
			view.findViewById(R.id.relativeLayout1).setVisibility(View.INVISIBLE);
		}else{
			view.findViewById(R.id.textView4).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.relativeLayout1).setVisibility(View.VISIBLE);
			TextView tv = (TextView) view.findViewById(R.id.textView3);
			tv.setText(String.valueOf(dsg.gsSurplusNum));
			// Counts below 10 are drawn in red.
			if(dsg.gsSurplusNum < 10){
				tv.setTextColor(Color.parseColor("#fb2147"));
			}
		}
	}
	

	
	private void setGmItem(View view, DataGoods dsg,boolean isNew){
		((TextView) view.findViewById(R.id.title)).setText(dsg.gsName);
		// sale_new is shown when stock is zero or below.
		view.findViewById(R.id.sale_new).setVisibility(dsg.gsStockNum <= 0 ? View.VISIBLE : View.INVISIBLE);
		((TextView) view.findViewById(R.id.shop_price)).setText(Html.fromHtml("<small>¥ </small>" + Util.floatTrans(dsg.gsLowPrice)));
		((TextView) view.findViewById(R.id.market_price)).setText(Util.floatTrans(dsg.gsHighPrice));
		ImageView imv=(ImageView) view.findViewById(cn.sharesdk.onekeyshare.R.id.imageView);
		if(!isNew){
			imv.setImageResource(R.drawable.ic_default);
		}
		if (dsg.gsImgUrl2 != null)
			APIManager.loadUrlImage(dsg.gsImgUrl2,imv);
		
		// Highlights the first occurrence of the search key in red: name "Red Tea Cup" with key
		// "Tea" gives index 4 and length 3, so only "Tea" is wrapped in the font tag.
		if(dsg.key != null){
			if(dsg.gsName.contains(dsg.key)){
				int index = dsg.gsName.indexOf(dsg.key);
				int len = dsg.key.length();
				
				Spanned temp = Html.fromHtml(
						dsg.gsName.substring(0, index) 
						+ "<font color=#FF0000>" 
						+ dsg.gsName.substring(index, index + len) 
						+ "</font>"
						+ dsg.gsName.substring(index + len, dsg.gsName.length()));
				((TextView) view.findViewById(R.id.title)).setText(temp);
			}
		}
		TextView tv = (TextView) view.findViewById(R.id.textView5);

		// A subtract price takes precedence over gsDiscount; with neither, the label is made
		// invisible but keeps its space.
		if(dsg.subtractPrice != null && dsg.subtractPrice.length() > 0){
			tv.setVisibility(View.VISIBLE);
			tv.setText(context.getString(R.string.gs_again_discount) +dsg.subtractPrice);
		}else {
			if(!TextUtils.isEmpty(dsg.gsDiscount)){
				tv.setVisibility(View.VISIBLE);
				tv.setText(String.format(context.getString(R.string.gs_numzhe), dsg.gsDiscount));
			}else{
				tv.setVisibility(View.INVISIBLE);
			}
		}
		
	}
	@Override
	public List dataProvider() {
		return goods;
	}

	public Context getContext() {

		return context;
	}

}
