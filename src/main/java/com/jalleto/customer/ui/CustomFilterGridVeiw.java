/*
 * A grid view that reports its full content height, so every row shows when it sits inside a
 * scrolling parent.
 */
package com.jalleto.customer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 筛选项网格：放在列表项里，不自己滚动，按内容撑开全部高度。
 */
public class CustomFilterGridVeiw extends GridView {

	public CustomFilterGridVeiw(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with the largest size the spec's size field can hold makes the grid
		// measure every row. The shift by 2 keeps the value clear of the two mode bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
