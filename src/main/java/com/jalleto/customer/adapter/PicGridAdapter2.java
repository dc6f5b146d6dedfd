/*
 * Backs a grid of picked photos held as bitmaps, where the last tile is normally an add tile
 * without a delete mark. getView draws each bitmap and wires its delete mark to showDialog, which
 * on confirmation removes the picture from bitmaplist, pathList and pathBitmapList together and
 * refreshes the grid. The app-wide isMax flag in MainApp is read while drawing and cleared on
 * deletion; while it is set, every tile, the last included, shows a delete mark and a framed
 * background.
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
import com.jalleto.customer.ui.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class PicGridAdapter2 extends BaseAdapter {
	private Context mContext;
	/**
	 * bitmaplist drives the grid; pathBitmapList is kept in step on deletion but is indexed from
	 * its end.
	 */
	private List<Bitmap> bitmaplist, pathBitmapList;
	private LinearLayout layout_cor;
	private View deleteView;
	private ImageView img;

	private ArrayList<String> pathList;

	public PicGridAdapter2(Context mContext, List<Bitmap> list,	List<Bitmap> pathlist, ArrayList<String> pathList) {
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
	 * A new item view is inflated on every call, so layout_cor, img and deleteView always point at
	 * the row built most recently.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(mContext).inflate(R.layout.single_item, null);
		layout_cor = (LinearLayout) convertView.findViewById(R.id.layout_cor);
		img = (ImageView) convertView.findViewById(R.id.img);
		deleteView = convertView.findViewById(R.id.delete_markView);
		img.setImageBitmap(bitmaplist.get(position));
		if (bitmaplist.size() > 0 && position == bitmaplist.size() - 1) {
			deleteView.setVisibility(View.GONE);
			layout_cor.setBackgroundResource(0);
		} else {
			deleteView.setVisibility(View.VISIBLE);
		}
		// A set isMax flag overrides the add-tile case above, so the last tile also gets the
		// delete mark and frame.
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
				// With more than five tiles and isMax set, the removed picture is replaced by an
				// add tile at the end and the flag is cleared; e.g. six tiles, delete position 2:
				// five remain and the plus bitmap is appended as the sixth.
				if (bitmaplist.size() > 5 && MainApp.getAppInstance().isMax()) {
					bitmaplist.remove(position);
					ImageView imageView = new ImageView(mContext);
					imageView.setImageResource(R.drawable.photograph_pic_plus);
					bitmaplist.add(((BitmapDrawable) imageView.getDrawable()).getBitmap());
					MainApp.getAppInstance().setMax(false);
				} else {
					bitmaplist.remove(position);
				}
				pathList.remove(position);
				// Counts from the end: with four entries and position 1, index 2 is removed.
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

	public void myNotifyDataSetChanged(ArrayList<String> pathList) {
		this.pathList = pathList;
		notifyDataSetChanged();
	}
}
