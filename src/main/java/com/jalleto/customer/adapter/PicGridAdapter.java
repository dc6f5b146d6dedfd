/*
 * Shows a grid of up to six picked local image paths, plus an add cell until six are picked, with
 * a delete marker on each picture. bitmapList caches a decoded bitmap for each grid position and
 * is filled when loads finish, so later redraws skip loading. Deleting opens a confirmation
 * dialog. Confirming removes the path and its cached bitmap at the same index, which keeps the two
 * lists aligned, and then refreshes the grid through myNotifyDataSetChanged.
 */
package com.jalleto.customer.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalleto.customer.main.R;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.ui.CustomDialog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片适配去
 */
public class PicGridAdapter extends BaseAdapter {
	private Context mContext;
	private View deleteView;
	private LinearLayout layout_cor;
	private ImageView img;
	private ArrayList<String> pathList;
	/**
	 * Always six slots, one for each possible picture, with null meaning not yet loaded; index i
	 * caches the bitmap for pathList index i.
	 */
	public List<Bitmap> bitmapList = new ArrayList<Bitmap>();

	public PicGridAdapter(Context mContext, ArrayList<String> pathList) {
		this.mContext = mContext;
		this.pathList = pathList;
		for(int i = 0; i<6 ;i++){
			bitmapList.add(null);
		}
	}

	/*
	 * (non-Javadoc)自定义数据总量
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		if (pathList==null) {
			pathList = new ArrayList<String>();
		}
		// The extra cell is the add button, so 3 paths give 4 cells, and 6 paths give 6 cells with
		// no add cell.
		return pathList.size() == 6 ? 6 : (pathList.size() + 1);
	}

	/*
	 * (non-Javadoc)根据下标返回图片路径
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return pathList.get(position);
	}

	/*
	 * (non-Javadoc)控制item的id 返回position
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)重写getView方法，根据position（位置下标）来控制view的返回
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and the fields point at it, so these views belong to
		// this position only.
		final View ll = LayoutInflater.from(mContext).inflate(R.layout.single_item, null);  
		layout_cor = (LinearLayout) ll.findViewById(R.id.layout_cor);
		img = (ImageView) ll.findViewById(R.id.img);
		deleteView = ll.findViewById(R.id.delete_markView);
		
		// With no paths the only cell is the add button, and its delete marker is hidden.
		if (pathList.size() == 0) {
			deleteView.setVisibility(View.GONE);
			layout_cor.setBackgroundResource(0);
			img.setBackgroundResource(R.drawable.photograph_pic_plus);
		} else if (position == pathList.size()) {
			deleteView.setVisibility(View.GONE);
			layout_cor.setBackgroundResource(0);
			img.setBackgroundResource(R.drawable.photograph_pic_plus);
		} else {
			// A cached bitmap is shown directly; otherwise the path is loaded twice, once into the
			// view and once through a listener that only stores the result.
			if(bitmapList.get(position)!=null){
				img.setImageBitmap(bitmapList.get(position));
			}else{
				APIManager.loadLocationPic(pathList.get(position),img);
				APIManager.loadLocationPic(pathList.get(position), new SimpleImageLoadingListener(){

					@Override
					public void onLoadingComplete(String arg0, View arg1,Bitmap arg2) {
						// Stores the result under the position captured at bind time.
						bitmapList.set(position, arg2);
					}	
				});
			}
			deleteView.setVisibility(View.VISIBLE);
		}
		deleteView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showDialog(position);
				}
			});
		return ll;
	}
	
	/*
	 * 确定删除弹窗
	 */
	void showDialog(final int position) {
		final Dialog dialog = new CustomDialog(mContext, R.style.dialog);
		dialog.setContentView(R.layout.custom_dialog);
		TextView content = (TextView) dialog.findViewById(R.id.txt_content);
		content.setText(R.string.pic_isdel);
		dialog.show();

		dialog.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Removing at the same index in both lists and then adding a null keeps bitmapList
				// at six slots; deleting index 1 of three moves the path and bitmap at index 2
				// down to index 1.
				pathList.remove(position);
				bitmapList.remove(position);
				bitmapList.add(null);
				dialog.dismiss();
				myNotifyDataSetChanged(pathList);
			}
		});

		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Listener that stores a loaded bitmap under its position and also shows it in the given
	 * ImageView.
	 */
	class MyImageLoader implements ImageLoadingListener{
		private ImageView iv;
		private int postion;
		public MyImageLoader(int postion, ImageView iv){
			this.postion = postion;
			this.iv = iv;
		}
		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
			
		}
		@Override
		public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			bitmapList.set(postion, arg2);
			iv.setImageBitmap(arg2);
		}
		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			
		}
		@Override
		public void onLoadingStarted(String arg0, View arg1) {
			
		}
	}
	/*
	 * 更新数据
	 */
	public void myNotifyDataSetChanged(ArrayList<String> list) {
		// Replaces the list reference before redrawing, so getCount sees the new size.
		this.pathList = list;
		super.notifyDataSetChanged();
	}
}
