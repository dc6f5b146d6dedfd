/*
 * Backs a list of the user's comments with rows built from the comment maps FavInfo returns at
 * construction, each map read by the keys img120_url, content and comment_id. FavInfo's flag
 * switches every row between a delete icon (flag 1) and an edit icon (any other value). The edit
 * icon opens a bottom dialog whose text is sent to the edit URL, and a result of 1 makes the
 * adapter fetch the user's comments again and refill its list in place. The delete icon removes
 * the row locally first and then sends the delete request, showing the empty-state view passed in
 * once no rows remain.
 */
package com.jalleto.customer.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.data.FavInfo;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.R;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.net.JSONObjectHandler;
import com.jalleto.customer.tool.Util;
import com.jalleto.customer.ui.CustomDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class CommsAdapter extends BaseAdapter {
	/**
	 * Empty-state view, made visible by the delete handler when the last row is removed.
	 */
	TextView item_no;
	ArrayList<HashMap<String, Object>> commsList;
	LayoutInflater layoutInflater;
	/**
	 * Overwritten on every getView call, so it only ever holds the most recently built row.
	 */
	View mview;
	int flag;
	/**
	 * Read on every getView for its flag, so a flag change shows only after notifyDataSetChanged.
	 */
	FavInfo List;
	Context context;
	/**
	 * Passed as the third argument of the edit request.
	 */
	private String imei;

	public CommsAdapter(Context context, FavInfo List, String imei,
			TextView item) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.List = List;
		// The adapter keeps this list reference; the delete handler and commsList act on it
		// directly.
		commsList = List.getCommdata();
		this.imei = imei;
		this.item_no = item;
	}

	@Override
	public int getCount() {
		return commsList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on each call, and every listener below captures this call's
		// position.
		View v = layoutInflater.inflate(R.layout.usercoms_item_view, null);
		ImageView item_icon = (ImageView) v.findViewById(R.id.imageView1);
		TextView item_name = (TextView) v.findViewById(R.id.text_content);
		ImageView item_edit = (ImageView) v.findViewById(R.id.imageView2);
		ImageView item_delete = (ImageView) v.findViewById(R.id.img_delete);
		mview = v;

		// The icon is loaded only for a non-empty URL; the tag records which URL this view was
		// given.
		if (!Util.isEmpty(commsList.get(position).get("img120_url").toString())) {
			item_icon.setTag(commsList.get(position).get("img120_url")
					.toString());
			APIManager.loadUrlImage(commsList.get(position).get("img120_url")
					.toString(), item_icon);
		}
		if (!Util.isEmpty(commsList.get(position).get("content").toString())) {
			item_name.setText(commsList.get(position).get("content")
					.toString());
		} else {
			// Empty content clears the text so the row shows nothing.
			item_name.setText("");
		}
		// Flag 1 is manage mode: delete shown, edit hidden; any other flag shows edit only.
		if (List.getFlag() == 1) {
			item_delete.setVisibility(View.VISIBLE);
			item_edit.setVisibility(View.GONE);
		} else {
			item_delete.setVisibility(View.GONE);
			item_edit.setVisibility(View.VISIBLE);
		}
		item_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				final Dialog dialog = new CustomDialog(context,
						R.style.Theme_dialog);
				dialog.setContentView(R.layout.frag_com_input);
				dialog.findViewById(R.id.input_view).setVisibility(View.VISIBLE);
				final TextView txtTitle = (TextView) dialog
						.findViewById(R.id.textView1);
				final EditText edtContent = (EditText) dialog
						.findViewById(R.id.editText1);
				// The dialog starts with the row's current text, so the counter below starts at
				// its length.
				edtContent.setText(commsList.get(position).get("content")
						.toString());
				// The title shows the length against 140, e.g. a 12-character comment reads
				// (12/140); the watcher below keeps it current as the user types.
				txtTitle.setText(context.getString(R.string.edit_comms) + "("
						+ edtContent.getText().length() + "/140)");

				ImageView imageView1 = (ImageView) dialog
						.findViewById(R.id.imageView1);
				ImageView imageView2 = (ImageView) dialog
						.findViewById(R.id.imageView2);
				Window dialogWindow = dialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				DisplayMetrics m = context.getApplicationContext()
						.getResources().getDisplayMetrics();
				// The dialog spans the full screen width at 90% opacity and sits at the bottom.
				lp.width = m.widthPixels;
				lp.alpha = 0.9f; // 设置透明度
				dialogWindow.setAttributes(lp);
				dialog.onWindowAttributesChanged(lp);
				dialogWindow.setGravity(Gravity.BOTTOM);
				dialog.show(); // 显示对话框
				edtContent.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						txtTitle.setText(context
								.getString(R.string.edit_comms)
								+ "("
								+ s.length()
								+ "/140)");
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

				imageView2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The template gets the comment id as an Integer, the trimmed text and the
						// imei as arguments 0, 1 and 2.
						APIManager.data(
								new MessageFormat(context
										.getString(R.string.editComment_url))
										.format(new Object[] {
												Integer.valueOf(commsList
														.get(position)
														.get("comment_id")
														.toString()),
												edtContent.getText()
														.toString().trim(), imei }),
								context, new JSONObjectHandler() {
									@Override
									public void doing() {
										try {
											// Only a result of 1 closes the dialog and reloads;
											// any other reply leaves the dialog open with the
											// typed text.
											if (getData() != null
													&& getData().getInt(
															"result") == 1) {
												dialog.dismiss();
												Toast.makeText(
														context,
														getData().getString(
																"message"),
														0).show();
												
												// Reloads the whole list from the server rather than
												// patching the one edited map.
												commsList();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
					}
				});
				
				// The first icon only dismisses the dialog; nothing is sent.
				imageView1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}

				});

			}
		});
		item_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String comid = null;
				// Guards against a position past the end of the list; comid then stays null.
				if (commsList.size() > position) {
					
					comid = commsList.get(position).get("comment_id")
							.toString();
					// Removing before the server answers updates the list at once; later rows
					// shift up one index, and notifyDataSetChanged rebinds them so their listeners
					// capture the new positions.
					commsList.remove(position);
					notifyDataSetChanged();
				}
				if (commsList.size() == 0) {
					item_no.setVisibility(View.VISIBLE);
				}
				// The id is appended to the delete URL as plain text, and the reply's message is
				// toasted whatever its result value.
				APIManager.data(context.getString(R.string.deleteComment_url)
						+ comid, context, new JSONObjectHandler() {
					@Override
					public void doing() {
						if (getData() != null) {
							String data_result;
							try {
								data_result = getData().getString("message");
								Toast.makeText(context, data_result, Toast.LENGTH_SHORT).show();
								notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		});

		return v;
	}
	/**
	 * Fetches the current user's comments and clears and refills the same list object, so the
	 * reference taken in the constructor stays valid. Only a result of 1 clears it; any other
	 * reply keeps the old rows, and a JSONException partway keeps only the rows parsed so far.
	 */
	private void commsList(){
		APIManager.data(
				new MessageFormat(context
						.getString(R.string.commentsByUser_url))
						.format(new Object[] { MainApp.getAppInstance()
								.getUser_id() }), context,
				new JSONObjectHandler() {
					@Override
					public void doing() {
						try {
							if (getData() != null
									&& getData().getInt("result") == 1) {
								commsList.clear();
								JSONArray infoarray = getData().getJSONArray(
										"data");
								for (int i = 0; i < infoarray.length(); i++) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("id_value", infoarray
											.getJSONObject(i).getInt(
													"id_value"));
									map.put("comment_id", infoarray
											.getJSONObject(i).getInt(
													"comment_id"));
									map.put("content", infoarray
											.getJSONObject(i).getString(
													"content"));
									map.put("img120_url", infoarray
											.getJSONObject(i).getString(
													"img120_url"));
									commsList.add(map);
								}

								// CommsAdapter.this is needed because plain this here is the
								// handler.
								CommsAdapter.this.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		
	}

	public class ViewHolder {
		ImageView item_icon;
		TextView item_name;
		ImageView item_edit;
		ImageView item_delete;
	}
}
