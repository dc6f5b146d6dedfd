/*
 * Binds a list of maps to rows of the address_item layout through the hooks of CommonAdapter,
 * showing each map only as its toString text in text_name.
 */
package com.jalleto.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalleto.customer.main.R;

import java.util.HashMap;
import java.util.List;

public class testAdatper extends CommonAdapter<HashMap<String, Object>>{

	public testAdatper(Context context, List<HashMap<String, Object>> listData) {
		super(context, listData);
	}
    @Override 
    public View buildConvertView(LayoutInflater inflater) {
    	return inflater.inflate(R.layout.address_item, null);
    }

    @Override
    public Object buildHolder(View view) {  
        ViewHolder holder = new ViewHolder();
        holder.text_name = (TextView)view.findViewById(R.id.text_name);
       
        return holder;
    }
    @Override
    public void bindViewData(Object holder, List<HashMap<String, Object>> dataList, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // HashMap.toString renders all entries as one string in braces, e.g. a map with the single
        // entry name=A shows as {name=A}; entry order is not fixed.
        viewHolder.text_name.setText(dataList.get(position).toString());
    }
    private static class ViewHolder {
        TextView text_name;
    }
}
