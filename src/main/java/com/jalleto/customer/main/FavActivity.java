/*
 * Displays the signed-in user's favourite goods in a pull-to-refresh list that pages through the
 * server's favlist endpoint. onCreate wires the views and starts loadBigPage. Header and footer
 * pulls set isFoot and call loadMorePage, and both loaders pass their JSON to handlerLoader, which
 * fills favlist, points info at it, advances nowpage and closes the refresh indicator. nowpage
 * holds the count of rows already loaded and is sent as the index parameter, while totalNum lets
 * isCanRefresh decide whether more rows exist. A long press asks for confirmation, deletes the
 * item through CancelFavorites and, on success, reloads from the start through getfavlist.
 */
package com.jalleto.customer.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.adapter.FavAdapter;
import com.jalleto.customer.data.FavData;
import com.jalleto.customer.data.FavInfo;
import com.jalleto.customer.data.ParseJsonData;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.ui.CustomDialog;
import com.jalleto.customer.view.IsCanRefresh;
import com.jalleto.customer.view.PullToRefreshView;
import com.loopj.android.http.tools.RequestListener;
import com.loopj.android.http.tools.RequestManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener,IsCanRefresh {

	ListView listView;
	ImageView text_no;
	ImageView img_delete;
	ImageView text_manage;
	Context context;
	/**
	 * Manage-mode flag flipped by the title icon: 0 pairs the delete icon with
	 * setIsRecyleBack(false), and 1 pairs the back icon with setIsRecyleBack(true).
	 */
	private int change;
	ImageView img_back;
	private ArrayList<FavData> favlist;
	/**
	 * Server-reported total from the last successful handlerLoader parse; isCanRefresh compares it
	 * with favlist.size() to allow footer loads.
	 */
	private int totalNum;
	 /**
	  * Offset sent as the index query parameter. After a load it is set to favlist.size(), so it
	  * counts rows, not pages: after two pages of 10 rows it is 20. A header refresh resets it to
	  * 0.
	  */
	 private int nowpage=0;
	 PullToRefreshView mPullToRefreshView;
	/**
	 * Holds the result, totals and row list that the item click and long-click handlers index by
	 * position; its data is set to favlist after each parse, so positions line up with the
	 * adapter's rows.
	 */
	private FavInfo info = new FavInfo();
	FavAdapter favAdapter;
	private int isFoot;//刷新状态：1 下拉刷新，2 上拉加载
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav_list);
		context = this;
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.scrollView1);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setIsCanRefresh(this);
		mPullToRefreshView.setDefOnFoot();
		mPullToRefreshView.setBottomText("亲,到底了!");
		listView = (ListView) findViewById(R.id.listView1);
		text_manage = (ImageView) findViewById(R.id.title_view);
		text_no = (ImageView) findViewById(R.id.text_no);
		img_back = (ImageView) findViewById(R.id.btn_back);
		img_delete = (ImageView) findViewById(R.id.img_delete);
		favlist = new ArrayList<FavData>();
		// The first load runs with nowpage 0 and isFoot 0, so handlerLoader neither clears favlist
		// nor closes a refresh indicator.
		loadBigPage();
		
		text_manage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Switches between the two manage modes; the adapter is given the new mode before
				// it is redrawn.
				if (change==0) {
					text_manage.setImageResource(R.drawable.img_back);
					favAdapter.setIsRecyleBack(true);
					change = 1;
				} else {
					text_manage.setImageResource(R.drawable.img_delete);
					favAdapter.setIsRecyleBack(false);
					change = 0;
				}
				if (favAdapter!=null) {
					favAdapter.notifyDataSetChanged();						
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Rows whose status text marks the goods as off the shelf only show a toast. Other
				// rows hand the row's parsed goods object to MainApp before opening the detail
				// screen, because the intent carries only the fromPage tag.
				if (!("已下架").equals(info.getData().get(arg2).getStatus_text())) {
					Intent intent = new Intent(context, GoodsDetailActivity.class);
					MainApp.getAppInstance().setTmpDataGoods(info.getData().get(arg2).dsg);
					intent.putExtra("fromPage", "喜欢");
					startActivity(intent);					
				} else {
					Toast.makeText(context, "该商品已下架", Toast.LENGTH_SHORT).show();;
				}
			}
		});
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, GoodsDetailActivity.class);
				intent.putExtra("fromPage", "喜欢");
				startActivity(intent);
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				// position is final so the confirm button deletes the row that was long-pressed,
				// not whichever row is touched later.
				final Dialog dialog = new CustomDialog(context, R.style.Theme_dialog);
				dialog.setContentView(R.layout.custom_dialog);
				TextView txt_content = (TextView) dialog.findViewById(R.id.txt_content);
				txt_content.setText("是否删除此项喜欢的商品？");
				TextView btnCancel = (TextView) dialog.findViewById(R.id.btn_cancel);
				TextView btnSure = (TextView) dialog.findViewById(R.id.btn_sure);
				dialog.show();
				btnSure.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// The goods id and user id are read from info, whose data list is the one
						// the adapter shows, so they belong to the pressed row.
						CancelFavorites(info.getData().get(position).getGoods_id(), info.getData().get(position).getUser_id());
						dialog.dismiss();
					}
				});
				btnCancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						
					}
				});
				// Returning true consumes the long press, so the normal item click does not
				// also fire after it.
				return true;
			}
		});

		// A view holds one click listener, so this finish() handler replaces the earlier one set
		// on img_back.
		img_back.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * First-page load. It sends the same request as loadMorePage and also hides the loading
	 * overlay when the request completes.
	 */
	private void loadBigPage(){
		final View layoutLoading = findViewById(R.id.loading);
		RequestManager.getInstance(context).get(
	            JsonRequest.HOST +"m=Favorites&a=favlist&user_id="+MainApp.getAppInstance().getUser_id()+"&index="+nowpage, null,
	            new RequestListener() {

	                @Override
	                public void onStart() {
	                }

	                @Override
	                public void onProgress(int bytesWritten, int totalSize, int actionId) {
	                }

	                @Override
	                public void onCompleted(int statusCode, JSONObject data, String description, int actionId) {
	                	// The overlay is hidden whether or not data arrived, and handlerLoader
	                	// then deals with a null reply.
	                	layoutLoading.setVisibility(View.GONE);
	                	handlerLoader(data);
	                }
	            }, false, 0);
	}
	
	/**
	 * Fetches the rows starting at nowpage for both pull directions; the caller sets isFoot first
	 * so handlerLoader knows whether to replace or append.
	 */
	private void loadMorePage(){
		
		RequestManager.getInstance(context).get(
	            JsonRequest.HOST +"m=Favorites&a=favlist&user_id="+MainApp.getAppInstance().getUser_id()+"&index="+nowpage, null,
	            new RequestListener() {

	                @Override
	                public void onStart() {
	                }

	                @Override
	                public void onProgress(int bytesWritten, int totalSize, int actionId) {
	                }

	                @Override
	                public void onCompleted(int statusCode, JSONObject data, String description, int actionId) {
	                	handlerLoader(data);
	                }
	            }, false, 0);
	}
	/**
	 * Shared parser for paged loads. totals == 0 shows the empty view and drops the adapter.
	 * Otherwise, when result == 1, the rows are appended to favlist, or replace it on a header
	 * refresh. A JSONException partway through leaves the rows parsed so far in the list. Any
	 * pending refresh indicator is closed afterwards.
	 */
	private void handlerLoader(JSONObject data) {
		// A null reply skips parsing but still reaches the indicator-closing checks at the end of
		// the method.
		if (data!=null) {
			try {
				// An empty result hides the manage icon, detaches the adapter and nulls
				// favAdapter, so the next non-empty load builds a new adapter.
				if (data.getInt("totals") == 0) {
					text_no.setVisibility(View.VISIBLE);
					text_manage.setVisibility(View.GONE);
					listView.setAdapter(null);
					favAdapter = null;
				} else {
					text_no.setVisibility(View.GONE);
					if (data.getInt("result")==1) {
						// On a header refresh the old rows are dropped only here, after a
						// non-empty reply with result 1. A reply with any other result keeps the
						// current rows on screen.
						if(isFoot == 1){
							favlist.clear();
						}
						info.setResult(data.getString("result"));
						info.setTotals(data.getString("totals"));
						info.setFlag(0);
						totalNum = data.getInt("totals");
						JSONArray	array = data.getJSONArray("data");
						for(int i= 0;i<array.length();i++){
							FavData	favData = new FavData();
							JSONObject	jsb = array.getJSONObject(i);
							favData.setCollect_id(jsb.getString("collectId"));
							favData.setGoods_id(jsb.getString("goodsId"));
							favData.setUser_id(jsb.getString("userId"));
							favData.setGood_name(jsb.getString("name"));
							favData.setGood_thumb(jsb.getString("img120url"));
							favData.setPrice(jsb.getString("crazyPrice"));
							favData.setStatus_text(jsb.getString("statusText"));
							// attr is optional. A missing or non-object attr leaves jsb_attr null,
							// and the two empty catches below then absorb the resulting
							// exceptions, so color and skuSize stay unset. A missing key inside
							// attr is absorbed the same way.
							JSONObject jsb_attr = null;
							try {
								jsb_attr = jsb.getJSONObject("attr");
							} catch (JSONException e) {
								jsb_attr = null;
							}
							try {
								favData.setAttr_color(jsb_attr.getString("color"));
							} catch (Exception e) {
							}
							try {
								favData.setAttr_skuSize(jsb_attr.getString("skuSize"));
							} catch (Exception e) {
							}
							// The full goods object stays on the row for the detail screen opened
							// by an item click.
							favData.dsg = ParseJsonData.parseDataGoodsItem(jsb);
							favlist.add(favData);
						}
						info.setData(favlist);
						// Closes whichever indicator is open, and a header refresh also calls
						// setDefOnFoot again. isFoot is cleared right after, so the checks at the
						// end of the method find nothing left to close.
						if(isFoot == 1){
							mPullToRefreshView.onHeaderRefreshComplete();
							mPullToRefreshView.setDefOnFoot();
						}else if(isFoot == 2){
							mPullToRefreshView.onFooterRefreshComplete();
						}
						isFoot=0;
						nowpage = nowpage >=1 ? nowpage :0;
						// The next index is the number of rows now held. For example, 10 rows
						// after the first page gives index=10 for the next footer load.
						nowpage = favlist.size();
						// The adapter is created once and shown with the manage icon; later loads
						// only notify it that the list changed.
						if(favAdapter == null){
							favAdapter = new FavAdapter(this, info.getData(), text_no, text_manage);
							listView.setAdapter(favAdapter);
							text_manage.setVisibility(View.VISIBLE);
							}else{
							favAdapter.notifyDataSetChanged();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached after a null reply, an empty result, a result other than 1 or a JSONException,
		// so the pull indicator also closes on those paths.
		if(isFoot == 1){
			mPullToRefreshView.onHeaderRefreshComplete();
		}else if(isFoot == 2){
			mPullToRefreshView.onFooterRefreshComplete();
		}
		isFoot=0;
	}

	// 获取喜欢数据
	private void getfavlist() {
		// Reloads from index 0 into a brand-new favlist and binds a brand-new adapter to it;
		// CancelFavorites calls it after a successful delete.
		final View layoutLoading = findViewById(R.id.loading);
		RequestManager.getInstance(context).get(
	            JsonRequest.HOST +"m=Favorites&a=favlist&user_id="+MainApp.getAppInstance().getUser_id()+"&index=0", 
	            new RequestListener() {

	                @Override
	                public void onStart() {
	                }

	                @Override
	                public void onProgress(int bytesWritten, int totalSize, int actionId) {
	                }

	                @Override
	                public void onCompleted(int statusCode, JSONObject data, String description, int actionId) {
	                	// The overlay is hidden before the reply is checked, so it goes away even
	                	// when data is null.
	                	layoutLoading.setVisibility(View.GONE);
	                	if (data!=null) {
							try {
								if (data.getInt("totals") == 0) {
									text_no.setVisibility(View.VISIBLE);
									text_manage.setVisibility(View.GONE);
									listView.setAdapter(null);
									favAdapter = null;
								} else {
									if (data.getInt("result")==1) {
										info.setResult(data.getString("result"));
										info.setNowpage(data.getString("nowpage"));
										info.setTotals(data.getString("totals"));
										info.setFlag(0);
										// favlist is replaced rather than cleared, and a new
										// adapter is bound to the new list further down.
										favlist = new ArrayList<FavData>();
										JSONArray	array = data.getJSONArray("data");
										for(int i= 0;i<array.length();i++){
											FavData	favData = new FavData();
											JSONObject	jsb = array.getJSONObject(i);
											favData.setCollect_id(jsb.getString("collectId"));
											favData.setGoods_id(jsb.getString("goodsId"));
											favData.setUser_id(jsb.getString("userId"));
											favData.setGood_name(jsb.getString("name"));
											favData.setGood_thumb(jsb.getString("img120url"));
											favData.setPrice(jsb.getString("crazyPrice"));
											favData.setStatus_text(jsb.getString("statusText"));
											JSONObject jsb_attr = null;
											try {
											  jsb_attr = jsb.getJSONObject("attr");
											} catch (JSONException e) {
												jsb_attr = null;
											}
											try {
												favData.setAttr_color(jsb_attr.getString("color"));
											} catch (Exception e) {
											}
											try {
												favData.setAttr_skuSize(jsb_attr.getString("skuSize"));
											} catch (Exception e) {
											}
											favData.dsg = ParseJsonData.parseDataGoodsItem(jsb);
											favlist.add(favData);
										}
										info.setData(favlist);
										// nowpage follows the row count as in handlerLoader, so a
										// later footer pull continues after these rows.
										nowpage = favlist.size();
										favAdapter = new FavAdapter(FavActivity.this, info.getData(), text_no, text_manage);
										listView.setAdapter(favAdapter);
										text_manage.setVisibility(View.VISIBLE);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
	                }
	            }, 0);
	}

	/**
	 * Sends the delete request. With result 1 it empties the shown list at once and then refetches
	 * from the start. Any reply that parses gets its message shown as a toast.
	 */
	private void CancelFavorites(String goods_id, String user_id) {
		RequestManager.getInstance(context).get(
	            JsonRequest.HOST +"m=Favorites&a=del&goods_id="+goods_id+"&user_id="+user_id, 
	            new RequestListener() {

	                @Override
	                public void onStart() {
	                }

	                @Override
	                public void onProgress(int bytesWritten, int totalSize, int actionId) {
	                }

	                @Override
	                public void onCompleted(int statusCode, JSONObject data, String description, int actionId) {
	                	if (data!=null) {
							try {
								int result = data.getInt("result");
								String data_result = data.getString("message");
								if (result==1) {
									// Clearing before the refetch makes the deleted row disappear
									// at once, instead of waiting for getfavlist's reply.
									favlist.clear();
									favAdapter.notifyDataSetChanged();
									getfavlist();
								}
								Toast.makeText(context, data_result, Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
	                }
	            }, 0);
	}
	@Override
	public boolean isCanRefresh() {
		// More rows exist only while the server total exceeds the rows held. With totals 25, 20
		// loaded rows allow a footer pull; at 25 it stops.
		if(totalNum > favlist.size()){
			return true;
		}else{
			return false;
		}
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// isFoot 2 tells handlerLoader to append and close the footer indicator.
		isFoot = 2;
		loadMorePage();
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resetting nowpage to 0 requests the first rows again; handlerLoader clears favlist only
		// once that reply succeeds.
		isFoot = 1;
		nowpage = 0;
		loadMorePage();
	}
}
