/*
 * Shows a pageable list of bask-order entries in a pull-to-refresh ListView. It has two modes: the
 * current user's own list (tab 1) or liked list (any other tab), or the entries for one goods id
 * and type. Each page is fetched by appending the current index to a base query string. That
 * string is built in a constructor or rebuilt in onCreate from saved state. parseJson appends the
 * parsed items and records totalNum, updateView binds the adapter, and isCanRefresh allows footer
 * loads only while the server total exceeds the loaded count. Rows can be deleted through a
 * confirm dialog, and tapping a row's like area sends an unlike request and reloads the list from
 * index 0.
 */
package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.adapter.ShImgAdapter;
import com.jalleto.customer.bean.BaseResponce;
import com.jalleto.customer.data.DataGoods;
import com.jalleto.customer.data.DataShowOrderItem;
import com.jalleto.customer.data.ParseJsonData;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonObjectHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.tool.Util;
import com.jalleto.customer.ui.CustomClipLoading;
import com.jalleto.customer.ui.CustomDialog;
import com.jalleto.customer.view.IsCanRefresh;
import com.jalleto.customer.view.PullToRefreshView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The fragment receives its mode through constructors, so when the system recreates it with the
 * no-argument constructor, onSaveInstanceState and onCreate rebuild url from saved keys.
 */
@SuppressLint("ValidFragment")
public class ShowLikeFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener,IsCanRefresh{
	final static String TAG = "ShowOrderFragment";
	DataGoods dg;
	/**
	 * Read by setRecyleView to show or hide the delete button of each attached row; it is separate
	 * from the adapter's own isRecyleBack, which getView applies to every row it returns.
	 */
	public boolean isRecyleBack;
	
	private ListView mListView;
	private View view;
	private CustomClipLoading layoutLoading;
	/**
	 * Server-reported total for the current list, compared with mList.size() in isCanRefresh and
	 * passed to the host activity in goods mode.
	 */
	private int totalNum;
	public OrderItemAdapter mAdapter;
	/**
	 * Backing list for the adapter; cleared on a header refresh and after a successful unlike.
	 */
	ArrayList<DataShowOrderItem> mList = new ArrayList<DataShowOrderItem>();
	String userId;
	String uuid;
	/**
	 * 1 selects the user's own list and any other value the liked list; in initView any value
	 * above 0 also hides the position tags.
	 */
	int tab;
	/**
	 * Base query ending in "&index=", so the page offset is concatenated directly onto it.
	 */
	String url;
	boolean isShowMe;//是否显示的是自己
	Activity mAc;
	
