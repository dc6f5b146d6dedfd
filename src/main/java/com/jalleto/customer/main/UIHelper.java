/*
 * Static helpers that size views from the screen width, make a list view tall enough for all its
 * rows, and open the order screen.
 */
package com.jalleto.customer.main;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalleto.customer.util.UITool;

public class UIHelper {

	/**
	 * 退货系列，添加图片时的图片的height
	 */
	public static LinearLayout.LayoutParams getReturnPicHeight() {
		// Square side = (screen width - 73dp) / 3. For example, 1080 px minus 219 px gives 287 px.
		int disWidth = UITool.dip2px(MainApp.getAppInstance(), 73);
		float imageWidth = MainApp.getAppInstance().getScreenWidth() - disWidth;
		int imageHeight = (int) (imageWidth / 3);

		// The same value is used as width and height.
		return new LinearLayout.LayoutParams(imageHeight, imageHeight);
	}

	public static LinearLayout.LayoutParams getReleasePicHeight() {
		// Same as above with 58dp subtracted. For example, 1080 px minus 174 px gives 302 px.
		int disWidth = UITool.dip2px(MainApp.getAppInstance(), 58);
		float imageWidth = MainApp.getAppInstance().getScreenWidth() - disWidth;
		int imageHeight = (int) (imageWidth / 3);

		return new LinearLayout.LayoutParams(imageHeight, imageHeight);
	}

	/**
	 * 重新设置listview高度
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView == null) {
			return;
		}

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) measures each row with unspecified constraints, so rows whose height
			// depends on the available width may be measured wrongly.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds a divider between each pair of rows. For example, 4 rows of 100 px with 2 px
		// dividers give 406 px.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * pos goes into the "orderType" extra. Starting the activity from a context that is not an
	 * Activity needs FLAG_ACTIVITY_NEW_TASK, which is not added here.
	 */
	public static void toOrderActivity(Context context, int pos,String fromPage) {
		Intent intent = new Intent(context, UserOrderActivity.class);
		intent.putExtra("orderType", pos);
		intent.putExtra("fromPage",fromPage);
		context.startActivity(intent);
	}
	
}
