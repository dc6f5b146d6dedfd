/*
 * Backs the grid of pictures attached to a return request, held as bitmaps, with the last tile
 * normally an add tile that shows no delete mark. getView sizes each image with
 * UIHelper.getReturnPicHeight, draws it and wires its delete mark to showDialog; confirming there
 * removes the picture from bitmaplist, pathList and pathBitmapList and refreshes the grid. The
 * app-wide isMax flag in MainApp is read while drawing and cleared on deletion; while it is set,
 * every tile including the last shows a delete mark and a framed background.
 */
package com.jalleto.customer.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.R;
import com.jalleto.customer.main.UIHelper;
import com.jalleto.customer.ui.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class ReturnPicGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<Bitmap> bitmaplist, pathBitmapList;
	private LinearLayout layout_cor;
	private View deleteView;
	private ImageView img;

	private ArrayList<String> pathList;

	public ReturnPicGridAdapter(Context mContext, List<Bitmap> list,	List<Bitmap> pathlist, ArrayList<String> pathList) {
		super();
		this.mContext = mContext;
		bitmaplist = list;
		pathBitmapList = pathlist;
		this.pathList = pathList;
	}

	public void setIsShowDelete(boolean isShowDelete) {
		notifyDataSetChanged();
	}

	public int getCount() {
		return bitmaplist.size();
	}

	public Object getItem(int position) {
		return bitmaplist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new item view is inflated on every call, so layout_cor, img and deleteView hold only the
	 * row built last.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(mContext).inflate(R.layout.return_item, null);
		layout_cor = (LinearLayout) convertView.findViewById(R.id.layout_cor);
		img = (ImageView) convertView.findViewById(R.id.img);
		ViewGroup.LayoutParams lp = UIHelper.getReturnPicHeight();
		img.setLayoutParams(lp);
		deleteView = convertView.findViewById(R.id.delete_markView);
		img.setImageBitmap(bitmaplist.get(position));
		if (bitmaplist.size() > 0 && position == bitmaplist.size() - 1) {
			deleteView.setVisibility(View.GONE);
			layout_cor.setBackgroundResource(0);
		} else {
			deleteView.setVisibility(View.VISIBLE);
		}
		// A set isMax overrides the add-tile case, so the last tile also gets a delete mark and
		// frame.
		if (MainApp.getAppInstance().isMax() == true) {
			deleteView.setVisibility(View.VISIBLE);
			layout_cor.setBackgroundResource(R.drawable.corners_bg_pic);
		}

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
				// With more than two tiles and isMax set, the add tile is restored at the end and
				// the flag is cleared; e.g. three tiles, delete position 0: two remain and the
				// return_photo bitmap is appended as the third.
				if (bitmaplist.size() > 2 && MainApp.getAppInstance().isMax()) {
					bitmaplist.remove(position);
					ImageView imageView = new ImageView(mContext);
					imageView.setImageResource(R.drawable.return_photo);
					bitmaplist.add(((BitmapDrawable) imageView.getDrawable()).getBitmap());
					MainApp.getAppInstance().setMax(false);
				} else {
					bitmaplist.remove(position);
				}
				pathList.remove(position);
				// Indexed from the end: with three entries and position 0, index 2 is removed.
				pathBitmapList.remove(pathBitmapList.size() - position - 1);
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
	 * Only pathList is replaced; bitmaplist and pathBitmapList keep their contents.
	 */
	public void myNotifyDataSetChanged(ArrayList<String> pathList) {
		this.pathList = pathList;
		notifyDataSetChanged();
	}
}
