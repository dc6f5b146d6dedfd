/*
 * Fills a spinner's rows with strings through the holder hooks of CommonAdapter, highlighting the
 * row whose index equals the hosting activity's selectPosition.
 */
package com.jalleto.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalleto.customer.main.AskForReturnActivity;
import com.jalleto.customer.main.R;

import java.util.List;

public class SpinnerAdapter extends CommonAdapter<String> {
	
	public SpinnerAdapter(Context context, List<String> listData) {
		super(context, listData);
	}

	@Override
	public View buildConvertView(LayoutInflater inflater) {
		return View.inflate(context, R.layout.spinner_item, null);
	}

	@Override
	public Object buildHolder(View view) {
		// Caches the single text view so binding skips the lookup.
		ViewHolder holder = new ViewHolder();
		holder.tv = (TextView) view.findViewById(R.id.tv);

		return holder;
	}

	@Override
	public void bindViewData(Object viewHolder, List<String> listData,
			int position) {
		ViewHolder holder = (ViewHolder) viewHolder;
		// context must be an AskForReturnActivity or the cast throws ClassCastException; the
		// selected row gets spinner_select_color and all others spinner_noselect_color.
		holder.tv.setBackgroundColor( ((AskForReturnActivity)context).selectPosition == position ? context.getResources().getColor(R.color.spinner_select_color) : context.getResources().getColor(R.color.spinner_noselect_color));
		holder.tv.setText(listData.get(position));
	}
	
	static class ViewHolder {
		TextView tv;
	}
}
