/*
 * Shows a paged list of order-sharing posts, either the current user's own posts (tab 1,
 * "userList"), the user's liked posts (other tabs, "userLikeList"), or the posts for one product
 * ("lists" with goods_id and type). A constructor or onCreate builds a request path ending in
 * "&index=". loadList appends the current offset and fetches the page. parseJson fills mList
 * through ParseJsonData, records totalNum and the next offset, then calls updateView, which sets
 * the empty-state views and binds OrderItemAdapter. The PullToRefreshView reloads from zero on a
 * header pull and fetches the next page on a footer pull while isCanRefresh allows it. Each row
 * handles like/unlike, delete, opening the product and opening the image viewer.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.adapter.ShImgAdapter;
import com.jalleto.customer.bean.BaseResponce;
import com.jalleto.customer.data.DataGoods;
import com.jalleto.customer.data.DataShowOrderItem;
import com.jalleto.customer.data.ParseJsonData;
import com.jalleto.customer.main.frame.ContentFragment;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonObjectHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.tool.Util;
import com.jalleto.customer.ui.CustomClipLoading;
import com.jalleto.customer.ui.CustomDialog;
import com.jalleto.customer.view.IsCanRefresh;
import com.jalleto.customer.view.PullToRefreshView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 晒单列表页
 *
 */
@SuppressLint("ValidFragment")
public class ShowOrderFragment extends ContentFragment implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,IsCanRefresh {

    static final String TAG = "ShowOrderFragment";
	// 我的晒单=true 专辑晒单=false
	private boolean isShowMe ;
	/**
	 * A value of 1 selects the user's own post list and the show_order_list2 layout; any other
	 * value selects the liked list and show_order_list. updateView treats 2 as the liked-list
	 * empty state.
	 */
	private int tab;
	/**
	 * Sent as "&type=" in the product request and passed to the parser. A value of 2 reads the
	 * "totalsAll" count, otherwise "totalsGoods" is read. Values above 1 turn on the row tags.
	 */
	private int type;
	/**商品id，用户id，uuid，请求地址*/
	private String gsId,  userId ,uuid,url;
	/**
	 * totalNum is the server's total for the list and bounds footer paging. index is the row
	 * offset appended after "&index=" on the next request.
	 */
	private int totalNum ,index;
	boolean  isShow=true;
	private ListView mListView;
	private ImageView img_del;
	private TextView text_num;
	/**删除按钮的切换状态*/
	private int change;
	/**删除按钮是否显示*/
	public boolean isRecyleBack;
	/**
	 * Host activity used for requests, dialogs and intents. It is set by both list constructors,
	 * and onCreate sets it from getActivity when it restores a product list.
	 */
	Activity mAc;
	/**
	 * Cast to CustomClipLoading and stopped after each successful response.
	 */
	private View layoutLoading;
	private RelativeLayout layout_bottom;
	/**
	 * Taken from "availableCount" in product-list responses and shown in text_num.
	 */
	private int available_count;
	/** 晒单 */
	ArrayList<DataShowOrderItem> mList = new ArrayList<DataShowOrderItem>();
	/**
	 * Created on the first updateView, so it is null until a page has loaded; the click handlers
	 * check for that.
	 */
	OrderItemAdapter mAdapter;
	DataGoods dg;

	/**
	 * Used when the framework recreates the fragment. It leaves url null and isShowMe false, which
	 * onCreate detects and then rebuilds from the saved state.
	 */
	public ShowOrderFragment(){

	}

	/** 我的晒单 */
	public ShowOrderFragment(Activity act,int tabs) {
		super();
		// The user id is read again in onCreate, so requests use whatever login is current when
		// the fragment is created.
		userId =  MainApp.getAppInstance().getUser_id();
		tab=tabs;
		if (tab==1) {
			// Every path ends in "&index=" so loadList can append the page offset directly.
			url = new StringBuilder("m=bask_order&a=userList").append("&user_id=").append(userId).append("&uuid=").append(MainApp.getAppInstance().imsi).append("&index=").toString();
		}else {
			url = new StringBuilder("m=bask_order&a=userLikeList").append("&uuid=").append(MainApp.getAppInstance().imsi).append("&index=").toString();
		}

		isShowMe = true;//我的晒单
		mAc=act;
	}

