/*
 * Backs a grid of up to three return pictures given as paths, followed by an add tile while fewer
 * than three are present. bitmapList is a three-slot cache keyed by position: getView shows a
 * cached bitmap or loads the path through APIManager and stores the result in that slot.
 * Confirming the delete dialog removes the path and its slot together and appends an empty slot,
 * keeping both lists aligned by index.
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
import com.jalleto.customer.main.UIHelper;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.ui.CustomDialog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ReturnPicGridAdapter2 extends BaseAdapter {

	private Context mContext;
	/**
	 * Always holds three slots; null means nothing is cached yet for that position.
	 */
	public List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	private LinearLayout layout_cor;
	private View deleteView;
	private ImageView img;

	private ArrayList<String> pathList;

	public ReturnPicGridAdapter2(Context mContext, ArrayList<String> pathList) {
		super();
		this.mContext = mContext;
		this.pathList = pathList;
		for (int i = 0; i < 3; i++) {
			bitmapList.add(null);
		}

	}

	@Override
	public int getCount() {
		if (pathList == null) {
			pathList = new ArrayList<String>();
		}
		// Three paths give three tiles and no add tile; fewer give one extra, e.g. two paths give
		// three tiles with the add tile at index 2, and an empty list gives just the add tile.
		return pathList.size() == 3 ? 3 : (pathList.size() + 1);
	}

	@Override
	public Object getItem(int position) {
		// Valid only below pathList.size(); the trailing add tile has no path.
		return pathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(mContext).inflate(R.layout.return_item, null);
		layout_cor = (LinearLayout) convertView.findViewById(R.id.layout_cor);
		img = (ImageView) convertView.findViewById(R.id.img);
		ViewGroup.LayoutParams lp = UIHelper.getReturnPicHeight();
		img.setLayoutParams(lp);
		deleteView = convertView.findViewById(R.id.delete_markView);

		// The first branch covers an empty list, where position 0 is the add tile; the second
		// covers the add tile after existing pictures.
		if (pathList.size() == 0) {
			deleteView.setVisibility(View.GONE);
			layout_cor.setBackgroundResource(0);
			img.setBackgroundResource(R.drawable.return_photo);
		} else if (position == pathList.size()) {
			deleteView.setVisibility(View.GONE);
			layout_cor.setBackgroundResource(0);
			img.setBackgroundResource(R.drawable.return_photo);
		} else {
			if (bitmapList.get(position) != null) {
				img.setImageBitmap(bitmapList.get(position));
			} else {
				// The first load fills the view; the second, with a listener, only stores the
				// loaded bitmap in the cache slot so later redraws skip loading.
				APIManager.loadLocationPic(pathList.get(position), img);
				APIManager.loadLocationPic(pathList.get(position), new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						bitmapList.set(position, loadedImage);
					}
				});

			}
			deleteView.setVisibility(View.VISIBLE);
		}

		// Also set on the add tile, but the delete mark is hidden there.
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(position);
			}
		});
		return convertView;
	}

	void showDialog(final int position) {
		final Dialog customDialog = new CustomDialog(mContext, R.style.dialog);
		customDialog.setContentView(R.layout.custom_dialog);

		TextView txt_content = (TextView) customDialog.findViewById(R.id.txt_content);
		txt_content.setText(R.string.pic_isdel);

		customDialog.show();

		customDialog.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pathList.remove(position);
				bitmapList.remove(position);
				// Appending null keeps bitmapList at three slots after the removal shifts later
				// cached bitmaps down to match pathList.
				bitmapList.add(null);
				customDialog.dismiss();
				notifyDataSetChanged();
			}
		});
		customDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
	}

	/**
	 * Replaces the paths but keeps the bitmap cache, so cached bitmaps stay tied to their
	 * positions.
	 */
	public void myNotifyDataSetChanged(ArrayList<String> pathList) {
		this.pathList = pathList;
		notifyDataSetChanged();
	}

	/**
	 * Stores a loaded bitmap in the cache slot for its position and shows it in the given view;
	 * the other callbacks do nothing.
	 */
	class MyImageLoader implements ImageLoadingListener {
		private int postion;
		private ImageView iv;

		public MyImageLoader(int postion, ImageView iv) {
			this.postion = postion;
			this.iv = iv;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			bitmapList.set(postion, loadedImage);
			iv.setImageBitmap(loadedImage);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}

	}
}