	//用于显示同款晒单数据所需
	private String gsId;
	private int type;
	/**
	 * Offset of the next page, set to mList.size() after each parse and reset to 0 before a full
	 * reload.
	 */
	private int index;
	public ShowLikeFragment(){
		
	}
	/**
	 * User mode: isShowMe becomes true, so parseJson reads "totals" and uses the my-order parser.
	 */
	public ShowLikeFragment(Activity act,int tabs){
		userId = MainApp.getAppInstance().getUser_id();
		tab=tabs;
		if(tab==1){
			url = "m=bask_order&a=userList&user_id="+userId+"&uuid="+MainApp.getAppInstance().imsi+"&index=";
		}else{
			url = "m=bask_order&a=userLikeList&user_id="+userId+"&uuid="+MainApp.getAppInstance().imsi+"&index=";
		}
		
		isShowMe = true;
		mAc=act;
	}
	/**
	 * Goods mode: isShowMe stays false, so updateView casts mAc to ShowOrderActivity to report
	 * totals.
	 */
	public ShowLikeFragment(ShowOrderActivity so,int tp,String id) {
		mAc=so;
		type = tp;
		gsId=id;
		url = "m=bask_order&a=lists&goods_id="+gsId+"&type="+type+"&uuid="+MainApp.getAppInstance().imsi+"&index=";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uuid = MainApp.getAppInstance().imsi;
		userId = MainApp.getAppInstance().getUser_id();
		// Runs only when no constructor set the mode, i.e. after recreation through the
		// no-argument constructor; the saved bundle is read directly here.
		if(!isShowMe&&gsId==null){
			gsId = savedInstanceState.getString("show_id");
			type = savedInstanceState.getInt("show_type");
			mAc = this.getActivity();
			if(gsId!=null){
				url = "m=bask_order&a=lists&goods_id="+gsId+"&type="+type+"&uuid="+MainApp.getAppInstance().imsi+"&index=";
			}
		}
		// Still empty means no goods id was restored, so the fragment falls back to user mode
		// using the saved tab; e.g. a saved show_id of null with tab 1 rebuilds the userList
		// query.
		if(TextUtils.isEmpty(url)){
			tab = savedInstanceState.getInt("tab");
			if(tab==1){
				url = "m=bask_order&a=userList&user_id="+userId+"&uuid="+MainApp.getAppInstance().imsi+"&index=";
			}else{
				url = "m=bask_order&a=userLikeList&user_id="+userId+"&uuid="+MainApp.getAppInstance().imsi+"&index=";
			}
			isShowMe = true;
		}
	}
	@Override
	public  void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState); 
		// All three keys are saved whatever the mode, so onCreate can tell from show_id which mode
		// to rebuild.
		outState.putInt("show_type",type);
		outState.putInt("tab",tab);
		outState.putString("show_id",gsId);
	}
	
	/**
	 * Issues a GET to HOST+url+index; a null view marks the initial load started from
	 * onCreateView, and isHeader marks a pull-down refresh.
	 */
	void loadList(final PullToRefreshView view,final boolean isHeader){
		if(view==null)
			JsonRequest.get(mAc, JsonRequest.HOST+url+index, new JsonObjectHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject json) {
					try {
						// Parse errors are printed and swallowed so the loading indicator below is
						// still hidden.
						parseJson(view, json, isHeader);
					} catch (Exception e) {
						e.printStackTrace();
					}
					layoutLoading.setVisibility(View.GONE);
					layoutLoading.stop();
				}
			});
		else {
			JsonRequest.get(mAc, JsonRequest.HOST+url+index, new JsonObjectHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject json) {
					try {
						parseJson(view, json, isHeader);
					} catch (Exception e) {
						e.printStackTrace();
					}
					layoutLoading.setVisibility(View.GONE);
					layoutLoading.stop();
				}
			});
			
		}
		
	}
	void parseJson(PullToRefreshView view,JSONObject json,boolean isHeader) throws Exception{
		if(json!=null){
			// Only a result of 1 is handled; any other result leaves the list and views untouched.
			if(json.getInt("result")==1){
				JSONObject jsb = json.getJSONObject("data");
				if (isShowMe) {
					totalNum=jsb.getInt("totals");
				}else {
					// In goods mode, type 2 reads "totalsAll" and any other type reads
					// "totalsGoods".
					totalNum=jsb.getInt(type==2?"totalsAll":"totalsGoods");
				}
				
				// The list is cleared only for a header refresh; the initial load and footer loads
				// append to what is already held.
				if(view!=null&&isHeader){
					mList.clear();
				}
				if (isShowMe) {
					ParseJsonData.parseDataShowMyOrderItem(mList, jsb);
				}else {
					ParseJsonData.parseDataShowOrderItem(mList, jsb,type);
				}
				// E.g. after a first page of 10 items index becomes 10, so the next footer request
				// ends with "&index=10".
				index = mList.size();
				
				if(view!=null){
					if (isHeader) {
						view.onHeaderRefreshComplete();
						view.setDefOnFoot();
	        		}else{
	        			view.onFooterRefreshComplete();
	        		}
				}
				updateView();
			}
		}
	}
	/**
	 * Pushes totals to the host in goods mode, toggles the empty-state views, then binds or
	 * refreshes the adapter.
	 */
	void updateView(){
		if (!isShowMe) {
			((ShowOrderActivity)mAc).setIndicatorNum(type, totalNum);
		}
		if (isShowMe) {
			// In user mode an empty list shows layout_no_good and hides layout_no; in goods mode
			// textView1 is shown only when the list is empty.
			if(mList.size()==0){
				view.findViewById(R.id.layout_no_good).setVisibility(View.VISIBLE);
				view.findViewById(R.id.layout_no).setVisibility(View.GONE);
			}
		}else {
			view.findViewById(R.id.textView1).setVisibility(mList.size()==0?View.VISIBLE:View.GONE);
		}
		
		// The adapter is created on the first successful parse because mListView is attached only
		// then.
		if(mAdapter==null){
			mAdapter = new OrderItemAdapter();
			mListView.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
		}
		// The listener is set again on every update; the button sends the user to the home screen.
		view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainApp.getAppInstance().goHome();
			}
		});
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated view is kept across view recreation and detached from its old parent, so
		// only the first inflation triggers the initial load.
		if(view!=null){
			if (view.getParent()!=null) {
				((ViewGroup)view.getParent()).removeAllViews();
			}
		}else{
			view = inflater.inflate(R.layout.show_order_list, container, false);
			layoutLoading = (CustomClipLoading)view.findViewById(R.id.loading);
			pv=(PullToRefreshView) view.findViewById(R.id.scrollView1);
			pv.setOnHeaderRefreshListener(this);
			pv.setOnFooterRefreshListener(this);
			pv.setDefOnFoot();
			pv.setIsCanRefresh(this);
			pv.setBottomText(getString(R.string.go_last));
			mListView = (ListView)view.findViewById(R.id.listView1);
			// A null view tells parseJson to skip the refresh-complete calls, since no pull
			// gesture is in progress.
			loadList(null, false);
		}
		return view;
	}

	/**
	 * E.g. totalNum 25 with 20 items loaded returns true and allows another footer load; at 25 of
	 * 25 it returns false.
	 */
	@Override
	public boolean isCanRefresh() {
		return totalNum>mList.size();
	}

	
	@Override
	public void onDetach() {
		super.onDetach();
		 try {
		        // After detaching, the support Fragment's private child manager field is set to
		        // null through reflection; if the field cannot be found or set, the error is
		        // rethrown unchecked.
		        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
		        childFragmentManager.setAccessible(true);
		        childFragmentManager.set(this, null);
		    } catch (NoSuchFieldException e) {
		        throw new RuntimeException(e);
		    } catch (IllegalAccessException e) {
		        throw new RuntimeException(e);
		    }
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		loadList(view, false);
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resetting the offset makes the request start at the first page, and the header flag
		// makes parseJson clear the old items.
		index=0;
		loadList(view, true);
	}
	PullToRefreshView pv ;
	/**
	 * Shows a confirm dialog; confirming sends a delete request with the user id and the item's
	 * shId.
	 */
	void showDelDialog(final DataShowOrderItem item){
		final Dialog dialog = new CustomDialog(mAc, R.style.dialog);
		dialog.setContentView(R.layout.custom_dialog);
		TextView txtContent=(TextView)dialog.findViewById(R.id.txt_content);
		txtContent.setText(getString(R.string.confir_delete_bask_order));
		dialog.show();
		dialog.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				StringBuilder sb = new StringBuilder();
				sb.append(JsonRequest.HOST)
				.append("m=bask_order")
				.append("&a=delete")
				.append("&user_id=").append(userId)
				.append("&bo_id=").append(item.shId);
				String url = sb.toString();
				JsonRequest.get(mAc, url, new FastJsonHttpResponseHandler<BaseResponce>(mAc,BaseResponce.class) {
					@Override
					public void onSuccess(int arg0, Header[] arg1,BaseResponce t) {
						dialog.dismiss();
						// The server message is toasted for both outcomes, but the item is removed
						// and the list refreshed only on success.
						if(t!=null){
							if(t.success()){
								mList.remove(mList.indexOf(item));
								mAdapter.notifyDataSetChanged();
							}
							Toast.makeText(mAc, t.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * Only rows currently attached to the ListView are updated; rows built later take their
	 * visibility from the adapter's own flag.
	 */
	void setRecyleView(){
		for(int i=0 ; i < mListView.getChildCount();i++){
			mListView.getChildAt(i).findViewById(R.id.btn_del).setVisibility(isRecyleBack?View.VISIBLE:View.GONE);
		}
	}
	
	class OrderItemAdapter extends BaseAdapter{
		Boolean isRecyleBack=false;
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are tagged with the item's shId, so a recycled view is reused only when it already
		 * shows the same item; otherwise a new row is inflated.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final DataShowOrderItem item = mList.get(position);
			if(convertView==null){
				convertView = initView(item,position);
			}else{
				String oldId = (String)convertView.getTag();
				if(!oldId.equals(item.shId)){
					convertView = initView(item,position);
				}
			}
			updateView(convertView);
			return convertView;
		}
		
		public Boolean getIsRecyleBack() {
			return isRecyleBack;
		}
		public void setIsRecyleBack(Boolean isRecyleBack) {
			this.isRecyleBack = isRecyleBack;
		}
		void updateView(View view){
			view.findViewById(R.id.btn_del).setVisibility(isRecyleBack?View.VISIBLE:View.GONE);
		}

		int getLikeState(String id){
			return MainApp.mShard.getInt("state"+id,0);
		}
		void setLikeState(String id,int value){
			MainApp.mShard.edit().putInt("state"+id,value).commit();
		}
		@SuppressLint("InflateParams")
		View initView(final DataShowOrderItem item,int position){
			View view = View.inflate(mAc,
					R.layout.show_order_item, null);
			view.setTag(item.shId);
			
			TextView tv = (TextView)view.findViewById(R.id.tv_user);//昵称已经去掉
			
			TextView tv_tag = (TextView) view.findViewById(R.id.text_tag);
				tv.setVisibility(View.GONE);
				// Position 0 gets the hot label and position 3 the newest label; all other rows
				// have no tag.
				if (position==0) {
					tv_tag.setVisibility(View.VISIBLE);
					tv_tag.setText(getString(R.string.hot));
				}else if (position==3) {
					tv_tag.setVisibility(View.VISIBLE);
					tv_tag.setText(getString(R.string.best_new));
				}else {
					tv_tag.setVisibility(View.GONE);
				}
				if (tab>0) {//如果是我的晒单则不加标签
					tv_tag.setVisibility(View.GONE);
				}
			
			TextView tv1 = (TextView)view.findViewById(R.id.tv_name);
			Spanned temp = null;
			// The name gets a coloured status suffix only for the three known status texts; any
			// other status leaves temp null, so the name view is set to empty text.
			if(getString(R.string.hot_sale).equals(item.status_text)){
				temp = Html.fromHtml("<font color=#000000>"+item.goodsName+"</font>"+"<font color=#fe5d2d><small>"+"[热销中]"+"</small></font>");
			}else if(getString(R.string.alr_undercarriage).equals(item.status_text)){
				temp = Html.fromHtml("<font color=#000000>"+item.goodsName+"</font>"+"<font color=#aaaaaa><small>"+"[已下架]"+"</small></font>");
			}else if(getString(R.string.sale_finish).equals(item.status_text)){
				temp = Html.fromHtml("<font color=#000000>"+item.goodsName+"</font>"+"<font color=#aaaaaa><small>"+"[卖光了]"+"</small></font>");
			}
			tv1.setText(temp);

			TextView tv3 = (TextView)view.findViewById(R.id.tv_Attr);
			tv3.setText(item.skusize+"  "+item.color);

			TextView tv4 = (TextView)view.findViewById(R.id.tv_time);
			tv4.setText(item.time);

			TextView tv5 = (TextView)view.findViewById(R.id.tv_content);
			if(TextUtils.isEmpty(item.comment)){
				tv5.setVisibility(View.GONE);
			}else{
				tv5.setText(item.comment);
			}

			view.findViewById(R.id.layout_main).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				// Items whose status is the off-shelf text open no detail page and show a toast;
				// other items hand their goods object to MainApp before starting the detail
				// activity.
				if(!getString(R.string.alr_undercarriage).equals(item.status_text)){
					Intent intent =new Intent(getActivity(),GoodsDetailActivity.class);
					intent.putExtra("fromPage", "喜欢");
					MainApp.getAppInstance().setTmpDataGoods(item.gs);
					startActivity(intent);
				}else{
					Toast.makeText(getActivity(), getString(R.string.goods_alr_undercarriage),Toast.LENGTH_SHORT).show();
				}
				}
			});
			
			view.findViewById(R.id.btn_del).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showDelDialog(item);
				}
			});
			final TextView tv2 = (TextView)view.findViewById(R.id.tv_like_num);
			tv2.setText(String.valueOf(item.favNum));
			final ImageView like =(ImageView)view.findViewById(R.id.iv_like);
			final View likeView = view.findViewById(R.id.layout_like);
			// Every row starts with the liked icon, since these rows come from lists of entries
			// already marked as liked.
			like.setImageResource(R.drawable.photograph_liked);
			likeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					like.setBackgroundResource(R.drawable.photograph_like);//先点击非红色的图标
					
					StringBuilder sb = new StringBuilder();
					sb.append(JsonRequest.HOST)
					.append("m=bask_order")
					.append("&a=unlike")
					.append("&bo_id=").append(item.shId)
					.append("&uuid=").append(uuid)
					.append("&user_id=").append(userId);
					String url = sb.toString();
					JsonRequest.get(mAc, url, new FastJsonHttpResponseHandler<BaseResponce>(mAc,BaseResponce.class) {
						@SuppressLint("ShowToast")
						@Override
						public void onSuccess(int arg0, Header[] arg1,BaseResponce t) {
							// On success the like count is decremented, the list is emptied and
							// reloaded from index 0 through pv, and MySingleActivity and MainApp
							// are flagged as changed; on failure the liked background is restored.
							if(t!=null){
								if(t.success()){
									item.favNum--;
									tv2.setText(String.valueOf(item.favNum));
									index = 0;
									mList.clear() ;
									mAdapter.notifyDataSetChanged();
									loadList(pv, false);
									if(getActivity() instanceof MySingleActivity){
										MySingleActivity my = (MySingleActivity) getActivity();
										my.setIschange(true);
									}
									MainApp.getAppInstance().setShow(true);
								}else {
									Toast.makeText(mAc, t.getMessage(), Toast.LENGTH_SHORT).show();
									like.setBackgroundResource(R.drawable.photograph_liked);
								}
								
							}
						}
					});
				}
			});

			if(item.thumbs!=null&&item.thumbs.length>0){
				GridView gv = (GridView) view.findViewById(R.id.gridView1);
				gv.setAdapter(new ShImgAdapter(item.thumbs, mAc));
				// Thumbnails are laid out three per row, so e.g. 4 thumbs give (4-1)/3+1 = 2 rows
				// and a grid height of 2 × 102dp, and 7 thumbs give 3 rows.
				int count = (item.thumbs.length-1)/3 + 1;
				gv.setLayoutParams(new LinearLayout.LayoutParams(Util.dip2px(null, 310.0F),Util.dip2px(null, 102.0F)*count));
				
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The image viewer receives the tapped position, both the full and
						// thumbnail arrays, and the goods id.
						Intent intent = new Intent(mAc, ImagesActivity.class);
						intent.putExtra("ImagesActivity_index", position);
						intent.putExtra("ImagesActivity_show", true);
						intent.putExtra("ImagesActivity_imgs", item.pics);
						intent.putExtra("ImagesActivity_thumbs", item.thumbs);
						intent.putExtra("ImagesActivity_gsId", item.gs.gsId);
						startActivity(intent);
					}
				});
			}
			
			return view;
		}
	}
}
