/*
 * Lists browsing-history entries, showing each one's name, its price prefixed with "￥", and an
 * image loaded through APIManager.loadUrlImageNoIcon. getView inflates history_item and caches a
 * HistoryViewHolder in the row's tag itself. buildConvertView, buildHolder and bindViewData repeat
 * the same inflate, holder and bind steps as separate CommonAdapter hooks.
 */
package com.jalleto.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalleto.customer.data.HistoryInfo;
import com.jalleto.customer.main.R;
import com.jalleto.customer.net.APIManager;

import java.util.List;

/**
 * 浏览历史记录适配器
 */
public class HistoryAdapter extends CommonAdapter<HistoryInfo>{


	public HistoryAdapter(Context context, List<HistoryInfo> historylist) {
		super(context, historylist);	
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryViewHolder mViewHolder;
		if (convertView == null) {			
			convertView=View.inflate(context, R.layout.history_item, null);
			mViewHolder = new HistoryViewHolder(convertView);
			convertView.setTag(mViewHolder);
		}else {
			mViewHolder = (HistoryViewHolder) convertView.getTag();
		}
		HistoryInfo info = (HistoryInfo) getItem(position);
		mViewHolder.goodsNameTv.setText(info.getGoodsName());
		mViewHolder.crazyPriceTv.setText("￥"+info.getCrazyPrice());
		APIManager.loadUrlImageNoIcon(info.getImgUrl(), mViewHolder.iconIv);
		return convertView;
	}

	@Override
	public View buildConvertView(LayoutInflater layoutInflater) {
		return	View.inflate(context, R.layout.history_item, null);
	}

	@Override
	public Object buildHolder(View convertView) {
		HistoryViewHolder mViewHolder= new HistoryViewHolder(convertView);
		return mViewHolder;
	}

	@Override
	public void bindViewData(Object holder, List<HistoryInfo> t, int position) {
		HistoryViewHolder  mViewHolder = (HistoryViewHolder) holder;
		// Reads the entry through getItem rather than from the list t passed in.
		HistoryInfo info = (HistoryInfo) getItem(position);
		mViewHolder.goodsNameTv.setText(info.getGoodsName());
		mViewHolder.crazyPriceTv.setText("￥"+info.getCrazyPrice());
		APIManager.loadUrlImageNoIcon(info.getImgUrl(), mViewHolder.iconIv);
	}
		
	/**
	 * Looks up the row's three views once, so recycled rows reuse them.
	 */
	private class HistoryViewHolder{
		TextView goodsNameTv;
		TextView crazyPriceTv;
		ImageView iconIv;
		
		public HistoryViewHolder(View item) {
			goodsNameTv = (TextView) item.findViewById(R.id.name);
			crazyPriceTv = (TextView) item.findViewById(R.id.price);
			iconIv = (ImageView) item.findViewById(R.id.goods_image);
		}	
	}

	

}
