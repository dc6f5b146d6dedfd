/*
 * Lists saved addresses from maps keyed consignee, address, best_time and address_id, using
 * CommonAdapter's inflate, holder and bind hooks. Tapping a row's icon stores that position in
 * change and rebinds every row, so one row at a time shows the pressed radio icon. MainApp's
 * getChange flag switches each row between an edit button and a delete button. Edit opens
 * UserAddrDetailActivity with the numeric address id. Delete sends a request through del_address
 * and drops the row only when the server confirms it.
 */
package com.jalleto.customer.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.R;
import com.jalleto.customer.main.UserAddrDetailActivity;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.tool.Util;
import com.loopj.android.http.tools.RequestListener;
import com.loopj.android.http.tools.RequestManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressAdapter extends CommonAdapter<HashMap<String, Object>>
{
	ImageView item_check;
	int flag;
	/**
	 * Position of the selected row; -1 matches no position, so no row shows the pressed icon until
	 * one is tapped.
	 */
	private int change = -1;
	private int cur_pos;
	
	public AddressAdapter(Context context, List<HashMap<String, Object>> adds_list, int position)
	{
		super(context, adds_list);
		this.cur_pos = position; 
	}
	
	@Override
	public View buildConvertView(LayoutInflater mInflater) 
	{
		// Inflated without a parent, so the layout params on address_item's root are not applied.
		return mInflater.inflate(R.layout.address_item, null);
	}

	@Override
	public Object buildHolder(View v) 
	{
		ViewHolder holder=new ViewHolder();
        holder.item_icon =(ImageView)v.findViewById(R.id.imageView1);
        holder.item_name =(TextView)v.findViewById(R.id.text_name);
        holder.item_address =(TextView)v.findViewById(R.id.text_address);
        holder.item_date =(TextView)v.findViewById(R.id.text_date);
        holder.item_edit =(ImageView)v.findViewById(R.id.eidt_image);
        holder.img_delete = (ImageView)v.findViewById(R.id.img_delete);
        // item_check holds only the icon of the most recently built holder; the click handler
        // below works on the clicked row's own holder instead.
        item_check =holder.item_icon;
        
       return holder;
	}

	@Override
	public void bindViewData(Object helder, final List<HashMap<String, Object>> adds_list, final int position) 
	{
		final  ViewHolder holder=(ViewHolder)helder;
		// The listener is set again on every bind because recycled views move between positions;
		// each one captures the position of its own bind.
		holder.item_icon.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0) 
			{
				
				// The tapped row becomes the selected one; every row is rebound to show it.
				change = position;
				notifyDataSetChanged();
			}
		});
		// Checked on every bind, so after notifyDataSetChanged only the row whose position equals
		// change shows the pressed icon.
		if (change==position) 
		{
			holder.item_icon.setImageResource(R.drawable.order_rec_radiobox_press);	
		}else 
		{
			holder.item_icon.setImageResource(R.drawable.order_rec_radiobox);
		}
		MainApp app = (MainApp)context.getApplicationContext();
		// A getChange value of 1 puts rows into delete mode, with delete shown and edit hidden;
		// any other value shows only edit.
		if (app.getChange()==1) 
		{
			holder.img_delete.setVisibility(View.VISIBLE);
			holder.item_edit.setVisibility(View.GONE);
		}else
		{
			holder.img_delete.setVisibility(View.GONE);
			holder.item_edit.setVisibility(View.VISIBLE);
		}
		
		
		// Every map must hold non-null values for these keys, since toString on a missing value
		// throws NullPointerException and stops the bind.
		String item_name = adds_list.get(position).get("consignee").toString();
		Util.isEmpty(item_name);
		
		
		
		holder.item_name.setText(adds_list.get(position).get("consignee")
				.toString());
		String item_address = adds_list.get(position).get("address").toString();
		Util.isEmpty(item_address);
		
		
		
		holder.item_address.setText(adds_list.get(position).get("address")
				.toString());
		String item_time = adds_list.get(position).get("best_time").toString();
		Util.isEmpty(item_time);
		
		holder.item_date.setText(adds_list.get(position).get("best_time")
				.toString());
		
		holder.item_edit.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				Intent it = new Intent(context, UserAddrDetailActivity.class);
				// The id is stored as text and parsed here, so a non-numeric value throws
				// NumberFormatException when the button is tapped.
				it.putExtra("address_id", Integer.valueOf(adds_list.get(position).get("address_id").toString()));
				context.startActivity(it);
			}
		});
		
		holder.img_delete.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				del_address(Integer.valueOf(adds_list.get(position).get("address_id").toString()));
			}
		});
		
	}
	
	
	public class ViewHolder
	{
		ImageView item_icon;
		TextView item_name;
		TextView item_address;
		TextView item_date;
		ImageView item_edit;
		ImageView img_delete;
	}
	
	
	/**
	 * Sends the delete as a GET with the id in the query. On a reply carrying "message" it toasts
	 * that text; a confirmed delete (result 1) takes the row out of the list. A null reply is
	 * ignored.
	 */
	private void del_address(int address_id)
	{
		RequestManager API_M = RequestManager.getInstance(context);
		// The id is appended to the query, e.g. id 12 gives HOST followed by
		// m=Address&a=del&address_id=12.
		String url = JsonRequest.HOST+"m=Address&a=del&address_id="+address_id;
		API_M.get(url, new RequestListener()
		{
			
			@Override
			public void onStart()
			{
			}
			
			@Override
			public void onProgress(int current, int total, int tag)
			{
			}
			
			@Override
			public void onCompleted(int code, JSONObject data, String what, int tag)
			{
				if (data != null) {
					try {
						// getString throws JSONException when the reply has no message, so nothing
						// is toasted or removed in that case.
						String data_result = data.getString("message");
						Toast.makeText(context, data_result, Toast.LENGTH_SHORT).show();
						if (data.optInt("result") == 1) {
							// Walks backward so each remove(i) does not shift indexes still to be
							// visited; every row whose id text equals the deleted id goes, e.g.
							// deleting 12 from ids [5, 12] leaves [5].
							for (int i = listData.size() - 1; i >= 0; i--)
								if (String.valueOf(address_id).equals(listData.get(i).get("address_id").toString()))
									listData.remove(i);
						}
						// Runs after every reply that carries a message, whether result was 1 or
						// not.
						notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		},0);
	}

}
