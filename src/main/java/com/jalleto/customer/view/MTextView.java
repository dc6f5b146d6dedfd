/*
 * A text view that breaks lines itself, one character at a time, for text given through setMText.
 * onMeasure rebuilds the line list from the measured width and sets the height to line count ×
 * line height plus padding. onDraw then draws each stored line at the left padding, one line
 * height apart. Text given only through setText uses the normal TextView layout and drawing.
 */
package com.jalleto.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 中英混排文本：setMText 后逐字排版，每行排满才换行（不按英文单词断行），避免右边参差不齐。
 */
public class MTextView extends TextView {
	private CharSequence mText;
	private final List<String> mLines = new ArrayList<String>();

	public MTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMText(CharSequence text) {
		mText = text;
		// The base view also holds the text, so super.onMeasure still works out the width, for
		// example under wrap_content.
		setText(text);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mText == null) {
			return;
		}
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		breakLines(width);
		int h = mLines.size() * getLineHeight() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getMeasuredWidth(), resolveSize(h, heightMeasureSpec));
	}

	private void breakLines(int width) {
		mLines.clear();
		TextPaint paint = getPaint();
		String text = mText.toString();
		int start = 0;
		float lineWidth = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				mLines.add(text.substring(start, i));
				start = i + 1;
				lineWidth = 0;
				continue;
			}
			float w = paint.measureText(text, i, i + 1);
			// The i > start test keeps at least one character per line, so a glyph wider than the
			// line sits alone instead of making empty lines. With a width of 100 and chars 30
			// wide, the fourth char (total 120) starts a new line.
			if (lineWidth + w > width && i > start) {
				mLines.add(text.substring(start, i));
				start = i;
				lineWidth = 0;
			}
			lineWidth += w;
		}
		// The tail is always added, so text ending in a newline yields a final empty line, and
		// empty text yields one empty line.
		mLines.add(text.substring(start));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mText == null) {
			super.onDraw(canvas);
			return;
		}
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		// Ascent is negative, so subtracting it moves the first baseline down by the font's ascent
		// below the top padding.
		float y = getPaddingTop() - paint.getFontMetricsInt().ascent;
		for (String line : mLines) {
			canvas.drawText(line, getPaddingLeft(), y, paint);
			y += getLineHeight();
		}
	}
}
