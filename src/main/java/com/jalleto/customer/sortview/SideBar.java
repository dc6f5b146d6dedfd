/*
 * Draws the entity letters in equal slots centred vertically, each slot as tall as the view height
 * divided by the count but at most 22dp. A touch is mapped to a slot by the same itemHeight and
 * topOffset used for drawing and clamped to the list. Only a change of index fires the listener,
 * updates the floating TextView and redraws with that letter highlighted. Release or cancel sets
 * choose back to -1 and hides the TextView.
 */
package com.jalleto.customer.sortview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 右侧字母索引条：只画列表里有的字母；手指按到某个字母时，把该字母在列表里的位置（文本形式）交给监听器，
 * 并在 setTextView 给的浮层里显示这个字母，松手后隐藏。
 */
public class SideBar extends View {
	private final List<SideBarEntity> entities = new ArrayList<SideBarEntity>();
	private OnTouchingLetterChangedListener listener;
	private TextView mTextDialog;
	/**
	 * Index of the highlighted letter, or -1 for none.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float maxItemHeight;

	public interface OnTouchingLetterChangedListener {
		/** @param s 该字母第一项在列表中的位置 */
		void onTouchingLetterChanged(String s);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		maxItemHeight = 22 * density;
		paint.setTextSize(12 * density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	/** 换成新的字母表 */
	public void updadeData(List<SideBarEntity> list) {
		entities.clear();
		if (list != null) {
			entities.addAll(list);
		}
		// An old index may not exist in the new list, so the highlight is cleared.
		choose = -1;
		invalidate();
	}

	private float itemHeight() {
		// E.g. a view 300px tall at density 2 with 5 letters gives min(44, 60) = 44.
		return entities.isEmpty() ? 0 : Math.min(maxItemHeight, (float) getHeight() / entities.size());
	}

	/**
	 * Continuing that case: (300 - 5 * 44) / 2 = 40px of space above the first slot.
	 */
	private float topOffset() {
		return (getHeight() - itemHeight() * entities.size()) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = itemHeight();
		float top = topOffset();
		for (int i = 0; i < entities.size(); i++) {
			paint.setColor(i == choose ? 0xffef485a : 0xff666666);
			paint.setFakeBoldText(i == choose);
			// Baseline that centres the glyph in its slot, since ascent is negative and descent
			// positive.
			float y = top + h * i + h / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(entities.get(i).getLetter(), getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (entities.isEmpty()) {
			// With no letters the touch is not consumed.
			return false;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.GONE);
			}
			invalidate();
			return true;
		}
		// With the numbers above, y=100 gives (100 - 40) / 44 = 1.36, so slot 1; y=10 gives -0.68,
		// which the cast truncates to 0.
		int index = (int) ((event.getY() - topOffset()) / itemHeight());
		// Touches above the first slot or below the last pick the nearest letter.
		index = Math.max(0, Math.min(entities.size() - 1, index));
		// Sliding within the same slot fires nothing again.
		if (index != choose) {
			choose = index;
			SideBarEntity entity = entities.get(index);
			if (listener != null) {
				listener.onTouchingLetterChanged(String.valueOf(entity.getOnListViewIndex()));
			}
			if (mTextDialog != null) {
				mTextDialog.setText(entity.getLetter());
				mTextDialog.setVisibility(View.VISIBLE);
			}
			invalidate();
		}
		return true;
	}
}
