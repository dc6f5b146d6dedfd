/*
 * EditText whose right compound drawable acts as a clear button. The drawable is shown only while
 * the field holds text, and a release inside its area empties the field. The original four
 * drawables are kept so the right one can be removed and restored. A static ClearCallBack, shared
 * by every instance, is told of each touch press.
 */
package com.jalleto.customer.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class SearchTextView extends EditText {
	private Drawable[] compoundDrawables;
	private Drawable clearDrawable;
	private int clearDrawableWidth;
	
	static ClearCallBack callbackImpl;

	public SearchTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		compoundDrawables = getCompoundDrawables();
		// The layout must supply a right drawable, since its bounds are read on the next line.
		clearDrawable = compoundDrawables[2];
		// Width of the touch zone, measured from the right edge. A 40 px drawable with 10 px right
		// padding and 6 px drawable padding gives 56, so on a 300 px field any release past x 244
		// clears the text.
		clearDrawableWidth = clearDrawable.getBounds().width()
				+ getPaddingRight() + getCompoundDrawablePadding();
		displayClearDrawable(false);
		addTextChangedListener(new DisplayClearDrawableListener(this));
		setOnTouchListener(new ClickClearDrawableListener(this));
	}

	private void displayClearDrawable(boolean isDisplay) {
		setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0],
				compoundDrawables[1], isDisplay ? compoundDrawables[2] : null,
				compoundDrawables[3]);
	}

	public static class DisplayClearDrawableListener implements
			TextWatcher {
		private final SearchTextView txt;

		DisplayClearDrawableListener(SearchTextView txt) {
			this.txt = txt;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!(txt.getText().length() > 0)) {
				txt.displayClearDrawable(false);
			} else {
				txt.displayClearDrawable(true);
			}
		}
	}

	public static class ClickClearDrawableListener implements
			OnTouchListener {
		private final SearchTextView txt;

		ClickClearDrawableListener(SearchTextView txt) {
			this.txt = txt;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (callbackImpl != null) {
					callbackImpl.clearAllUi();
				}
				break;
			case MotionEvent.ACTION_UP:
				int curX = (int) event.getX();
				if (curX > v.getWidth() - txt.clearDrawableWidth) {
					if (!TextUtils.isEmpty(txt.getText())) {
						// Emptying the text runs afterTextChanged, which hides the drawable again.
						txt.setText("");
						// The release is forwarded while the input type is TYPE_NULL, then the
						// cached type is restored, so the field's type is unchanged afterwards.
						int cacheInputType = txt.getInputType();
						txt.setInputType(InputType.TYPE_NULL);
						txt.onTouchEvent(event);
						txt.setInputType(cacheInputType);
					}
				}
				break;
			}
			// Returning false lets EditText handle the event as well.
			return false;
		}
	}
	
	public interface ClearCallBack{
		void clearAllUi();
	}
	
	public static void setClearCallBack(ClearCallBack impl){
		callbackImpl = impl;
	}
}
