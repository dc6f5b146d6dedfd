/*
 * Shows the user's favorite goods with thumbnail, name, price, size and color, and a dimmed
 * overlay with the status text for goods in either of two unavailable states. isRecyleBack
 * switches rows into delete mode, with a delete icon and padded content. A delete tap removes the
 * row locally at once and, when the list empties, shows the placeholder and hides the manage view.
 * It then sends the delete to the server and toasts the reply's message. The two ImageViews passed
 * in belong to the hosting screen and are only shown or hidden here.
 */
package com.jalleto.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.data.FavData;
import com.jalleto.customer.data.FavInfo;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.R;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.tool.CommImageLoader;
import com.jalleto.customer.tool.Util;
import com.loopj.android.http.tools.RequestListener;
import com.loopj.android.http.tools.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavAdapter extends CommonAdapter<FavData>
{
	int flag;
	/**
	 * Delete mode; false until set, as a primitive field.
	 */
	boolean isRecyleBack;
	CommImageLoader imgLoad;
	ImageView item_no,item_manage;
	/**
	 * 收藏的无图片占位图  收藏的edit 管理
	 * @param context
	 * @param favList
	 */
	public FavAdapter(Context context, ArrayList<FavData> favList,ImageView no_icon,ImageView item_manage)
	{
		super(context, favList);
		this.item_no = no_icon;
		this.item_manage = item_manage;
		imgLoad =new CommImageLoader(context,66);
		
	}
	
	
	FavInfo favList;
	public  Boolean getIsRecyleBack() {
		return isRecyleBack;
	}


	/**
	 * The Boolean argument is unboxed into the primitive field, so null throws
	 * NullPointerException; rows change only when they are next bound.
	 */
	public void setIsRecyleBack(Boolean isRecyleBack) {
		this.isRecyleBack = isRecyleBack;
	}


	@Override
	public View buildConvertView(LayoutInflater inflater) 
	{
		return inflater.inflate(R.layout.fav_item, null);
	}

	@Override
	public Object buildHolder(View findViewById) 
	{
		ViewHolder holder=new ViewHolder();
		holder.layout_content=(LinearLayout)findViewById.findViewById(R.id.layout_content);
        holder.item_icon =(ImageView)findViewById.findViewById(R.id.imageView1);
        holder.item_name =(TextView)findViewById.findViewById(R.id.name);
        holder.view_bg = findViewById.findViewById(R.id.view_bg);
        holder.view_unsale = (TextView)findViewById.findViewById(R.id.view_unsale);
        holder.item_price =(TextView)findViewById.findViewById(R.id.price);
        holder.txt_size=(TextView)findViewById.findViewById(R.id.txt_size);
        holder.txt_color=(TextView)findViewById.findViewById(R.id.txt_color);
        holder.item_delete=(ImageView)findViewById.findViewById(R.id.img_delete);
        return holder;
	}
   final static class ViewHolder
   {
	   LinearLayout layout_content;
	   ImageView item_icon;
       TextView item_name;
       View view_bg;
       TextView view_unsale;
       TextView item_price;
       TextView txt_size;
       TextView txt_color;
       ImageView item_delete;
   }
	
	@Override
	public void bindViewData(Object helder, final List<FavData> datalist, final int i)
	{
		final ViewHolder viewHolder =(ViewHolder)helder;
		
		// 如果TextView内容为已下架或者卖光了就变黑
		if ("已下架".endsWith(datalist.get(i).getStatus_text())||"卖光了".endsWith(datalist.get(i).getStatus_text())) 
		{
			viewHolder.view_bg.setVisibility(View.VISIBLE);
			// Alpha 94 on the 0–255 scale leaves the overlay partly transparent.
			viewHolder.view_bg.getBackground().setAlpha(94);
			viewHolder.view_unsale.setVisibility(View.VISIBLE);
			viewHolder.view_unsale.setText(datalist.get(i).getStatus_text());
		}else 
		{
			viewHolder.view_bg.setVisibility(View.GONE);
			viewHolder.view_unsale.setVisibility(View.GONE);
		}
		
		//如果集合没有数据了就显示隐藏的占位图
		if (datalist.size()==0) 
		{
			item_no.setVisibility(View.VISIBLE);
			item_manage.setVisibility(View.GONE);
		}
		
		// Empty fields are skipped rather than cleared, so a recycled row keeps the previous row's
		// image, name or price in that case.
		if (!Util.isEmpty(datalist.get(i).getGood_thumb())) 
		{
			viewHolder.item_icon.setTag(datalist.get(i).getGood_thumb());
			imgLoad.DisplayImage(datalist.get(i).getGood_thumb(), null, viewHolder.item_icon);
			
			
		}
		
		if (!Util.isEmpty(datalist.get(i).getGood_name())) 
		{
			viewHolder.item_name.setText(datalist.get(i).getGood_name());
			viewHolder.item_name.invalidate();
		 
		}
		
		if (!Util.isEmpty(datalist.get(i).getPrice())) 
		{
			viewHolder.item_price.setText("￥"+datalist.get(i).getPrice());
		}
		
		//颜色和尺寸
		viewHolder.txt_size.setText(datalist.get(i).getAttr_skuSize()!=null?datalist.get(i).getAttr_skuSize():datalist.get(i).getAttr_skuSize());
		viewHolder.txt_color.setText(datalist.get(i).getAttr_color());
		
	    // Visibility and padding are set in both branches because rows are recycled between modes.
	    if (isRecyleBack) 
	    {
	    	viewHolder.item_delete.setVisibility(View.VISIBLE);
	    	viewHolder.layout_content.setPadding(0, 0, 65, 0);
	    } else 
	    {
	    	viewHolder.item_delete.setVisibility(View.GONE);
	    	viewHolder.layout_content.setPadding(0, 0, 0, 0);
	    }
	    
	    // The listener captures this bind's list and index i, so a tap acts on the position that
	    // was bound.
	    viewHolder.item_delete.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				
				// 点击完成后请求并且刷新
				String goodid = null;
				String userid = null;
				// Only an index still inside the list is read and removed.
				if (datalist.size() > i) 
				{
					goodid = datalist.get(i).getGoods_id();
					userid = MainApp.getAppInstance().getUser_id();
					
					// The row goes before the server answers, so it stays out of the list even if
					// the request fails.
					datalist.remove(i);//移除
					notifyDataSetChanged();
				}
				if (datalist.size()==0) 
				{
					item_no.setVisibility(View.VISIBLE);
					item_manage.setVisibility(View.GONE);
				}
				
				RequestManager API_M = RequestManager.getInstance(context);
		        // Both ids go in the query, e.g. goods 7 for user 3 gives HOST followed by
		        // m=Favorites&a=del&goods_id=7&user_id=3.
		        String url = JsonRequest.HOST+"m=Favorites&a=del&goods_id="+goodid+"&user_id="+userid;
			
				API_M.get(url, new RequestListener()
				{
					
					@Override
					public void onStart()
					{
					}
					
					@Override
					public void onProgress(int current, int total, int tag)
					{
					}
					
					@Override
					public void onCompleted(int code, JSONObject data, String what, int tag)
					{
						if (data != null) {
							try {
								// A reply without message throws JSONException and is only logged;
								// the local removal has already happened either way.
								String data_result = data.getString("message");
								Toast.makeText(context, data_result, Toast.LENGTH_SHORT).show();
								notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				},0);
			
			}
			
		});
	}
	
}