	/** 专辑晒单 */
	public ShowOrderFragment(ShowOrderActivity so, int tp, String id) {
		super();
		userId =  MainApp.getAppInstance().getUser_id();
		mAc=so;
		type = tp;
		gsId = id;
		 // The product path also carries the type and user id; index is appended the same way as
		 // in the user lists.
		 url = new StringBuilder("m=bask_order&a=lists&goods_id=").append(gsId).append("&type=").append(type).append("&user_id=").append(userId).append("&uuid=").append(MainApp.getAppInstance().imsi).append("&index=").toString();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId =  MainApp.getAppInstance().getUser_id();
		uuid=MainApp.getAppInstance().imsi;
		// This branch runs only after a restore through the no-arg constructor, because the
		// product constructor sets gsId and the user constructor sets isShowMe.
		if (!isShowMe && gsId == null) {
			gsId = savedInstanceState.getString("show_id");
			type = savedInstanceState.getInt("show_type");
			mAc=getActivity();
		}
		// An empty url also means recreation. A product list rebuilds its own path; otherwise the
		// user-list path is rebuilt from the saved tab, and isShowMe is set to true.
		if (TextUtils.isEmpty(url) && gsId != null) {
			url = new StringBuilder("m=bask_order&a=lists&goods_id=").append(gsId).append("&type=").append(type).append("&user_id=").append(userId).append("&uuid=").append(MainApp.getAppInstance().imsi).append("&index=").toString();
		}
		if (TextUtils.isEmpty(url)) {
			tab = savedInstanceState.getInt("tab");
			if (tab==1) {
				url = new StringBuilder("m=bask_order&a=userList").append("&user_id=").append(userId).append("&uuid=").append(MainApp.getAppInstance().imsi).append("&index=").toString();
			}else {
				url = new StringBuilder("m=bask_order&a=userLikeList").append("&uuid=").append(MainApp.getAppInstance().imsi).append("&index=").toString();
			}
			isShowMe=true;
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These are the three values onCreate reads back on recreation; gsId is null for the user
		// lists.
		outState.putInt("show_type", type);
		outState.putInt("tab", tab);
		outState.putString("show_id", gsId);
	}

	/**
	 * A null view marks a load that no pull triggered (the first load or after a new post), and it
	 * is bound to getActivity; pull loads are bound to mAc. Parsing errors are printed and
	 * swallowed, so the loading view is hidden even when the list is unchanged.
	 */
	void loadList(final PullToRefreshView view, final boolean isHeader) {
		if (view==null) {
			JsonRequest.get(getActivity(), JsonRequest.HOST + url + index,
					new JsonObjectHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
					try {
						parseJson(view, json, isHeader);
					} catch (Exception e) {
						e.printStackTrace();
					}
					layoutLoading.setVisibility(View.GONE);
					((CustomClipLoading)layoutLoading).stop();
				}
			});
		}else {
			JsonRequest.get(mAc, JsonRequest.HOST + url + index,
					new JsonObjectHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
					try {
						parseJson(view, json, isHeader);
					} catch (Exception e) {
						e.printStackTrace();
					}
					layoutLoading.setVisibility(View.GONE);
					((CustomClipLoading)layoutLoading).stop();
				}
			});
		}

	}

	/**
	 * Only a non-null response with "result" equal to 1 changes anything; otherwise the list,
	 * counts and pull state are left as they were.
	 */
	void parseJson(PullToRefreshView view, JSONObject json, boolean isHeader) throws Exception {

		if(json!=null){
			if (json.getInt("result")==1) {
				JSONObject jsb=json.getJSONObject("data");

				if (isShowMe) {
					// User lists report a single "totals"; product lists pick the total key by
					// type.
					totalNum=jsb.getInt("totals");
				}else {
					totalNum = jsb.getInt(type == 2 ? "totalsAll" : "totalsGoods");
				}

				// Only a pull-down refresh replaces the list; the first load and footer loads
				// append. index then becomes the number of rows now held; for example, 20 rows
				// gives "&index=20" on the next request.
				if (view != null && isHeader)
					mList.clear();
				if (isShowMe)
					ParseJsonData.parseDataShowMyOrderItem(mList, jsb);
				else {
					// "availableCount" may be absent, in which case available_count keeps its
					// previous value.
					try {
						available_count=jsb.getInt("availableCount");
					} catch (Exception e) {
					}
					ParseJsonData.parseDataShowOrderItem(mList, jsb,type);
				}

				index = mList.size();
				// Closes whichever pull started the load. A header refresh also resets the footer
				// to its default state so paging can resume.
				if (view != null) {
					if (isHeader) {
						view.onHeaderRefreshComplete();
						view.setDefOnFoot();
					} else {
						view.onFooterRefreshComplete();
					}
				}
				updateView();
			}
		}

	}

	/**
	 * Refreshes the screen after a page loads. Product lists push the total to ShowOrderActivity's
	 * indicator, so that host type is required there. User lists toggle their empty layouts,
	 * img_del and MySingleActivity.hasList by tab. The adapter is then bound or notified.
	 */
	void updateView() {
			if (!isShowMe){
				((ShowOrderActivity) mAc).setIndicatorNum(type, totalNum);
				setVisiableView();
			}
			if (isShowMe) {
				view.findViewById(R.id.layout_no).setVisibility(mList.size()==0&&tab==1 ? View.VISIBLE : View.GONE);
				view.findViewById(R.id.layout_no_good).setVisibility(mList.size()==0&&tab==2 ? View.VISIBLE : View.GONE);
				if(tab==1){
				getActivity().findViewById(R.id.img_del).setVisibility(mList.size()>0&&tab==1 ? View.VISIBLE : View.GONE);
				if (mList.size()>0) {
					((MySingleActivity) getActivity()).hasList=true;
				}else {
					((MySingleActivity) getActivity()).hasList=false;
				}
				}
				setVisiableView();
			}else {
				//未消费
				view.findViewById(R.id.textView1).setVisibility(mList.size()==0&&MainApp.getAppInstance().getAvailableCount()>0?View.VISIBLE:View.GONE);

				if (mList.size()==0 && MainApp.getAppInstance().getAvailableCount() > 0) {
					view.findViewById(R.id.textView2).setVisibility(View.VISIBLE);
					view.findViewById(R.id.layout_no).setVisibility(View.GONE);

				}else if (mList.size() == 0 && MainApp.getAppInstance().getAvailableCount() == 0) {
					view.findViewById(R.id.tv_name).setVisibility(View.VISIBLE);
					view.findViewById(R.id.layout_no).setVisibility(View.GONE);
					view.findViewById(R.id.btn_no).setVisibility(View.GONE);
				}
				text_num.setText(getString(R.string.p_single)+"("+available_count+")");
				}
			// The first successful load attaches the adapter; later loads only notify it, because
			// mList is the same list object.
			if (mAdapter == null) {
				mAdapter = new OrderItemAdapter();
				mListView.setAdapter(mAdapter);
			} else{
				mAdapter.notifyDataSetChanged();
			}

			// A like or unlike sets the app-wide show flag to false. The next update hides img_del
			// once and then sets the flag back to true.
			if (!MainApp.getAppInstance().isShow()) {
				getActivity().findViewById(R.id.img_del).setVisibility(View.GONE);
				MainApp.getAppInstance().setShow(true);
			}
			// btn_no sends the user home; the listener is set again on every update.
			view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainApp.getAppInstance().goHome();
				}
			});
	}
	/**未消费的单子*/
	private  void setVisiableView(){
		if (mList.size()==0 && MainApp.getAppInstance().getAvailableCount() > 0) {
			view.findViewById(R.id.textView2).setVisibility(View.VISIBLE);
			view.findViewById(R.id.layout_no).setVisibility(View.GONE);
		}else if (mList.size() == 0 && MainApp.getAppInstance().getAvailableCount() == 0) {
			view.findViewById(R.id.textView1).setVisibility(View.GONE);
			view.findViewById(R.id.layout_no).setVisibility(View.VISIBLE);
		}else {
			view.findViewById(R.id.textView1).setVisibility(View.GONE);
			view.findViewById(R.id.textView2).setVisibility(View.GONE);
		}
	}

	/**
	 * Cached root view. When the fragment is shown again, it reuses this view without reloading or
	 * rebinding listeners.
	 */
	private View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cached view still belongs to its old container, which must release it before it can
		// be returned again. removeAllViews clears every child of that container.
		if(view!= null){
			if (view.getParent() != null) {
				((ViewGroup)view.getParent()).removeAllViews();
			}
		}else {
			view = inflater.inflate(tab == 1 ? R.layout.show_order_list2:R.layout.show_order_list,

					container, false);
			layoutLoading = view.findViewById(R.id.loading);
			layout_bottom = (RelativeLayout) view.findViewById(R.id.relativeLayout1);
			PullToRefreshView pv = (PullToRefreshView) view
					.findViewById(R.id.scrollView1);
			pv.setOnHeaderRefreshListener(this);
			pv.setOnFooterRefreshListener(this);
			pv.setIsCanRefresh(this);
			pv.setDefOnFoot();
			pv.setBottomText(getString(R.string.go_last));
			mListView = (ListView) view.findViewById(R.id.listView1);
			// text_num, img_del and relativeLayout1 are looked up in the host activity's layout,
			// so the host must contain those ids.
			text_num = (TextView) getActivity().findViewById(R.id.textView_num);
			img_del = (ImageView) getActivity().findViewById(R.id.img_del);
			// Toggles between delete mode and normal mode and has the adapter redraw rows with or
			// without their delete buttons.
			img_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (change==0) {
						img_del.setImageResource(R.drawable.img_back);
						change = 1;
						if (mAdapter!=null) {
							mAdapter.setIsRecyleBack(true);
						}
					}else {
						img_del.setImageResource(R.drawable.img_delete);
						change = 0;
						if (mAdapter!=null) {
							mAdapter.setIsRecyleBack(false);
						}
					}

					if (mAdapter!=null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			});
			// The first page loads with no pull view; later pages arrive through the pull
			// listeners.
			loadList(null, false);

			// A user who is not logged in is sent to LoginActivity (request 110, type 1). A
			// logged-in user can post only when the "loginHasShowOrder" preference is true;
			// otherwise a toast is shown.
			getActivity().findViewById(R.id.relativeLayout1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!Util.getLoginStatus(mAc)){
						Intent intent=new Intent(mAc, LoginActivity.class);
						intent.putExtra("type", 1);
						startActivityForResult(intent, 110);
					}else{
						boolean is=MainApp.mShard.getBoolean("loginHasShowOrder", false);
						//有可以点评的单子，才能跳转
						if (is) {
							start();
						}else{
							Toast.makeText(mAc, getString(R.string.no_deliver_data), Toast.LENGTH_SHORT).show();
						}
					}
			}
		});
		}
		return view;
	}
	/**
	 * 开始上传晒单
	 */
	void start() {
		Intent intent = new Intent(mAc, ReleaseSingleActivity.class);
		startActivityForResult(intent,130);
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 300 from the editor reloads the list from offset 0. The view is null, so
		// parseJson appends to the list that was just cleared.
		if(requestCode==130&&resultCode==300){
			index= 0;
			mList.clear();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			loadList(null, true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean isCanRefresh() {
		// Footer paging stays enabled while fewer rows are held than the total; for example, 40
		// rows of 45 gives true, and 45 of 45 gives false.
		return totalNum>mList.size();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Sets the support Fragment's private mChildFragmentManager to null by reflection
			// after detach. If that field is absent, the reflection error is rethrown unchecked.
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
		// The list is cleared and the adapter notified before the request, so the old rows
		// disappear while the reload runs.
		index = 0;
		mList.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		loadList(view, true);
	}

	/**
	 * Asks for confirmation, then sends a delete request with the post's bo_id. On success it
	 * removes the row, resets index and updates the empty-state views. The server message is shown
	 * as a toast whenever a response arrives, and a MySingleActivity host refreshes its count.
	 */
	void showDelDialog(final DataShowOrderItem item) {

		final Dialog dialog = new CustomDialog(mAc, R.style.dialog);
		dialog.setContentView(R.layout.custom_dialog);

		TextView txtContent = (TextView) dialog.findViewById(R.id.txt_content);
		txtContent.setText(getString(R.string.confir_delete_bask_order));

		dialog.show();

		dialog.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				dialog.dismiss();

			// This local url shadows the field, so the list path is unchanged.
			String	url = JsonRequest.HOST+"m=bask_order"+"&a=delete"+"&user_id="+userId+"&bo_id="+item.shId;

				JsonRequest.get(mAc, url,
						new FastJsonHttpResponseHandler<BaseResponce>(mAc, BaseResponce.class) {
					@Override
					public void onSuccess(int arg0, Header[] arg1, BaseResponce response) {
						dialog.dismiss();
						if (response != null) {
							if (response.success()) {
								if (mList.indexOf(item)<0) {
									//列表中找不到该条时，删除第一条
									mList.remove(0);
								}else {
									mList.remove(mList.indexOf(item));
								}
								// The next page starts after the rows still held.
								index = mList.size();
								mAdapter.notifyDataSetChanged();

								if (mList.size()==0 && MainApp.getAppInstance().getAvailableCount() > 0) {
									view.findViewById(R.id.textView2).setVisibility(View.VISIBLE);
									view.findViewById(R.id.layout_no).setVisibility(View.GONE);
									if (getActivity() instanceof MySingleActivity) {
										//列表删完，隐藏删除图标
										((MySingleActivity) getActivity()).dismissDeleIcon();
										((MySingleActivity) getActivity()).hasList=false;
										}
								}else if (mList.size() == 0 && MainApp.getAppInstance().getAvailableCount() ==0) {
									view.findViewById(R.id.tv_name).setVisibility(View.GONE);
									view.findViewById(R.id.layout_no).setVisibility(View.VISIBLE);
								}else {
									view.findViewById(R.id.tv_name).setVisibility(View.GONE);
									view.findViewById(R.id.textView2).setVisibility(View.GONE);
								}
							}
							Toast.makeText(mAc, response.getMessage(),Toast.LENGTH_SHORT).show();

							if (getActivity() instanceof MySingleActivity) {
								((MySingleActivity) getActivity()).setSingleNum();
							}
						}
					}
				});
			}
		});
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Applies the fragment-level flag only to row views currently attached to the list.
	 */
	void setRecyleView() {
		for (int i = 0; i < mListView.getChildCount(); i++) {
			mListView.getChildAt(i).findViewById(R.id.btn_del).setVisibility(isRecyleBack ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onResume() {
		// Hands the bottom bar and count text to MainApp every time the fragment resumes.
		MainApp.getAppInstance().getSingleList(0, layout_bottom, text_num);
		super.onResume();
	}

	/**
	 * Binds mList rows by position. getItem returns null, so all code reads mList directly, and
	 * each row view is tagged with its post id.
	 */
	class OrderItemAdapter extends BaseAdapter {
		Boolean isRecyleBack =false;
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final DataShowOrderItem item = mList.get(position);
			// A recycled view is reused only when its tag matches this post's shId. Otherwise a
			// fresh row is inflated, so its listeners and like icon belong to this item.
			if (convertView == null) {
				convertView = initView(item, position);
			} else {
				String oldId = (String) convertView.getTag();
				if (!oldId.equals(item.shId)) {
					convertView = initView(item, position);
				}
			}
			// The delete button is shown or hidden on every bind, so toggling the mode takes
			// effect after notifyDataSetChanged.
			updateView(convertView);
			return convertView;
		}

		public Boolean getIsRecyleBack() {
			return isRecyleBack;
		}

		public void setIsRecyleBack(Boolean isRecyleBack) {
			this.isRecyleBack = isRecyleBack;
		}

		void updateView(View view) {
			view.findViewById(R.id.btn_del).setVisibility(isRecyleBack ? View.VISIBLE : View.GONE);
		}

		/**
		 * The local like state is kept in MainApp.mShard under "state" plus the post id, with 0
		 * meaning not liked and 0 as the default.
		 */
		int getLikeState(String id) {
			return MainApp.mShard.getInt("state" + id, 0);
		}

		void setLikeState(String id, int state) {
			MainApp.mShard.edit().putInt("state" + id, state).commit();
		}

		View initView(final DataShowOrderItem item, final int position) {
			View view = View.inflate(mAc, R.layout.show_order_item, null);
			view.setTag(item.shId);
			/** 用户名 */
			TextView tv = (TextView) view.findViewById(R.id.tv_user);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);

			ImageView ivLeft= (ImageView) view.findViewById(R.id.iv_left);
			TextView tv_tag = (TextView) view.findViewById(R.id.text_tag);

			//tab的item图标
			LinearLayout	layout_tag = (LinearLayout) view.findViewById(R.id.layout_tag);

			if (isShowMe) {
				tv.setVisibility(View.GONE);
			}else {
				tv.setText(item.userName);
			}

			// 排行榜显示
			if (type>1) {
				layout_tag.setVisibility(View.VISIBLE);
				if (position==0) {
					layout_tag.setVisibility(View.VISIBLE);
					tv_tag.setText(getString(R.string.hotshow));
				} else if (position==3) {
					layout_tag.setVisibility(View.VISIBLE);
					tv_tag.setText(getString(R.string.best_new));
				}else {
					layout_tag.setVisibility(View.GONE);
				}
			}else {
					layout_tag.setVisibility(View.GONE);
			}
			// Every branch builds the same black product name; status_text only chooses the left
			// icon, and an unknown status sets no icon.
			Spanned temp=null;
			if (getString(R.string.hot_sale).equals(item.status_text)) {
				temp=Html.fromHtml("<font color=#000000>"+item.goodsName+"</font>");
				ivLeft.setImageResource(R.drawable.order_tag1);
			}else if (getString(R.string.alr_undercarriage).equals(item.status_text)) {
				temp=Html.fromHtml("<font color=#000000>"+item.goodsName+"</font>");
				ivLeft.setImageResource(R.drawable.order_tag2);
			}else if (getString(R.string.sale_finish).equals(item.status_text)) {
				temp=Html.fromHtml("<font color=#000000>"+item.goodsName+"</font>");
				ivLeft.setImageResource(R.drawable.order_tag3);
			}else {
				temp=Html.fromHtml("<font color=#000000>"+item.goodsName+"</font>");
			}
			//我的晒单中type为2时不显示名称

			if (isShowMe&&type==2) {
				tv_name.setVisibility(View.GONE);
			}else {
				tv_name.setText(temp);
			}
			TextView tv1 = (TextView) view.findViewById(R.id.tv_Attr);
			// The attribute line is hidden only when both size and color are empty. With a color
			// it reads color, a comma, then size; without one it shows only the size label and
			// value.
			tv1.setVisibility(Util.isEmpty(item.skusize) && Util.isEmpty(item.color) ? View.GONE : View.VISIBLE);
			tv1.setText(Util.isEmpty(item.color) ? new StringBuilder().append(getString(R.string.order_size)).append(item.skusize).toString() : new StringBuilder().append(getString(R.string.order_color)).append(item.color).append("， ").append(getString(R.string.order_size)).append(item.skusize).toString());

			/** 时间 */
			TextView tv3 = (TextView) view.findViewById(R.id.tv_time);
			tv3.setText(item.time);
			/** 详情 */
			tv = (TextView) view.findViewById(R.id.tv_content);
			// An empty comment hides the text view instead of showing blank space.
			if (TextUtils.isEmpty(item.comment)) {
				tv.setVisibility(View.GONE);
			} else {
				tv.setText(item.comment);
			}

			view.findViewById(R.id.layout_main).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removed products show a toast; any other status passes item.gs through
					// MainApp and opens the goods detail page.
					if (!getString(R.string.alr_undercarriage).equals(item.status_text)) {
					Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
					intent.putExtra("fromPage", "晒单");
					MainApp.getAppInstance().setTmpDataGoods(item.gs);
					startActivity(intent);
					}else {
						Toast.makeText(getActivity(), getString(R.string.goods_alr_undercarriage), Toast.LENGTH_SHORT).show();
					}
				}
			});

			view.findViewById(R.id.btn_del).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showDelDialog(item);
				}
			});

			/** 点赞数量 */
			final TextView tv2 = (TextView) view.findViewById(R.id.tv_like_num);
			tv2.setText(String.valueOf(item.favNum));
			final ImageView like = (ImageView) view.findViewById(R.id.iv_like);
			// Logged in and praised: liked icon, stored state 1. Logged out and not praised: the
			// icon follows the stored state. Every other case stores 0 and leaves the layout's
			// default icon.
			if (!Util.isEmpty(userId) && item.praise == 1) {
				like.setImageResource(R.drawable.photograph_liked);
				setLikeState(item.shId, 1);
			} else if (Util.isEmpty(userId) && item.praise == 0) {
				like.setImageResource(getLikeState(item.shId) == 0 ? R.drawable.photograph_like : R.drawable.photograph_liked);
			} else {
				setLikeState(item.shId, 0);
			}
			view.findViewById(R.id.layout_like).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The stored state and icon flip before the request is sent; a result other
					// than "1" puts the icon back.
					int state = getLikeState(item.shId);
					if (state == 0) {
						setLikeState(item.shId, 1);
						like.setImageResource(R.drawable.photograph_liked);
						String url = JsonRequest.HOST+ "m=bask_order"+ "&a=like" + "&bo_id=" + item.shId +"&uuid="+uuid+"&user_id="+userId;
						JsonRequest.get(mAc, url,
								new FastJsonHttpResponseHandler<BaseResponce>(mAc, BaseResponce.class) {

									@Override
									public void onSuccess(int statusCode, Header[] headers, BaseResponce response) {
										if (response != null) {
											if(response.getResult().equals("1")){
												item.favNum++;
												tv2.setText(String.valueOf(item.favNum));

												// Only a ShowOrderActivity or MySingleActivity host is told of the change.
												if(getActivity() instanceof ShowOrderActivity) {
													ShowOrderActivity my = (ShowOrderActivity) getActivity();
													my.setIschange(true);
												}else if (getActivity() instanceof MySingleActivity) {
													MySingleActivity my = (MySingleActivity) getActivity();
													my.setIschange(true);
												}
												// Clearing the app-wide show flag makes the next
												// updateView hide img_del.
												MainApp.getAppInstance().setShow(false);
											}else {
												like.setImageResource(R.drawable.photograph_like);
											}
										}
									}
								});
					} else if (state == 1) {
						setLikeState(item.shId, 0);
						like.setImageResource(R.drawable.photograph_like);
						String	url = JsonRequest.HOST+"m=bask_order"+"&a=unlike"+"&bo_id="+item.shId+"&uuid="+uuid+"&user_id="+userId;
						JsonRequest.get(mAc, url,
								new FastJsonHttpResponseHandler<BaseResponce>(mAc, BaseResponce.class) {

									@Override
									public void onSuccess(int statusCode, Header[] headers, BaseResponce response) {
										if (response != null) {
											if(response.getResult().equals("1")){
												// Same as the like path in reverse: the count drops
												// by one and the host is marked changed.
												item.favNum--;
												tv2.setText(String.valueOf(item.favNum));

												if(getActivity() instanceof ShowOrderActivity){
													ShowOrderActivity my = (ShowOrderActivity) getActivity();
													my.setIschange(true);
												}else if (getActivity() instanceof MySingleActivity) {
													MySingleActivity my = (MySingleActivity) getActivity();
													my.setIschange(true);
												}
												MainApp.getAppInstance().setShow(false);
											}else {
												like.setImageResource(R.drawable.photograph_liked);
											}
										}

									}
								});
						}
				}
			});

			// 晒单图片
			if (item.thumbs != null && item.thumbs.length > 0) {
				GridView gv = (GridView) view.findViewById(R.id.gridView1);
				gv.setAdapter(new ShImgAdapter(item.thumbs, mAc));
				// Row count is the thumbnail count divided by 3, rounded up: 4 thumbs gives
				// (4-1)/3+1 = 2 rows, and 3 gives 1. Screens under 720 px wide use 272 dp width
				// and 86 dp per row; wider screens use 310 dp and 102 dp.
				int count = (item.thumbs.length-1) / 3+1;
				if (MainApp.getAppInstance().getScreenWidth() < 720 ) {
					gv.setLayoutParams(new LinearLayout.LayoutParams(Util.dip2px(null, 272), count * Util.dip2px(null, 86)));
				} else {
					gv.setLayoutParams(new LinearLayout.LayoutParams(Util.dip2px(null, 310), count * Util.dip2px(null, 102)));
				}
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The image viewer opens at the tapped position and receives the full
						// picture and thumbnail arrays plus the product id.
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
