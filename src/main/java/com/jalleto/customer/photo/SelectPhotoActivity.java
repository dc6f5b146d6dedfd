/*
 * Lets the user pick several device images from a grid and hands their file paths back to the
 * caller. loadPhotos fills photos once in onCreate, before the adapter is attached. Each tap
 * toggles a path in chosen, capped at max, and refreshes both the title count and the grid's check
 * marks. OK returns chosen under "photo_bundle"; back finishes without setting a result.
 */
package com.jalleto.customer.photo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.main.BaseActivity;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 从相册多选图片: 最多 MainApp.topPicNum - 1 (页面的张数上限, 加号格另算) 减去已选张数, 结果 "photo_bundle" 为图片路径列表.
 */
public class SelectPhotoActivity extends BaseActivity {

	private ArrayList<String> photos = new ArrayList<String>();
	private ArrayList<String> chosen = new ArrayList<String>();
	private int max;
	private TextView tvTitle;
	private PhotoAdapter adapter = new PhotoAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_photo);
		// Example: with topPicNum 9 and 3 photos already picked, max is 9 - 1 - 3 = 5.
		max = MainApp.topPicNum - 1 - MainApp.getAppInstance().getPhotoNum();
		tvTitle = (TextView) findViewById(R.id.text_title);
		loadPhotos();
		GridView grid = (GridView) findViewById(R.id.photo_grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = photos.get(position);
				// A tap on a chosen path always unselects it, even at the cap; the cap check only
				// blocks adding.
				if (chosen.contains(path)) {
					chosen.remove(path);
				} else if (chosen.size() >= max) {
					Toast.makeText(SelectPhotoActivity.this, getString(R.string.photo_max, max),
							Toast.LENGTH_SHORT).show();
				} else {
					chosen.add(path);
				}
				showCount();
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.photo_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("photo_bundle", chosen);
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		// The empty view shows only when photos has no paths, which includes a query that threw
		// before any row was read.
		findViewById(R.id.photo_empty).setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
		showCount();
	}

	/** 设备上的图片, 新的在前 */
	void loadPhotos() {
		Cursor c = null;
		try {
			c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			while (c != null && c.moveToNext()) {
				// Rows with a null DATA column are skipped, so every grid cell has a path to load.
				if (c.getString(0) != null)
					photos.add(c.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed in finally so the cursor is released even when reading throws.
			if (c != null)
				c.close();
		}
	}

	void showCount() {
		tvTitle.setText(getString(R.string.photo_title, chosen.size(), max));
	}

	class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and both the image and the check mark are set again below,
			// so nothing from the old position stays.
			if (convertView == null)
				convertView = LayoutInflater.from(SelectPhotoActivity.this).inflate(R.layout.select_photo_item,
						parent, false);
			String path = photos.get(position);
			ImageLoader.getInstance().displayImage("file://" + path,
					(ImageView) convertView.findViewById(R.id.photo_img));
			convertView.findViewById(R.id.photo_check).setVisibility(
					chosen.contains(path) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
